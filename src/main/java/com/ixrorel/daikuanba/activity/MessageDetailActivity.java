/*
 * Shows one message fetched by its id. onCreate reads the "msgId" extra, shows a loading dialog
 * and requests the message. onResult fills the title, time and content views when the reply
 * succeeds and carries an entity. Every other outcome, including onError, closes the dialog and
 * shows a long toast.
 */
package com.ixrorel.daikuanba.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorel.daikuanba.entity.MsgBean;
import com.ixrorel.daikuanba.library.LoadingAlertDialog;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;
import com.pingxundata.pxcore.utils.ObjectHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 消息详情页面
 */
@EActivity(R.layout.msg_detail)
public class MessageDetailActivity extends CommonActivity implements PXHttp.OnResultHandler {
	/**
	 * Tag echoed back as the flag argument of onResult.
	 */
	static final int MESSAGE_BYID = 0;
	LoadingAlertDialog mDialog;
	@Override
	void setStep_back() {
		super.setStep_back();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTopTitle("消息详情");
		init();
	}

	@ViewById(R.id.msg_tv_title)
	TextView msg_tv_title;
	@ViewById(R.id.msg_tv_time)
	TextView msg_tv_time;
	@ViewById(R.id.msg_tv_content)
	TextView msg_tv_content;

	void init() {
		mDialog = new LoadingAlertDialog(this);
		Bundle bundle = getIntent().getExtras();
		String id = bundle.getString("msgId");

		mDialog.show("努力加载中...");
		Map<String, String> q = new HashMap<>();
		q.put("id", id);
		String url = "https://203.0.113.10/front/message/findById.json";
		// The reply is parsed as a MsgBean, which onResult then receives as the entity result.
		PXHttp.getInstance().setHandleInterface(this).getJson(url, q, MESSAGE_BYID, MsgBean.class);
	}

	@UiThread
	void refreshUi(MsgBean msgBean) {
		msg_tv_title.setText(msgBean.title);
		msg_tv_time.setText(msgBean.sendDate);
		msg_tv_content.setText(msgBean.content);
		mDialog.dismiss();
	}

	@UiThread
	void refreshTost(String msg) {
		mDialog.dismiss();
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
    public void onPause() {
        super.onPause();
		MobclickAgent.onPause(this);
    }
	@Override
	public void onResult(RequestResult requestResult, final String info, int flag) {
		switch (flag) {
			case MESSAGE_BYID:
				if (requestResult.isSuccess()) {
					// A successful reply without an entity is treated the same as a failed one.
					if(ObjectHelper.isNotEmpty(requestResult.getEntityResult())){
						MsgBean bean= (MsgBean) requestResult.getEntityResult();
						refreshUi(bean);
					} else {
						refreshTost("网络请求出错");
					}
				} else {
					refreshTost("网络请求出错");
				}
				break;
		}
	}

	@Override
	public void onError(int flag) {
		refreshTost("网络请求出错");
	}

}
