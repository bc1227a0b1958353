/*
 * This settings screen turns alarms and notifications on or off and stores both flags through
 * SharedPrefs. It also lets the user pick the start and end of a period when alarms are paused.
 * The alarms switch shows or hides the time-range layout. Clicking a time view opens a time picker
 * seeded from the "H:M" text it shows. The time texts, and the values of an open picker, are put
 * in the saved-state bundle so they survive recreation. The static TIME_TYPE records which picker
 * was open, and both times are written to preferences on Back when alarms are enabled.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.Tools.Pickers;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Tools.UIHelper;

public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

    /**
     * These are filled by ButterKnife.inject in onCreate and are null until then.
     */
    @InjectView(R.id.imgStartTime)
    TextView imgStartTime;
    @InjectView(R.id.TxTStartTimeValue)
    TextView TxTStartTimeValue;
    @InjectView(R.id.imgEndTime)
    TextView imgEndTime;
    @InjectView(R.id.TxTEndTimeValue)
    TextView TxTEndTimeValue;
    @InjectView(R.id.switchAlarms)
    Switch switchAlarms;
    @InjectView(R.id.switchNotification)
    Switch switchNotification;
    @InjectView(R.id.stopAlarmTimeLayout)
    LinearLayout stopAlarmTimeLayout;

    SharedPrefs Prefs;
    Pickers pickers;
    /**
     * Static so it outlives recreation of the activity. onRestoreInstanceState reads it to reopen
     * the same picker, and onBackPressed resets it to 0.
     */
    static int TIME_TYPE;
    /**
     * START_TIME and END_TIME are the two values onClick stores in TIME_TYPE.
     */
    final int START_TIME = 1;
    final int END_TIME = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar ab = new ActionBar(this, this.getResources().getString(R.string.settings_activity),"", true);
        Prefs = new SharedPrefs(this);
        pickers = new Pickers(this);
        // Must run after setContentView, because the lookups search the inflated layout, and
        // before any field below is used.
        ButterKnife.inject(this);

        // With no stored value, alarms default to off and notifications default to on.
        switchAlarms.setChecked(Prefs.getPreferences(R.string.Key_ActivateAlarms, false));
        switchNotification.setChecked(Prefs.getPreferences(R.string.Key_ActivateNotification, true));
        // Listeners are attached after setChecked, so restoring the stored state does not fire
        // onCheckedChanged and re-save it.
        switchAlarms.setOnCheckedChangeListener(this);
        switchNotification.setOnCheckedChangeListener(this);
        // The range layout is shown and its click listeners wired only when alarms are on.
        if(Prefs.getPreferences(R.string.Key_ActivateAlarms, false)) {
            setHiddenLayout();
            // "-1" is the default meaning "no stored time". The stored texts are shown only when
            // both the start and end times exist.
            if (!Prefs.getPreferences(R.string.Key_DeactivationStartTime, "-1").equals("-1") && !Prefs.getPreferences(R.string.Key_DeactivationEndTime, "-1").equals("-1")) {
                TxTStartTimeValue.setText(Prefs.getPreferences(R.string.Key_DeactivationStartTime, "-1"));
                TxTEndTimeValue.setText(Prefs.getPreferences(R.string.Key_DeactivationEndTime, "-1"));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switches are told apart by reference, since both report to this one listener.
        if (buttonView == switchAlarms) {
            if (isChecked) {
                Prefs.savePreferences(R.string.Key_ActivateAlarms, true);
                setHiddenLayout();
            } else {
                Prefs.savePreferences(R.string.Key_ActivateAlarms, false);
                // Hiding the layout leaves the stored times and click listeners in place; turning
                // alarms back on calls setHiddenLayout again.
                stopAlarmTimeLayout.setVisibility(View.GONE);
            }
        } else if (buttonView == switchNotification) {
            // Both branches store isChecked as is.
            if (isChecked)
                Prefs.savePreferences(R.string.Key_ActivateNotification, true);
            else
                Prefs.savePreferences(R.string.Key_ActivateNotification, false);
        }
    }

    @Override
    public void onClick(View v) {
        // The icon and its text open the same picker.
        if(v.getId()==R.id.imgStartTime||v.getId()==R.id.TxTStartTimeValue){
            TIME_TYPE = START_TIME;
            // The text must have the form "H:M". For example, "22:30" splits into hour 22 and
            // minute 30. The final null means there are no saved picker values, unlike the restore
            // path.
            pickers.showTimerPicker(this,
                    "بداية إيقاف التنبيهات", Integer.parseInt(TxTStartTimeValue.getText().toString().split(":")[0]),
                    Integer.parseInt(TxTStartTimeValue.getText().toString().split(":")[1]), TxTStartTimeValue, null);
        }else if(v.getId()== R.id.imgEndTime||v.getId()==R.id.TxTEndTimeValue){
            TIME_TYPE = END_TIME;
            pickers.showTimerPicker(this,
                    "نهاية إيقاف التنبيهات", Integer.parseInt(TxTEndTimeValue.getText().toString().split(":")[0]),
                    Integer.parseInt(TxTEndTimeValue.getText().toString().split(":")[1]), TxTEndTimeValue, null);
        }
    }

    /********************************************* Lifecycle Functions ********************************************/


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both texts are saved under the keys that onRestoreInstanceState reads back.
        super.onSaveInstanceState(outState);
        outState.putString("TxTStartTimeValue",TxTStartTimeValue.getText().toString());
        outState.putString("TxTEndTimeValue",TxTEndTimeValue.getText().toString());
        // The picker's current values are stored only when DIALOG_ID marks a time picker as open.
        if (StaticValues.DIALOG_ID == Values.DIALOG_TIME_PICKER) {
            outState.putBundle("TimePickerDialogValues",pickers.getTimePickerValues());
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The picker is closed every time the activity stops. On recreation,
        // onRestoreInstanceState reopens it from the saved bundle.
        pickers.dismissTimePicker();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing DIALOG_ID and TIME_TYPE keeps a later visit to this screen from reopening a
        // picker.
        StaticValues.DIALOG_ID = 0;
        TIME_TYPE = 0;
        // With no stored flag this default is true, so the times are saved. The views are still
        // readable after super.onBackPressed.
        if(Prefs.getPreferences(R.string.Key_ActivateAlarms,true)) {
            Prefs.savePreferences(R.string.Key_DeactivationStartTime, TxTStartTimeValue.getText().toString());
            Prefs.savePreferences(R.string.Key_DeactivationEndTime, TxTEndTimeValue.getText().toString());
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This mirrors onCreate: the layout and texts are restored only while alarms are enabled.
        if(Prefs.getPreferences(R.string.Key_ActivateAlarms,false)) {
            setHiddenLayout();
            if (savedInstanceState != null) {
                TxTStartTimeValue.setText(savedInstanceState.getString("TxTStartTimeValue"));
                TxTEndTimeValue.setText(savedInstanceState.getString("TxTEndTimeValue"));
                // A picker is reopened only if one was open (DIALOG_ID > 0), and TIME_TYPE selects
                // which one. The saved picker bundle is passed in so the time the user was
                // choosing comes back.
                if (StaticValues.DIALOG_ID > 0 && TIME_TYPE == START_TIME) {
                    pickers.showTimerPicker(this,
                            "بداية إيقاف التنبيهات", Integer.parseInt(savedInstanceState.getString("TxTStartTimeValue").split(":")[0]),
                            Integer.parseInt(savedInstanceState.getString("TxTStartTimeValue").split(":")[1]), TxTStartTimeValue, savedInstanceState.getBundle("TimePickerDialogValues"));
                } else if (StaticValues.DIALOG_ID > 0 && TIME_TYPE == END_TIME) {
                    pickers.showTimerPicker(this,
                            "نهاية إيقاف التنبيهات", Integer.parseInt(savedInstanceState.getString("TxTEndTimeValue").split(":")[0]),
                            Integer.parseInt(savedInstanceState.getString("TxTEndTimeValue").split(":")[1]), TxTEndTimeValue, savedInstanceState.getBundle("TimePickerDialogValues"));
                }
            } else {
                TxTStartTimeValue.setText(Prefs.getPreferences(R.string.Key_DeactivationStartTime, "-1"));
                TxTEndTimeValue.setText(Prefs.getPreferences(R.string.Key_DeactivationEndTime, "-1"));
            }
        }
    }
    /********************************************* Lifecycle Functions ********************************************/

    private void setHiddenLayout(){
        // Called each time alarms turn on. Setting the same listeners again simply replaces them.
        stopAlarmTimeLayout.setVisibility(View.VISIBLE);
        UIHelper.setTextIconFont(SettingsActivity.this, imgStartTime);
        UIHelper.setTextIconFont(SettingsActivity.this, imgEndTime);
        imgStartTime.setOnClickListener(this);
        TxTStartTimeValue.setOnClickListener(this);
        imgEndTime.setOnClickListener(this);
        TxTEndTimeValue.setOnClickListener(this);
    }
}
