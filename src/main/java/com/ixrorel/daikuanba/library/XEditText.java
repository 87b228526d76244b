/*
 * An AppCompatEditText subclass with no added behaviour, inflatable from XML through its
 * two-argument constructor.
 */
package com.ixrorel.daikuanba.library;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The login screen's edit text.
 */
public class XEditText extends AppCompatEditText {

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
