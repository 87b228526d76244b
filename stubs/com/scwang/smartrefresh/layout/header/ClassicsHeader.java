// Stand-in for SmartRefreshLayout's ClassicsHeader (not served by any registry): a plain text
// header; the hosting SmartRefreshLayout stand-in draws SwipeRefreshLayout's own spinner.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF888888);
        setText("下拉刷新");
    }

    /** This header shows no last-update time, so there is nothing to size. */
    public ClassicsHeader setTextSizeTime(float size) {
        return this;
    }

    public ClassicsHeader setTextSizeTitle(float size) {
        setTextSize(size);
        return this;
    }
}
