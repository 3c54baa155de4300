/*
 * Plain holder for a time label, a millisecond offset, a custom-time flag, two int image resource
 * ids and a Date. Values are set through the six-argument constructor or the setters, and toString
 * shows the label when one exists.
 */
package com.cyvolia.utrac.buyer.entities;

import java.util.Date;

public class TimeEntity {

    private String timeText;
    private long afterMilliseconds;
    private boolean isCustomTime;
    private int imageResId;
    private int imageResIdSelected;
    private Date date;

    public TimeEntity()
    {
    }

    /**
     * Stores each argument as given; nothing checks that afterMilliseconds and date agree.
     */
    public TimeEntity(String timeText, long afterMilliseconds, boolean isCustomTime, int imageResId, int imageResIdSelected, Date date)
    {
        this.timeText = timeText;
        this.afterMilliseconds = afterMilliseconds;
        this.isCustomTime = isCustomTime;
        this.imageResId = imageResId;
        this.imageResIdSelected = imageResIdSelected;
        this.date = date;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public long getAfterMilliseconds() {
        return afterMilliseconds;
    }

    public void setAfterMilliseconds(long afterMilliseconds) {
        this.afterMilliseconds = afterMilliseconds;
    }

    public boolean isCustomTime() {
        return isCustomTime;
    }

    public void setCustomTime(boolean customTime) {
        isCustomTime = customTime;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public int getImageResIdSelected() {
        return imageResIdSelected;
    }

    public void setImageResIdSelected(int imageResIdSelected) {
        this.imageResIdSelected = imageResIdSelected;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns timeText whenever it is non-null, so string concatenation or String.valueOf shows
     * the label, and an empty label stays empty. Only a null label falls back to Object.toString's
     * class name and hash text.
     */
    @Override
    public String toString() {
        if (timeText != null)
        {
            return timeText;
        }
        return super.toString();
    }

}
