package com.garnozo.berwaledeen.Calender;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Background task tied to a calendar adapter. It shows a loading dialog while running and
 * currently yields an empty event array.
 */
public class EventManager extends AsyncTask<String, String, MnaratEvents[]>
{
    ProgressDialog p;
    CalenderAdapter obj;
    int year;
    int month;
    int day;
    Context context;

    public EventManager(Context c,CalenderAdapter obj)
    {
        this.obj = obj;
        context = c;
        year = 1435;
        month = 4;
        day = 0;
    }

    public EventManager(Context c,int y, int m,int day,CalenderAdapter obj)
    {
        this.obj = obj;
        context = c;
        year = y;
        month = m;
        this.day = day;
    }

    @Override
    protected MnaratEvents [] doInBackground(String... f_url) {
        // No events are fetched; an empty array always comes back.
        MnaratEvents [] events = new MnaratEvents[0];
        return events;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // show a loading dialog while the task runs
        if (context != null) {
            p = new ProgressDialog(context);
            p.setMessage("جارى التحميل...");
            p.show();
        }
    }

    @Override
    protected void onPostExecute(MnaratEvents [] result) {

        // p exists only when a context was given, so the dismiss uses the same check.
        if (context != null)
            p.dismiss();
        // Day 0 means a whole-month load, and the adapter always passes 0. It tells the adapter to
        // fill the grid.
        if(this.day == 0)
            obj.FillEvents();
        else
        {
            if(result != null && result.length > 0){
            }
        }

    }

}
