/*
 * Pulls the charset out of a Content-Type value. The value is split on ';', each part on its first
 * '=', and a part named charset in any case has its quotes removed before Charset.forName. For
 * 'text/plain; charset="UTF-8"' this gives UTF-8; with no charset part, b() returns null.
 */
package b.a.a.a.g;

import b.a.a.a.k_2;

import java.nio.charset.Charset;

// The content type of an entity; only its charset is read.
public final class e {

    private final Charset charset;

    private e(Charset charset) {
        this.charset = charset;
    }

    // Null when the entity has no Content-Type; an unknown charset throws UnsupportedCharsetException.
    public static e a(k_2 entity) {
        String value = entity.c();
        if (value == null) {
            return null;
        }
        Charset charset = null;
        for (String param : value.split(";")) {
            String[] pair = param.split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                String name = pair[1].trim().replace("\"", "");
                if (!name.isEmpty()) {
                    // A later charset part overwrites an earlier one, and an empty name is
                    // skipped.
                    charset = Charset.forName(name);
                }
            }
        }
        return new e(charset);
    }

    public Charset b() {
        return charset;
    }
}
