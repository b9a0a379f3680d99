/*
 * Formats epoch milliseconds as a day/month/year date or a 24-hour time in the default time zone,
 * and rescales bitmap drawables to a fixed size.
 */
package com.evbetia.chatheads.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HelixDevUtils {
    public static String TAG = "HelixDevUtils";

    public static String getDate(long milliseconds) {
        // A new formatter per call keeps threads from sharing one; for example 0 ms gives
        // 01/01/1970 when the zone is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date(milliseconds));
    }

    public static String getTime(long milliseconds) {
        // "HH" is the 24 hour clock, so 13:05:00 stays 13:05:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date(milliseconds));
    }

    public static Drawable resize(Context context, Drawable image) {
        Log.d(TAG, "resize drawable");
        // Output is always 161 by 161 pixels whatever the source's aspect ratio, so non-square
        // images are stretched; image must be a BitmapDrawable or the cast throws
        // ClassCastException.
        int h = 161;
        int w = 161;
        Bitmap d = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmap = Bitmap.createScaledBitmap(d, w, h, false);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
