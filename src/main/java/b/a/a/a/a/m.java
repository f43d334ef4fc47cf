package b.a.a.a.a;

import java.security.Principal;

// Credentials.
public interface m {

    // The user principal.
    Principal a();
}
