/*
 * Home screen that starts sending or receiving by opening ActivitySend with a status extra, 1 for
 * send and 2 for receive. When the host activity was started by an intent with an action,
 * handleIntent takes the first shared item's path and opens ActivitySend in send mode at once.
 * onActivityCreated then binds the views, shows the device ID and attaches tap handlers, so the
 * shared path is also used by later send taps.
 */
package braromex.gpaddyshare.fragment;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.activity.ActivityInvite;
import braromex.gpaddyshare.activity.ActivitySend;
import braromex.gpaddyshare.activity.FunctionActivity;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.MediaUtils;

public class InitFragment
        extends Fragment {
    private FunctionActivity activity;
    private Button sendButton;
    private Button receiveButton;
    private String quickUrl;
    private ImageView inviteImage;
    private ImageView phoneImage;

    private TextView phoneIdText;

    /**
     * getClipData needs Jelly Bean, hence the target annotation.
     */
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
    public void handleIntent() {
        Intent intent = this.getActivity().getIntent();
        // Any non-null action starts ActivitySend, even with no clip data; quickUrl then keeps its
        // previous value, possibly null.
        if (intent.getAction() != null) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                try {
                    // A clip with no items, or a URI whose path cannot be found, ends in the catch
                    // and leaves an empty quickUrl.
                    ClipData.Item item = clipData.getItemAt(0);
                    Uri uri = item.getUri();
                    this.quickUrl = MediaUtils.getPathFromUri(this.getContext(), uri);
                }
                catch (Exception e) {
                    this.quickUrl = "";
                }
            }
            Intent intent2 = new Intent(this.activity, ActivitySend.class);
            intent2.putExtra("status", 1);
            intent2.putExtra("quick_url", this.quickUrl);
            this.startActivity(intent2);
        }
    }

    public void bindViews() {
        // Only works after onCreateView has returned the layout, which onActivityCreated ensures.
        View view = this.getView();
        this.sendButton = (Button)view.findViewById(R.id.fragment_button_send);
        this.receiveButton = (Button)view.findViewById(R.id.fragment_button_receive);
        this.inviteImage = (ImageView)view.findViewById(R.id.image_invite_friend);
        this.phoneImage = (ImageView)view.findViewById(R.id.image_counnt_phone);
        this.phoneIdText = (TextView)view.findViewById(R.id.text_phone_id);

        String deviceDisplayName = DeviceInfo.getDeviceTag(getContext());
        // Shows only the part of the device tag that getSuffixAfterUnderscore returns, prefixed
        // with "ID: ".
        this.phoneIdText.setText("ID: " + DeviceInfo.getSuffixAfterUnderscore(deviceDisplayName));
    }

    public void setListeners() {
        this.sendButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InitFragment.this.activity, ActivitySend.class);
                intent.putExtra("status", 1);
                // Passes the path taken from the launching intent, if any, so a share into the app
                // is still sent after returning here.
                intent.putExtra("quick_url", InitFragment.this.quickUrl);
                InitFragment.this.startActivity(intent);
            }
        });
        this.receiveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InitFragment.this.activity, ActivitySend.class);
                intent.putExtra("status", 2);
                // Receiving never carries a path, so an empty string is sent rather than quickUrl.
                intent.putExtra("quick_url", "");
                InitFragment.this.startActivity(intent);
            }
        });
        this.inviteImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InitFragment.this.activity, ActivityInvite.class);
                InitFragment.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The host must be a FunctionActivity; the field is set first because handleIntent and the
        // click handlers build intents from it.
        this.activity = (FunctionActivity)this.getActivity();
        this.handleIntent();
        this.bindViews();
        this.setListeners();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_init, viewGroup, false);
    }

}
