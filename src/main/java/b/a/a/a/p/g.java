/*
 * Static helpers for an entity's content. One closes the content stream without reading it, one
 * reads the stream fully into a byte array, and two decode it to a String. Both readers return
 * null when there is no stream. They close the stream in a finally block whether reading succeeds
 * or fails.
 */
package b.a.a.a.p;

import b.a.a.a.k_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public final class g {
    public static void a(k_2 entity) throws IOException {
        if (entity == null) {
            return;
        }
        // The stream is fetched and closed only when h() is true. A null entity is ignored.
        if (entity.h()) {
            InputStream instream = entity.a();
            if (instream != null) {
                instream.close();
            }
        }
    }
    public static byte[] b(k_2 entity) throws IOException {
        a_2.a(entity, "Entity");
        InputStream instream = entity.a();
        if (instream == null) {
            return null;
        }
        try {
            // The length must fit in an int before the cast. A negative length, such as -1, falls
            // back to an initial capacity of 4096.
            a_2.a(entity.b() <= Integer.MAX_VALUE, "HTTP entity too large to be buffered in memory");
            int capacity = (int) entity.b();
            if (capacity < 0) {
                capacity = 4096;
            }
            c buffer = new c(capacity);
            // Reads in 4096-byte chunks until read returns -1, passing each count to buffer.a,
            // then returns buffer.b().
            byte[] tmp = new byte[4096];
            while (true) {
                int count = instream.read(tmp);
                if (count != -1) {
                    buffer.a(tmp, 0, count);
                } else {
                    return buffer.b();
                }
            }
        } finally {
            instream.close();
        }
    }

    public static String a(k_2 entity, String defaultCharset) throws IOException {
        Charset charset;
        if (defaultCharset != null) {
            // Charset.forName throws for an unknown or illegal name. A null name passes through as
            // "no default".
            charset = Charset.forName(defaultCharset);
        } else {
            charset = null;
        }
        return a(entity, charset);
    }

    public static String a(k_2 entity, Charset defaultCharset) throws IOException {
        a_2.a(entity, "Entity");
        InputStream instream = entity.a();
        if (instream == null) {
            return null;
        }
        try {
            a_2.a(entity.b() <= Integer.MAX_VALUE, "HTTP entity too large to be buffered in memory");
            int capacity = (int) entity.b();
            if (capacity < 0) {
                capacity = 4096;
            }
            Charset charset = null;
            // Charset order is the entity's content type, then defaultCharset, then b.a.a.a.n.d.a.
            // An unsupported charset in the content type is ignored when a default exists.
            // Otherwise it is rethrown as UnsupportedEncodingException.
            try {
                b.a.a.a.g.e contentType = b.a.a.a.g.e.a(entity);
                if (contentType != null) {
                    charset = contentType.b();
                }
            } catch (UnsupportedCharsetException ex) {
                if (defaultCharset == null) {
                    throw new UnsupportedEncodingException(ex.getMessage());
                }
            }
            if (charset == null) {
                charset = defaultCharset;
            }
            if (charset == null) {
                charset = b.a.a.a.n.d.a;
            }
            Reader reader = new InputStreamReader(instream, charset);
            d buffer = new d(capacity);
            char[] tmp = new char[1024];
            while (true) {
                int count = reader.read(tmp);
                if (count != -1) {
                    buffer.a(tmp, 0, count);
                } else {
                    return buffer.toString();
                }
            }
        } finally {
            instream.close();
        }
    }
}
