// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/** Image loading with Glide, with a placeholder while loading and an image for errors. */
public class GlideHelper {

    public void loadImage(RequestBuilder<Drawable> request, ImageView imageView, int placeholderRes, int errorRes) {
        request.apply(options(placeholderRes, errorRes)).into(imageView);
    }

    public void loadImage(Context context, String url, ImageView imageView, int placeholderRes, int errorRes) {
        Glide.with(context).load(url).apply(options(placeholderRes, errorRes)).into(imageView);
    }

    /** When rounded, the image is centre-cropped with corners of radiusPx pixels. */
    public void loadImage(Context context, String url, ImageView imageView, int placeholderRes, int errorRes,
                          boolean rounded, int radiusPx) {
        RequestOptions options = options(placeholderRes, errorRes);
        if (rounded && radiusPx > 0) {
            options = options.transforms(new CenterCrop(), new RoundedCorners(radiusPx));
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    private static RequestOptions options(int placeholderRes, int errorRes) {
        return new RequestOptions().placeholder(placeholderRes).error(errorRes);
    }
}
