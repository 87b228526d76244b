// Stand-in for the pxcore library's Glide image loader helper (not served by any registry).
package com.pingxundata.pxcore.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class GlideImgManager {

    /** Loads url into iv with placeholder and error images; every tag loads the image as it is. */
    public static void glideLoader(Context context, String url, int placeholderRes, int errorRes, ImageView iv, int tag) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(iv);
    }
}
