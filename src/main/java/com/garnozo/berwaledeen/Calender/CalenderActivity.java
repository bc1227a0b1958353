/*
 * Shows the Umm al-Qura Hijri calendar month by month as a grid and returns the day the user
 * picks. onCreate reads an optional title and a year/month/day string from the starting intent,
 * then builds the date state and a CalenderAdapter. The grid and month titles are filled only
 * later, when the adapter's EventManager finishes and calls FillCalender. Month and year buttons
 * step DateHelper and replace the adapter. A day tap moves the selection and redraws the markers
 * on the cells on screen, and Set or Cancel ends the screen with a result.
 */
package com.garnozo.berwaledeen.Calender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnozo.berwaledeen.R;

public class CalenderActivity extends Activity
{
    public static final String KEY_RESULT = "RESULT";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_DATE = "DATE";
    /**
     * Holds the month being shown and, after a tap, the chosen day. The navigation methods change
     * it in place, and each adapter built afterwards reads it.
     */
    public HijriDateHelper DateHelper = new HijriDateHelper();
    /**
     * Today's Hijri date, fixed when the activity is created; itemClick compares cells against it
     * to place the today markers.
     */
    private HijriDateHelper HijriCurrentDate = new HijriDateHelper();
    String strCurrntElm;
    TextView title, yearsTitle;
    GridView gridView;
    public CalenderAdapter adapter;
    /**
     * Year and month of the last selected day, passed to each new adapter so it marks that day
     * only while its month is shown. Both stay 0 until a date is passed in or a day is tapped.
     */
    private int YEAR = 0, MONTH = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calenderlayout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DateHelper = new HijriDateHelper();
        gridView = (GridView) findViewById(R.id.gridview);
        title = (TextView) findViewById(R.id.title);
        yearsTitle = (TextView) findViewById(R.id.years_title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString(KEY_TITLE) != null)
            ((TextView) findViewById(R.id.txtCalTitle)).setText(bundle.getString(KEY_TITLE));
        // KEY_DATE must be year/month/day with a one-based month. A value with fewer than three
        // parts, or a part that is not a number, throws out of onCreate.
        if (bundle != null && bundle.getString(KEY_DATE) != null && !bundle.getString(KEY_DATE).equals("")) {
            YEAR = Integer.parseInt(bundle.getString(KEY_DATE).split("/")[0]);
            MONTH = Integer.parseInt(bundle.getString(KEY_DATE).split("/")[1]);
            DateHelper = new HijriDateHelper(Integer.parseInt(bundle.getString(KEY_DATE).split("/")[0]),
                    Integer.parseInt(bundle.getString(KEY_DATE).split("/")[1]),
                    Integer.parseInt(bundle.getString(KEY_DATE).split("/")[2]));
        }
        // The adapter starts its EventManager in its constructor, and the grid is attached only
        // when that task calls back FillCalender. By then this field already holds the adapter,
        // because the callback runs later on the main thread.
        adapter = new CalenderAdapter(this, DateHelper, YEAR, MONTH);
        // setting font for calender
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/JannaLT-Regular.ttf");
        ((TextView) findViewById(R.id.txtCalTitle)).setTypeface(tf);
        title.setTypeface(tf);
        yearsTitle.setTypeface(tf);
        ((Button) findViewById(R.id.btnSet)).setTypeface(tf);
        ((Button) findViewById(R.id.btnCancel)).setTypeface(tf);
    }

    public void Prev_Click(View v) {
        GoPrevoise();
    }

    public void Next_Click(View v) {
        GoNext();
    }

    public void Prev_Year_Click(View v) {
        GoPrevoiseYear();
    }

    public void Next_Year_Click(View v) {
        GoNextYear();
    }

    /**
     * Reached through CalenderAdapter.FillEvents after each EventManager finishes. It attaches
     * whatever the adapter field holds at that moment, which is the newest adapter, and refreshes
     * both titles.
     */
    public void FillCalender() {
        gridView.setAdapter(adapter);
        title.setText(DateHelper.getTextMonth() + " " + DateHelper.getYear());
        yearsTitle.setText(DateHelper.getYear() + "");
    }

    public void itemClick(View v)
    {
        // Bound to each day cell's text view. Padding cells show empty text, so tapping them
        // changes nothing.
        strCurrntElm = ((TextView) v).getText().toString();
        if (!strCurrntElm.equals(""))
            DateHelper = new HijriDateHelper(DateHelper.getYear(), DateHelper.getMonth(), Integer.parseInt(strCurrntElm));
        if (!strCurrntElm.equals("")) {
            // Redraws only the cells now attached to the grid instead of rebuilding the adapter.
            for (int i = 0; i < gridView.getChildCount(); i++) {
                ImageView imgStat = (ImageView) ((RelativeLayout) gridView.getChildAt(i)).findViewById(R.id.imgstat);
                TextView dayView = (TextView) ((RelativeLayout) gridView.getChildAt(i)).findViewById(R.id.txtDate);
                int SelectedDay;
                if (dayView.getText().toString().equals(""))
                    SelectedDay = 0;
                else
                    SelectedDay = Integer.parseInt(dayView.getText().toString());
                // Recording the selected month lets the adapter built on later navigation mark
                // this day again when the user comes back to this month.
                YEAR = DateHelper.getYear();
                MONTH = DateHelper.getMonth();
                // Same priority as CalenderAdapter.getView: a selected day that is also today,
                // then today, then the selected day; every other cell loses its marker.
                if (DateHelper.getYear() == HijriCurrentDate.getYear() && DateHelper.getMonth() == HijriCurrentDate.getMonth() && SelectedDay == DateHelper.getDay() && SelectedDay == HijriCurrentDate.getDay()) {
                    imgStat.setBackgroundResource(R.drawable.ic_highlight);
                    imgStat.setVisibility(View.VISIBLE);
                } else if (DateHelper.getYear() == HijriCurrentDate.getYear() && DateHelper.getMonth() == HijriCurrentDate.getMonth() && SelectedDay == HijriCurrentDate.getDay()) {
                    imgStat.setBackgroundResource(R.drawable.ic_arrow);
                    imgStat.setVisibility(View.VISIBLE);
                } else if (SelectedDay == DateHelper.getDay()) {
                    imgStat.setBackgroundResource(R.drawable.ic_current);
                    imgStat.setVisibility(View.VISIBLE);
                } else {
                    imgStat.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Each step changes DateHelper in place, then builds a fresh adapter that shows the loading
     * dialog and is attached through FillCalender when its task ends. YEAR and MONTH go in
     * unchanged, so the last selection keeps its marker.
     */
    private void GoPrevoise() {
        DateHelper.SetToPreviousMonth();
        title.setText(DateHelper.getTextMonth() + " " + DateHelper.getYear());
        adapter = null;
        adapter = new CalenderAdapter(this, DateHelper,YEAR,MONTH);
        adapter.notifyDataSetChanged();
    }

    private void GoNext() {
        DateHelper.SetToNextMonth();
        title.setText(DateHelper.getTextMonth() + " " + DateHelper.getYear());
        adapter = null;
        adapter = new CalenderAdapter(this, DateHelper,YEAR,MONTH);
        adapter.notifyDataSetChanged();
    }

    private void GoPrevoiseYear() {
        DateHelper.SetToPreviousYear();
        yearsTitle.setText(DateHelper.getYear() + "");
        title.setText(DateHelper.getTextMonth() + " " + DateHelper.getYear());
        adapter = null;
        adapter = new CalenderAdapter(this, DateHelper,YEAR,MONTH);
        adapter.notifyDataSetChanged();
    }

    private void GoNextYear() {
        DateHelper.SetToNextYear();
        yearsTitle.setText(DateHelper.getYear() + "");
        title.setText(DateHelper.getTextMonth() + " " + DateHelper.getYear());
        adapter = null;
        adapter = new CalenderAdapter(this, DateHelper,YEAR,MONTH);
        adapter.notifyDataSetChanged();
    }

    public void Click(View view)
    {
        switch (view.getId())
        {
            case R.id.btnSet:
                Intent returnIntent = new Intent();
                // The month is sent zero-based, so a shown month 9 is returned as 8, while
                // onCreate reads KEY_DATE one-based.
                returnIntent.putExtra(KEY_RESULT, DateHelper.getYear() + "/" + (DateHelper.getMonth() - 1) + "/" + DateHelper.getDay());
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;

        }
    }
}
