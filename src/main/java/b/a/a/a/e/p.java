package b.a.a.a.e;

import javax.net.ssl.SSLSession;

// A connection that may run over SSL.
public interface p extends b.a.a.a.j_2 {

    // Its SSL session, null when it is not an SSL connection.
    SSLSession m();
}
