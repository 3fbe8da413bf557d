/*
 * Holds the line separator used when building e-mail and share texts.
 */
package constants;

/**
 * Constants for composing e-mail and share texts.
 */
public final class EmailConstants {
    public static final String newline = "\n";

    private EmailConstants() {
    }
}
