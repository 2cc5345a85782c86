// Stand-in for the image chooser library (com.kbeanie:image-chooser-library); it is not that library.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final String FOLDER = "imagechooser";
    private static final long OLD_FILE_AGE_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final int type;
    private final boolean shouldCreateThumbnails;
    private Bundle extras;
    private ImageChooserListener listener;
    private String filePathOriginal;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void reinitialize(String path) {
        filePathOriginal = path;
    }

    /** Deletes this chooser's files that are older than a day. */
    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isFile() && now - file.lastModified() > OLD_FILE_AGE_MS) {
                file.delete();
            }
        }
    }

    /** Asks the gallery or the camera for a picture; returns the camera's file path, or null. */
    public String choose() throws IOException {
        if (type == ChooserType.REQUEST_PICK_PICTURE) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivityForResult(intent, ChooserType.REQUEST_PICK_PICTURE);
            return null;
        } else if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            File file = newFile("jpg");
            filePathOriginal = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivityForResult(intent, ChooserType.REQUEST_CAPTURE_PICTURE);
            return filePathOriginal;
        }
        throw new IllegalArgumentException("Cannot choose an image of type " + type);
    }

    /** Turns the gallery's or camera's answer into a file of the app's and hands it to the listener. */
    public void submit(int requestCode, Intent data) {
        if (listener == null) {
            return;
        }
        String path;
        if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                listener.onError("No image was picked");
                return;
            }
            try {
                path = copyToFile(uri);
            } catch (IOException | SecurityException e) {
                listener.onError("Could not read the picked image: " + e.getMessage());
                return;
            }
        } else if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
            if (filePathOriginal == null || new File(filePathOriginal).length() == 0) {
                listener.onError("The camera gave no image");
                return;
            }
            path = filePathOriginal;
        } else {
            listener.onError("Unknown request code " + requestCode);
            return;
        }
        // Unlike the library, no thumbnails are made even when asked, so all three paths name the
        // same file. The listener is also called at once on the calling thread rather than from a
        // worker thread.
        listener.onImageChosen(new ChosenImage(path, path, path));
    }

    private String copyToFile(Uri uri) throws IOException {
        File file = newFile("jpg");
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no data for " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        filePathOriginal = file.getAbsolutePath();
        return filePathOriginal;
    }

    private File folder() {
        File base = activity.getExternalFilesDir(null);
        if (base == null) {
            base = activity.getFilesDir();
        }
        return new File(base, FOLDER);
    }

    private File newFile(String extension) throws IOException {
        File dir = folder();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "." + extension);
        int n = 1;
        while (!file.createNewFile()) {
            file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + n++ + "." + extension);
        }
        return file;
    }
}
