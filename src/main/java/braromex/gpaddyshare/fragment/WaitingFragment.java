/*
 * Drives the screen shown while this device waits to receive: a ripple animation around an icon of
 * this device's brand, and a second icon for the connecting sender. onCreateView inflates the
 * layout, and bindViews finds the views, starts the ripple, wires the clicks and picks the center
 * icon from DeviceInfo.getBrandProduct(). showSender shows the sender's icon by the same kind of
 * substring tests. A tap on that icon restarts the ripple, and the cancel button goes to the
 * WaitingListener.
 */
package braromex.gpaddyshare.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.skyfishjy.library.RippleBackground;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.util.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingFragment extends Fragment implements WaitingView {
    private RippleBackground rippleBackground;
    private Button cancelButton;
    private ImageView connectImage;
    /**
     * May be null; the cancel handler checks it, so a tap before setListener does nothing.
     */
    private WaitingListener listener;
    private ImageView centerImage;

    /**
     * Returns this object to callers that hold it only as a WaitingView.
     */
    @Override
    public WaitingFragment getWaitingFragment() {
        return this;
    }

    /**
     * Each id must be in the inflated layout, since the views are used right after lookup and a
     * missing one throws NullPointerException.
     */
    public void bindViews(View views) {
        rippleBackground = (RippleBackground) views.findViewById(R.id.ripple_backgroud_waiting);
        cancelButton = (Button) views.findViewById(R.id.button_cancel_waiting);
        connectImage = (ImageView) views.findViewById(R.id.image_phone_connect);
        centerImage = (ImageView) views.findViewById(R.id.centerImage);

        rippleBackground.startRippleAnimation();
        setClickListeners();

        // Tests run on the lowercased brand in this order, and the first match wins; for example
        // "ZTE-X1" becomes "zte-x1", fails every earlier test and gets ic_zte, and an unmatched
        // brand gets ic_mobile.
        String brand = DeviceInfo.getBrandProduct().toLowerCase();
        centerImage.setVisibility(View.VISIBLE);

        if (brand.contains("htc")) {
            centerImage.setImageResource(R.drawable.ic_htc);
        } else if (brand.contains("samsung")) {
            centerImage.setImageResource(R.drawable.ic_samsung);
        } else if (brand.contains("motorola")) {
            centerImage.setImageResource(R.drawable.ic_motorola);
        } else if (brand.contains("huawel")) {
            centerImage.setImageResource(R.drawable.ic_huawel);
        } else if (brand.contains("sony")) {
            centerImage.setImageResource(R.drawable.ic_sony);
        } else if (brand.contains("lg")) {
            centerImage.setImageResource(R.drawable.ic_lg);
        } else if (brand.contains("asus")) {
            centerImage.setImageResource(R.drawable.ic_asus);
        } else if (brand.contains("lenovo")) {
            centerImage.setImageResource(R.drawable.ic_lenovo);
        } else if (brand.contains("oppo")) {
            centerImage.setImageResource(R.drawable.ic_oppo);
        } else if (brand.contains("tcl")) {
            centerImage.setImageResource(R.drawable.ic_tcl);
        } else if (brand.contains("xiaomi")) {
            centerImage.setImageResource(R.drawable.ic_xiaomi);
        } else if (brand.contains("yulong")) {
            centerImage.setImageResource(R.drawable.ic_yulong);
        } else if (brand.contains("zte")) {
            centerImage.setImageResource(R.drawable.ic_zte);
        } else if (brand.contains("google")) {
            centerImage.setImageResource(R.drawable.ic_nexus);
        } else {
            centerImage.setImageResource(R.drawable.ic_mobile);
        }
    }

    @Override
    public void setListener(WaitingListener listener) {
        this.listener = listener;
    }

    @Override
    public void showSender(String sender) {
        connectImage.setVisibility(View.VISIBLE);
        if (sender.toLowerCase().contains("htc")) {
            connectImage.setImageResource(R.drawable.ic_htc);
        } else if (sender.toLowerCase().contains("samsung")) {
            connectImage.setImageResource(R.drawable.ic_samsung);
        } else if (sender.toLowerCase().contains("motorola")) {
            connectImage.setImageResource(R.drawable.ic_motorola);
        } else if (sender.toLowerCase().contains("huawel")) {
            connectImage.setImageResource(R.drawable.ic_huawel);
        } else if (sender.toLowerCase().contains("sony")) {
            connectImage.setImageResource(R.drawable.ic_sony);
        } else if (sender.toLowerCase().contains("lg")) {
            connectImage.setImageResource(R.drawable.ic_lg);
        } else if (sender.toLowerCase().contains("asus")) {
            connectImage.setImageResource(R.drawable.ic_asus);
        } else if (sender.toLowerCase().contains("lenovo")) {
            connectImage.setImageResource(R.drawable.ic_lenovo);
        } else if (sender.toLowerCase().contains("oppo")) {
            connectImage.setImageResource(R.drawable.ic_oppo);
        } else if (sender.toLowerCase().contains("tcl")) {
            connectImage.setImageResource(R.drawable.ic_tcl);
        } else if (sender.toLowerCase().contains("xiaomi")) {
            connectImage.setImageResource(R.drawable.ic_xiaomi);
        } else if (sender.toLowerCase().contains("yulong")) {
            connectImage.setImageResource(R.drawable.ic_yulong);
        } else if (sender.toLowerCase().contains("zte")) {
            connectImage.setImageResource(R.drawable.ic_zte);
        } else if (sender.toLowerCase().contains("google")) {
            connectImage.setImageResource(R.drawable.ic_nexus);
        } else {
            connectImage.setImageResource(R.drawable.ic_mobile);
        }
    }

    /**
     * Needs cancelButton, connectImage and rippleBackground already found, so bindViews calls it
     * only after the lookups.
     */
    public void setClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        connectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a running ripple, then starts it at once and again through the timer 200
                // ms later; the running check means an idle animation is not stopped.
                if (rippleBackground.isRippleAnimationRunning()) {
                    rippleBackground.stopRippleAnimation();
                }

                // A new Timer is made on every tap. Its task does nothing once the fragment is
                // detached, when getActivity() is null.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        // Timer tasks run on the Timer's own thread, so the animation call is
                        // posted to the UI thread.
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rippleBackground.startRippleAnimation();
                            }
                        });
                    }
                }, 200);
                rippleBackground.startRippleAnimation();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view.
        View views = inflater.inflate(R.layout.fragment_wait_receive, container, false);
        bindViews(views);

        return views;
    }
}
