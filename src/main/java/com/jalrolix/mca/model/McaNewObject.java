/*
 * Holds one message with its date and time strings, and orders messages newest first by parsing
 * the time string.
 */
package com.jalrolix.mca.model;

import com.jalrolix.mca.utils.Utils;

public class McaNewObject implements Comparable<McaNewObject> {
    public String date;
    public String message;
    public String time;

    /**
     * isSeen is not kept.
     */
    public McaNewObject(String date,  String message, int isSeen,  String time) {
        this.date = date;
        this.message = message;
        this.time = time;
    }

    /**
     * Parses only the time field, with the pattern "yyyy-MM-dd kk:mm:ss" where kk is the hour from
     * 1 to 24; every call parses the string again.
     */
    public long getTimeMilisecond(){
        return Utils.getDateToTimeMCAMili(this.time, "yyyy-MM-dd kk:mm:ss");
    }

    @Override
    public int compareTo(McaNewObject o) {
        if(getTimeMilisecond()> o.getTimeMilisecond()){
            return -1;
        }else if(getTimeMilisecond()< o.getTimeMilisecond()){
            return 1;
        }else {
            return 0;
        }
    }
}
