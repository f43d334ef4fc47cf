/*
 * Appends char ranges to a StringBuilder with the given start capacity; toString returns
 * everything appended so far.
 */
package b.a.a.a.p;

// A growing char buffer.
public final class d {

    private final StringBuilder buffer;

    public d(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    public void a(char[] chars, int off, int len) {
        buffer.append(chars, off, len);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
