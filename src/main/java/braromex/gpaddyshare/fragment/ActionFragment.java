/*
 * Shows a send button and a receive button and passes taps to an ActionListener given through
 * setListener. onCreateView inflates the layout, looks up both buttons, then attaches click
 * handlers that record the chosen mode and call onSend or onReceive. The handlers read the
 * listener only when tapped, so setListener may be called before or after the view exists.
 */
package braromex.gpaddyshare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import braromex.gpaddyshare.filetransfer.R;

public class ActionFragment
extends Fragment
implements ActionFragmentView {
    private Button receiveButton;
    private Button sendButton;
    /**
     * Stays null until setListener runs; taps before then only change mode.
     */
    private ActionListener listener;
    // 0 = nothing chosen, 1 = send, 2 = receive
    private int mode = 0;

    @Override
    public ActionFragment getFragment() {
        return this;
    }

    public void bindViews(View view) {
        this.receiveButton = (Button)view.findViewById(R.id.fragment_button_receive);
        this.sendButton = (Button)view.findViewById(R.id.fragment_button_send);
    }

    @Override
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showStatus(String string) {
    }

    public void onReady() {
    }

    public void setClickListeners() {
        this.receiveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Receive reports through onReceive and send through onSend; the listener tells
                // them apart by callback, not by mode.
                ActionFragment.this.mode = 2;
                // Without a listener the tap is dropped, but mode has already become 2.
                if (ActionFragment.this.listener != null) {
                    ActionFragment.this.listener.onReceive();
                }
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Mode 1 marks send, set before the callback so the listener sees it already
                // updated.
                ActionFragment.this.mode = 1;
                if (ActionFragment.this.listener != null) {
                    ActionFragment.this.listener.onSend();
                }
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_action, viewGroup, false);
        this.onReady();
        // bindViews must come before setClickListeners, which uses both button fields and would
        // throw on nulls otherwise.
        this.bindViews(view);
        this.setClickListeners();
        return view;
    }

}
