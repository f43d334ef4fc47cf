package b.a.a.a.a;

// An auth scheme.
public interface c {

    // Whether it is connection based.
    boolean c();

    // Whether the authentication is complete.
    boolean d();
}
