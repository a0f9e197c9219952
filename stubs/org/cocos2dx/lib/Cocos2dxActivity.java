package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain Activity with
 * the members the game's activity calls.
 */
public class Cocos2dxActivity extends Activity {

    /**
     * The engine hides the navigation buttons when this is false; the stand-in draws no game, so
     * there is nothing to hide.
     */
    public void setEnableVirtualButton(boolean value) {
    }
}
