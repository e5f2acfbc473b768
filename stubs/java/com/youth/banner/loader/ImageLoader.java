// Stand-in for the Banner library's ImageLoader (outside library, not served by Maven Central): draws one
// image into a page's ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
