/*
 * Holds two unrelated helpers: a pager page holder pairing a fragment with its title, and a reader
 * that decodes an asset file into a Bitmap.
 */
package com.norvetro.oep.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    /**
     * A pager page: the fragment and its title (null for no title).
     */
    public static class FragmentTag {
        public Fragment fragment;
        public String tag;

        public FragmentTag(Fragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }
    }

    /**
     * Returns null when the asset can't be read.
     */
    public static Bitmap loadBitmap(AssetManager assets, String path) {
        // Declared outside try so the finally block can close it, even when decoding fails after
        // the open.
        InputStream stream = null;
        try {
            stream = assets.open(path);
            // decodeStream returns null when the bytes are not a decodable image, so callers get
            // null there as well as on IOException.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    // An error on close is ignored, since the bitmap, if any, is already decoded.
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
