/*
 * Offers three ways to share the app itself: the more button hands the app file's path to
 * ShareHelper, the Wi-Fi image opens ActivityShareApp, and the Bluetooth image opens
 * ActivitySendBlue with that path as an extra. onCreateView binds the three views and then
 * attaches their handlers.
 */
package braromex.gpaddyshare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import braromex.gpaddyshare.activity.ActivitySendBlue;
import braromex.gpaddyshare.activity.ActivityShareApp;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.util.ShareHelper;
import braromex.gpaddyshare.util.StorageHelper;

public class InviteFragment
        extends Fragment {
    private ImageView wifiImage;
    private ImageView bluetoothImage;
    private Button moreButton;

    public void onPrepare() {
    }

    public void bindViews(View view) {
        this.bluetoothImage = (ImageView) view.findViewById(R.id.image_bluetooth_share);
        this.wifiImage = (ImageView) view.findViewById(R.id.image_wifi_share);
        this.moreButton = (Button) view.findViewById(R.id.button_more_sharing);
    }

    public void setClickListeners() {
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createAppInfo is called anew on each tap, so the path is worked out at share
                // time.
                ShareHelper.shareFile(InviteFragment.this.getActivity(), StorageHelper.createAppInfo(InviteFragment.this.getContext()).getPath());
            }

        });
        this.wifiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed; ActivityShareApp gets only the launch.
                Intent intent = new Intent(InviteFragment.this.getActivity(), ActivityShareApp.class);
                InviteFragment.this.getActivity().startActivity(intent);
            }
        });
        this.bluetoothImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteFragment.this.getActivity(), ActivitySendBlue.class);
                // The extra key "file send", space included, has to match exactly in the activity
                // that reads it.
                intent.putExtra("file send", StorageHelper.createAppInfo(InviteFragment.this.getContext()).getPath());
                InviteFragment.this.getActivity().startActivity(intent);

            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_invite, viewGroup, false);
        this.onPrepare();
        this.bindViews(view);
        // Runs after bindViews, since each handler is attached to a view found there.
        this.setClickListeners();
        return view;
    }
}
