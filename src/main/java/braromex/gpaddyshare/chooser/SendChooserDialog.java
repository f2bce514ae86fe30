/*
 * Dialog that shows AppItems in a grid and lets the user toggle them one at a time or all
 * together, then reports a submit press. onCreate runs initData, initViews and bindListeners in
 * that order. The adapter must exist before initViews attaches it, and the views must be found
 * before listeners are bound to them. Selection is stored in each AppItem's selected flag, not in
 * the dialog. Because of this, the caller's objects carry the user's choices, and getSelectedFiles
 * collects them afterwards.
 */
package braromex.gpaddyshare.chooser;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import braromex.gpaddyshare.adapter.AppListAdapter;
import braromex.gpaddyshare.dialog.OnSubmitListener;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class SendChooserDialog extends Dialog implements SendChooser {

    private GridView gridView;
    private Button submitButton;
    private CheckBox selectAllBox;
    private AppListAdapter adapter;
    private boolean allSelected;
    private List<AppItem> files;
    private OnSubmitListener submitListener;
    private List<AppItem> selectedFiles;

    public SendChooserDialog(Context context, List<AppItem> files) {
        super(context);
        // A null list becomes an empty one, so the grid and the loops below never see null.
        if (files != null) {
            this.files = files;
        } else {
            this.files = new ArrayList<>();
        }
    }

    public void initData() {
        selectedFiles = new ArrayList<>();
        adapter = new AppListAdapter(getContext(), files);
        // Starting at true means the first press of the select-all box clears every item, whatever
        // the items' flags were.
        allSelected = true;
    }

    @Override
    public void setSubmitListener(final OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void initViews(){
        submitButton = (Button) findViewById(R.id.button_submit);
        gridView = (GridView) findViewById(R.id.grid_backup_file);
        selectAllBox = (CheckBox) findViewById(R.id.checkbox_all) ;
        setTitle(getContext().getResources().getString(R.string.app_title));
        gridView.setAdapter(adapter);
    }

    public void bindListeners(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional and runs before dismiss, while the selection can still
                // be read from this dialog; the dialog closes either way.
                if(submitListener != null) {
                    submitListener.onSubmit();
                }
                dismiss();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list the adapter was given, so grid cells and items
                // line up.
                AppItem file = files.get(position);
                if (file.getSelected()) {
                    file.setSelected(false);
                } else {
                    file.setSelected(true);
                }
                adapter.notifyDataSetChanged();

            }
        });
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before it is tested, so presses alternate between clearing
                // and selecting every item.
                allSelected = !allSelected;
                if(!allSelected) {
                    for (AppItem file : files) {
                        file.setSelected(false);
                    }
                }else {
                    for (AppItem file : files) {
                        file.setSelected(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public List<AppItem> getSelectedFiles(){
        // A new list is built on each call from the current flags. Selected names without an "apk"
        // ending are renamed in place, so "Camera" becomes "Camera.apk" on the item itself. A
        // second call leaves it as it is.
        selectedFiles = new ArrayList<>();
        for(AppItem file : files){
            if(file.getSelected()){
                if(!file.getName().endsWith("apk")){
                    file.setName(file.getName()+".apk");
                }
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }


    @Override
    public Dialog asDialog() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // setContentView must come before initViews, because findViewById looks in the layout it
        // sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_send_grid);
        initData();
        initViews();
        bindListeners();
    }

}
