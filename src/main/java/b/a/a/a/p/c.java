/*
 * Collects bytes in a ByteArrayOutputStream that starts at the given capacity and grows past it;
 * each b() call returns a new copy.
 */
package b.a.a.a.p;

import java.io.ByteArrayOutputStream;

// A growing byte buffer.
public final class c {

    private final ByteArrayOutputStream buffer;

    public c(int capacity) {
        buffer = new ByteArrayOutputStream(capacity);
    }

    public void a(byte[] bytes, int off, int len) {
        buffer.write(bytes, off, len);
    }

    public byte[] b() {
        return buffer.toByteArray();
    }
}
