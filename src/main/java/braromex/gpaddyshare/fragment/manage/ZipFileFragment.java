package braromex.gpaddyshare.fragment.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cocosw.bottomsheet.BottomSheet;

import braromex.gpaddyshare.activity.ActivitySetting;
import braromex.gpaddyshare.adapter.FileGridAdapter;
import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.MediaUtils;
import braromex.gpaddyshare.util.ShareHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The archives tab (.zip and .rar), built like DocumentFragment: tap to select, Send(n) bar, and a
 * long-press sheet to send, open, share, delete or send by Bluetooth.
 */
public class ZipFileFragment extends Fragment {
    private static final String[] BRANDS = {"samsung", "htc", "lg", "huawei", "sony", "motorola", "asus",
            "lenovo", "oppo", "tcl", "xiaomi", "yulong", "zte", "google"};
    private static final int[] BRAND_ICONS = {R.drawable.ic_samsung, R.drawable.ic_htc, R.drawable.ic_lg,
            R.drawable.ic_huawel, R.drawable.ic_sony, R.drawable.ic_motorola, R.drawable.ic_asus, R.drawable.ic_lenovo,
            R.drawable.ic_oppo, R.drawable.ic_tcl, R.drawable.ic_xiaomi, R.drawable.ic_yulong, R.drawable.ic_zte,
            R.drawable.ic_nexus};

    private List<FileItem> archives = new ArrayList<>();
    private List<FileItem> selectedItems = new ArrayList<>();
    private FileItem selectedItem;
    private ShareCallback listener;
    private FileGridAdapter adapter;
    private BottomSheet actionSheet;
    private int lastFirstVisible;

    private ListView archiveList;
    private LinearLayout sendPanel;
    private Button cancelButton;
    private Button sendButton;
    private CardView groupCard;
    private ImageView groupImage;
    private TextView groupNameText;
    private ImageView dismissImage;
    private TextView noDataText;
    private Animation slideUpAnimation;

    public void setListener(ShareCallback listener) {
        this.listener = listener;
        if (listener != null) {
            listener.end();
        }
    }

    public void showDeviceBrand(String name) {
        groupCard.setVisibility(View.VISIBLE);
        groupNameText.setText(DeviceInfo.getSuffixAfterUnderscore(name));
        int icon = R.drawable.ic_mobile;
        for (int i = 0; i < BRANDS.length; i++) {
            if (name.toLowerCase().contains(BRANDS[i])) {
                icon = BRAND_ICONS[i];
                break;
            }
        }
        groupImage.setImageResource(icon);
        groupImage.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        View view = inflater.inflate(R.layout.fragment_file, container, false);
        archiveList = (ListView) view.findViewById(R.id.list_document);
        sendPanel = (LinearLayout) view.findViewById(R.id.send_part);
        cancelButton = (Button) view.findViewById(R.id.cancle_butt);
        sendButton = (Button) view.findViewById(R.id.send_butt);
        groupCard = (CardView) view.findViewById(R.id.card_view_group);
        dismissImage = (ImageView) view.findViewById(R.id.image_dialog_dismiss);
        groupImage = (ImageView) view.findViewById(R.id.image_group);
        groupNameText = (TextView) view.findViewById(R.id.text_name_group);
        noDataText = (TextView) view.findViewById(R.id.text_no_data);
        bindListeners();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new AsyncTask<Void, Void, List<FileItem>>() {
            @Override
            protected List<FileItem> doInBackground(Void... params) {
                return MediaUtils.listArchives(getActivity());
            }

            @Override
            protected void onPostExecute(List<FileItem> result) {
                archives = result;
                refreshView();
            }
        }.execute();
    }

    private void refreshView() {
        if (getContext() == null) {
            return;
        }
        if (listener != null && listener.getFilePath().length() > 0) {
            showDeviceBrand(listener.getFilePath());
            listener.end();
        }
        noDataText.setVisibility(archives.size() == 0 ? View.VISIBLE : View.GONE);
        adapter = new FileGridAdapter(getContext(), archives);
        archiveList.setAdapter(adapter);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_folder);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        RoundedBitmapDrawable icon = RoundedBitmapDrawableFactory.create(getResources(), Bitmap.createBitmap(bitmap,
                (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side));
        icon.setCornerRadius(side / 2);
        icon.setAntiAlias(true);
        actionSheet = new BottomSheet.Builder(getActivity())
                .icon(icon)
                .title(getResources().getString(R.string.title_selection_action))
                .sheet(R.menu.menu_file)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.ic_send && listener != null) {
                            listener.addAll(Arrays.asList(selectedItem));
                        } else if (which == R.id.ic_open) {
                            selectedItem.open(getContext());
                        } else if (which == R.id.ic_share) {
                            ShareHelper.shareFile(getActivity(), selectedItem.getPath());
                        } else if (which == R.id.ic_delete) {
                            confirmDelete();
                        } else if (which == R.id.ic_bluetoot && listener != null) {
                            listener.add(selectedItem);
                        } else if (which == R.id.setting) {
                            startActivity(new Intent(getContext(), ActivitySetting.class));
                        }
                    }
                })
                .build();
    }

    private void confirmDelete() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.question_delete_file))
                .setContentText(getResources().getString(R.string.warning_notify_file))
                .setCancelText(getResources().getString(R.string.text_button_cancel))
                .setConfirmText(getResources().getString(R.string.button_delete))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog confirmDialog) {
                        selectedItem.delete(getContext());
                        selectedItems.remove(selectedItem);
                        confirmDialog.setTitleText(getResources().getString(R.string.title_clean_file))
                                .setContentText(getResources().getString(R.string.notify_clean_history))
                                .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        archives = MediaUtils.listArchives(getActivity());
                                        refreshView();
                                        confirmDialog.dismissWithAnimation();
                                    }
                                })
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                })
                .show();
    }

    // Toggles the item's selection; the Send(n) bar shows while anything is selected.
    private void toggle(FileItem item) {
        if (item.getSelected()) {
            item.setSelected(false);
            selectedItems.remove(item);
            if (selectedItems.size() == 0) {
                sendPanel.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.end();
                }
            }
        } else {
            item.setSelected(true);
            if (sendPanel.getVisibility() == View.INVISIBLE) {
                sendPanel.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.begin();
                }
            }
            selectedItems.add(item);
            sendPanel.startAnimation(slideUpAnimation);
            groupCard.setVisibility(View.GONE);
        }
        sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPanel.setVisibility(View.INVISIBLE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addAll(selectedItems);
                }
                for (FileItem archive : archives) {
                    archive.setSelected(false);
                }
                selectedItems = new ArrayList<>();
                adapter.notifyDataSetChanged();
                sendPanel.setVisibility(View.INVISIBLE);
            }
        });
        dismissImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupCard.setVisibility(View.GONE);
            }
        });
        archiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle((FileItem) adapter.getItem(position));
            }
        });
        archiveList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = (FileItem) adapter.getItem(position);
                toggle(selectedItem);
                actionSheet.show();
                return true;
            }
        });
        archiveList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null && firstVisibleItem > lastFirstVisible) {
                    listener.begin();
                }
                if (listener != null && firstVisibleItem < lastFirstVisible) {
                    listener.end();
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
    }
}
