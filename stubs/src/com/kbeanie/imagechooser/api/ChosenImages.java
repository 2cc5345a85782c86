// Stand-in for the image chooser library (com.kbeanie:image-chooser-library); it is not that library.
package com.kbeanie.imagechooser.api;

import java.util.ArrayList;
import java.util.List;

public class ChosenImages {
    private final List<ChosenImage> images = new ArrayList<ChosenImage>();

    public ChosenImages(List<ChosenImage> images) {
        if (images != null) {
            this.images.addAll(images);
        }
    }

    public int size() {
        return images.size();
    }

    public ChosenImage getImage(int index) {
        return images.get(index);
    }
}
