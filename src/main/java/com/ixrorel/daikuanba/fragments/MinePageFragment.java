/*
 * Builds the account page: it shows the logged-in phone number masked, or a login prompt, and
 * wires rows for the apply record list, the about page and a call to support. State comes from the
 * static session in InitDatas, read once in onActivityCreated after the view is inflated. Logout
 * goes through a confirm dialog, then a PXHttp request tagged LOGOUT whose callback arrives in
 * onResult, which clears the session and stored credentials and restarts at the main activity.
 * callPhone checks the runtime permission first and then the app op before it dials.
 */
package com.ixrorel.daikuanba.fragments;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.daikuanba.activity.AboutUsActivity_;
import com.ixrorel.daikuanba.activity.AppMainActivity_;
import com.ixrorel.daikuanba.activity.ApplyRecordListActivity_;
import com.ixrorel.daikuanba.activity.LoginActivity_;
import com.ixrorel.daikuanba.activity.R;
import com.ixrorel.daikuanba.dialog.CenterDialog;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.ixrorel.library.sweetdialog.SweetAlertDialog;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.AppUtils;
import com.pingxundata.pxcore.utils.ObjectHelper;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.mine)
public class MinePageFragment extends Fragment implements CenterDialog.OnCenterItemClickListener, PXHttp.OnResultHandler {

    /**
     * Request tag passed to getJson and handed back as `what` in onResult, where the switch uses
     * it to pick the logout branch.
     */
    static final int LOGOUT = 0;
    private TextView textView;
    private Button button;
    /**
     * Dialog opened by the contact row; its confirm button is relabelled and rewired to callPhone
     * each time it opens.
     */
    private CenterDialog centerDialog;
    private CenterDialog okDialog;
    private LinearLayout applyLine;
    private LinearLayout contactLine;
    private TextView aboutUs;
    private LinearLayout aboutUsLine;
    private TextView versionStr;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // Views are looked up through the host activity's hierarchy, which already holds this
         // fragment's inflated layout because onActivityCreated runs after onCreateView.
         textView = getActivity().findViewById(R.id.minePhoneNum);
         button = getActivity().findViewById(R.id.logOutButton);
        centerDialog = new CenterDialog(getContext(), R.layout.dialog_layout, new int[]{R.id.dialog_cancel, R.id.dialog_sure});
        okDialog = new CenterDialog(getContext(), R.layout.ok_dialog_layout, new int[]{R.id.no_ok, R.id.no_dialog_cancel});
        centerDialog.setOnCenterItemClickListener(this);
        applyLine = getActivity().findViewById(R.id.applyLine);
        aboutUs = getActivity().findViewById(R.id.aboutUs);
        aboutUsLine = getActivity().findViewById(R.id.aboutUsLine);
        contactLine = getActivity().findViewById(R.id.contactLine);
        versionStr = getActivity().findViewById(R.id.versionStr);

        // If any view or dialog is missing, the method returns before any listener or text is set,
        // so the page stays inert rather than throwing later.
        if(ObjectHelper.isEmpty(textView) || ObjectHelper.isEmpty(button) || ObjectHelper.isEmpty(centerDialog)
                || ObjectHelper.isEmpty(okDialog) || ObjectHelper.isEmpty(centerDialog) || ObjectHelper.isEmpty(applyLine)
                || ObjectHelper.isEmpty(aboutUs) || ObjectHelper.isEmpty(aboutUsLine) || ObjectHelper.isEmpty(contactLine)
                || ObjectHelper.isEmpty(versionStr)
                )
            return;
        if(InitDatas.isLogin) {
            // mask the middle digits of the phone number
            String hintPn = InitDatas.currentPhoneNum.substring(0, 4) + "****" + InitDatas.currentPhoneNum.substring(8);
            updateShow(textView,hintPn);
            button.setVisibility(View.VISIBLE);
            // Logout is only reachable while logged in; in the other branch the button is hidden
            // and gets no listener.
            button.setOnClickListener(v -> {
                new SweetAlertDialog(getContext(), 3)
                        .setTitleText("确定退出？")
                        .setContentText("")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(sDialog -> {
                            sDialog.dismiss();
                        })
                        .setConfirmClickListener(sDialog -> {
                            // Registers this fragment as the result handler before the request, so
                            // the response is delivered to onResult with what equal to LOGOUT.
                            PXHttp.getInstance()
                                    .setHandleInterface(this)
                                    .getJson("https://203.0.113.10/common/logout.json",null,LOGOUT,String.class);
                        }).show();
            });
        }else{
            updateShow(textView,"请登录");
            button.setVisibility(View.INVISIBLE);
            // Tapping the "please log in" text opens the login screen and finishes the host
            // activity, so it is not left on the back stack.
            textView.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), LoginActivity_.class);
                startActivity(intent);
                getActivity().finish();
            });
        }

        aboutUsLine.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AboutUsActivity_.class);
            startActivity(intent);
        });

        contactLine.setOnClickListener(view -> {
            centerDialog.show();
            // Sets the confirm button's own click listener, so a tap runs callPhone and does not
            // go through OnCenterItemClick.
            TextView dialog_sure = centerDialog.findViewById(R.id.dialog_sure);
            dialog_sure.setText("呼叫");
            dialog_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone();
                }
            });

        });
        applyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the login flag at tap time, not when the listener was set; unlike the
                // phone text, the host activity is kept here.
                if (!InitDatas.isLogin){
                    Intent intent = new Intent(getContext(), LoginActivity_.class);
                    startActivity(intent);

                }else {
                    Intent intent=new Intent(getContext(),ApplyRecordListActivity_.class);
                    startActivity(intent);
                }
            }
        });
        // Underscores in the version name become dots, e.g. "1_2_3" shows as "1.2.3".
        versionStr.setText("版本号 "+AppUtils.getVersionName(getContext()).replaceAll("_","."));
    }

    public void callPhone(){
        // Below Android M permissions are granted at install time, so the call is placed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The system is asked whether or not the user denied the permission before. After
                // "don't ask again" the prompt does not appear and the answer comes back denied.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("请开启拨打电话权限，以便能联系到我们");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks for CALL_PHONE with request code 104; no call is placed on this
                        // path, so once the permission is granted the user must tap call again.
                        requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},104);
                    }
                }).create().show();
            }else{
                // permission granted, but the app op may still be blocked
                AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
                // A granted permission can still be blocked by its app op; when the op is ignored,
                // the dialog sends the user to the app's settings page instead of dialling.
                if (appOpsManager.checkOp(AppOpsManager.OPSTR_CALL_PHONE,Binder.getCallingUid(), getActivity().getPackageName()) == AppOpsManager.MODE_IGNORED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("请开启拨打电话权限，以便能联系到我们");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goAppDetailSettingIntent(getActivity());
                        }
                    }).create().show();
                }else {
                    Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                    startActivity(intent);
                }
            }
        }else{
            Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
            startActivity(intent);
        }
    }

    /**
     * Static so it needs only a Context; FLAG_ACTIVITY_NEW_TASK lets it start the settings screen
     * even when the context is not an activity.
     */
    public static void goAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Opens the system details page for this package via a "package:" URI built from the
            // app's own package name.
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    @UiThread
    void updateShow(TextView textView, String str) {
        if(ObjectHelper.isNotEmpty(textView))
            textView.setText(str);
    }

    @Override
    public void OnCenterItemClick(CenterDialog dialog, View view) {

    }
    /**
     * The content argument is not used; the fragment takes all its state from InitDatas.
     */
    public static MinePageFragment newInstance(String content) {
        return new MinePageFragment();
    }

    @Override
    public void onError(int what) {

    }

    @Override
    public void onResult(RequestResult requestResult, String json, int what) {
        // Only the LOGOUT tag is handled; any other tag falls through and does nothing.
        switch (what){
            case LOGOUT:
                // Any logout response with this tag counts as success; requestResult and json are
                // not checked.
                InitDatas.isLogin = false;
                InitDatas.currentPhoneNum = "";
                SharedPreferences sp = getActivity().getSharedPreferences("security",Context.MODE_PRIVATE);
                // commit writes synchronously, so the cleared credentials are stored before the
                // main activity starts and this one finishes.
                sp.edit().putString("user","").putString("pass","").commit();
                Intent intent = new Intent(getContext(), AppMainActivity_.class);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }
}
