// Stand-in for the image picker's ImageCropView (com.elrimex.picker), written for this project: only
// its crop frame styles; the picker crops to the centre without a crop screen.
package com.elrimex.picker;

public final class ImageCropView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    private ImageCropView() {
    }
}
