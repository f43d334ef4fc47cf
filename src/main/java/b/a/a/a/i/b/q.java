/*
 * Resolves a principal for a context and returns it as an Object, trying authentication state
 * first and an SSL session second. The result is null when no source gives one.
 */
package b.a.a.a.i.b;

import b.a.a.a.j_2;

import java.security.Principal;

import javax.net.ssl.SSLSession;

public class q implements b.a.a.a.b.r {

    /**
     * Shared instance. The class has no fields, so one instance can serve every caller.
     */
    public static final q a = new q();

    // Uses the authenticated principal of the target (or proxy) auth state,
    // otherwise the local principal of an open SSL connection.
    @Override
    public Object a(b.a.a.a.n.e context) {
        Principal resolvedPrincipal = null;
        b.a.a.a.b.e.a_2 clientContext = b.a.a.a.b.e.a_2.a(context);

        b.a.a.a.a.h targetAuthState = clientContext.i();
        // The proxy state is consulted only when a target state exists and yields no principal.
        if (targetAuthState != null) {
            resolvedPrincipal = a(targetAuthState);
            if (resolvedPrincipal == null) {
                b.a.a.a.a.h proxyAuthState = clientContext.j();
                resolvedPrincipal = a(proxyAuthState);
            }
        }
        if (resolvedPrincipal == null) {
            j_2 conn = clientContext.l();
            if (conn.c() && conn instanceof b.a.a.a.e.p) {
                SSLSession sslSession = ((b.a.a.a.e.p) conn).m();
                if (sslSession != null) {
                    // getLocalPrincipal gives the principal this side sent during the handshake,
                    // or null when none was sent.
                    resolvedPrincipal = sslSession.getLocalPrincipal();
                }
            }
        }
        return resolvedPrincipal;
    }

    private static Principal a(b.a.a.a.a.h authState) {
        b.a.a.a.a.m authScheme;
        b.a.a.a.a.c authScope = authState.c();
        Principal resolvedPrincipal = null;
        // A principal is taken only when the scope is present, both its d() and c() checks pass,
        // and the state holds a scheme.
        if (authScope != null && authScope.d() && authScope.c() && (authScheme = authState.d()) != null) {
            resolvedPrincipal = authScheme.a();
        }
        return resolvedPrincipal;
    }
}
