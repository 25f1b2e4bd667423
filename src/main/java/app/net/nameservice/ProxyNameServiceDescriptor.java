package app.net.nameservice;

import java.lang.reflect.Proxy;

import sun.net.spi.nameservice.NameService;
import sun.net.spi.nameservice.NameServiceDescriptor;

/**
 * Static initializer only; the class declares no members of its own. Loading it fails with
 * NoClassDefFoundError if NameService cannot be found.
 */
public class ProxyNameServiceDescriptor implements NameServiceDescriptor {
    public static Class nameServiceClass;

    static {
        try {
            // Class.forName runs only while the static field is null; later lookups reuse the
            // cached Class.
            final Class nameServiceClass = (ProxyNameServiceDescriptor.nameServiceClass != null) ? ProxyNameServiceDescriptor.nameServiceClass : (ProxyNameServiceDescriptor.nameServiceClass = Class.forName("sun.net.spi.nameservice.NameService"));
            final ClassLoader classLoader = nameServiceClass.getClassLoader();
            final Class[] interfaces = new Class[1];
            interfaces[0] = ((ProxyNameServiceDescriptor.nameServiceClass != null) ? ProxyNameServiceDescriptor.nameServiceClass : (ProxyNameServiceDescriptor.nameServiceClass = Class.forName("sun.net.spi.nameservice.NameService")));
            final NameService nameService = (NameService)Proxy.newProxyInstance(classLoader, interfaces, new NameServiceInvocationHandler());
        }
        catch (ClassNotFoundException ex) {
            // Rethrowing as an Error lets it escape the static initializer, with the lookup
            // failure kept as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
