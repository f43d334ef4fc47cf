/*
 * Holds the URL string that k.a opens for a GET.
 */
package b.a.a.a.b.c;

// A GET request for a URL.
public class f {

    private final String url;

    public f(String url) {
        this.url = url;
    }

    public String a() {
        return url;
    }
}
