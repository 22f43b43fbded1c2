/*
 * Thin wrappers that tie a Glide request to the given context's lifecycle and load the URL into an
 * ImageView, either as is or cropped to a circle.
 */
package com.example.infoxmed_android.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading with Glide.
 */
public class GlideUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 头像：圆形裁剪
     */
    public static void loadHeadImage(Context context, String url, ImageView imageView) {
        // circleCrop scales and masks the image to a circle before it is set.
        Glide.with(context).load(url).circleCrop().into(imageView);
    }
}
