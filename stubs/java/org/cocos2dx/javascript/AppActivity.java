// Stand-in for the game's activity, which the Cocos2d-x engine runs; the engine is not rebuilt here.
package org.cocos2dx.javascript;

import android.app.Activity;

public class AppActivity extends Activity {
}
