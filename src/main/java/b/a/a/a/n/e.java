/*
 * Looks up context attributes by name; tests pass a Map's get.
 */
package b.a.a.a.n;

// A request context: its attributes, looked up by name.
public interface e {

    Object a(String name);
}
