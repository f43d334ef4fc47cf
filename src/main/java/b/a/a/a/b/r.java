package b.a.a.a.b;

// Finds the user token of a request context.
public interface r {

    Object a(b.a.a.a.n.e context);
}
