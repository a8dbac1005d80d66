/*
 * Feeds a ListView with AccessoriesNumber rows. Each row shows the extension number, an active or
 * inactive label, the user's own phone number partly masked, and a round avatar. The phone number
 * comes from the shared preferences opened in the constructor. Either update method replaces the
 * whole list and redraws. Taps on a row and on its delete button go to the Listener with the row
 * position; the adapter itself never removes items.
 */
package com.jalrolix.mca.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mca.R;
import com.jalrolix.mca.model.AccessoriesNumber;
import com.jalrolix.mca.model.ContactsSectionIndexer;
import com.jalrolix.mca.utils.RoundImage;

import java.util.List;

public class AccessoriesNumberAdapter extends BaseAdapter {
    private List<AccessoriesNumber> contactsList;
    private ContactsSectionIndexer indexer = null;
    private boolean inSearchMode = false;
    private Context mContext;
    private View rowView;
    public String strAddContact = "";
    private SharedPreferences sharedPref;
    private Listener listener;

    /**
     * The context must be an Activity, since getView casts it to get a layout inflater; the
     * preference file name comes from the preference_name string resource.
     */
    public AccessoriesNumberAdapter(Context mContext, List<AccessoriesNumber> contactsList, AccessoriesNumberAdapter.Listener listener) {
        this.mContext = mContext;
        this.contactsList = contactsList;
        this.listener = listener;
        sharedPref = this.mContext.getSharedPreferences(this.mContext.getResources().getString(R.string.preference_name), Context.MODE_PRIVATE);
        Log.d("abcxxx", "AccessoriesNumberAdapter: " + sharedPref.getString("phone_number", ""));
    }

    /**
     * Positions passed to these callbacks index the adapter's current contactsList.
     */
    public interface Listener {
        void onItemClick(int position);
        void onDeleteClick(int position);
    }

    public void updateAdapter(List<AccessoriesNumber> contactsList) {
        this.contactsList = contactsList;
        notifyDataSetChanged();
    }

    public void updateAdapterListSearch(List<AccessoriesNumber> contactsList) {
        this.contactsList = contactsList;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list counts as empty.
        return contactsList == null ? 0 : contactsList.size();
    }

    public AccessoriesNumber getItem(int position) {
        return contactsList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses convertView when one is given. Its tag holds the ViewHolder made when the row was
        // first inflated, so findViewById runs only once per row view.
        rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.accessories_number_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgContact = rowView.findViewById(R.id.contact_img);
            viewHolder.txtNameContact = rowView.findViewById(R.id.contact_name);
            viewHolder.txtPhoneNumber = rowView.findViewById(R.id.contact_phonenumber);
            viewHolder.tv_status = rowView.findViewById(R.id.tv_status);
            viewHolder.infoRowContainer = rowView.findViewById(R.id.infoRowContainer);
            viewHolder.btn_delete = rowView.findViewById(R.id.btn_delete);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        try {
            // ======================================= FILL NAME _______________________

            final AccessoriesNumber contact = contactsList.get(position);
            // Only ACTIVE_STATUS gets the blue active label; any other value is shown as inactive.
            if(contact.extStatus == AccessoriesNumber.ACTIVE_STATUS) {
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.darkSkyBlue));
                viewHolder.tv_status.setText(mContext.getString(R.string.actived));
            } else {
                viewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.color_text_des));
                viewHolder.tv_status.setText(mContext.getString(R.string.inactived));

            }
            viewHolder.txtNameContact.setText(contact.extNumber);

            // Clears any compound drawables on the phone number text before it is set.
            viewHolder.txtPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // Mask the own phone number, keeping the first three and the last digit
            StringBuilder builderPhoneNumber = new StringBuilder();
            String phoneNumber = sharedPref.getString("phone_number", "");
            // Keeps indices 0 to 2 and the last character and replaces the rest with x, so
            // "0912345678" becomes "091xxxxxx8". A number of four or fewer characters stays
            // unmasked, and an empty stored value gives an empty string.
            for(int i = 0; i < phoneNumber.length(); i++) {
                if((i > 2) && (i < (phoneNumber.length()-1))) {
                    builderPhoneNumber.append("x");
                } else {
                    builderPhoneNumber.append(phoneNumber.substring(i, i+1));
                }
            }

            viewHolder.txtPhoneNumber.setText(builderPhoneNumber.toString());

            // ====================================== FILL PHOTO_URI _____________________
            viewHolder.imgContact.setImageURI(contact.photoUrl == null ? null : Uri.parse(contact.photoUrl));
            // A null photoUrl, or an image that did not load as a bitmap, leaves a non-bitmap
            // drawable, so the placeholder is shown. Otherwise the bitmap is scaled to the
            // avatar_size square and wrapped in RoundImage.
            if (!(viewHolder.imgContact.getDrawable() instanceof BitmapDrawable)) {
                viewHolder.imgContact.setImageResource(R.drawable.ava_row_corner);
            } else {
                int sizeAvatar = mContext.getResources().getDimensionPixelSize(
                        R.dimen.avatar_size);
                Bitmap scaled = Bitmap.createScaledBitmap(((BitmapDrawable) viewHolder.imgContact.getDrawable()).getBitmap(), sizeAvatar, sizeAvatar, false);
                RoundImage roundImage = new RoundImage(scaled);
                viewHolder.imgContact.setImageDrawable(roundImage);
            }

            // Click listeners are set again on every bind, so a recycled row reports its current
            // position rather than the one it was created for.
            viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClick(position);
                }
            });

        } catch (Exception e) {
            // Any failure while filling the row is rethrown unchecked.
            throw new RuntimeException(e);
        }
        viewHolder.infoRowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        return rowView;
    }

    public ContactsSectionIndexer getIndexer() {
        return this.indexer;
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
        TextView txtNameContact;
        TextView txtPhoneNumber;
        TextView tv_status;
        View btn_delete, infoRowContainer;
    }

}
