/*
 * Shows a dialog of FileItem entries with checkmarks, where the user can toggle rows one by one or
 * all together, and returns the selected ones on request. onCreate sets the layout, then creates
 * the ZipFileAdapter, then looks up the views, then attaches the listeners, and each step depends
 * on the previous one. Selection is kept only in each FileItem's selected flag. The caller's list,
 * the adapter and this dialog all share those objects, so changes outlive the dialog.
 */
package braromex.gpaddyshare.dialog.compress;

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
import braromex.gpaddyshare.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ZipChooseDialog extends Dialog implements ZipChooseList {
    private OnSubmitListener listener;
    private Button submitButton;
    private ListView listView;
    private CheckBox selectAllCheck;
    private List<FileItem> items;
    private List<FileItem> selectedItems;
    private ZipFileAdapter adapter;
    private boolean allChecked;

    public ZipChooseDialog(Context context, List<FileItem> items) {
        super(context);
        // A null list is swapped for an empty one, so the adapter and the loops never see null.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    public void initData() {
        selectedItems = new ArrayList<>();
        adapter = new ZipFileAdapter(getContext(), items);
        // Because allChecked starts true, the first select-all click deselects every file, and the
        // second selects them all.
        allChecked = true;
    }

    @Override
    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    public void initViews() {
        submitButton = (Button) findViewById(R.id.button_submit);
        listView = (ListView) findViewById(R.id.listview_backup_file);
        selectAllCheck = (CheckBox) findViewById(R.id.checkbox_all);
        setTitle(this.getContext().getResources().getString(R.string.zip_title));
        // This relies on initData having created the adapter.
        listView.setAdapter(adapter);
    }

    public void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback takes no arguments; the selected files can still be read through
                // getSelectedFiles after dismissal, since no flags are reset.
                if (listener != null) {
                    listener.onSubmit();
                }
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list directly, because the adapter was built on this
                // same list.
                FileItem item = items.get(position);
                if (item.getSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                // Redraws the rows so the checkmark matches the flipped flag.
                adapter.notifyDataSetChanged();
            }
        });

        selectAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows toggled one at a time don't touch allChecked or the checkbox, so the next
                // click reverses the last bulk action regardless of the current rows.
                allChecked = !allChecked;
                if (!allChecked) {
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
    public Dialog getDialog() {
        return this;
    }

    @Override
    public List<FileItem> getSelectedFiles() {
        // A new list is built on every call from the current flags, so items that arrived already
        // selected are included too.
        selectedItems = new ArrayList<>();
        for (FileItem item : items) {
            if (item.getSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, or findViewById finds no views.
        setContentView(R.layout.dialog_choose_send_list);
        initData();
        initViews();
        initListeners();
    }
}
