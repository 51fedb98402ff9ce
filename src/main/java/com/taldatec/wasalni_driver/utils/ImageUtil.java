package com.taldatec.wasalni_driver.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageUtil {

    /**
     * Loads asynchronously into the view; a null or empty url loads nothing.
     */
    public static void loadImageFromUrl(Context context, String url, ImageView imageView) {
        // Returns before Picasso, so an empty or null url leaves the view's current image
        // untouched.
        if (url == null || url.isEmpty())
            return;
        Picasso.with(context).load(url).into(imageView);
    }
}
