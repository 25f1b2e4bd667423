/*
 * Supplies a name service of type "dns" under the provider name "proxy", whose calls all go
 * through a dynamic proxy. The static initializer resolves the NameService interface and caches
 * the Class in a public static field. It then builds one proxy that routes every interface method
 * call to a NameServiceInvocationHandler. createNameService hands out that same instance on each
 * call.
 */
package app.net.nameservice;

import java.lang.reflect.Proxy;

import sun.net.spi.nameservice.NameService;
import sun.net.spi.nameservice.NameServiceDescriptor;

/**
 * Hands out the proxied NameService that its static initializer builds. Loading it fails with
 * NoClassDefFoundError if NameService cannot be found.
 */
public class ProxyNameServiceDescriptor implements NameServiceDescriptor {
    /**
     * Caches the resolved NameService class so that later lookups in the initializer reuse it
     * instead of calling Class.forName again.
     */
    public static Class nameServiceClass;
    private static NameService nameService;

    static {
        try {
            final Class nameServiceClass = (ProxyNameServiceDescriptor.nameServiceClass != null) ? ProxyNameServiceDescriptor.nameServiceClass : (ProxyNameServiceDescriptor.nameServiceClass = Class.forName("sun.net.spi.nameservice.NameService"));
            final ClassLoader classLoader = nameServiceClass.getClassLoader();
            final Class[] interfaces = new Class[1];
            interfaces[0] = ((ProxyNameServiceDescriptor.nameServiceClass != null) ? ProxyNameServiceDescriptor.nameServiceClass : (ProxyNameServiceDescriptor.nameServiceClass = Class.forName("sun.net.spi.nameservice.NameService")));
            // The proxy is defined in the class loader of NameService itself, so the interface is
            // visible to the generated proxy class.
            nameService = (NameService)Proxy.newProxyInstance(classLoader, interfaces, new NameServiceInvocationHandler());
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    @Override
    public NameService createNameService() {
        return nameService;
    }

    @Override
    public String getProviderName() {
        return "proxy";
    }

    @Override
    public String getType() {
        return "dns";
    }
}
