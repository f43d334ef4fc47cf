/*
 * Opens the request's URL, reads its status and pairs it with an entity: the input stream below
 * 400, the error stream from 400 up, plus length and Content-Type. getErrorStream may be null when
 * no body was sent, giving an entity whose h() is false.
 */
package b.a.a.a.i.b;

import b.a.a.a.ab;
import b.a.a.a.b.c.f;
import b.a.a.a.k_2;
import b.a.a.a.s;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// The HTTP client: runs a GET request; any status is returned, not thrown.
public class k {

    public s a(f request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.a()).openConnection();
        int status = conn.getResponseCode();
        InputStream content = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        return new s(new ab(status), new k_2(content, conn.getContentLengthLong(), conn.getContentType()));
    }
}
