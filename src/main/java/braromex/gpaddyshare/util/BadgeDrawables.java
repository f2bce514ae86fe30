/*
 * Sets a count on the badge layer of a LayerDrawable icon, reusing the BadgeDrawable already in
 * the R.id.ic_badge layer when there is one and creating a new one otherwise.
 */
package braromex.gpaddyshare.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import braromex.gpaddyshare.customizeview.BadgeDrawable;
import braromex.gpaddyshare.filetransfer.R;

public class BadgeDrawables {

    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate() separates this icon's state from other drawables that share it, so replacing
        // the layer changes only this icon.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
}
