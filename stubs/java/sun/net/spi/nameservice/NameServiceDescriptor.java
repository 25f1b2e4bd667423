// Stand-in for the JDK 8 name-service descriptor (gone since JDK 9, absent from Android): the
// service it makes, and the type and provider name it is chosen by.
package sun.net.spi.nameservice;

public interface NameServiceDescriptor {
    NameService createNameService() throws Exception;

    String getProviderName();

    String getType();
}
