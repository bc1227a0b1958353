/*
 * Runs alongside the building of each CalenderAdapter. It shows a loading dialog, produces an
 * event array in the background, and then, when its day is 0, calls the adapter back so the
 * activity attaches the grid. doInBackground returns an empty array.
 */
package com.garnozo.berwaledeen.Calender;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class EventManager extends AsyncTask<String, String, MnaratEvents[]>
{
    ProgressDialog progressDialog;
    CalenderAdapter adapter;
    int year;
    int month;
    int day;
    Context context;

    public EventManager(Context c,CalenderAdapter adapter)
    {
        this.adapter = adapter;
        context = c;
        year = 1435;
        month = 4;
        day = 0;
    }

    public EventManager(Context c,int y, int m,int day,CalenderAdapter adapter)
    {
        this.adapter = adapter;
        context = c;
        year = y;
        month = m;
        this.day = day;
    }

    @Override
    protected MnaratEvents [] doInBackground(String... f_url) {
        MnaratEvents [] events = new MnaratEvents[0];
        return events;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // show a loading dialog while the task runs
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("جارى التحميل...");
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(MnaratEvents [] result) {

        // progressDialog exists only when a context was given, so the dismiss uses the same check.
        if (context != null)
            progressDialog.dismiss();
        // The adapter constructor passes a day of 0, so its tasks take this branch.
        if(this.day == 0)
            adapter.FillEvents();
        else
        {
            if(result != null && result.length > 0){
            }
        }

    }

}
