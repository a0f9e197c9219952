package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain Activity with
 * the members the game's activity calls.
 */
public class Cocos2dxActivity extends Activity {

    /**
     * The engine sets its game view as the content here; the stand-in's is an empty view, so the
     * window's decor exists before the game's activity goes on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /**
     * The engine hides the navigation buttons when this is false; the stand-in draws no game, so
     * there is nothing to hide.
     */
    public void setEnableVirtualButton(boolean value) {
    }
}
