/*
 * Feeds the call-history ListView: each ContactObject becomes a row with a photo or default
 * avatar, name, number with a call-type icon and call time, grouped under date headers. The list
 * is sorted and a HistoriesSectionIndexer is built from it; getView asks that indexer for each row
 * whether to show a header. Tapping a row's info area starts DetailContactActivity with the
 * contact as a parcelable extra and sets isBackResume, which the host can read through
 * isBackResum. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.jalrolix.mca.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.mca.R;
import com.jalrolix.mca.activity.DetailContactActivity;
import com.jalrolix.mca.model.ContactItemComparator;
import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.model.HistoriesSectionIndexer;
import com.jalrolix.mca.model.HistoryItemComparator;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.RoundImage;
import com.jalrolix.mca.utils.Utils;

import java.util.Collections;
import java.util.List;

public class HistoriesAdapter extends BaseAdapter {

    /**
     * Held by reference, so sorting here reorders the caller's own list.
     */
    private List<ContactObject> contactsList;
    private Context mContext;
    private View rowView;
    private HistoriesSectionIndexer indexer = null;
    /**
     * Set to true when a row opens the detail screen and never reset in this class; it is public,
     * so code outside can clear it.
     */
    public boolean isBackResume = false;

    public HistoriesAdapter(Context mContext, List<ContactObject> contactsList) {
        super();
        this.mContext = mContext;
        this.contactsList = contactsList;
        // Sorts in place and throws on a null list; the constructor uses ContactItemComparator,
        // while updateAdapter uses HistoryItemComparator.
        Collections.sort(this.contactsList, new ContactItemComparator());
        setIndexer(new HistoriesSectionIndexer(this.contactsList));
    }

    /**
     * A null or empty list replaces the data but keeps the old indexer; a non-empty one is
     * re-sorted and re-indexed. The ListView is not notified here, so rows redraw only after
     * notifyDataSetChanged.
     */
    public void updateAdapter(List<ContactObject> contactObjects) {
        this.contactsList = contactObjects;
        if (this.contactsList != null && this.contactsList.size() > 0) {
            Collections.sort(this.contactsList, new HistoryItemComparator());
            setIndexer(new HistoriesSectionIndexer(this.contactsList));
        }
    }

    @Override
    public int getCount() {
        return contactsList == null ? 0 : contactsList.size();
    }

    @Override
    public ContactObject getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        rowView = convertView;

        final ViewHolder viewHolder;

        if (rowView == null) {

            // mContext must be an Activity for this cast; the row is inflated without a parent,
            // hence the suppressed InflateParams warning.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.missing_call_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.imgContact = (ImageView) rowView.findViewById(R.id.contact_img);
            viewHolder.txtNameContact = (TextView) rowView.findViewById(R.id.contact_name);
            viewHolder.txtPhoneNumber = (TextView) rowView.findViewById(R.id.contact_phonenumber);
            viewHolder.mUnselect = (ImageButton) rowView.findViewById(R.id.contact_checkbox);
            viewHolder.tvTimeCall = (TextView) rowView.findViewById(R.id.time_call);
            viewHolder.rlContactPhone = (RelativeLayout) rowView.findViewById(R.id.infoRowContainer);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();

        }

        try {
            final ContactObject item = contactsList.get(position);

            // INVISIBLE hides the checkbox but keeps its space in the layout, and the checked or
            // unchecked image is still set from the item's selected flag.
            viewHolder.mUnselect.setVisibility(View.INVISIBLE);

            boolean isSelected = item.getSelected();
            if (!isSelected) {
                viewHolder.mUnselect.setImageResource(R.drawable.ic_uncheck);
            } else {
                viewHolder.mUnselect.setImageResource(R.drawable.ic_checked);
            }

            // Called on every bind, because a recycled row may still carry another item's header.
            showSectionViewIfFirstItem((TextView) rowView.findViewById(R.id.sectionTextView), item, position);

            viewHolder.txtNameContact.setText(item.getName());

            viewHolder.txtPhoneNumber.setText(item.getPhoneNumber());

            // The icon sits left of the number: ic_mca_misscall for TYPE_CONTACT_MCA, ic_misscall
            // for any other type.
            if (item.getType() == Constants.TYPE_CONTACT_MCA) {
                viewHolder.txtPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mca_misscall, 0, 0, 0);
            } else {
                viewHolder.txtPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_misscall, 0, 0, 0);
            }

            String time = Utils.getDateHHMM(item.getTime());

            viewHolder.tvTimeCall.setText(time);

            // With no photo URI, or one that gives no bitmap (a deleted or unreadable photo), the
            // row falls back to the default avatar, which also clears a photo left by a recycled row.
            viewHolder.imgContact.setImageURI(item.getUriPhoto());
            if (!(viewHolder.imgContact.getDrawable() instanceof BitmapDrawable)) {
                viewHolder.imgContact.setImageResource(R.drawable.ava_row_corner);

            } else {
                //convert to circle
                int mCoolAvaterTargetSize = mContext.getResources().getDimensionPixelSize(R.dimen.avatar_size);
                // Scales to a square of the avatar_size dimension on both sides, so a non-square
                // photo is stretched rather than cropped; filtering is off.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) viewHolder.imgContact.getDrawable()).getBitmap(), mCoolAvaterTargetSize, mCoolAvaterTargetSize, false);
                RoundImage roundImage = new RoundImage(scaledBitmap);
                viewHolder.imgContact.setImageDrawable(roundImage);
            }

            // A new listener is set on each bind and captures this position's item, so a recycled
            // row opens the contact it now shows; ContactObject travels as a Parcelable under the
            // key "contact".
            viewHolder.rlContactPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailContactActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("contact", item);
                    intent.putExtras(bundle);
                    isBackResume = true;
                    mContext.startActivity(intent);
                }
            });

        } catch (Exception ex) {
            // Any bind failure is rethrown unchecked with the original as its cause.
            throw new RuntimeException(ex);
        }

        return rowView;
    }

    /**
     * Shows the header when the indexer says this item starts a section, titling it from the
     * item's time plus the localized today and yesterday words; otherwise GONE hides a stale
     * header on a recycled row.
     */
    public void showSectionViewIfFirstItem(TextView sectionTextView, ContactObject item, int position) {
        if (indexer.isFirstItemInSection(item, position)) {
            String today = mContext.getResources().getString(R.string.today);
            String yesterDay = mContext.getResources().getString(R.string.yesterday);
            String title = indexer.getSectionTitle(item.getTime(), today, yesterDay);
            sectionTextView.setText(title);
            sectionTextView.setVisibility(View.VISIBLE);
        } else {
            sectionTextView.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        TextView txtNameContact;
        TextView txtPhoneNumber;
        TextView tvTimeCall;
        ImageView imgContact;
        ImageButton mUnselect;
        RelativeLayout rlContactPhone;
    }

    public HistoriesSectionIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(HistoriesSectionIndexer indexer) {
        this.indexer = indexer;
    }

    /**
     * Getter for the public isBackResume flag.
     */
    public boolean isBackResum() {
        return isBackResume;
    }

}
