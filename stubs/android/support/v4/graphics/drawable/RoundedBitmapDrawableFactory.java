// Stand-in for the support-library class android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory, built on
// the platform Drawable (see RoundedBitmapDrawable).
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class RoundedBitmapDrawableFactory {
    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        return new RoundedBitmapDrawable(res, bitmap);
    }
}
