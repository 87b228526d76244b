// Stand-in for the pxcore library's update check (not served by any registry): offers the download when the server knows a newer version.
package com.pingxundata.pxcore.autoupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public final class UpdateChecker {

    public static void checkForDialog(Activity activity, String appName, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("appName", appName);
        PXHttp.getInstance().setHandleInterface(new PXHttp.OnResultHandler() {
            @Override
            public void onResult(RequestResult result, String rawBody, int what) {
                Object data = result.getEntityResult();
                if (result.isSuccess() && data instanceof JSONObject && !activity.isFinishing()
                        && ((JSONObject) data).getIntValue("versionCode") > AppUtils.getVersionCode(activity)) {
                    showDialog(activity, (JSONObject) data);
                }
            }

            @Override
            public void onError(int what) {
            }
        }).getJson(url, params, 0, JSONObject.class);
    }

    private static void showDialog(Activity activity, JSONObject version) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + version.getString("versionName"))
                .setMessage(version.getString("content"))
                .setPositiveButton("立即更新", (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getString("downloadUrl"))));
                    } catch (ActivityNotFoundException ignored) {
                        // nothing can open the link
                    }
                })
                .setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
