/*
 * Holds one event's fields and carries them through an Android Parcel as a single array of nine
 * strings. writeToParcel turns the int fields into decimal strings, and the Parcel constructor
 * parses them back by the same positions. Both must therefore keep the same order: id, title,
 * summary, details, views, rate, date, image path, day order.
 */
package com.garnozo.berwaledeen.Calender;

import android.os.Parcel;
import android.os.Parcelable;

public class MnaratEvents implements Parcelable
{
    private int id;
    private String title;
    private String summary;
    private String details;
    private int countOfViews;
    private int rateVal;
    private String date;
    private String imgPath;

    public int GetId() {
        return id;
    }

    public void SetId(int value) {
        this.id = value;
    }

    public String GetTitle() {
        return title;
    }

    public void SetTitle(String value) {
        this.title = value;
    }

    public String GetSummary() {
        return summary;
    }

    public void SetSummary(String value) {
        this.summary = value;
    }

    public String GetDetails() {
        return details;
    }

    public void setDetails(String value) {
        this.details = value;
    }

    public int GetCountOfViews() {
        return countOfViews;
    }

    public void SetCountOfViews(int value) {
        this.countOfViews = value;
    }

    public int GetRateVal() {
        return rateVal;
    }

    public void SetRateValue(int value) {
        this.rateVal = value;
    }


    public String GetImgPath() {
        return imgPath;
    }

    public void SetImgPath(String value) {
        this.imgPath = value;
    }

    public String GetDate() {
        return date;
    }

    public void SetDate(String value) {
        this.date = value;
    }

    private int evtdayOrder;


    public int GetEvtDayOrder() {
        return evtdayOrder;
    }

    public void SetevtdayOrder(int value) {
        this.evtdayOrder = value;
    }
    private boolean isNotified;

    public boolean GetIsNotified() {
        return isNotified;
    }

    public void SetIsNotified(boolean value) {
        this.isNotified = value;
    }


    /**
     * Android uses this to rebuild events, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public MnaratEvents createFromParcel(Parcel in) {
            return new MnaratEvents(in);
        }

        public MnaratEvents[] newArray(int size) {
            return new MnaratEvents[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // isNotified is not written, so a copy read back has it false.
        parcel.writeStringArray(new String[]{
                Integer.toString(this.id),
                this.title,
                this.summary,
                this.details,
                Integer.toString(this.countOfViews),
                Integer.toString(this.rateVal),
                this.date,
                this.imgPath,
                Integer.toString(this.evtdayOrder)});
    }

    /**
     * Empty event; the fields keep Java defaults until the setters run.
     */
    public MnaratEvents() {
    }

    public MnaratEvents(Parcel in) {
        // Sized 9 to match the nine strings writeToParcel writes; readStringArray fills it in
        // place.
        String[] data = new String[9];

        in.readStringArray(data);

        // For parcels written by writeToParcel, the int positions hold Integer.toString output, so
        // these parses succeed. A null or non-number string there throws NumberFormatException.
        this.id = Integer.parseInt(data[0]);
        this.title = data[1];
        this.summary = data[2];
        this.details = data[3];
        this.countOfViews = Integer.parseInt(data[4]);
        this.rateVal = Integer.parseInt(data[5]);
        this.date = data[6];
        this.imgPath = data[7];
        this.evtdayOrder = Integer.parseInt(data[8]);
    }
}
