/*
 * Routes all image loading, both the app's own and the picture picker's, through two static Glide
 * calls that share the same null guard. The picker engine's callbacks all delegate to loadImage,
 * reordering the url and view arguments to match its parameter order.
 */
package com.dorromex.jzfw.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Glide loads; a null context or view loads nothing.
 */
public class ImageLoader {

    /** The picture picker draws its thumbnails and previews with this. */
    public static final ImageEngine ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            ImageLoader.loadImage(context, imageView, url);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            ImageLoader.loadImage(context, imageView, url);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            ImageLoader.loadImage(context, imageView, url);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            ImageLoader.loadImage(context, imageView, url);
        }
    };

    public static void loadHead(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null) {
            return;
        }
        // circleCrop crops the picture to a circle for avatars; apart from that, this matches
        // loadImage.
        Glide.with(context).load(url).circleCrop().into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null) {
            return;
        }
        // Glide.with(context) ties the request to that context's lifecycle when it is an Activity,
        // so the load is cleared when the Activity is destroyed.
        Glide.with(context).load(url).into(imageView);
    }
}
