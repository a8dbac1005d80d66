/*
 * Shows a contact list in which selected contacts come first, followed by unselected ones in
 * comparator order with section headers from ContactsSectionIndexer. sortContact reorders the
 * given list in place and rebuilds the indexer from the unselected part, and the constructor and
 * every update method run it before storing the list. Each row has a tick button. Its clicks flip
 * the contact's current-selected state, adjust the ContactFragment counter, call the
 * OnAddContactListener, and keep strAddContact, a list of comma-terminated "name:action," entries,
 * in step. Rows of currently selected contacts are also added to strAddContact as they are drawn.
 */
package com.jalrolix.mca.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mca.R;
import com.jalrolix.mca.delegate.OnAddContactListener;
import com.jalrolix.mca.fragment.ContactFragment;
import com.jalrolix.mca.model.ContactItemComparator;
import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.model.ContactsSectionIndexer;
import com.jalrolix.mca.utils.RoundImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
    private List<ContactObject> contactsList;
    /**
     * Refilled by each sortContact call; the indexer is built from this list, so headers cover
     * only unselected contacts.
     */
    private List<ContactObject> unselectedContacts = new ArrayList<>();
    private ContactsSectionIndexer indexer = null;
    private boolean inSearchMode = false;
    private Context mContext;
    private View rowView;
    /**
     * Holds entries such as "A:x,B:y,", each ending in a comma. It is public, so it can be read
     * from outside the adapter.
     */
    public String strAddContact = "";
    public OnAddContactListener onAddContactListener;

    public ContactAdapter(Context mContext, List<ContactObject> contactsList, OnAddContactListener onAddContactListener) {
        this.mContext = mContext;
        // Sorting happens before the list is stored, and it reorders the caller's list object
        // itself.
        sortContact(contactsList, true);

        this.contactsList = contactsList;
        this.onAddContactListener = onAddContactListener;

    }

    /**
     * Sorts with ContactItemComparator, splits the items into selected and unselected while
     * keeping that order, and writes selected-then-unselected back into data; sorted [A, B
     * (selected), C (selected)] becomes [B, C, A]. With isCheckAll true, each item's current
     * selection is first reset to its saved selection; the split always uses getSelected.
     */
    public void sortContact(List<ContactObject> data, boolean isCheckAll) {
        Collections.sort(data, new ContactItemComparator());
        List<ContactObject> selectedContacts = new ArrayList<>();
        unselectedContacts.clear();
        for (ContactObject item : data) {
            if (isCheckAll) {
                item.setCurrentSelected(item.getSelected());
            }
            if (item.getSelected()) {
                selectedContacts.add(item);
            } else {
                unselectedContacts.add(item);
            }
        }

        data.clear();
        data.addAll(selectedContacts);
        data.addAll(unselectedContacts);
        // The indexer is replaced only when at least one contact is unselected; a list with every
        // contact selected keeps the previous indexer.
        if (unselectedContacts != null && unselectedContacts.size() > 0) {
            setIndexer(new ContactsSectionIndexer(unselectedContacts));
        }
    }

    /**
     * Resets current selections from the saved ones. Unlike updateAdapterListSearch, it does not
     * call notifyDataSetChanged.
     */
    public void updateAdapter(List<ContactObject> contactsList) {
        sortContact(contactsList, true);
        this.contactsList = contactsList;
    }

    /**
     * Keeps current selections (isCheckAll false) and also does not call notifyDataSetChanged.
     */
    public void updateFilterApdater(List<ContactObject> contactsList) {
        sortContact(contactsList, false);
        this.contactsList = contactsList;
    }

    /**
     * Keeps current selections and redraws at once.
     */
    public void updateAdapterListSearch(List<ContactObject> contactsList) {
        sortContact(contactsList, false);
        this.contactsList = contactsList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return contactsList == null ? 0 : contactsList.size();
    }

    public ContactObject getItem(int position) {
        return contactsList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.contact_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgContact = rowView.findViewById(R.id.contact_img);
            viewHolder.txtNameContact = rowView.findViewById(R.id.contact_name);
            viewHolder.txtPhoneNumber = rowView.findViewById(R.id.contact_phonenumber);
            viewHolder.mUnselect = rowView.findViewById(R.id.contact_checkbox);
            viewHolder.txtTimeCall = rowView.findViewById(R.id.time_call);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // ======================================= FILL NAME _______________________

        final ContactObject contact = contactsList.get(position);

        // A selected row adds its entry to strAddContact as it is drawn. The leading comma on both
        // sides makes the test match whole entries only: with strAddContact "BA:x,", the entry
        // "A:x," is not found in ",BA:x," and is appended.
        if (!contact.isCurrentSelected()) {
            viewHolder.mUnselect.setImageResource(R.drawable.ic_tick_off2);
        } else {
            String tmp = contact.getName() + ":" + contact.getAction() + ",";
            if (!("," + strAddContact).contains("," + tmp)) {
                strAddContact = strAddContact + tmp;
            }
            viewHolder.mUnselect.setImageResource(R.drawable.ic_tick_on2);
        }

        // Looked up on every bind, since the ViewHolder does not cache it.
        final TextView sectionTitle = rowView.findViewById(R.id.sectionTextView);
        showSectionViewIfFirstItem(sectionTitle, position);

        viewHolder.txtNameContact.setText(contact.getName());

        viewHolder.txtPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        viewHolder.txtPhoneNumber.setText(contact.getPhoneNumber());

        viewHolder.txtTimeCall.setVisibility(View.GONE);

        // Toggles the current selection, not the saved one, so the row keeps its sorted place
        // until the next sortContact. Selecting adds the entry and calls addContact, then check.
        // Unselecting calls unCheck, then addContact, and removes the entry.
        viewHolder.mUnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!contact.isCurrentSelected()) {
                    contact.setCurrentSelected(true);
                    ContactFragment.addNumAddContact();
                    onAddContactListener.addContact();
                    String tmp = contact.getName() + ":" + contact.getAction() + ",";
                    if (!("," + strAddContact).contains("," + tmp)) {
                        strAddContact = strAddContact + tmp;
                    }
                    onAddContactListener.check();
                } else {
                    ContactFragment.minusNumAddContact();
                    onAddContactListener.unCheck();
                    onAddContactListener.addContact();
                    // Removes one whole entry: "A:x,B:y," becomes ",A:x,B:y,"; replacing ",B:y,"
                    // with "," gives ",A:x,"; dropping the first character leaves "A:x,".
                    strAddContact = ("," + strAddContact).replace("," + contact.getName() + ":" + contact.getAction() + ",", ",").substring(1);
                    contact.setCurrentSelected(false);
                }
                // Redraws so the tick icon shows the new state.
                notifyDataSetChanged();
            }
        });

        if (!contact.isShowCheckBox()) {
            // INVISIBLE keeps the button's space in the row, so rows line up whether or not the
            // box shows.
            viewHolder.mUnselect.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mUnselect.setVisibility(View.VISIBLE);
        }

        // ====================================== FILL PHOTO_URI _____________________
        if (contact.getUriPhoto() == null) {
            viewHolder.imgContact.setImageResource(R.drawable.ava_row_corner);
        } else {
            viewHolder.imgContact.setImageURI(contact.getUriPhoto());
            // If the URI yields no drawable, the placeholder is used; a loaded image is scaled to
            // the avatar_size square and wrapped in RoundImage.
            BitmapDrawable Bitmapdrawable = (BitmapDrawable) viewHolder.imgContact
                    .getDrawable();
            if (Bitmapdrawable != null) {
                int sizeAvatar = mContext.getResources().getDimensionPixelSize(
                        R.dimen.avatar_size);
                Bitmap scaled = Bitmap.createScaledBitmap(Bitmapdrawable.getBitmap(), sizeAvatar,
                        sizeAvatar, false);
                RoundImage roundImage = new RoundImage(scaled);
                viewHolder.imgContact.setImageDrawable(roundImage);
            } else {
                viewHolder.imgContact.setImageResource(R.drawable.ava_row_corner);
            }
        }

        return rowView;
    }

    /**
     * Selected contacts never show a header. An unselected contact shows its section title only
     * when the indexer marks it as the first item of its section.
     */
    public void showSectionViewIfFirstItem(final TextView sectionTitle, int position) {
        final ContactObject contactsListItem = contactsList.get(position);
        if (contactsListItem.getSelected()) {
            sectionTitle.setVisibility(View.GONE);
        } else {
            if (indexer.isFirstItemInSection(contactsListItem)) {
                final String sectionTitleName = indexer.getSectionTitle(contactsListItem.getItemForIndex());
                sectionTitle.setText(sectionTitleName);
                sectionTitle.setVisibility(View.VISIBLE);
            } else {
                sectionTitle.setVisibility(View.GONE);
            }
        }
    }

    public ContactsSectionIndexer getIndexer() {
        return this.indexer;
    }

    public void setIndexer(ContactsSectionIndexer indexer) {
        this.indexer = indexer;
    }

    public boolean isInSearchMode() {
        return this.inSearchMode;
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    public interface ClickServiceListener {

    }

    /**
     * Caches a row's child views; it is stored as the row view's tag.
     */
    private static class ViewHolder {
        ImageView imgContact;
        TextView txtTimeCall;
        ImageButton mUnselect;
        TextView txtNameContact;
        TextView txtPhoneNumber;
    }

}
