/*
 * Shares the uppercase hexadecimal digits as a char array indexed 0 to 15.
 */
package app.text.hex;

public class HexDigits {
    public static final char[] hexChars;

    static {
        hexChars = "0123456789ABCDEF".toCharArray();
    }
}
