// Stand-in for the image chooser library (com.kbeanie:image-chooser-library); it is not that library.
package com.kbeanie.imagechooser.api;

public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
