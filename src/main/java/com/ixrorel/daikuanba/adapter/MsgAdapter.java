/*
 * Shows a caller-supplied list of MsgBean messages in item_msg rows. MsgHolder is kept in each
 * row's tag, caches the row's views and fills them per position. Tapping a row's content opens
 * that message's detail when logged in, otherwise the login screen.
 */
package com.ixrorel.daikuanba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrorel.daikuanba.activity.LoginActivity_;
import com.ixrorel.daikuanba.activity.MessageDetailActivity_;
import com.ixrorel.daikuanba.activity.R;
import com.ixrorel.daikuanba.entity.MsgBean;
import com.ixrorel.daikuanba.staticdatas.InitDatas;

import java.util.List;

public class MsgAdapter extends BaseAdapter
{

    /**
     * Assigned by reference, not copied, and read by getCount and getView, so a caller who changes
     * it must call notifyDataSetChanged.
     */
    private List<MsgBean> mSource;
    private Context context;

    public MsgAdapter(List<MsgBean> source, Context context)
    {
        this.context = context;
        mSource = source;
    }

    @Override
    public int getCount()
    {
        return mSource.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        MsgHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(parent.getContext(), R.layout.item_msg, null);
            final ImageView msg_iv_ring = convertView.findViewById(R.id.msg_iv_ring);

            final LinearLayout lineContent = convertView.findViewById(R.id.lineContent);


            // Attached only when a row is inflated, yet it follows recycling because it reads the
            // message id from lineContent's tag, which MsgHolder.bindData resets on every bind.
            lineContent.setOnClickListener(new View.OnClickListener() {//跳转到详情

                @Override
                public void onClick(View v) {

                    if (InitDatas.isLogin) {
                        // Only the icon changes here. The MsgBean's isRead flag is left as it is,
                        // so the next bind redraws the icon from that flag.
                        msg_iv_ring.setImageResource(R.mipmap.ic_msg_ring_old);
                        Intent intent = new Intent(MsgAdapter.this.context, MessageDetailActivity_.class);
                        // A message with id 42 produces the extra "msgId" = "42".
                        intent.putExtra("msgId", "" + lineContent.getTag());//点击调用
                        MsgAdapter.this.context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(MsgAdapter.this.context, LoginActivity_.class);
                        MsgAdapter.this.context.startActivity(intent);
                    }
                }
            });

            holder = new MsgHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (MsgHolder) convertView.getTag();
        }
        holder.bindData(mSource.get(position));
        return convertView;
    }
}
