/*
 * Reads the picture's size without decoding pixels, then decodes it at a power-of-two sample size
 * and scales it down exactly if it is still too large. The result is written as
 * name_compressed.jpg in the same folder at quality 80, and the new path is returned. Every
 * failure is reported as FileNotFoundException.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a smaller JPEG of a picture (longer side at most 1024 pixels) next to it.
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1024;
    private static final int QUALITY = 80;

    public String compress(String path) throws FileNotFoundException {
        if (path == null) {
            throw new FileNotFoundException("No picture path");
        }
        File source = new File(path);
        if (!source.isFile()) {
            throw new FileNotFoundException(path + " does not exist");
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight, so no pixel memory is used yet.
        BitmapFactory.decodeFile(path, bounds);
        int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        // For a longer side of 4000, 4000 and 2000 are above 1024 and 1000 is not, so the sample
        // size is 4.
        while (longerSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile returns null for a file it cannot decode as a picture.
        if (bitmap == null) {
            throw new FileNotFoundException(path + " is not a picture");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 1200x900 bitmap gets scale about 0.853 and becomes 1024x768, so the longer side lands
        // on exactly 1024 with the ratio kept.
        if (Math.max(width, height) > MAX_SIDE) {
            float scale = (float) MAX_SIDE / Math.max(width, height);
            // Very thin pictures keep at least one pixel on each side.
            int newWidth = Math.max(1, Math.round(width * scale));
            int newHeight = Math.max(1, Math.round(height * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // "photo.png" becomes "photo_compressed.jpg", while a name starting with its only dot,
        // such as ".jpg", is kept whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File target = new File(source.getParentFile(), name + "_compressed.jpg");

        // An existing file with the target name is overwritten.
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } catch (IOException e) {
            // Write errors are rethrown as FileNotFoundException, which is the one checked
            // exception this method declares.
            throw new FileNotFoundException("Could not write " + target.getPath() + " :- " + e.getMessage());
        } finally {
            try {
                // Closing in finally frees the stream even when writing fails.
                out.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
        return target.getPath();
    }
}
