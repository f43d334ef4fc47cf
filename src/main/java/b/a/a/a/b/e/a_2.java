/*
 * Reads typed values out of a request context under fixed attribute names: the target auth state,
 * the proxy auth state and the connection. Each getter casts the looked-up object, so a wrongly
 * typed value throws ClassCastException, while a null lookup comes back as null.
 */
package b.a.a.a.b.e;

import b.a.a.a.a.h;
import b.a.a.a.j_2;

// The client's view of a request context.
public class a_2 {

    public static final String a = "http.auth.target-scope";
    public static final String b = "http.auth.proxy-scope";
    public static final String c = "http.connection";

    private final b.a.a.a.n.e context;

    private a_2(b.a.a.a.n.e context) {
        this.context = context;
    }

    public static a_2 a(b.a.a.a.n.e context) {
        return new a_2(context);
    }

    // The target's auth state.
    public h i() {
        return (h) context.a(a);
    }

    // The proxy's auth state.
    public h j() {
        return (h) context.a(b);
    }

    // The connection.
    public j_2 l() {
        return (j_2) context.a(c);
    }
}
