/*
 * Feeds a ListView with rows for a list of FileSelection contacts, each row showing the name, a
 * phone number and a checkmark. getView inflates item_contact only when no recycled row is passed
 * in, keeps the looked-up child views in a ContactViewHolder stored as the row's tag, and then
 * binds the contact at the requested position. The adapter holds the caller's list itself rather
 * than a copy. Checked flags changed elsewhere therefore appear once notifyDataSetChanged is
 * called.
 */
package braromex.gpaddyshare.contactchoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import braromex.gpaddyshare.customizeview.SquareImageView;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.model.FileSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for contact entries, each a FileSelection shown with its first phone number as the second
 * line.
 */
public class ContactAdapter extends BaseAdapter {
    private Context context;
    private List<FileSelection> contacts;
    private List<ContactViewHolder> holders;

    public ContactAdapter(Context context, List<FileSelection> contacts) {
        this.context = context;
        this.contacts = contacts;

        // Each placeholder holder is built with a null view, so its fields stay null; getView
        // creates the holders it binds.
        holders = new ArrayList<>();
        for(int i = 0; i < contacts.size(); i++) {
            holders.add(new ContactViewHolder(null));
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only names the same contact while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A null convertView means no recycled row is available. A recycled row got its holder as
        // a tag in this branch, which is what the cast below relies on.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.bind(contacts.get(position));
        return convertView;
    }

    class ContactViewHolder {
        private SquareImageView photo;
        private TextView nameView;
        private TextView phoneView;
        private ImageView checkView;

        /**
         * With a null view all four fields stay null, and bind would then fail at its first
         * setText.
         */
        public ContactViewHolder(View v) {
            if (v != null) {
                photo = (SquareImageView) v.findViewById(R.id.icon_contact);
                checkView = (ImageView) v.findViewById(R.id.image_check_contact);
                nameView = (TextView) v.findViewById(R.id.text_namecontact);
                phoneView = (TextView) v.findViewById(R.id.text_phonenumer);
            }
        }

        public void bind(FileSelection item) {
            nameView.setText(item.getName());
            // With two or more numbers, only the first is shown, followed by " ...". For example,
            // ["555", "777"] shows "555 ...", while a single number is shown as is. The list needs
            // at least one number, since get(0) throws on an empty list.
            if (item.getPhones().size() > 1) {
                phoneView.setText(item.getPhones().get(0) + " ...");
            } else {
                phoneView.setText(item.getPhones().get(0));
            }
            // The checkmark follows isChecked, the same flag the dialog toggles.
            if (item.isChecked()) {
                checkView.setImageResource(R.drawable.ic_checked);
            } else {
                checkView.setImageResource(R.drawable.ic_notchecked);
            }
        }
    }
}
