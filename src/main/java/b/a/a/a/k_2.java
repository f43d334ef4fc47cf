/*
 * Carries a content stream, its length and the Content-Type header exactly as passed in, with no
 * checks. h() only tests whether a stream is present, so a response without a body gives false.
 */
package b.a.a.a;

import java.io.InputStream;

// An HTTP entity: its content stream, length (-1 when unknown) and Content-Type.
public class k_2 {

    private final InputStream content;
    private final long length;
    private final String contentType;

    public k_2(InputStream content, long length, String contentType) {
        this.content = content;
        this.length = length;
        this.contentType = contentType;
    }

    public InputStream a() {
        return content;
    }

    public long b() {
        return length;
    }

    // The Content-Type header's value, null when there is none.
    public String c() {
        return contentType;
    }

    public boolean h() {
        return content != null;
    }
}
