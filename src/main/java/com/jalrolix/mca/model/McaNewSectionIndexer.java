package com.jalrolix.mca.model;

import android.widget.SectionIndexer;

import com.jalrolix.mca.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Groups messages by day. There is no section array, and getPositionForSection always returns 0.
 */
@SuppressWarnings("MismatchedReadAndWriteOfArray")
public class McaNewSectionIndexer implements SectionIndexer {


    private long mPositions[];
    private int mCount;
    private ArrayList<String> dateLabels;


    public McaNewSectionIndexer(List<McaNewObject> contacts) {
        mCount = contacts.size();
        initPositions(contacts);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Get the section's title from time.
     *
     * @param time              long
     * @param defaultDateFormat String
     * @param shortDateFormat   String
     */
    public String getSectionTitle(long time, String defaultDateFormat, String shortDateFormat) {
        return Utils.getFormattedDate(time, defaultDateFormat, shortDateFormat);
    }

    /**
     * Init Positions
     *
     * @param contacts List<McaNewObject>
     */
    public void initPositions(List<McaNewObject> contacts) {
        // Holds each message's parsed time in milliseconds, by list position. The -1 fill is
        // overwritten for every slot.
        mPositions = new long[(contacts.size())];
        dateLabels = new ArrayList<>();

        Arrays.fill(mPositions, -1);

        int currentPos = 0;
        for (McaNewObject contact : contacts) {
            long time = contact.getTimeMilisecond();
            mPositions[currentPos] = time;
            // Day label for each message, kept parallel to the list order.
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

        // A day's messages sit together in the sorted list, so the section is the number of days up
        // to the position, less one.
        return new HashSet<>(dateLabels.subList(0, position + 1)).size() - 1;
    }

    /**
     * Check if The Item Is the FirstItem In Section
     *
     * @param contact           McaNewObject
     * @param itemPositionIndex int
     */
    public boolean isFirstItemInSection(McaNewObject contact, int itemPositionIndex) {
        String dateString = Utils.getDateDDMMYY(contact.getTimeMilisecond());

        return dateLabels.indexOf(dateString) == itemPositionIndex;
    }

}
