/*
 * Shows MediaItem images in a grid dialog with every item preselected; taps and long presses flip
 * an item's selected flag, a checkbox sets or clears all of them, and submit notifies the listener
 * and dismisses. Thumbnails load in batches of 50: an AsyncTask started from initViews fills the
 * first batch on a worker thread, and its completion on the UI thread calls startLoading, which
 * schedules a Timer to fill later batches every 200 ms until loadedCount reaches the item count.
 * startLoading also installs a fresh adapter and new item click and long-click handlers, replacing
 * the click handler bindListeners set.
 */
package braromex.gpaddyshare.dialog.image;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import braromex.gpaddyshare.adapter.ImageGridAdapter;
import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImageDialog extends Dialog implements ImageChooser {

    private Button submitButton;
    private GridView gridView;
    private CheckBox selectAllBox;

    private List<MediaItem> selected;
    private List<MediaItem> items;
    private ImageGridAdapter adapter;
    private boolean allSelected;
    private OnSubmitListener listener;
    private MediaItem longPressedItem;
    /**
     * Referenced from inside its own task so the task can cancel the timer once loading is done.
     */
    private Timer timer;
    /**
     * Index up to which thumbnails have been filled, starting at 0; it is advanced first on the
     * AsyncTask worker and then on the Timer thread, each time set to what fillImageThumbnails
     * returns.
     */
    private int loadedCount;

    public ImageDialog(Context context, List<MediaItem> items) {
        super(context);
        if (items != null) this.items = items;
        else this.items = new ArrayList<>();
    }

    @Override
    public Dialog getDialog() {
        return this;
    }

    @Override
    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Recomputed from each item's flag on every call, discarding whatever the selected list held
     * before.
     */
    @Override
    public List<MediaItem> getSelected() {
        selected = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.getSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Unlike the list dialogs, every item starts selected here, matching allSelected being true,
     * so the first tap on the select-all box clears them all.
     */
    public void initData() {
        for (MediaItem item : items) {
            item.setSelected(true);
        }
        selected = new ArrayList<>();
        adapter = new ImageGridAdapter(getContext(), items);
        allSelected = true;
    }

    public void initViews() {
        submitButton = (Button) findViewById(R.id.button_submit);
        gridView = (GridView) findViewById(R.id.grid_backup_file);
        selectAllBox = (CheckBox) findViewById(R.id.checkbox_all);
        setTitle(getContext().getResources().getString(R.string.image_title));

        gridView.setAdapter(adapter);

        // Runs off the UI thread; the single empty-string argument only satisfies the String[]
        // cast in doInBackground, and loadBatch does not read it.
        new LoadImagesTask().execute(new String[]{""});
    }

    /**
     * The item click handler set here stays only until startLoading runs after the first batch;
     * the submit and select-all handlers remain.
     */
    public void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSubmit();
                }
                ImageDialog.this.dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                MediaItem item = items.get(i);
                if (item.getSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allSelected = !allSelected;
                if (!allSelected) {
                    // MediaItem values iterate as FileItem, so setSelected here is reached through
                    // the FileItem type.
                    for (FileItem item : items) {
                        item.setSelected(false);
                    }
                } else {
                    for (FileItem item : items) {
                        item.setSelected(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Raw AsyncTask whose overridden callbacks forward to typed helpers: doInBackground to
     * loadBatch on a worker thread, onPostExecute to onBatchLoaded on the UI thread.
     */
    class LoadImagesTask extends AsyncTask {

        protected String loadBatch(String ...params) {
            // Fills thumbnails for indices from loadedCount up to loadedCount + 50, e.g. 0 to 50
            // on the first run, and stores the returned count.
            loadedCount = MediaUtils.fillImageThumbnails(getContext(), items, loadedCount, loadedCount + 50);
            return null;
        }

        protected void onBatchLoaded(String result) {
            // Runs on the UI thread, which startLoading needs because it replaces the grid's
            // adapter and listeners.
            startLoading();
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBatch((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBatchLoaded((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    public void startLoading() {
        if (items == null) {
            items = new ArrayList<>();
        }

        // A new Timer every time; it runs on its own thread until every item is covered.
        timer = new Timer();

        // Keep loading thumbnails in batches of 50 until every item is covered
        timer.schedule(new TimerTask() {
            // Runs on the Timer's own thread, first after 200 ms and then every 200 ms until
            // cancelled.
            @Override
            public void run() {
                // Each tick checks the count first: with 120 items and each call returning the end
                // of its range, ticks fill 50 to 100 and 100 to 150, then the next tick finds 150
                // at or above 120 and cancels.
                if (loadedCount < items.size()) {
                    loadedCount = MediaUtils.fillImageThumbnails(getContext(), items, loadedCount, loadedCount + 50);
                } else {
                    timer.cancel();
                }
            }
        }, 200, 200);

        if (getContext() != null) {
            // A new adapter over the same items replaces the one from initData, so later
            // notifyDataSetChanged calls go to the adapter the grid is showing.
            adapter = new  ImageGridAdapter(getContext(), items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Looks the item up through the adapter and also keeps the selected list in
                    // step with the flag, adding on select and removing on deselect.
                    MediaItem item = adapter.getImage(position);
                    if (item.getSelected()) {
                        item.setSelected(false);
                        selected.remove(item);
                    } else {

                        item.setSelected(true);
                        selected.add(item);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Flips the same flag a tap would and records the item as longPressedItem.
                    MediaItem item = adapter.getImage(position);
                    longPressedItem = item;
                    if (item.getSelected()) {
                        item.setSelected(false);
                    } else {
                        item.setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                    // The long press is consumed, so no click follows it.
                    return true;
                }
            });
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_choose_send_grid);
        initData();
        initViews();
        bindListeners();
    }
}
