/*
 * Pairs a response's status line with its entity, both stored as given, in the form k.a builds.
 */
package b.a.a.a;

// An HTTP response: its status line and entity.
public class s {

    private final ab statusLine;
    private final k_2 entity;

    public s(ab statusLine, k_2 entity) {
        this.statusLine = statusLine;
        this.entity = entity;
    }

    public ab a() {
        return statusLine;
    }

    public k_2 b() {
        return entity;
    }
}
