/*
 * Lists the user's messages in a ListView through MsgAdapter, which shares the fragment's messages
 * list. On each onResume it requests this app's message list through PXHttp with request code
 * MESSAGELIST. onResult then replaces the list contents, refreshes the adapter and shows the empty
 * view when nothing came back. A request that fails leaves the last shown list in place.
 */
package com.ixrorel.daikuanba.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixrorel.daikuanba.activity.R;
import com.ixrorel.daikuanba.adapter.MsgAdapter;
import com.ixrorel.daikuanba.entity.MsgBean;
import com.ixrorel.daikuanba.staticdatas.InitDatas;
import com.pingxundata.pxcore.http.PXHttp;
import com.pingxundata.pxcore.metadata.entity.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息 tab: the user's messages. It reloads on every resume, so a message opened in the detail
 * screen shows as read on return.
 */
public class MeassageFragment extends Fragment implements PXHttp.OnResultHandler {

    /**
     * Request code sent with the call and checked in onResult to tell this response apart from
     * others.
     */
    static final int MESSAGELIST = 0;
    /**
     * Handed to the adapter once. It is cleared and refilled in place rather than replaced, so the
     * adapter keeps seeing the same list.
     */
    private final List<MsgBean> messages = new ArrayList<>();
    private MsgAdapter msgAdapter;
    private View emptyView;

    public static MeassageFragment newInstance(String content) {
        return new MeassageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_list, container, false);
        ListView msgList = view.findViewById(R.id.msgList);
        emptyView = view.findViewById(R.id.msgEmpty);
        msgAdapter = new MsgAdapter(messages, getActivity());
        msgList.setAdapter(msgAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> conditions = new HashMap<>();
        conditions.put("appName", InitDatas.APP_NAME);
        // The handler is set on the shared instance before each call, so the result comes back to
        // this fragment.
        PXHttp.getInstance().setHandleInterface(this)
                .getJson("https://203.0.113.10/front/message/findList.json", conditions, MESSAGELIST, MsgBean.class);
    }

    @Override
    public void onResult(RequestResult requestResult, String json, int what) {
        // msgAdapter is null until onCreateView has run, so a result that arrives before the view
        // exists is dropped.
        if (what == MESSAGELIST && requestResult.isSuccess() && msgAdapter != null) {
            messages.clear();
            // The cast is unchecked and relies on the request having named MsgBean as its result
            // type.
            messages.addAll((List<MsgBean>) requestResult.getResultList());
            msgAdapter.notifyDataSetChanged();
            emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(int what) {

    }
}
