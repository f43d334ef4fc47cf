/*
 * Wraps the numeric HTTP status code, which b() returns unchanged.
 */
package b.a.a.a;

// The status line of an HTTP response.
public class ab {

    private final int statusCode;

    public ab(int statusCode) {
        this.statusCode = statusCode;
    }

    public int b() {
        return statusCode;
    }
}
