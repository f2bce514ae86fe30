// Stand-in for the support-library class android.support.design.widget.Snackbar, built on platform views: a bar with
// the text and an action button is added at the bottom of the nearest FrameLayout (the content view) and removed
// after its duration or on the action tap. A new snackbar replaces the one showing.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    private static final int DISMISS_EVENT_ACTION = 1, DISMISS_EVENT_TIMEOUT = 2, DISMISS_EVENT_CONSECUTIVE = 4;
    private static Snackbar shown;

    public static class Callback {
        public void onDismissed(Snackbar snackbar, int event) {
        }

        public void onShown(Snackbar snackbar) {
        }
    }

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final Button action;
    private final int duration;
    private final Runnable timeout = () -> dismiss(DISMISS_EVENT_TIMEOUT);
    private Callback callback;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setPadding(pad, pad / 2, pad / 2, pad / 2);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(context, null, android.R.attr.borderlessButtonStyle);
        action.setTextColor(0xFFFFC107);
        action.setVisibility(View.GONE);
        bar.addView(action);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        while (!(view instanceof FrameLayout)) view = (View) view.getParent();
        return new Snackbar((ViewGroup) view, text, duration);
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        action.setText(resId);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss(DISMISS_EVENT_ACTION);
        });
        return this;
    }

    public Snackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return;
        }
        if (shown != null) shown.dismiss(DISMISS_EVENT_CONSECUTIVE);
        shown = this;
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Only LENGTH_LONG gets 2750 ms, and every other value times out after 1500 ms, including
        // custom or indefinite durations that the support library would honour.
        bar.postDelayed(timeout, duration == LENGTH_LONG ? 2750 : 1500);
        if (callback != null) callback.onShown(this);
    }

    private void dismiss(int event) {
        if (bar.getParent() == null) return;
        bar.removeCallbacks(timeout);
        parent.removeView(bar);
        if (shown == this) shown = null;
        if (callback != null) callback.onDismissed(this, event);
    }
}
