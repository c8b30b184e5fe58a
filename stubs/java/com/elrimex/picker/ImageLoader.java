// Stand-in for the image picker's ImageLoader (com.elrimex.picker), written for this project.
package com.elrimex.picker;

import android.app.Activity;
import android.widget.ImageView;

/** Shows the image at a path in an ImageView; the app supplies one (ILoader). */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
