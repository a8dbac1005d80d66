package com.jalrolix.mca.model;

import android.widget.SectionIndexer;

import com.jalrolix.mca.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Groups entries by day. There is no section array, and getPositionForSection always returns 0.
 */
@SuppressWarnings("MismatchedReadAndWriteOfArray")
public class HistoriesSectionIndexer implements SectionIndexer {


    private long mPositions[];
    private int mCount;
    private ArrayList<String> dateLabels;

    public HistoriesSectionIndexer(List<ContactObject> contacts) {
        mCount = contacts.size();
        initPositions(contacts);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Get the section's title from time.
     * @param time long
     * @param defaultDateFormat String
     * @param shortDateFormat String
     */
    public String getSectionTitle(long time, String defaultDateFormat, String shortDateFormat) {
        return Utils.getFormattedDate(time, defaultDateFormat, shortDateFormat);
    }

    /**
     * Init Positions
     * @param contacts List<ContactObject>
     */
    public void initPositions(List<ContactObject> contacts) {
        // Holds each item's time in milliseconds, indexed by list position. The -1 fill is
        // overwritten for every slot.
        mPositions = new long[(contacts.size())];
        dateLabels = new ArrayList<>();

        Arrays.fill(mPositions, -1);

        int currentPos = 0;
        for (ContactObject contact : contacts) {
            long time = contact.getTime();
            mPositions[currentPos] = time;
            // Day label for each item, kept parallel to the list order.
            dateLabels.add(Utils.getDateDDMMYY(time));
            currentPos++;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }

        // A day's entries sit together in the sorted list, so the section is the number of days up
        // to the position, less one.
        return new HashSet<>(dateLabels.subList(0, position + 1)).size() - 1;
    }

    /**
     * Check if The Item Is the FirstItem In Section
     * @param contact ContactObject
     * @param itemPositionIndex int
     */
    public boolean isFirstItemInSection(ContactObject contact, int itemPositionIndex) {
        String dateString = Utils.getDateDDMMYY(contact.getTime());

        return dateLabels.indexOf(dateString) == itemPositionIndex;
    }
}
