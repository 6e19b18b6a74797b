package com.nortavia.webtoonmm.app;

import android.widget.ImageView;

import com.nortavia.webtoonmm.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppUtils {

    /** An account with no photo, or one that fails to load, shows the launcher icon instead. */
    public static void setPhotoFromRealUrl(ImageView imageView, String url) {
        Picasso.get().load(url).error(R.mipmap.ic_launcher).into(imageView);
    }

    /**
     * "2024-05-01 14:30:00" becomes "01 May 2024, 02:30 PM". Any other form is returned as given.
     */
    public static String formatTime(String date) {
        try {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
