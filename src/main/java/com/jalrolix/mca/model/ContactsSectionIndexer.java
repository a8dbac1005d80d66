/*
 * Maps contact list positions to alphabet sections for a fast-scroll list. Each name gets a
 * section from its first character, matched against a fixed table of two "#" entries followed by
 * "A" to "Z". The constructor records the list and its size and runs initPositions, which stores
 * the start position of each section; getPositionForSection and getSectionForPosition then read
 * that table. The list must already be sorted by section, as ContactItemComparator sorts it, so
 * that the starts rise.
 */
package com.jalrolix.mca.model;

import android.annotation.SuppressLint;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class ContactsSectionIndexer implements SectionIndexer {

    public static final String CONTACT_TYPE = "2";
    public static final String HISTORY_TYPE = "3";

    /**
     * getSectionIndex returns the first match, so index 1 is never chosen. Names starting with a
     * digit, a symbol or a non-Latin letter all land in section 0.
     */
    final private static String[] mSections = {"#","#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

    private int mPositions[];
    private int mCount;
    private List<ContactObject> mContacts;

    public ContactsSectionIndexer(List<ContactObject> contacts) {
        mCount = contacts.size();
        mContacts = contacts;
        initPositions(contacts);
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    public String getSectionTitle(String name) {
        int idx = getSectionIndex(name);
        return mSections[idx];
    }

    @SuppressLint("DefaultLocale")
    public static int getSectionIndex(String name) {
        if (name == null) {
            return 0;
        }
        name = name.trim();
        if (name.length() == 0) {
            return 0;
        }

        String section = String.valueOf(name.charAt(0)).toUpperCase();

        int index = 0;
        for (String str : mSections) {
            if (str.equalsIgnoreCase(section)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public void initPositions(List<ContactObject> contacts) {
        mPositions = new int[mSections.length];
        Arrays.fill(mPositions, -1);

        int currentPos = 0;
        int idx = 0;
        for (ContactObject contact : contacts) {
            idx = getSectionIndex(contact.getItemForIndex());
            if (mPositions[idx] == -1) {
                mPositions[idx] = currentPos;
            }
            currentPos++;
        }

        // A section with no contacts takes the start of the nearest filled section before it, and
        // sections before any filled one stay -1. For "Adam", "Bob", "Dan" the table is -1, -1, 0,
        // 1, 1 (C), 2, then 2 through Z.
        int lastIdx = -1;
        for (int i = 0, size = mSections.length; i < size; i++) {
            if (mPositions[i] == -1) {
                mPositions[i] = lastIdx;
            }
            lastIdx = mPositions[i];
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }

        return mPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }

        // Needs mPositions ascending, which holds after initPositions on a sorted list. A miss
        // gives the insertion point minus one, meaning the last section starting at or before the
        // position. Empty sections share the start of the section before them, so the first
        // section with that start is the one holding the position.
        final int index = Arrays.binarySearch(mPositions, position);
        int section = index < 0 ? -index - 2 : index;
        while (section > 0 && mPositions[section - 1] == mPositions[section]) {
            section--;
        }
        return section;
    }

    public boolean isFirstItemInSection(ContactObject contact) {
        // indexOf relies on equals, which ContactObject does not override, so only the same
        // instance is found. The result is true when the contact's position is some section's
        // start; in the example above, that holds for Bob at position 1.
        int itemPosition = mContacts.indexOf(contact);
        if(itemPosition >=0 ){
            final int index = Arrays.binarySearch(mPositions, itemPosition);
            return index > -1;
        }else{
            return false;
        }
    }
}
