/*
 * Declares a single callback that loads an image from a path object into an ImageView.
 */
package im.yixin.b.qiye.common.banner.image;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader2 extends Serializable {

    public void displayImage(Context context, Object path, ImageView imageView);

}
