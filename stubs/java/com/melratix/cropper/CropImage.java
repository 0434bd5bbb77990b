/*
 * Stand-in for the image cropper the app carried a copy of (no registry serves it). The builder
 * keeps the members RequestMoneyActivty calls and opens CropImageActivity, which answers the
 * caller with request code 203, RESULT_OK and extra "path" = the cropped picture's file.
 */
package com.melratix.cropper;

import android.app.Activity;
import android.content.Intent;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this; // the stand-in's crop screen draws no guidelines
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            intent.putExtra(CropImageActivity.TITLE, title);
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            intent.putExtra(CropImageActivity.WIDTH, width).putExtra(CropImageActivity.HEIGHT, height);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonIcon(int drawableRes) {
            return this; // the stand-in's crop screen has no menu
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
