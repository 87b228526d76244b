// Stand-in for the pxcore library's toast helper (not served by any registry).
package com.pingxundata.pxcore.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
