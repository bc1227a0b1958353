/*
 * Supplies the cells of the month grid. Each cell is a day number as a string, with 0 for the
 * blank padding before the first day and after the last, so every row is a full week. The
 * constructor fills the list for the month held in the given HijriDateHelper and starts an
 * EventManager. When that task completes it calls FillEvents, which hands control back to the
 * activity to attach the adapter. getView turns each string into a cell and chooses its marker by
 * comparing the shown month with today and with the last selected year and month.
 */
package com.garnozo.berwaledeen.Calender;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnozo.berwaledeen.R;

import java.util.ArrayList;
import java.util.List;

public class CalenderAdapter extends BaseAdapter
{
    private Context mContext;
    CalenderActivity activity;
    private HijriDateHelper dateHelper;
    private int LastSelectedYear = 0, LastSelectedMonth = 0;

    public CalenderAdapter(Context c,HijriDateHelper d, int LastSelectedYear, int LastSelectedMonth)
    {
        mContext = c;
        // The context must be a CalenderActivity, or this cast throws ClassCastException.
        activity = (CalenderActivity)c;
        dateHelper = d;
        this.LastSelectedYear = LastSelectedYear;
        this.LastSelectedMonth = LastSelectedMonth;
        dayString = new ArrayList<String>();
        // The day list is built before the task starts, so it is complete whenever the activity
        // attaches this adapter.
        FillDayes();
        // Any exception from starting the task is swallowed, and this adapter then does not reach
        // FillEvents through its own task.
        try
        {
            new EventManager(mContext, d.getYear(), d.getMonth(), 0, this).execute();
        }
        catch (Exception ex)
        {
        }
    }

    public int getCount()
    {
        return dayString.size();
    }

    public Object getItem(int position)
    {
        return dayString.get(position);
    }

    /**
     * Positions past the end give "0", the same value as a padding cell.
     */
    public  String  getStringItem(int position){

        String obj ;
        if(dayString.size()>position){
            obj = dayString.get(position);
        }else{
            obj = "0";
        }
        return obj;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Each adapter keeps its own list, so a new adapter's FillDayes leaves what an earlier one,
     * still attached to the grid, returns.
     */
    private List<String> dayString;

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // Recycled views come back as they were, so each branch below sets the image visibility
        // and the text itself.
        if (convertView == null)
        {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendar_item, null);

        }
        TextView dayView = (TextView) v.findViewById(R.id.txtDate);
        ImageView imgStat = (ImageView)v.findViewById(R.id.imgstat);

        // Today is recomputed for every cell that is bound.
        HijriDateHelper HijriCurrentDate = new HijriDateHelper();
        if(dateHelper.getYear() == HijriCurrentDate.getYear()  && dateHelper.getMonth() == HijriCurrentDate.getMonth() && Integer.parseInt(dayString.get(position)) == dateHelper.getDay() && Integer.parseInt(dayString.get(position)) == HijriCurrentDate.getDay())
        {
            imgStat.setBackgroundResource(R.drawable.ic_highlight);
            imgStat.setVisibility(View.VISIBLE);
            dayView.setTextColor(Color.parseColor("#0c508d"));
            dayView.setText(dayString.get(position));
        }
        else if(dateHelper.getYear() == HijriCurrentDate.getYear() && dateHelper.getMonth() == HijriCurrentDate.getMonth() && Integer.parseInt(dayString.get(position)) == HijriCurrentDate.getDay())
        {
            imgStat.setBackgroundResource(R.drawable.ic_arrow);
            imgStat.setVisibility(View.VISIBLE);
            dayView.setTextColor(Color.parseColor("#0c508d"));
            dayView.setText(dayString.get(position));
        }
        else if (dateHelper.getYear() == LastSelectedYear && dateHelper.getMonth() == LastSelectedMonth && Integer.parseInt(dayString.get(position)) == dateHelper.getDay())
        {
            imgStat.setBackgroundResource(R.drawable.ic_current);
            imgStat.setVisibility(View.VISIBLE);
            dayView.setText(dayString.get(position));
        }else if(Integer.parseInt(dayString.get(position)) == 0){
            imgStat.setVisibility(View.INVISIBLE);
            dayView.setText("");
        }else{
            imgStat.setVisibility(View.INVISIBLE);
            dayView.setText(dayString.get(position));
        }

        return v;
    }

    public void FillDayes() {
        dayString.clear();

        int dayOfMonth = dateHelper.GetDayOfMonth();
        int dateOfStart = dateHelper.GetFirstDayOfWeek();

        for (int i = 1; i < dateOfStart; i++) {
            dayString.add(Integer.toString(0));
        }

        for (int i = 0; i < dayOfMonth; i++) {
            dayString.add(Integer.toString(i + 1));
        }

        // For a 30-day month starting on Saturday (7): 6 padding cells plus 30 days make 36, and
        // 36 % 7 is 1, so 6 trailing cells bring it to 42, six full rows.
        int length = dayString.size()%7;
        if(length != 0) {
            for (int i = length ; i < 7; i++) {
                dayString.add(Integer.toString(0));
            }
        }
    }

    /**
     * Called by EventManager.onPostExecute when its day is 0, so the activity can attach the
     * newest adapter.
     */
    public void FillEvents(){
        activity.FillCalender();
    }
}
