/*
 * Stand-in for the image cropper the app carried a copy of (no registry serves it): only the
 * guideline setting that RequestMoneyActivty passes to the crop screen.
 */
package com.melratix.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
