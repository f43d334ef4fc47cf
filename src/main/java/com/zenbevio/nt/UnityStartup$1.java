/*
 * Runnable whose run ends the whole process with exit status 0.
 */
package com.zenbevio.nt;

final class UnityStartup$1 implements Runnable {
    @Override
    public void run() {
        System.exit(0);
    }
}
