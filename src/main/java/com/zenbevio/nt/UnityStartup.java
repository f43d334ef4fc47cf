/*
 * Startup hook whose init accepts a Context but performs no work.
 */
package com.zenbevio.nt;

import android.content.Context;

public class UnityStartup {
    public static void init(Context context) {
    }
}
