/*
 * Checks what q.a.a returns for a context backed by a HashMap, with attributes stored under a_2's
 * key names and attributes::get serving as the context. The single test removes sources one at a
 * time: a complete target auth state comes first, an incomplete target defers to the proxy state,
 * an empty proxy state defers to the open SSL connection's local principal, and a closed
 * connection is expected to give null.
 */
package b.a.a.a.i.b;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import b.a.a.a.a.c;
import b.a.a.a.a.h;
import b.a.a.a.b.e.a_2;

import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSession;

import org.junit.Test;

public class qTest {

    private final Map<String, Object> attributes = new HashMap<>();
    private final Principal user = () -> "user";

    /**
     * Builds an auth state whose scheme is connection based and reports itself complete as given;
     * the lambda serves as the credentials and returns principal.
     */
    private static h state(boolean complete, Principal principal) {
        h state = new h();
        state.a(new c() {
            public boolean c() {
                return true;
            }

            public boolean d() {
                return complete;
            }
        }, () -> principal);
        return state;
    }

    /**
     * Stores a connection, open or closed as given, whose SSL session answers every method call
     * with local.
     */
    private void connection(boolean open, Principal local) {
        // only getLocalPrincipal() is asked of the session
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> local);
        attributes.put(a_2.c, new b.a.a.a.e.p() {
            public boolean c() {
                return open;
            }

            public SSLSession m() {
                return session;
            }
        });
    }

    @Test
    public void userTokenComesFromAuthStateElseOpenSslConnection() {
        Principal proxyUser = () -> "proxy";
        Principal local = () -> "local";
        connection(true, local);
        attributes.put(a_2.a, state(true, user));
        attributes.put(a_2.b, state(true, proxyUser));
        assertSame(user, q.a.a(attributes::get));

        attributes.put(a_2.a, state(false, user));
        assertSame(proxyUser, q.a.a(attributes::get));

        // A new h holds neither scheme nor credentials, so the expected answer moves on to the
        // connection.
        attributes.put(a_2.b, new h());
        assertSame(local, q.a.a(attributes::get));

        // The same principal behind a closed connection is expected to give null.
        connection(false, local);
        assertNull(q.a.a(attributes::get));
    }
}
