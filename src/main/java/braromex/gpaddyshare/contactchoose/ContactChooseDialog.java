/*
 * Shows a dialog listing contacts with checkmarks, where the user can toggle single rows or all
 * rows at once, and returns the checked ones on request. onCreate sets the layout, then builds the
 * adapter, then looks up views, then wires the listeners, and each step needs the one before it.
 * The only selection state is each FileSelection's checked flag, shared by reference with the
 * adapter and the caller's list. Flags therefore stay set on the caller's objects after the dialog
 * closes.
 */
package braromex.gpaddyshare.contactchoose;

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
import braromex.gpaddyshare.model.FileSelection;

import java.util.ArrayList;
import java.util.List;

public class ContactChooseDialog extends Dialog implements ContactChooseList {
    private OnSubmitListener listener;
    private Button submitButton;
    private ListView listView;
    private CheckBox selectAllCheck;
    private List<FileSelection> items;
    private List<FileSelection> selectedItems;
    private ContactAdapter adapter;
    private boolean allChecked;

    public ContactChooseDialog(Context context, List<FileSelection> items) {
        super(context);
        // A null list becomes an empty one, so the adapter and the loops below never see null.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    public void initData() {
        selectedItems = new ArrayList<>();
        adapter = new ContactAdapter(getContext(), items);
        // allChecked starts true even if no contact is checked. The first tap on the select-all
        // box therefore clears every item, and the second checks them all.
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
        setTitle(this.getContext().getResources().getString(R.string.contact_title));
        // The adapter has to exist here, which is why onCreate runs initData first.
        listView.setAdapter(adapter);
    }

    public void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSubmit gets no arguments. The checked contacts stay readable through
                // getSelectedContacts after the dialog is dismissed, because dismissing clears no
                // flags.
                if (listener != null) {
                    listener.onSubmit();
                }
                dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter wraps this same list, so the clicked position indexes it directly.
                FileSelection item = items.get(position);
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                // Flipping the flag alone does not notify the ListView; this call makes the rows
                // redraw their checkmarks.
                adapter.notifyDataSetChanged();
            }
        });

        selectAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox's own checked state is not read, and single-row taps leave
                // allChecked alone. Each click therefore applies the opposite of the last bulk
                // action, whatever the rows show now.
                allChecked = !allChecked;
                if (!allChecked) {
                    for (FileSelection item : items) {
                        item.setChecked(false);
                    }
                } else {
                    for (FileSelection item : items) {
                        item.setChecked(true);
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
    public List<FileSelection> getSelectedContacts() {
        // A fresh list on each call, filled from the current checked flags.
        selectedItems = new ArrayList<>();
        for (FileSelection item : items) {
            if (item.isChecked()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initViews, since findViewById searches this layout and finds
        // nothing before it is set.
        setContentView(R.layout.dialog_choose_send_list);
        initData();
        initViews();
        initListeners();
    }
}
