/*
 * Puts a CarouselView into a single-page placeholder state whose only image is the no_pic
 * drawable.
 */
package com.garvirel.core.util;

import android.widget.ImageView;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.garvirel.R;

/**
 * CarouselView工具类
 */
public class CarouselHelper {

    public static void setDefault(CarouselView carouselView) {
        try {
            carouselView.setPageCount(1);
            carouselView.setImageListener(new ImageListener() {
                @Override
                public void setImageForPosition(int position, ImageView imageView) {
                    // The position is ignored, so every requested page gets the same placeholder.
                    imageView.setImageResource(R.drawable.no_pic);
                }
            });
        } catch (Exception e) {
            // Any exception from the view is printed and swallowed, leaving the carousel in
            // whatever state it had reached.
            e.printStackTrace();
        }

    }
}
