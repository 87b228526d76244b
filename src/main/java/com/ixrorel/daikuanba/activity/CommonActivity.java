/*
 * Serves as the shared base for the app's screens: on creation it asks for a title-less window
 * with a transparent status bar that content draws under, and it adds a back button, a title
 * setter and an alert dialog. getCellLac gets one location fix through GDlocationUtil and passes
 * it to the caller's IFunction. Before that it asks for ACCESS_FINE_LOCATION and checks MIUI's
 * AppOps state. When it must wait for the permission prompt, the callback waits in pendingLocation
 * until onRequestPermissionsResult starts the request. The static InitDatas.isCancelLocation flag,
 * set when the user declines a dialog, makes later calls skip all prompting.
 */
package com.ixrorel.daikuanba.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.ixrorel.daikuanba.R;
import com.ixrorel.daikuanba.interfaces.IFunction;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.ixrorel.library.commondialog.CommomDialog;
import com.ixrorel.library.sweetdialog.SweetAlertDialog;
import com.pingxundata.pxcore.utils.GDlocationUtil;
import com.pingxundata.pxcore.utils.MIUIUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Abstract base bound by AndroidAnnotations to the include_top layout, which supplies topTitle and
 * the backImageButton wired to setStep_back.
 */
@EActivity(R.layout.include_top)
public abstract class CommonActivity extends AppCompatActivity {

    @ViewById(R.id.topTitle)
    protected TextView topTitle;

    /** The caller of getCellLac that waits for the answer to the location permission prompt. */
    private IFunction pendingLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestFeature must run before the window content is set, so setFullTransparency is
        // called here in onCreate.
        super.onCreate(savedInstanceState);
        // 沉浸式状态栏
        setFullTransparency();
    }

    /**
     * 返回按钮
     */
    @Click(R.id.backImageButton)
    void setStep_back() {
        onBackPressed();
    }

    /**
     * 设置标题
     */
    @UiThread
    void setTopTitle(String titletexts) {
        // @UiThread lets callers on any thread change the title; topTitle stays null until
        // AndroidAnnotations binds the layout's views.
        topTitle.setText(titletexts);
    }

    @UiThread
    void alertMsg(String alertTitle, String msg, String buttonMsg) {
        // A null buttonMsg falls back to the 确定 label.
        new SweetAlertDialog(this)
                .setTitleText(alertTitle)
                .setContentText(msg)
                .setConfirmText(buttonMsg == null ? "确定" : buttonMsg)
                .show();
    }
    

    /**
     * 获取位置信息，并通过回调返回定位结果
     */
    public void getCellLac(IFunction locationSuccess) {
        // Once the user declines either permission dialog, this static flag skips all prompting
        // for the rest of the process. Location is then requested at the end of the method.
        if (!InitDatas.isCancelLocation) {
            // Below API 23 permissions are granted at install, so only the location request at the
            // end of the method runs.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // Android 6.0 需要处理 关于ACCESS_FINE_LOCATION 的动态申请权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    pendingLocation = locationSuccess;
                    // 是否应该显示权限请求
                    if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                        // Confirming requests the permission again; declining sets the global
                        // cancel flag, drops the pending callback and calls getCellLac again,
                        // which now skips every prompt and goes straight to the location request.
                        new CommomDialog(this, R.style.dialog, "请开启定位权限，以便能及时获取您的位置", (dia, confirm) -> {
                            if (confirm) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                                dia.dismiss();
                            } else {
                                InitDatas.isCancelLocation = true;
                                pendingLocation = null;
                                getCellLac(locationSuccess);
                            }
                        }).setTitle("权限").setContentPosition(Gravity.CENTER).show();
                    }else{
                        // 请求一次权限
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                    }
                    // The location request waits for the user's answer to the permission prompt:
                    // onRequestPermissionsResult starts it, or the end of this method once the
                    // rationale dialog is cancelled.
                    return;
                } else {
                    // 判断MIUI中的AppOps权限：1 禁止；4 询问
                    int appOpsPermission = MIUIUtil.checkAppops(this, AppOpsManager.OPSTR_COARSE_LOCATION);
                    // MIUI can still block a granted permission. In state 4 the permission is
                    // requested again, and in state 1 a dialog offers the system permission
                    // editor. Neither branch returns or sets pendingLocation, so the location
                    // request below starts at once.
                    if (appOpsPermission == 4) {
                        // 这里请求权限
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                    } else if (appOpsPermission == 1) {
                        new CommomDialog(this, R.style.dialog, "请在 系统设置-权限管理 中开启定位权限，以便能及时获取您的位置", (dia, confirm) -> {
                            if (confirm) {
                                MIUIUtil.jumpToPermissionsEditorActivity(this);
                                dia.dismiss();
                            } else {
                                InitDatas.isCancelLocation = true;
                            }
                        }).setTitle("权限").setContentPosition(Gravity.CENTER).show();
                    }
                }
            }

            // Only queries the GPS provider's last known position; the fix passed to the caller
            // comes from GDlocationUtil below.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        GDlocationUtil.init(getApplication());
        // 获取一次定位
        GDlocationUtil.getCurrentLocation((AMapLocation aMapLocation) -> {
            // 回调函数
            locationSuccess.doFunction(aMapLocation);
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whether the permission was granted or denied, so the waiting callback always gets a
        // location attempt; clearing pendingLocation keeps a later result from firing it twice.
        if (requestCode == 101 && pendingLocation != null) {
            // 获取一次定位; without the permission the area names stay empty
            GDlocationUtil.init(getApplication());
            GDlocationUtil.getCurrentLocation(pendingLocation::doFunction);
            pendingLocation = null;
        }
        // Starts true only when there is at least one result, so an empty array, as after an
        // interrupted request, counts as denied and shows the rationale dialog.
        boolean whetherGranted = false;
        String rationale = "";
        if (grantResults.length > 0) {
            whetherGranted = true;
        }
        // 根据请求码选择提示语
        switch (requestCode) {
            // Codes 101 to 104 each pick the text for the settings dialog; any other code keeps
            // the default.
            case 101:
                rationale = "请开启定位权限，以便能及时获取您的位置";
                break;
            case 102:
                rationale = "请开启相机及存储权限，以便能打开摄像头拍照";
                break;
            case 103:
                rationale = "请开启相机权限，以便能打开相机";
                break;
            case 104:
                rationale = "请开启存储权限，以便能保存照片";
                break;
            default:
                break;
        }

        // 所有权限都授予才算成功
        for (int r : grantResults) {
            // A later grant needs the flag already true, so one denial keeps it false: GRANTED
            // then DENIED ends false, and so does DENIED then GRANTED.
            if (whetherGranted && r == PackageManager.PERMISSION_GRANTED) {
                whetherGranted = true;
            } else {
                whetherGranted = false;
            }
        }

        if (whetherGranted) {
            if (requestCode == 101) {
                // 判断MIUI中的AppOps权限：1 禁止；4 询问
                int appOpsPermission = MIUIUtil.checkAppops(this, AppOpsManager.OPSTR_COARSE_LOCATION);
                // A grant still depends on MIUI's AppOps state: 4 only queries the last GPS
                // position, 1 sends the user toward the permission editor, and anything else
                // reports success.
                if (appOpsPermission == 4) {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else if (appOpsPermission == 1) {
                    showDialog(rationale);
                } else {
                    Toast.makeText(this, "权限授予成功", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "权限授予成功", Toast.LENGTH_LONG).show();
            }
        } else {
            showDialog(rationale);
        }
    }

    private void showDialog(String rationale) {
        // Confirm opens MIUI's permission editor and dismisses; the cancel path does nothing here.
        new CommomDialog(this, R.style.dialog, rationale, (dia, confirm) -> {
            if (confirm) {
                MIUIUtil.jumpToPermissionsEditorActivity(this);
                dia.dismiss();
            }
        }).setTitle("权限").setContentPosition(Gravity.CENTER).show();
    }

    /**
     * 沉浸式状态栏 设置透明
     */
    private void setFullTransparency() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
            // the reported insets steady.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Without this flag, and with FLAG_TRANSLUCENT_STATUS still set, the transparent
            // status bar color below would not apply.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor needs API 21, which is why the version check is here.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
