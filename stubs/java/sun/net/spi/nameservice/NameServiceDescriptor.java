// Stand-in for the JDK 8 name-service descriptor (gone since JDK 9, absent from Android). The app
// implements it but calls none of its members, so none are declared.
package sun.net.spi.nameservice;

public interface NameServiceDescriptor {
}
