/*
 * Lists the device's documents, lets the user tick files to pass to a ShareCallback, and offers a
 * bottom sheet of actions for one file. onActivityCreated starts DocumentLoadTask, which fills
 * documents on a worker thread through listFiles and then calls refreshView on the UI thread.
 * refreshView needs the views that onCreateView looked up. It builds a new adapter, resets the
 * selection, rebuilds the action sheet and binds the listeners again. Selection is held in two
 * places, each FileItem's selected flag and the selectedItems list, and the click handlers keep
 * both in step while showing the send panel and telling the callback begin or end.
 */
package braromex.gpaddyshare.fragment.manage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import com.victor.loading.rotate.RotateLoading;

import braromex.gpaddyshare.activity.ActivitySend;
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

public class DocumentFragment extends Fragment {
    /**
     * The list the adapter shows. The load task and the delete flow replace it as a whole, and
     * refreshView turns null into an empty list.
     */
    private List<FileItem> documents;
    private ListView documentList;
    private FileGridAdapter adapter;
    private LinearLayout sendPanel;
    private Button cancelButton;
    private Button sendButton;
    /**
     * Ticked files in the order they were ticked. It is swapped for a new list, not cleared, after
     * a send and on every refresh.
     */
    private List<FileItem> selectedItems = new ArrayList<>();
    private BottomSheet actionSheet;
    /**
     * The file last long-pressed. Every entry in the action sheet acts on this file, not on the
     * ticked selection.
     */
    private FileItem selectedItem;
    private ShareCallback callback;
    /**
     * First visible row seen by the previous onScroll call, starting at 0, used to tell scroll
     * direction.
     */
    private int lastFirstVisible;
    private boolean loading;

    private CardView groupCard;
    private ImageView groupImage;
    private TextView groupNameText;
    private ImageView dismissImage;
    private TextView noDataText;
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;
    private ActivitySend sendActivity;

    // Crops the resource to a centered square and rounds it into a circle
    private Drawable loadRoundedIcon(int icon) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        Bitmap cornerBitmap;
        // For a 200x100 bitmap the wide branch crops a 100x100 square starting at x = 100 - 50 =
        // 50. A tall 100x200 bitmap crops from y = 50 instead.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            cornerBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight()
            );
        } else {
            cornerBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth()
            );
        }
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), cornerBitmap);
        // A radius of half the square's side, 50 for a 100px square, turns the square into a full
        // circle.
        roundedBitmapDrawable.setCornerRadius(cornerBitmap.getWidth() / 2);
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
    }

    /**
     * Redraws the list from documents and resets all per-list state. It is called after the first
     * load and again after a delete.
     */
    public void refreshView() {

        if (documents == null) {
            documents = new ArrayList<>();
        }
        // Without a context the views and resources below can't be used, so a detached fragment
        // stops here with documents already non-null.
        if (getContext() == null) {
            return;
        }
        // A non-empty group name brings up the card with its brand icon, and the callback is told
        // end.
        if (callback != null) {
            String deviceName = callback.getGroupName();
            if (deviceName.length() > 0) {
                groupCard.setVisibility(View.VISIBLE);
                showDeviceBrand(deviceName);
                callback.end();
            }
        }
        // The empty-state text is shown only when the load found no files.
        if (documents.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
        adapter = new FileGridAdapter(getContext(), documents);
        documentList.setAdapter(adapter);
        // The new adapter shows fresh, unselected files, so the selection starts again.
        selectedItems = new ArrayList<>();
        sendPanel.setVisibility(View.INVISIBLE);
        // The sheet is rebuilt on each refresh. Its listener reads selectedItem when an entry is
        // picked, so the long-press handler must set selectedItem before it calls show.
        actionSheet = new BottomSheet.Builder(getActivity())
                .icon(loadRoundedIcon(R.drawable.ic_folder))
                .title(getResources().getString(R.string.title_selection_action))
                .sheet(R.menu.menu_file)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.ic_send) {
                            // Send passes only the long-pressed file, wrapped as a one-element
                            // list, to the same addAll the send button uses.
                            callback.addAll(Arrays.asList(selectedItem));
                        }
                        if (which == R.id.ic_open) {
                            selectedItem.open(getContext());
                        }
                        if (which == R.id.ic_share) {
                            ShareHelper.shareFile(getActivity(), selectedItem.getPath());
                        }
                        if (which == R.id.ic_delete) {
                            // Delete asks first. On confirm it deletes the file and reuses the
                            // same dialog as a success notice, and that notice's button reloads
                            // the list.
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
                                            confirmDialog.setTitleText(getResources().getString(R.string.title_clean_file))
                                                    .setContentText(getResources().getString(R.string.notify_clean_history))
                                                    .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog dialog) {
                                                            // Reloads through listFiles on the UI thread, then
                                                            // refreshView rebuilds the adapter, clears the
                                                            // selection and binds the listeners again before the
                                                            // dialog closes.
                                                            documents = listFiles();
                                                            refreshView();
                                                            confirmDialog.dismissWithAnimation();
                                                        }
                                                    })
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        }
                                    })
                                    .show();
                        }
                        if (which == R.id.ic_bluetoot) {
                            // This entry passes the single file through add rather than addAll.
                            if (callback != null)
                                callback.add(selectedItem);
                        }
                        if (which == R.id.setting) {
                            startActivity(new Intent(getContext(), ActivitySetting.class));
                        }
                    }
                })
                .build();

        // Listeners are set again after each rebuild. Each Android setter replaces the previous
        // listener, so handlers don't pile up across refreshes.
        bindListeners();
    }

    /**
     * The files this tab lists.
     */
    List<FileItem> listFiles() {
        // Called on the worker thread during the first load and on the UI thread after a delete.
        return MediaUtils.listDocuments(getActivity());
    }

    public void setCallback(ShareCallback callback) {
        // Null is accepted. The handlers below that check for null then skip their calls to the
        // callback.
        this.callback = callback;
        if (this.callback != null) {
            // A callback that has just been attached is told end at once.
            this.callback.end();
        }
    }

    /**
     * The name is lowercased so the brand match ignores case. The first substring that matches
     * wins, so the order of the checks decides which icon shows. A name with no match gets the
     * generic mobile icon.
     */
    public void showDeviceBrand(String deviceName) {
        // Showing the card here undoes an earlier tap on the dismiss image.
        groupCard.setVisibility(View.VISIBLE);
        // The label comes from DeviceInfo.getSuffixAfterUnderscore, while the brand match below
        // tests the whole lowercased name.
        groupNameText.setText(DeviceInfo.getSuffixAfterUnderscore(deviceName));
        String brand = deviceName.toLowerCase();
        if (brand.contains("samsung")) {
            groupImage.setImageResource(R.drawable.ic_samsung);
            groupImage.setVisibility(View.VISIBLE);
        } else if (brand.contains("htc")) {
            groupImage.setImageResource(R.drawable.ic_htc);
            groupImage.setVisibility(View.VISIBLE);
        } else if (brand.contains("lg")) {
            groupImage.setImageResource(R.drawable.ic_lg);
            groupImage.setVisibility(View.VISIBLE);
        } else if (brand.contains("huawei")) {
            groupImage.setImageResource(R.drawable.ic_huawel);
            groupImage.setVisibility(View.VISIBLE);
        } else if (brand.contains("sony")) {
            groupImage.setImageResource(R.drawable.ic_sony);
            groupImage.setVisibility(View.VISIBLE);
        }
        else if (brand.contains("motorola")) {
            groupImage.setImageResource(R.drawable.ic_motorola);
            groupImage.setVisibility(View.VISIBLE);
        }else if (brand.contains("asus")) {
            groupImage.setImageResource(R.drawable.ic_asus);
            groupImage.setVisibility(View.VISIBLE);
        }else if (brand.contains("lenovo")) {
            groupImage.setImageResource(R.drawable.ic_lenovo);
            groupImage.setVisibility(View.VISIBLE);
        }else if (brand.contains("oppo")) {
            groupImage.setImageResource(R.drawable.ic_oppo);
            groupImage.setVisibility(View.VISIBLE);
        }else if (brand.contains("tcl")) {
            groupImage.setImageResource(R.drawable.ic_tcl);
            groupImage.setVisibility(View.VISIBLE);
        }else if (brand.contains("xiaomi")) {
            groupImage.setImageResource(R.drawable.ic_xiaomi);
            groupImage.setVisibility(View.VISIBLE);
        }else if (brand.contains("yulong")) {
            groupImage.setImageResource(R.drawable.ic_yulong);
            groupImage.setVisibility(View.VISIBLE);
        }else if (brand.contains("zte")) {
            groupImage.setImageResource(R.drawable.ic_zte);
            groupImage.setVisibility(View.VISIBLE);
        }else if (brand.contains("google")) {
            groupImage.setImageResource(R.drawable.ic_nexus);
            groupImage.setVisibility(View.VISIBLE);
        } else {
            groupImage.setImageResource(R.drawable.ic_mobile);
            groupImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Attaches the handlers for the buttons, the dismiss image and the list. All of them read the
     * current fields, so they follow whichever adapter and list refreshView set last.
     */
    public void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel removes files from the front one at a time, clearing each one's flag,
                // until the list is empty. The same list object is kept.
                while (!selectedItems.isEmpty()) {
                    selectedItems.get(0).setSelected(false);
                    selectedItems.remove(0);
                }
                adapter.notifyDataSetChanged();
                sendPanel.setVisibility(View.INVISIBLE);
            }
        });
        // Send passes the whole ticked list to the callback, then clears the flag on every listed
        // document, not just the ticked ones.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.addAll(selectedItems);
                }
                for (FileItem fileDocument : documents) {
                    fileDocument.setSelected(false);
                }
                // A new list is assigned instead of calling clear, so the list object just given
                // to addAll keeps its contents.
                selectedItems = new ArrayList<>();
                adapter.notifyDataSetChanged();
                sendPanel.setVisibility(View.INVISIBLE);
            }
        });
        // Hides only the card. The next call to showDeviceBrand shows it again.
        dismissImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupCard != null) {
                    groupCard.setVisibility(View.GONE);
                }
            }
        });
        // A tap toggles the file. Removing the last ticked file hides the panel and sends end, and
        // the first tick shows the panel and sends begin.
        documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem selectedFileDocument = (FileItem) adapter.getItem(position);
                if (selectedFileDocument.getSelected()) {
                    selectedFileDocument.setSelected(false);
                    selectedItems.remove(selectedFileDocument);
                    if (selectedItems.size() == 0) {
                        sendPanel.setVisibility(View.INVISIBLE);
                        if (callback != null) {
                            callback.end();
                        }
                    }
                    // The send button shows the count in parentheses after the send label. For
                    // example, three ticked files add "(3)".
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                } else {
                    selectedFileDocument.setSelected(true);
                    // Only the tick that finds the panel hidden sends begin, so later ticks in the
                    // same selection don't send it again.
                    if (sendPanel.getVisibility() == View.INVISIBLE) {
                        sendPanel.setVisibility(View.VISIBLE);
                        if (callback != null) {
                            callback.begin();
                        }
                    }
                    selectedItems.add(selectedFileDocument);
                    // The slide-up animation plays on every tick, not only the first.
                    sendPanel.startAnimation(slideUpAnimation);
                    if (selectedItems.size() == 0 && callback != null) {
                        String deviceName = callback.getGroupName();
                        if (deviceName.length() > 0) {
                            showDeviceBrand(deviceName);
                        }
                    } else {
                        groupCard.setVisibility(View.GONE);
                    }
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                }
                // Redraws the rows so each one shows its new selected state.
                adapter.notifyDataSetChanged();
            }
        });
        documentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int currentFirstVisible = view.getFirstVisiblePosition();
                // A larger first visible position means the list moved down and sends begin, and a
                // smaller one sends end. Going 4 to 7 sends begin, and 7 to 5 sends end.
                if (currentFirstVisible > lastFirstVisible) {
                    if (callback != null) {
                        callback.begin();
                    }
                }
                // onScroll can also fire without movement. Equal positions send neither call and
                // only store the value.
                if (currentFirstVisible < lastFirstVisible) {
                    if (callback != null) {
                        callback.end();
                    }
                }
                lastFirstVisible = currentFirstVisible;
            }
        });
        documentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final FileItem selectedDocument = (FileItem) adapter.getItem(position);
                // Stored before the toggle so that the action sheet shown below acts on this file.
                selectedItem = selectedDocument;
                // This is the same toggle as a tap but without the animation or the card. A long
                // press on a ticked file unticks it and still opens the sheet for it.
                if (selectedDocument.getSelected()) {
                    selectedDocument.setSelected(false);
                    selectedItems.remove(selectedDocument);
                    if (selectedItems.size() == 0) {
                        sendPanel.setVisibility(View.INVISIBLE);
                        if (callback != null) {
                            callback.end();
                        }
                    }
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                } else {
                    selectedDocument.setSelected(true);
                    if (sendPanel.getVisibility() == View.INVISIBLE) {
                        sendPanel.setVisibility(View.VISIBLE);
                        if (callback != null) {
                            callback.begin();
                        }
                    }
                    selectedItems.add(selectedDocument);
                    sendButton.setText(getResources().getString(R.string.send) + "(" + selectedItems.size() + ")");
                }
                adapter.notifyDataSetChanged();
                // The sheet opens after the selection update, whatever the file's new state.
                actionSheet.show();
                // Returning true consumes the long press, so no item click follows on release.
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Android calls onCreateView before this method, so the views refreshView uses already
        // exist when the task finishes. The empty-string argument isn't read by loadDocuments.
        new DocumentLoadTask().execute("");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be hosted by ActivitySend. Any other host makes this cast throw.
        sendActivity = (ActivitySend) getActivity();
        slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container.
        View fragmentView = inflater.inflate(R.layout.fragment_file, container, false);
        documentList = (ListView) fragmentView.findViewById(R.id.list_document);
        sendPanel = (LinearLayout) fragmentView.findViewById(R.id.send_part);
        cancelButton = (Button) fragmentView.findViewById(R.id.cancle_butt);
        sendButton = (Button) fragmentView.findViewById(R.id.send_butt);
        groupCard = (CardView) fragmentView.findViewById(R.id.card_view_group);
        dismissImage = (ImageView) fragmentView.findViewById(R.id.image_dialog_dismiss);
        groupImage = (ImageView) fragmentView.findViewById(R.id.image_group);
        groupNameText = (TextView) fragmentView.findViewById(R.id.text_name_group);
        noDataText = (TextView) fragmentView.findViewById(R.id.text_no_data);
        return fragmentView;
    }

    /**
     * Loads the document list off the UI thread and redraws when done. Its String result is always
     * null.
     */
    class DocumentLoadTask extends AsyncTask<String, Void, String> {
        RotateLoading loadingView;
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            loading = true;
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread through doInBackground and writes the fragment's documents
         * field there. It reaches the UI only after onPostExecute runs.
         */
        protected String loadDocuments(String... path) {
            documents = new ArrayList<>();
            documents = listFiles();
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute, so refreshView can touch the views. The
         * list is redrawn before any progress dialog closes.
         */
        protected void finishLoading(String feed) {
            refreshView();
            // The spinner and dialog are closed only when a dialog exists and is showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                loadingView.stop();
                progressDialog.dismiss();
            }
            super.onPostExecute(feed);
        }

        @Override
        protected String doInBackground(String... path) {
            return loadDocuments(path);
        }

        @Override
        protected void onPostExecute(String feed) {
            finishLoading(feed);
        }
    }
}
