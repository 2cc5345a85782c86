// Stand-in for the image chooser library (com.kbeanie:image-chooser-library); it is not that library.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onImagesChosen(ChosenImages images);

    void onError(String reason);
}
