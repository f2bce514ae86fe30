/*
 * Lets the user pick VideoItem entries from a list dialog backed by MusicListAdapter: a tap flips
 * one entry's selected flag, the checkbox flips all entries at once, and submit notifies the
 * listener and closes. Entries keep their own flags, so getSelected just collects the flagged ones
 * when asked. onCreate wires things in a fixed order: layout, then data and adapter, then views,
 * then listeners.
 */
package braromex.gpaddyshare.dialog.music;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import braromex.gpaddyshare.adapter.MusicListAdapter;
import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class MusicDialog extends Dialog implements MusicChooser {

    private Button submitButton;
    private ListView listView;
    private CheckBox selectAllBox;

    private List<VideoItem> selected;
    private List<VideoItem> items;
    private MusicListAdapter adapter;
    /**
     * Starts true while entries keep whatever flags they arrived with, so the first tap on the box
     * clears every entry.
     */
    private boolean allSelected;
    private OnSubmitListener listener;

    /**
     * null is replaced by an empty list; a non-null list is used as given, so flag changes land on
     * the caller's own VideoItem objects.
     */
    public MusicDialog(Context context, List<VideoItem> items) {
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
     * Each call returns a new list in item order; e.g. with three entries of which only the middle
     * is flagged, it returns that one entry.
     */
    @Override
    public List<VideoItem> getSelected() {
        selected = new ArrayList<>();
        for (VideoItem item : items) {
            if (item.getSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void initData() {
        selected = new ArrayList<>();
        // The adapter shares items with this dialog, which lets the toggle handlers just flip
        // flags and call notifyDataSetChanged.
        adapter = new MusicListAdapter(getContext(), items);
        allSelected = true;
    }

    public void initViews() {
        submitButton = (Button) findViewById(R.id.button_submit);
        listView = (ListView) findViewById(R.id.listview_backup_file);
        selectAllBox = (CheckBox) findViewById(R.id.checkbox_all);
        setTitle(getContext().getResources().getString(R.string.music_title));

        listView.setAdapter(adapter);
    }

    public void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No data goes to the listener; the chosen entries are read afterwards through
                // getSelected.
                if (listener != null) {
                    listener.onSubmit();
                }
                MusicDialog.this.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // Position i maps straight to items because the adapter was given this same list.
                VideoItem item = items.get(i);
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
                    // Iterating as FileItem compiles because VideoItem is a FileItem; setSelected
                    // is reached through that type.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout resource as the history dialog; it must be set before initViews calls
        // findViewById, or the lookups find nothing.
        this.setContentView(R.layout.dialog_choose_send_list);
        initData();
        initViews();
        bindListeners();
    }
}
