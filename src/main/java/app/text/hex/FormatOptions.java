/*
 * A type built from a text and two flags, with no fields.
 */
package app.text.hex;

public class FormatOptions {
    public FormatOptions(final String text, final boolean flag, final boolean secondFlag) {
    }
}
