// Stand-in for the pxcore library's activity navigation helper (not served by any registry).
package com.pingxundata.pxcore.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityUtil {

    public static void goForward(Activity from, Class<?> to, Bundle extras, boolean finishCurrent) {
        Intent intent = new Intent(from, to);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
        if (finishCurrent) {
            from.finish();
        }
    }

    public static void goForward(Activity from, Class<?> to, boolean finishCurrent) {
        goForward(from, to, null, finishCurrent);
    }

    /** Opens the login screen with the extras. */
    public static void recallGoForward(Activity from, Class<?> loginClass, Class<?> next, Bundle extras, boolean finishCurrent) {
        goForward(from, loginClass, extras, finishCurrent);
    }
}
