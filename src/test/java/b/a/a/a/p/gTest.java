/*
 * Checks g's entity readers on in-memory entities. Text is expected to decode by the Content-Type
 * charset first, then by the default passed in, then as ISO-8859-1. It also covers byte reads of
 * unknown length, the fallback when the header names an unsupported charset, refusal of a null
 * entity, and closing of the content by the one-argument g.a.
 */
package b.a.a.a.p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import b.a.a.a.k_2;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class gTest {

    /**
     * The é takes two bytes in UTF-8 but one in ISO-8859-1, 6 bytes against 5, so decoding with
     * the wrong charset breaks the equality.
     */
    private static final String TEXT = "héllo";

    private static k_2 entity(String contentType, byte[] body) {
        return new k_2(new ByteArrayInputStream(body), body.length, contentType);
    }

    @Test
    public void readsBytesOrTextInContentTypeCharsetElseDefaultElseIso() throws Exception {
        byte[] utf8 = TEXT.getBytes(StandardCharsets.UTF_8);
        byte[] latin1 = TEXT.getBytes(StandardCharsets.ISO_8859_1);
        // The quoted header charset must win over the ISO-8859-1 default passed in.
        assertEquals(TEXT, g.a(entity("text/plain; charset=\"UTF-8\"", utf8), "ISO-8859-1"));
        assertEquals(TEXT, g.a(entity("text/plain", utf8), "utf-8"));
        // With neither a header charset nor a default, the Latin-1 bytes must decode as
        // ISO-8859-1, the constant in n.d.
        assertEquals(TEXT, g.a(entity(null, latin1), (String) null));
        // A length of -1 marks an unknown length, yet every byte must still be read.
        assertArrayEquals(utf8, g.b(new k_2(new ByteArrayInputStream(utf8), -1, null)));
    }

    @Test
    public void unknownCharsetFallsBackToDefaultOrThrows() throws Exception {
        byte[] utf8 = TEXT.getBytes(StandardCharsets.UTF_8);
        // The test expects x-none to be unsupported: the utf-8 default must be used, or
        // UnsupportedEncodingException thrown when there is no default.
        assertEquals(TEXT, g.a(entity("text/plain; charset=x-none", utf8), "utf-8"));
        assertThrows(UnsupportedEncodingException.class,
                () -> g.a(entity("text/plain; charset=x-none", utf8), (String) null));
    }

    @Test
    public void nullEntityIsRefused() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> g.b(null));
        // The message has the form p.a_2 builds: name + " may not be null".
        assertEquals("Entity may not be null", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> g.a(null, "utf-8"));
    }

    @Test
    public void consumeClosesStreamedContent() throws Exception {
        // A one-element array lets the anonymous class record the close, since captured locals
        // must be effectively final.
        boolean[] closed = {false};
        ByteArrayInputStream content = new ByteArrayInputStream(new byte[1]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        g.a(new k_2(content, 1, null));
        assertTrue(closed[0]);
    }
}
