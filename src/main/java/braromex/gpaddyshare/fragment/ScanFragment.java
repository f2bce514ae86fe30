/*
 * Shows up to nine discovered devices as brand icons on a radar layout and reports the user's pick
 * or cancel to a ScanListener. The constructor makes the slot list once; onCreateView inflates the
 * layout, and bindViews refills that list with the nine image views in order and wires their
 * clicks. showDevices fills slots from a Command list and stores each Command as the view's tag. A
 * click on a shown slot reads that tag back and hands it to the listener. A call to showDevices
 * before the view exists finds an empty list and changes nothing.
 */
package braromex.gpaddyshare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.guo.duoduo.library.RadarScanView;

import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.Command;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends Fragment implements ScanView {
    private ImageView phone1;
    private ImageView phone2;
    private ImageView phone3;
    private ImageView phone4;
    private ImageView phone5;
    private ImageView phone6;
    private ImageView phone7;
    private ImageView phone8;
    private ImageView phone9;
    private RadarScanView radarScanView;
    /**
     * Slot order for showDevices; the same list object lives across view recreations and is
     * emptied and refilled by bindViews.
     */
    private List<ImageView> imageViewList;
    /**
     * May be null; every click handler checks it first, so taps before setListener are dropped.
     */
    private ScanListener listener;
    private Button cancelScanButton;

    /**
     * The list must exist before bindViews, which clears it first; without this the first clear
     * would throw NullPointerException.
     */
    public ScanFragment() {
        initPhoneList();
    }

    /**
     * Each id must be in the inflated layout, since setClickListeners calls a method on every
     * found view and a missing one would throw NullPointerException.
     */
    private void bindViews(View views) {
        radarScanView = (RadarScanView) views.findViewById(R.id.radaview);
        phone1 = (ImageView) views.findViewById(R.id.device_phone1);
        phone2 = (ImageView) views.findViewById(R.id.device_phone2);
        phone3 = (ImageView) views.findViewById(R.id.device_phone3);
        phone4 = (ImageView) views.findViewById(R.id.device_phone4);
        phone5 = (ImageView) views.findViewById(R.id.device_phone5);
        phone6 = (ImageView) views.findViewById(R.id.device_phone6);
        phone7 = (ImageView) views.findViewById(R.id.device_phone7);
        phone8 = (ImageView) views.findViewById(R.id.device_phone8);
        phone9 = (ImageView) views.findViewById(R.id.device_phone9);
        cancelScanButton = (Button) views.findViewById(R.id.button_cancel_scan);

        // Order in this list sets which slot each device takes: the first device goes to phone1,
        // the next to phone2, and so on. A view made again replaces the slots of the old one.
        imageViewList.clear();
        imageViewList.add(phone1);
        imageViewList.add(phone2);
        imageViewList.add(phone3);
        imageViewList.add(phone4);
        imageViewList.add(phone5);
        imageViewList.add(phone6);
        imageViewList.add(phone7);
        imageViewList.add(phone8);
        imageViewList.add(phone9);

        setClickListeners();
    }

    private void initPhoneList() {
        imageViewList = new ArrayList<ImageView>();
    }

    /**
     * Each phone handler reports only while its slot is VISIBLE and a listener is set, and passes
     * the Command that showDevices stored as the slot's tag; the cast assumes that tag is a
     * Command.
     */
    private void setClickListeners() {
        cancelScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
            }
        });

        phone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone1.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone1.getTag());
                }
            }
        });
        phone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone2.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone2.getTag());
                }
            }
        });
        phone3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone3.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone3.getTag());
                }
            }
        });
        phone4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone4.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone4.getTag());
                }
            }
        });
        phone5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone5.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone5.getTag());
                }
            }
        });
        phone6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone6.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone6.getTag());
                }
            }
        });
        phone7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone7.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone7.getTag());
                }
            }
        });
        phone8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone8.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone8.getTag());
                }
            }
        });
        phone9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone9.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onDeviceSelected((Command) phone9.getTag());
                }
            }
        });
    }


    /**
     * Returns this object to callers that hold it only as a ScanView.
     */
    @Override
    public ScanFragment getScanFragment() {
        return this;
    }

    @Override
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Hides every slot first, so slots from an earlier call are cleared, then gives each command
     * the first slot still hidden. Example: three commands show phone1 to phone3 and leave phone4
     * to phone9 hidden. With more than nine commands, the tenth and later find no hidden slot, the
     * inner loop ends without a match, and they are not shown. The list and each command name must
     * be non-null, as getName() is lowercased without a check.
     */
    @Override
    public void showDevices(List<Command> list) {
        for (ImageView phone : imageViewList) {
            phone.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < list.size(); i++) {
            Command command = list.get(i);

            for (ImageView view : imageViewList) {
                // A visible slot is already taken during this call, since all were hidden above.
                if (view.getVisibility() == View.VISIBLE) {
                    continue;
                }

                // Brands are tested as lowercase substrings in this order, and the first match
                // wins; a name "SONY-01" becomes "sony-01", misses samsung, htc, lg and huawei,
                // and gets ic_sony, while a name with no listed brand gets ic_mobile. Each branch
                // sets the image, shows the slot and stores the command as its tag for the click
                // handlers.
                if (command.getName().toLowerCase().contains("samsung")) {
                    view.setImageResource(R.drawable.ic_samsung);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("htc")) {
                    view.setImageResource(R.drawable.ic_htc);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("lg")) {
                    view.setImageResource(R.drawable.ic_lg);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("huawei")) {
                    view.setImageResource(R.drawable.ic_huawel);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("sony")) {
                    view.setImageResource(R.drawable.ic_sony);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("motorola")) {
                    view.setImageResource(R.drawable.ic_motorola);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("asus")) {
                    view.setImageResource(R.drawable.ic_asus);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("lenovo")) {
                    view.setImageResource(R.drawable.ic_lenovo);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("oppo")) {
                    view.setImageResource(R.drawable.ic_oppo);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("tcl")) {
                    view.setImageResource(R.drawable.ic_tcl);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("xiaomi")) {
                    view.setImageResource(R.drawable.ic_xiaomi);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("yulong")) {
                    view.setImageResource(R.drawable.ic_yulong);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("zte")) {
                    view.setImageResource(R.drawable.ic_zte);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else if (command.getName().toLowerCase().contains("google")) {
                    view.setImageResource(R.drawable.ic_nexus);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                } else {
                    view.setImageResource(R.drawable.ic_mobile);
                    view.setVisibility(View.VISIBLE);
                    view.setTag(command);
                }
                // Stops after one slot so each command takes exactly one; without it the same
                // command would fill every remaining hidden slot.
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here because the fragment manager attaches the returned view; bindViews
        // must run before showDevices can place anything.
        View views = inflater.inflate(R.layout.fragment_backup_scan, container, false);
        bindViews(views);

        return views;
    }
}
