/*
 * Stand-in for the cropper's own screen: it asks the system for a picture (ACTION_GET_CONTENT,
 * image/*), crops its centre to the requested aspect, scales it to the requested size, writes it
 * as a JPEG file of the app and returns that file's absolute path as extra "path".
 */
package com.melratix.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    static final String TITLE = "crop_title", WIDTH = "crop_width", HEIGHT = "crop_height";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(TITLE))
            setTitle(getIntent().getCharSequenceExtra(TITLE));
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap picked = BitmapFactory.decodeStream(in);
            in.close();
            File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            crop(picked).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The crop is always the centred region at the requested aspect and cannot be moved or resized
     * by the user, unlike the cropper library's screen, which shows an adjustable crop window.
     */
    private Bitmap crop(Bitmap picked) {
        int width = getIntent().getIntExtra(WIDTH, picked.getWidth());
        int height = getIntent().getIntExtra(HEIGHT, picked.getHeight());
        int cropWidth = Math.min(picked.getWidth(), picked.getHeight() * width / height);
        int cropHeight = Math.min(picked.getHeight(), picked.getWidth() * height / width);
        Bitmap centre = Bitmap.createBitmap(picked, (picked.getWidth() - cropWidth) / 2,
                (picked.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(centre, width, height, true);
    }
}
