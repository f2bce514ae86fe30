/*
 * Shows FileInfo entries in a list dialog where a tap flips one entry's selected flag, a checkbox
 * sets or clears all of them, and a submit button notifies the listener and dismisses. Selection
 * lives only in the entries' own flags; the adapter redraws from them after notifyDataSetChanged,
 * and getSelected gathers the flagged entries when called. onCreate must set the layout before
 * views are looked up, and views must exist before listeners are attached.
 */
package braromex.gpaddyshare.dialog.history;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class HistoryDialog extends Dialog implements ChooserDialog {

    private Button submitButton;
    private ListView listView;
    private CheckBox selectAllBox;


    /**
     * Replaced with a new list by getSelected on each call.
     */
    private List<FileInfo> selected;
    private List<FileInfo> items;
    private HistoryAdapter adapter;
    /**
     * Tracks the select-all toggle, not the entries' real state; it starts true, so the first tap
     * on the box clears every entry.
     */
    private boolean allSelected;
    private OnSubmitListener listener;

    /**
     * A null list becomes an empty one, so the adapter and the loops never meet null.
     */
    public HistoryDialog(Context context, List<FileInfo> items) {
        super(context);
        if (items != null) this.items = items;
        else this.items = new ArrayList<>();
    }

    @Override
    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before initViews, which hands this adapter to the list view.
     */
    public void initData() {
        selected = new ArrayList<>();
        adapter = new HistoryAdapter(getContext(), items);
        allSelected = true;
    }

    public void initViews() {
        submitButton = (Button) findViewById(R.id.button_submit);
        listView = (ListView) findViewById(R.id.listview_backup_file);
        selectAllBox = (CheckBox) findViewById(R.id.checkbox_all);
        setTitle(getContext().getResources().getString(R.string.history_title));

        listView.setAdapter(adapter);
    }

    public void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onSubmit carries no data; the choice stays readable through getSelected after
                // dismiss, since that only reads the entries' flags.
                if (listener != null) {
                    listener.onSubmit();
                }
                HistoryDialog.this.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // Position i indexes items directly, which matches the rows because the adapter
                // was built over this same list.
                FileInfo item = items.get(i);
                if (item.isSelected()) {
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
                    for (FileInfo item : items) {
                        item.setSelected(false);
                    }
                } else {
                    for (FileInfo item : items) {
                        item.setSelected(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public Dialog getDialog() {
        return this;
    }

    /**
     * Walks items in order and returns a fresh list of the flagged ones, e.g. flags true, false,
     * true give the first and third entries.
     */
    @Override
    public List<FileInfo> getSelected() {
        selected = new ArrayList<>();
        for (FileInfo item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, since initViews finds its views in it and bindListeners
        // needs those views.
        this.setContentView(R.layout.dialog_choose_send_list);
        initData();
        initViews();
        bindListeners();
    }
}
