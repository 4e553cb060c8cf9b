// Stand-in for Banner 1.x's ImageLoader (com.youth.banner.loader); only 2.x, with another API, is
// served: makes the view of one banner page and shows its image (the app's subclasses load it).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
