// Stand-in for the pxcore library's ad wall service (not rebuilt): only shows or hides the floating button.
package com.pingxundata.pxcore.utils;

import android.app.Activity;
import android.view.View;

import com.pingxundata.pxcore.views.DragFloatActionButton;

public final class WallManager {

    private final DragFloatActionButton button;
    private final int suspendFlag;

    private WallManager(DragFloatActionButton button, int suspendFlag) {
        this.button = button;
        this.suspendFlag = suspendFlag;
    }

    public static WallManager with(Activity activity, DragFloatActionButton button, String appName, int suspendFlag) {
        return new WallManager(button, suspendFlag);
    }

    /** Shows the button when the suspend flag is 1, hides it otherwise. */
    public void doWall() {
        if (button != null) {
            button.setVisibility(suspendFlag == 1 ? View.VISIBLE : View.GONE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
