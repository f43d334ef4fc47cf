package b.a.a.a.n;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

// HTTP protocol constants.
public final class d {

    // The content charset when none is given.
    public static final Charset a = StandardCharsets.ISO_8859_1;
}
