/*
 * Form screen for adding or editing a person's record (name, relation, birth date) and saving it
 * through GrandController, either locally or as a network request. onCreate binds the views, fills
 * the relation spinner and then calls GetBundle, which loads either the passed record or today's
 * dates. The Hijri and Gregorian fields are kept in step: picking a date in either calendar
 * converts it and rewrites both. Each field's tag holds the short date and its text shows the long
 * form. AddGrand validates the form and picks the offline or online path from a stored flag;
 * online replies return through BindInterfaces.
 */
package com.garnozo.berwaledeen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garnozo.berwaledeen.Adapters.SpinnerAdapter;
import com.garnozo.berwaledeen.BerTools.ActionBar;
import com.garnozo.berwaledeen.BerTools.CustomClasses;
import com.garnozo.berwaledeen.BerTools.Keys;
import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.Calender.CalenderActivity;
import com.garnozo.berwaledeen.Controllers.GrandController;
import com.garnozo.berwaledeen.SqliteManager.DatabaseHandler;
import com.garnozo.berwaledeen.Tools.LoadingDialog;
import com.garnozo.berwaledeen.Tools.SharedPrefs;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.Ummalqura.UmmalquraCalendar;
import com.garnozo.berwaledeen.WebServiceHandler.InterfacesBindTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddOldManActivity extends Activity implements InterfacesBindTasks, AdapterView.OnItemSelectedListener {
    @InjectView(R.id.ETOldName)
    public EditText OldName;
    @InjectView(R.id.ETHijriDate)
    public TextView HijriDate;
    @InjectView(R.id.ETGorgenDate)
    public TextView GorgenDate;
    @InjectView(R.id.SPRelativeRelation)
    public Spinner SPRelativeRelation;
    @InjectView(R.id.btnSave)
    Button btnSave;

    Dates dates = new Dates();
    /**
     * Zero means a new record is being added; any other value is the id of the record being
     * edited, and it selects the update calls in AddGrand.
     */
    public int GrandID = 0;
    /**
     * Backing list for the spinner; a spinner position is used directly as an index into this
     * list.
     */
    List<CustomClasses.SpinnerItem> lst;
    /**
     * Label (not id) of the selected spinner item, written by onItemSelected and sent as the
     * relation on save.
     */
    String relative;
    SharedPrefs Prefs;
    DatabaseHandler DB;
    int UserID;
    GrandController grandController;
    LoadingDialog mloadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addoldman);

        // The action bar title depends on add or edit mode, and the bar is only built when the
        // intent carries extras.
        if (getIntent().getExtras() != null) {
            GrandID = getIntent().getExtras().getInt("GrandID");
            if (GrandID == 0)
                new ActionBar(this, getResources().getString(R.string.addoldman_activity), "", true);
            else
                new ActionBar(this, "عرض مجموعة كبير سن", "", true);
        }

        // Must run before any view field is touched; setAdapter on the next lines would otherwise
        // hit a null spinner.
        ButterKnife.inject(this);
        lst = new ArrayList<>();
        // Item 0 is a placeholder. Its label is the exact string AddGrand rejects as "no relation
        // chosen".
        lst.add(new CustomClasses.SpinnerItem(0, "صلة القرابة"));
        lst.add(new CustomClasses.SpinnerItem(1, "أب"));
        lst.add(new CustomClasses.SpinnerItem(2, "أم"));
        lst.add(new CustomClasses.SpinnerItem(3, "جد"));
        lst.add(new CustomClasses.SpinnerItem(4, "جدة"));
        lst.add(new CustomClasses.SpinnerItem(5, "عم"));
        lst.add(new CustomClasses.SpinnerItem(6, "عمة"));
        lst.add(new CustomClasses.SpinnerItem(7, "خال"));
        lst.add(new CustomClasses.SpinnerItem(8, "خالة"));
        lst.add(new CustomClasses.SpinnerItem(9, "ابن عم"));
        lst.add(new CustomClasses.SpinnerItem(10, "ابنة عم"));
        lst.add(new CustomClasses.SpinnerItem(11, "ابن عمة"));
        lst.add(new CustomClasses.SpinnerItem(12, "ابنة عمة"));
        lst.add(new CustomClasses.SpinnerItem(13, "ابن خال"));
        lst.add(new CustomClasses.SpinnerItem(14, "ابنة خال"));
        lst.add(new CustomClasses.SpinnerItem(15, "ابن خالة"));
        lst.add(new CustomClasses.SpinnerItem(16, "ابنة خالة"));
        lst.add(new CustomClasses.SpinnerItem(17, "اخرى"));
        SPRelativeRelation.setAdapter(new SpinnerAdapter(this, R.layout.spinner_item, lst));
        SPRelativeRelation.setOnItemSelectedListener(this);
        // Starting at position 0 makes the listener report the placeholder, so relative holds its
        // label until the user picks another item.
        SPRelativeRelation.setSelection(0);
        Prefs = new SharedPrefs(this);
        DB = new DatabaseHandler(this);
        // Falls back to "-1" when no user id is stored. A stored non-numeric value would make
        // parseInt throw.
        UserID = Integer.parseInt(Prefs.getPreferences(R.string.Key_UserID, "-1"));
        grandController = new GrandController(this);
        mloadingDialog = new LoadingDialog(this);

        // Runs last because it selects spinner positions from lst and fills the already bound date
        // views.
        GetBundle();
    }

    private void GetBundle() {
        Bundle extras = getIntent().getExtras();
        // Edit mode expects the extras Name, RelativeRelation, BirthDateHijri and BirthDateGorgen.
        if (extras != null && extras.getInt("GrandID") != 0) {
            OldName.setText(extras.getString("Name"));
            for (int i = 0; i < lst.size(); i++) {
                // Matches on the display label; with no match the spinner stays on the
                // placeholder, and with several the last match wins.
                if (extras.getString("RelativeRelation").equals(lst.get(i).Name)) {
                    SPRelativeRelation.setSelection(i);
                }
            }
            // The stored date must be three slash-separated integers. They are passed in that
            // order to getUmmalquraCalendar.
            String[] Hijri = extras.getString("BirthDateHijri").split("/");
            UmmalquraCalendar Ucal = dates.getUmmalquraCalendar(Integer.parseInt(Hijri[0]), Integer.parseInt(Hijri[1]), Integer.parseInt(Hijri[2]));
            HijriDate.setText(dates.getLongDate(Ucal, "ar"));
            // The tag keeps the short form that later code splits on "/"; the text is only for
            // display.
            HijriDate.setTag(dates.getShortDate(Ucal, "ar"));

            String[] Gorgen = extras.getString("BirthDateGorgen").split("/");
            GregorianCalendar Gcal = dates.getGregorianCalendar(Integer.parseInt(Gorgen[0]), Integer.parseInt(Gorgen[1]), Integer.parseInt(Gorgen[2]));
            GorgenDate.setText(dates.getLongDate(Gcal, "ar"));
            GorgenDate.setTag(dates.getShortDate(Gcal, "ar"));
        } else {
            UmmalquraCalendar Ucal = dates.getUmmalquraCalendar();
            HijriDate.setText(dates.getLongDate(Ucal, "ar"));
            HijriDate.setTag(dates.getShortDate(Ucal, "ar"));

            GregorianCalendar Gcal = dates.getGregorianCalendar();
            GorgenDate.setText(dates.getLongDate(Gcal, "ar"));
            GorgenDate.setTag(dates.getShortDate(Gcal, "ar"));
        }
    }

    public void AddGrand(View view) {

        // choose between offline and online save
        if (!this.Prefs.getPreferences(R.string.InternetIsConnected, true)) {
            // Checks run in order and the first failure shows a toast and saves nothing. For
            // example, an empty name stops before the length or relation checks.
            if (OldName.getText().toString().equals(""))
                Toast.makeText(this, "من فضلك أدخل اسم كبير السن", Toast.LENGTH_LONG).show();
            else if (OldName.getText().toString().length() > 50)
                Toast.makeText(this, "برجاء إدخال اسم كبير السن بحد اقصى 50 حرف", Toast.LENGTH_LONG).show();
            else if (relative.equals("صلة القرابة"))
                Toast.makeText(this, "من فضلك أدخل صلة القرابة", Toast.LENGTH_LONG).show();
            else if (!grandController.IsValidBirthDate(GorgenDate.getTag().toString()))
                Toast.makeText(this, getResources().getString(R.string.invalid_oldman_birth_data), Toast.LENGTH_LONG).show();
            else {
                // The offline add also records today's Gregorian short date, formatted with "en"
                // rather than "ar".
                if (GrandID == 0)
                    grandController.addGrandOffline(OldName.getText().toString(),
                            relative,
                            GorgenDate.getTag().toString(),
                            dates.getShortDate(dates.getGregorianCalendar(), "en"));
                else
                    grandController.updateGrandOffline(GrandID,
                            OldName.getText().toString(),
                            relative,
                            GorgenDate.getTag().toString());
            }
        } else {
            if (OldName.getText().toString().equals(""))
                Toast.makeText(this, "من فضلك أدخل اسم كبير السن", Toast.LENGTH_LONG).show();
            else if (OldName.getText().toString().length() > 50)
                Toast.makeText(this, "برجاء إدخال اسم كبير السن بحد اقصى 50 حرف", Toast.LENGTH_LONG).show();
            else if (relative.equals("صلة القرابة"))
                Toast.makeText(this, "من فضلك أدخل صلة القرابة", Toast.LENGTH_LONG).show();
            else if (!grandController.IsValidBirthDate(GorgenDate.getTag().toString()))
                Toast.makeText(this, getResources().getString(R.string.invalid_oldman_birth_data), Toast.LENGTH_LONG).show();
            else {
                // Results of these requests come back through BindInterfaces, keyed by
                // KEY_ADD_GRAND or KEY_UPDATE_GRAND.
                if (GrandID == 0)
                    grandController.addGrandRequest(OldName.getText().toString(),
                            relative,
                            GorgenDate.getTag().toString(),
                            0,
                            0, mloadingDialog);
                else
                    grandController.updateGrandRequest(GrandID,
                            OldName.getText().toString(),
                            relative,
                            GorgenDate.getTag().toString(), mloadingDialog);
            }
        }
    }

    public void ShowDateDialog(View view) {
        // The Hijri field opens a separate calendar screen whose result arrives in
        // onActivityResult; the Gregorian field uses an inline picker.
        switch (view.getId()) {
            case R.id.ETHijriDate:
                Intent intent = new Intent(this, CalenderActivity.class);
                intent.putExtra("TITLE", "تاريخ الميلاد");
                // The current Hijri short date is passed as DATE so the calendar screen can open
                // on it.
                intent.putExtra("DATE", HijriDate.getTag().toString().equals("") ? "" : HijriDate.getTag().toString());
                startActivityForResult(intent, Keys.KEY_HIJRI_CALENDER);
                break;
            case R.id.ETGorgenDate:
                ShowDatePicker("تاريخ الميلاد");
                break;
        }
    }

    public void ShowDatePicker(String title) {
        // Defaults to today; an empty tag keeps that default.
        GregorianCalendar calendar = dates.getGregorianCalendar();
        if (!GorgenDate.getTag().toString().equals("")) {
            // The tag is read as year, month, day, the same argument order onDateSet uses for
            // getGregorianCalendar.
            String[] Date = GorgenDate.getTag().toString().split("/");
            calendar = dates.getGregorianCalendar(Integer.parseInt(Date[0]), Integer.parseInt(Date[1]), Integer.parseInt(Date[2]));
        }
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so 1 is added. For example, picking March gives
                // monthOfYear 2, which becomes month 3.
                GregorianCalendar gorgen = dates.getGregorianCalendar(year, monthOfYear + 1, dayOfMonth);
                // The Gregorian pick is converted so the Hijri field shows the same day.
                UmmalquraCalendar ummalqura = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(gorgen);
                GorgenDate.setText(dates.getLongDate(gorgen, "ar"));
                GorgenDate.setTag(dates.getShortDate(gorgen, "ar"));

                HijriDate.setText(dates.getLongDate(ummalqura, "ar"));
                HijriDate.setTag(dates.getShortDate(ummalqura, "ar"));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle(title);
        // The dialog itself is the positive-button listener; DatePickerDialog's own click handling
        // then delivers the date to onDateSet.
        dpd.setButton(Dialog.BUTTON_POSITIVE, "حفظ", dpd);
        dpd.setButton(Dialog.BUTTON_NEGATIVE, "إلغاء", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog without calling onDateSet, so both date fields keep their
                // values.
                dpd.dismiss();
            }
        });
        dpd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Keys.KEY_HIJRI_CALENDER) {
            // Any other result code leaves both fields unchanged.
            if (resultCode == RESULT_OK) {
                // RESULT is split into three integers and passed in order to the UmmalquraCalendar
                // constructor.
                UmmalquraCalendar uCal = new UmmalquraCalendar(Integer.parseInt(data.getStringExtra("RESULT").split("/")[0]), Integer.parseInt(data.getStringExtra("RESULT").split("/")[1]), Integer.parseInt(data.getStringExtra("RESULT").split("/")[2]));
                // The Gregorian field is derived from the Hijri pick, so the tag that gets
                // validated and sent always follows the chosen Hijri date.
                GregorianCalendar gCal = (GregorianCalendar) dates.FromUmmalquraToGregorian(uCal);
                GorgenDate.setText(dates.getLongDate(gCal, "ar"));
                GorgenDate.setTag(dates.getShortDate(gCal, "ar"));

                HijriDate.setText(dates.getLongDate(uCal, "ar"));
                HijriDate.setTag(dates.getShortDate(uCal, "ar"));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the label rather than the item id; validation and saving compare and send this
        // text.
        relative = lst.get(position).Name;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void BindInterfaces(Object Item, LoadingDialog loadingDialog,int requestKey) {
        try {
            // The branch is chosen by the Successful flag together with requestKey; a successful
            // reply with any other key does nothing.
            if (Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_ADD_GRAND) { /* Add Grand Pressed */
                JSONObject GGM = ((JSONObject) Item).getJSONObject("Value");
                // Name, relation and date are read from the form when the reply arrives, not when
                // Save was pressed.
                grandController.addGrandResponse(GGM.getInt("GD"),
                                                 GGM.getInt("MD"),
                                                 OldName.getText().toString(),
                                                 relative,
                                                 GorgenDate.getTag().toString(),
                                                 GGM.getString("JD"),
                                                 GGM.getInt("up"));
                Toast.makeText(this, getResources().getString(R.string.valid_data), Toast.LENGTH_LONG).show();
            }else if(Item != null && ((JSONObject) Item).getString("Successful").equals("true") && requestKey == Keys.KEY_UPDATE_GRAND){ /* Update Grand Pressed */
                JSONObject Value = ((JSONObject)Item).getJSONObject("Value");
                grandController.updateGrandResponse(GrandID == 0 ? 0 : GrandID,
                                                    OldName.getText().toString(),
                                                    relative,
                                                    GorgenDate.getTag().toString(),
                        Value.getInt("Dt"),
                        Value.getInt("up"));

            }else if (Item == null && !StaticValues.internetIsAvailable)
                Toast.makeText(this, getResources().getString(R.string.invalid_internet_availabel), Toast.LENGTH_LONG).show();
            else if (Item != null && ((JSONObject) Item).getString("Successful").equals("false"))
                Toast.makeText(this, getResources().getString(R.string.invalid_request), Toast.LENGTH_LONG).show();

            // The loading dialog is closed on every path, including the catch block below.
            if(loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.closeLoadingDialog();
        } catch (Exception e) {
            if(loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.closeLoadingDialog();
            Toast.makeText(this, getResources().getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * These overloads come from InterfacesBindTasks and have empty bodies here.
     */
    @Override
    public void BindInterfaces(Object Item, ListView lstView, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(Object Item, TextView txtView, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(Object Item, View rowView, LoadingDialog loadingDialog, int requestKey) {
    }

    @Override
    public void BindInterfaces(int imageNum, LoadingDialog loadingDialog) {
    }

    @Override
    public void BindInterfaces() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs to wrap the base context here, before views are inflated, for its font
        // handling to apply to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
