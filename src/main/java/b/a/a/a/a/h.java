/*
 * Holds one scheme and one credentials object, set together by a(...); both stay null until a is
 * called.
 */
package b.a.a.a.a;

// An auth state: its auth scheme and credentials.
public class h {

    private c scheme;
    private m credentials;

    public void a(c scheme, m credentials) {
        this.scheme = scheme;
        this.credentials = credentials;
    }

    public c c() {
        return scheme;
    }

    public m d() {
        return credentials;
    }
}
