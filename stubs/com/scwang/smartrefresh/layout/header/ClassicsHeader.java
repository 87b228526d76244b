// Stand-in for SmartRefreshLayout's ClassicsHeader (not served by any registry): a plain text
// view; the hosting SmartRefreshLayout stand-in draws SwipeRefreshLayout's own spinner.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader setTextSizeTime(float size) {
        return this;
    }

    public ClassicsHeader setTextSizeTitle(float size) {
        return this;
    }
}
