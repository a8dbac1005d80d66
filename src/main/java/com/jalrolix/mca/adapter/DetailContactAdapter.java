/*
 * Feeds a ListView with one row per ContactObject, showing a call-type icon and the call's hour
 * and minute, grouped under date headers. The list is sorted and a HistoriesSectionIndexer is
 * built from that sorted order; getView then asks the indexer, row by row, whether to show a
 * header. updateAdapter re-sorts and rebuilds the indexer together, so headers follow the current
 * order. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.jalrolix.mca.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mca.R;
import com.jalrolix.mca.model.ContactItemComparator;
import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.model.HistoriesSectionIndexer;
import com.jalrolix.mca.model.HistoryItemComparator;
import com.jalrolix.mca.utils.Constants;
import com.jalrolix.mca.utils.Utils;

import java.util.Collections;
import java.util.List;

public class DetailContactAdapter extends BaseAdapter {

    /**
     * Held by reference, so the sorts below reorder the caller's own list.
     */
    private List<ContactObject> contactsList;
    private Context mContext;
    private View rowView;
    private HistoriesSectionIndexer indexer = null;
    private int sectionCount = 0;

    public DetailContactAdapter(Context mContext, List<ContactObject> contactsList) {
        super();
        this.mContext = mContext;
        this.contactsList = contactsList;
        // Collections.sort works in place and throws on a null list, so the constructor needs a
        // non-null list; it orders with ContactItemComparator, while updateAdapter uses
        // HistoryItemComparator.
        Collections.sort(this.contactsList, new ContactItemComparator());
        setIndexer(new HistoriesSectionIndexer(this.contactsList));
    }

    /**
     * A null or empty list replaces the data but keeps the previous indexer; a non-empty one is
     * re-sorted and re-indexed. Nothing here notifies the ListView, so rows redraw only after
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
        // The position doubles as the id, so an id changes whenever a re-sort moves the item.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        rowView = convertView;

        final ViewHolder viewHolder;

        if (rowView == null) {

            // The cast needs mContext to be an Activity, or it throws ClassCastException; the row
            // is inflated with no parent, which is why the InflateParams warning is suppressed.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.detail_list_contact_item, null);

            viewHolder = new ViewHolder();
            viewHolder.tvTimeCall = (TextView) rowView.findViewById(R.id.time_call);
            viewHolder.imgCallType = (ImageView) rowView.findViewById(R.id.imgCallType);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();

        }

        try {
            final ContactObject item = contactsList.get(position);

            showSectionViewIfFirstItem((TextView) rowView.findViewById(R.id.sectionTextView), item, position);

            // TYPE_CONTACT_MCA selects ic_mca_misscall and any other value selects ic_misscall.
            if (item.getType() == Constants.TYPE_CONTACT_MCA) {
                viewHolder.imgCallType.setImageResource(R.drawable.ic_mca_misscall);
            } else {
                viewHolder.imgCallType.setImageResource(R.drawable.ic_misscall);
            }

            String time = Utils.getDateHHMM(item.getTime());

            viewHolder.tvTimeCall.setText(time);

        } catch (Exception ex) {
            // Any failure here, such as a position past the list end, is rethrown unchecked with
            // the original as its cause.
            throw new RuntimeException(ex);
        }

        return rowView;
    }

    /**
     * Shows the header when the indexer says this position starts a section, titling it from the
     * item's time plus the localized today and yesterday words; otherwise GONE hides a header left
     * on a recycled row and frees its space.
     */
    public void showSectionViewIfFirstItem(TextView sectionTextView, ContactObject item, int position) {
        if (indexer.isFirstItemInSection(contactsList.get(position), position)) {
            sectionCount++;
            String today = mContext.getResources().getString(R.string.today);
            String yesterDay = mContext.getResources().getString(R.string.yesterday);
            String title = indexer.getSectionTitle(item.getTime(),today,yesterDay);
            sectionTextView.setText(title);
            sectionTextView.setVisibility(View.VISIBLE);
        } else {
            sectionTextView.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        TextView tvTimeCall;
        ImageView imgCallType;
    }

    public HistoriesSectionIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(HistoriesSectionIndexer indexer) {
        this.indexer = indexer;
    }

}
