/*
 * Orders history entries newest first by their time value, after putting entries with a null name
 * ahead of named ones.
 */
package com.jalrolix.mca.model;

import java.util.Comparator;

@SuppressWarnings("CanBeFinal")
public class HistoryItemComparator implements Comparator<ContactObject>{
    @Override
    public int compare(ContactObject c1, ContactObject c2) {
        if (c1.getItemForIndex() == null || c2.getItemForIndex() == null) {
            return (c1.getItemForIndex() == null ? 0 : 1) - (c2.getItemForIndex() == null ? 0 : 1);
        }

        // A larger time in c2 returns 1, which moves c2 ahead.
        if(c2.getTime()>c1.getTime()){
            return 1;
        }else if(c2.getTime()==c1.getTime()){
            return 0;
        }else {
            return -1;
        }
    }
}
