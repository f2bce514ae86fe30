/*
 * Shows a dialog of documents with checkmarks, where the user can toggle single rows or the whole
 * list, and returns the selected ones on request. onCreate must set the layout before the adapter,
 * the views and the listeners are set up in that order, and each step relies on the one before it.
 * Selection is held only in each FileItem's selected flag. These objects are shared by the
 * caller's list, the adapter and this dialog, so flags remain set after the dialog closes.
 */
package braromex.gpaddyshare.dialog.document;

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

public class DocumentChooseDialog extends Dialog implements DocumentChooseList {
    private OnSubmitListener listener;
    private Button submitButton;
    private ListView listView;
    private CheckBox selectAllCheck;
    private List<FileItem> items;
    private List<FileItem> selectedItems;
    private DocumentAdapter adapter;
    private boolean allChecked;

    public DocumentChooseDialog(Context context, List<FileItem> items) {
        super(context);
        // A null list is replaced by an empty one, so later code never meets null.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    public void initData() {
        selectedItems = new ArrayList<>();
        adapter = new DocumentAdapter(getContext(), items);
        // allChecked begins true, so the first select-all click deselects all documents and the
        // next selects them all again.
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
        setTitle(this.getContext().getResources().getString(R.string.document_title));
        // This needs the adapter that initData created.
        listView.setAdapter(adapter);
    }

    public void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSubmit gets no arguments; the selection stays available from
                // getSelectedDocuments after dismissal, since no flags are cleared.
                if (listener != null) {
                    listener.onSubmit();
                }
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shares this list, so the click position maps straight to the item.
                FileItem item = items.get(position);
                if (item.getSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                // Without this call the ListView would keep showing the old checkmark.
                adapter.notifyDataSetChanged();
            }
        });

        selectAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is not consulted, and single-row taps leave allChecked
                // unchanged. Each click simply reverses the previous bulk action.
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
    public List<FileItem> getSelectedDocuments() {
        // Rebuilt on each call from the current flags, so documents passed in already selected
        // count as well.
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
        // Must precede initViews, since findViewById looks inside this layout.
        setContentView(R.layout.dialog_choose_send_list);
        initData();
        initViews();
        initListeners();
    }
}
