package b.a.a.a;

// A connection.
public interface j_2 {

    // Whether it is open.
    boolean c();
}
