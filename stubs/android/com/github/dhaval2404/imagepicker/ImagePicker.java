// Stand-in for the image picker library com.github.dhaval2404:imagepicker (not served): starts ImagePickerActivity, which lets the
// user pick an image through the platform's picker and returns it as a file (scaled and compressed as asked; no crop screen).
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    static final String EXTRA_MAX_KB = "imagepicker.maxKb";
    static final String EXTRA_MAX_WIDTH = "imagepicker.maxWidth";
    static final String EXTRA_MAX_HEIGHT = "imagepicker.maxHeight";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private int maxKb;
        private int maxWidth;
        private int maxHeight;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** There is no crop screen here; the picked image is kept whole. */
        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            this.maxKb = maxSizeKb;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_MAX_KB, maxKb)
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
