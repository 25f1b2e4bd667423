/*
 * Dispatches each call by method name alone. lookupAllHostAddr takes a host name as its first
 * argument and answers every address found for it. getHostByAddr takes raw address bytes and
 * answers the host name found for them.
 */
package app.net.nameservice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.InetAddress;

/**
 * Answers the calls of the proxied NameService with the platform's resolver.
 */
public class NameServiceInvocationHandler implements InvocationHandler {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "lookupAllHostAddr":
                return InetAddress.getAllByName((String) args[0]);
            case "getHostByAddr":
                return InetAddress.getByAddress((byte[]) args[0]).getHostName();
            default:
                // Any other method is invoked reflectively on this handler itself with the same
                // arguments.
                return method.invoke(this, args);
        }
    }
}
