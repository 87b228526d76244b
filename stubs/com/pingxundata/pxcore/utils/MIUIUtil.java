// Stand-in for the pxcore library's app-op permission helper (not served by any registry).
package com.pingxundata.pxcore.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

public final class MIUIUtil {

    /** The AppOpsManager mode of op for this app, e.g. AppOpsManager.MODE_ALLOWED. */
    public static int checkAppops(Context context, String op) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return ops.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
    }

    public static void jumpToPermissionsEditorActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
