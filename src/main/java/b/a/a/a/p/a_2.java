/*
 * Throws IllegalArgumentException on a null argument, with the message name plus " may not be
 * null", e.g. "Entity may not be null", or on a false expression.
 */
package b.a.a.a.p;

// Argument checks.
public final class a_2 {

    public static <T> T a(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }

    public static void a(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
