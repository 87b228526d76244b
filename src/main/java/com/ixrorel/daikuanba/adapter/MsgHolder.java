/*
 * Caches the views of one item_msg row and fills them from a MsgBean. The content is rendered as
 * HTML, and the ring icon and text colour switch by read state.
 */
package com.ixrorel.daikuanba.adapter;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.daikuanba.activity.R;
import com.ixrorel.daikuanba.entity.MsgBean;

public class MsgHolder extends ViewHolder<MsgBean>
{

    private TextView  mTvTitle;
    private ImageView mIvRing;
    private TextView  mTvContent;
    private TextView  mTvTime;
    private final View mVInterSpace;
    private LinearLayout lineContent ;

    public MsgHolder(View root)
    {
        super(root);
        mTvTitle       = (TextView) findViewById(R.id.msg_tv_title);
        mIvRing        = (ImageView) findViewById(R.id.msg_iv_ring);
        mTvContent     = (TextView) findViewById(R.id.msg_tv_content);
        mTvTime        = (TextView) findViewById(R.id.msg_tv_time);
        mVInterSpace   = findViewById(R.id.msg_v_interspace);
        lineContent = (LinearLayout) findViewById(R.id.lineContent);



    }

    @Override
    public void bindData(MsgBean msg)
    {
        // MsgAdapter's click listener reads this id to build the "msgId" extra.
        lineContent.setTag(msg.id) ;
        mTvTitle.setText(msg.title);
        mTvTime.setText(msg.sendDate);

        if (!msg.isRead) {
            mTvContent.setText(Html.fromHtml(msg.content));
            mIvRing.setImageResource(R.mipmap.ic_msg_ring_new);
        }else{
            mIvRing.setImageResource(R.mipmap.ic_msg_ring_old);
            // Read messages wrap the content in a grey font tag. Markup inside content is still
            // parsed by Html.fromHtml, and the whole text shows in grey.
            mTvContent.setText(Html.fromHtml("<font color='#888888'>"+msg.content + "</font>")) ;
        }
    }
}
