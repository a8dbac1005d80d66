/*
 * Orders messages newest first by parsed time with Long.compare, matching McaNewObject.compareTo.
 */
package com.jalrolix.mca.model;

import java.util.Comparator;

public class McaNewItemComparator implements Comparator<McaNewObject> {
    @Override
    public int compare(McaNewObject o1, McaNewObject o2) {
        return Long.compare(o2.getTimeMilisecond(), o1.getTimeMilisecond());
    }
}
