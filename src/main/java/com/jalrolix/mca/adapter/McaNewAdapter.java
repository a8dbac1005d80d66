/*
 * Feeds a ListView with one row per McaNewObject, showing its message beside the default avatar
 * and grouped under date headers. The list is sorted by its natural order and a
 * McaNewSectionIndexer is built from it; getView asks that indexer for each row whether a header
 * starts there, titling it from the item's time in milliseconds. Rows are recycled through a
 * ViewHolder kept in the view's tag.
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
import com.jalrolix.mca.model.McaNewObject;
import com.jalrolix.mca.model.McaNewSectionIndexer;

import java.util.Collections;
import java.util.List;

public class McaNewAdapter extends BaseAdapter {

    /**
     * Held by reference, so sorting here reorders the caller's own list.
     */
    private List<McaNewObject> datas;
    private Context mContext;
    private View rowView;
    private McaNewSectionIndexer indexer = null;
    private boolean inSearchMode = false;

    public McaNewAdapter(Context mContext, List<McaNewObject> datas) {
        super();
        this.mContext = mContext;
        this.datas = datas;
        // Uses McaNewObject's own compareTo ordering; the list must be non-null, as
        // Collections.sort throws on null.
        Collections.sort(this.datas);
        setIndexer(new McaNewSectionIndexer(this.datas));
    }

    /**
     * A null or empty list replaces the data but keeps the old indexer; only a non-empty list is
     * re-sorted and re-indexed. Rows redraw only after notifyDataSetChanged.
     */
    public void updateAdapter(List<McaNewObject> datas) {
        this.datas = datas;
        if (this.datas != null && this.datas.size() > 0) {
            Collections.sort(this.datas);
            setIndexer(new McaNewSectionIndexer(this.datas));
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public McaNewObject getItem(int position) {
        return datas.get(position);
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

            // mContext must be an Activity for this cast; the row is inflated without a parent.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.mca_new_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.imgContact = (ImageView) rowView.findViewById(R.id.contact_img);
            viewHolder.tvMessage = (TextView) rowView.findViewById(R.id.contact_phonenumber);
            viewHolder.contact_name = (TextView) rowView.findViewById(R.id.contact_name);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();

        }

        try {
            final McaNewObject item = datas.get(position);

            showSectionViewIfFirstItem((TextView) rowView.findViewById(R.id.sectionTextView), item, position);

            // Clears any drawable around the message text, so the row shows no call-type icon.
            viewHolder.tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.tvMessage.setText(item.message);
            viewHolder.imgContact.setImageResource(R.drawable.ava_row_corner);

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        // A tap anywhere in the info container is forwarded to the message view's own click
        // handling; a fresh listener is attached on each bind.
        rowView.findViewById(R.id.infoRowContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.tvMessage.performClick();
            }
        });

        return rowView;
    }

    /**
     * Shows the header only where the indexer says a section begins, passing the localized today
     * and yesterday words; otherwise GONE hides a header left on a recycled row.
     */
    public void showSectionViewIfFirstItem(TextView sectionTextView, McaNewObject item, int position) {
        if (indexer.isFirstItemInSection(item, position)) {
            String today = mContext.getResources().getString(R.string.today);
            String yesterDay = mContext.getResources().getString(R.string.yesterday);
            String title = indexer.getSectionTitle(item.getTimeMilisecond(), today, yesterDay);
            sectionTextView.setText(title);
            sectionTextView.setVisibility(View.VISIBLE);
        } else {
            sectionTextView.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        TextView contact_name;
        TextView tvMessage;
        ImageView imgContact;
    }

    public McaNewSectionIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(McaNewSectionIndexer indexer) {
        this.indexer = indexer;
    }

    public boolean isInSearchMode() {
        return inSearchMode;
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    public interface ClickServiceListener {
    }
}
