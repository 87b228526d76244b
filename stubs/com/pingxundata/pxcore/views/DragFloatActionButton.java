// Stand-in for the pxcore library's floating button (not served by any registry): a plain image view.
package com.pingxundata.pxcore.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DragFloatActionButton extends AppCompatImageView {

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
