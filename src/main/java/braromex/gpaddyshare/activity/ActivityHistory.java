/*
 * Loads saved history under the key "list progress" through StorageHelper, shows it in a ListView
 * through ReceiverAdapter, and keeps the in-memory list, the stored copy, the adapter and the
 * empty-state text in step. A long press stores the entry in selectedItem and shows a bottom sheet
 * whose open, delete and setting actions all read that field. A single delete and the floating
 * delete-all button each ask for confirmation in a SweetAlertDialog, then rewrite storage and
 * refresh the adapter. Screen views are sent to the analytics tracker on resume.
 */
package braromex.gpaddyshare.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import braromex.gpaddyshare.adapter.ReceiverAdapter;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.file.FileItem;
import braromex.gpaddyshare.util.StorageHelper;
import braromex.gpaddyshare.main.ShareApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists stored transfer history, sorted by start time, and lets the user open entries, delete one, or
 * clear them all.
 */
public class ActivityHistory extends AppCompatActivity {

    private Tracker tracker;
    private ListView listView;
    /**
     * This list is passed to the adapter; every removal or clear is followed by
     * notifyDataSetChanged, and stored copies are written from it.
     */
    private List<FileItem> historyItems;
    /**
     * Set by the long-press handler before the sheet is shown; the sheet's open and delete actions
     * act on whatever it holds.
     */
    private FileItem selectedItem;
    private BottomSheet actionSheet;
    private ReceiverAdapter historyAdapter;
    private FloatingActionButton deleteAllButton;
    private TextView emptyText;

    /**
     * Crops the largest centered square from the resource bitmap and rounds it into a circle. For
     * a 200x100 image the crop starts at x = 100 - 50 = 50, y = 0 and is 100x100; for a 100x200
     * image it starts at y = 50.
     */
    private Drawable loadRoundedIcon(int resourceId) {
        Bitmap original = BitmapFactory.decodeResource(getResources(), resourceId);
        Bitmap resized = null;
        if (original.getWidth() >= original.getHeight()) {

            resized = Bitmap.createBitmap(
                    original,
                    original.getWidth() / 2 - original.getHeight() / 2,
                    0,
                    original.getHeight(),
                    original.getHeight()
            );

        } else {

            resized = Bitmap.createBitmap(
                    original,
                    0,
                    original.getHeight() / 2 - original.getWidth() / 2,
                    original.getWidth(),
                    original.getWidth()
            );
        }
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resized);
        // A corner radius of half the square's side turns it into a circle: 50 for a 100x100 crop.
        roundedBitmapDrawable.setCornerRadius(resized.getWidth() / 2);
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
    }

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        // Finishing here closes this screen when Up is pressed, the same way the guide screen
        // does.
        finish();
        return super.getSupportParentActivityIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.cocosw.bottomsheet.R.color.color_style_app)));
        setContentView(R.layout.fragment_history_receiver);
        tracker = ((ShareApplication) getApplication()).getTracker();
        listView = (ListView) findViewById(R.id.listview_receiver_file);
        deleteAllButton = (FloatingActionButton) findViewById(R.id.button_delete_all);
        emptyText = (TextView) findViewById(R.id.text_no_data);

        // The sheet is built once, with its icon decoded a single time, and reused for every long
        // press.
        actionSheet = new BottomSheet.Builder(this)
                .icon(loadRoundedIcon(R.drawable.ic_folder))
                .title(getResources().getString(R.string.title_selection_action))
                .sheet(R.menu.menu_history)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which holds the menu item id from R.menu.menu_history, so each action is
                        // matched by id.
                        if (which == R.id.ic_open) {
                            selectedItem.open(getApplicationContext());
                        }
                        if (which == R.id.ic_delete) {
                            new SweetAlertDialog(ActivityHistory.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getResources().getString(R.string.question_delete_file_history))
                                    .setContentText(selectedItem.getTitle())
                                    .setCancelText(getResources().getString(R.string.text_button_cancel))
                                    .setConfirmText(getResources().getString(R.string.button_delete))
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            // List.remove(Object) drops the first element equal to
                                            // the selected entry, and the shrunken list is saved
                                            // so the deletion persists.
                                            historyItems.remove(selectedItem);
                                            StorageHelper.saveList(getApplicationContext(), "list progress", historyItems);
                                            // The confirm dialog itself becomes the success
                                            // message instead of opening a new dialog.
                                            dialog.setTitleText(getResources().getString(R.string.title_clean_file))
                                                    .setContentText(getResources().getString(R.string.notify_clean_history_file))
                                                    .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                                    .setConfirmClickListener(null)
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            // Removing the last entry shows the empty-state text.
                                            if (historyItems.isEmpty()) emptyText.setVisibility(View.VISIBLE);
                                            historyAdapter.notifyDataSetChanged();
                                        }

                                    })
                                    .show();
                        }
                        if (which == R.id.setting) {
                            startActivity(new Intent(getApplicationContext(), ActivitySetting.class));
                        }
                    }
                }).build();

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(ActivityHistory.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getResources().getString(R.string.question_delete))
                        .setContentText(getResources().getString(R.string.warning_notify) + historyItems.size())
                        .setCancelText(getResources().getString(R.string.text_button_cancel))
                        .setConfirmText(getResources().getString(R.string.button_delete))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(final SweetAlertDialog alertDialog) {
                                // Storage is overwritten with an empty list before the in-memory
                                // list is cleared and the view refreshed.
                                StorageHelper.saveList(getApplicationContext(), "list progress", new ArrayList<FileItem>());
                                historyItems.clear();
                                emptyText.setVisibility(View.VISIBLE);
                                historyAdapter.notifyDataSetChanged();
                                alertDialog.setTitleText(getResources().getString(R.string.title_clean_file))
                                        .setContentText(getResources().getString(R.string.notify_clean_history))
                                        .setConfirmText(getResources().getString(R.string.snackbar_action_okie))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                alertDialog.dismissWithAnimation();
                                            }
                                        })
                                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            }
                        })
                        .show();
            }
        });

        historyItems = new ArrayList<FileItem>();

        // The loaded list is sorted in place below before the adapter is built, so list positions
        // match the sorted order.
        historyItems = StorageHelper.loadList(getApplicationContext(), "list progress");

        // Sorts by start time, newest first; entries of equal start time keep their relative order.
        Collections.sort(historyItems, new Comparator<FileItem>() {

            @Override
            public int compare(FileItem fileItem, FileItem t1) {
                // Start times 300 and 100 give -1, placing the 300 entry first.
                if (fileItem.getStartTime() > t1.getStartTime()) {
                    return -1;
                } else if (fileItem.getStartTime() < t1.getStartTime()) {
                    return 1;
                }
                return 0;
            }
        });

        // Empty-state visibility is decided here and set again when deletes empty the list.
        if (historyItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // The adapter receives the same sorted historyItems that the click handlers index with the
        // row position.
        historyAdapter = new ReceiverAdapter(getApplicationContext(), historyItems);
        listView.setAdapter(historyAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes historyItems directly, so it matches the adapter's
                // order.
                selectedItem = historyItems.get(position);
                actionSheet.show();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem item = historyItems.get(position);
                // Only status 1 entries can be opened; any other status shows a toast instead.
                if (item.getStatus() == 1) {
                    item.open(getApplicationContext());
                } else {
                    Toast.makeText(ActivityHistory.this, getResources().getString(R.string.cannot_open_file), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Failures while sending the screen view are caught and ignored, as on the guide screen.
        try {
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }
}
