package braromex.gpaddyshare.customizeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Builds an untitled dialog on a transparent window around the given layout; the caller finds the
 * layout's views with dialog.findViewById and shows it.
 */
public class CustomDialog {

    public static Dialog create(int layout, Context context) {
        Dialog dialog = new Dialog(context);
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        return dialog;
    }
}
