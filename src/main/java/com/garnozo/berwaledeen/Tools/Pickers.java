/*
 * Builds and shows the app's pickers (an hours-and-minutes pair, a single count, a Gregorian date
 * shown together with its UmmalquraCalendar counterpart, and a 24-hour time) and writes the chosen
 * value into caller-supplied TextViews. Each show method keeps its dialog in a field so the
 * matching dismiss method can close it. Its show listener sets the global StaticValues.DIALOG_ID,
 * which goes back to 0 only when one of the dialog's own buttons closes it. The number pickers
 * write their current selection to the target view's tag on every change, and write the view's
 * text only on OK. The date pickers track the selection in mYear/mMonth/mDay, which getPickerDate
 * exposes and the four-argument showDatePicker accepts back as restoredDate, while the time
 * picker's state leaves through getTimePickerValues and returns through showTimerPicker's bundle.
 */
package com.garnozo.berwaledeen.Tools;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garnozo.berwaledeen.BerTools.StaticValues;
import com.garnozo.berwaledeen.BerTools.Values;
import com.garnozo.berwaledeen.R;
import com.garnozo.berwaledeen.Ummalqura.Dates;
import com.garnozo.berwaledeen.Ummalqura.UmmalquraCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Pickers {

    Context context;
    /**
     * Shared by both number pickers, so it holds only the one opened most recently, and
     * dismissNumberPicker closes that one.
     */
    Dialog mDialog;
    DatePickerDialog mDatePickerDialog;
    TimePickerDialog mTimePickerDialog;
    Dates dates = new Dates();
    TimeFormat timeFormat = new TimeFormat();

    public Pickers(Context context) {
        this.context = context;
    }

    /**
     * Working state written by the listeners: mHourValue/mMinValue for the pair picker, mValue for
     * the single picker, and mYear/mMonth/mDay for the date pickers, with the month zero-based as
     * DatePicker reports it.
     */
    int mHourValue, mMinValue, mValue, mYear, mMonth, mDay;

    /**
     * Shows an hours wheel from 2 to 24 and a minutes wheel from 0 to 59. While the dialog is
     * open, ToShowResult's tag follows the selection as "HH:MM", and its text is set only by OK.
     */
    public void showDoubleNumberPicker(String title, int Hours, int Minutes, final TextView ToShowResult) {

        mDialog = new Dialog(context);

        mDialog.setTitle(title);

        mDialog.setContentView(R.layout.picker_double_number);

        final Button btnOk = (Button) mDialog.findViewById(R.id.button1);

        Button btnCancel = (Button) mDialog.findViewById(R.id.button2);

        final NumberPicker hours = (NumberPicker) mDialog.findViewById(R.id.hoursPicker);

        final NumberPicker minutes = (NumberPicker) mDialog.findViewById(R.id.minutesPicker);

        hours.setMaxValue(24);
        hours.setMinValue(2);
        // Wrapping is turned off before setValue so that an out-of-range Hours is clamped into
        // 2..24 rather than wrapped; for example, Hours 1 opens at 02.
        hours.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the inner text field from taking focus, so the value
        // changes only through the wheel and cannot be typed.
        hours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hours.setValue(Hours);

        minutes.setMaxValue(59);
        minutes.setMinValue(0);
        minutes.setWrapSelectorWheel(false);
        minutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutes.setValue(Minutes);

        // The values are read back from the pickers, not from the arguments, so the stored values
        // are the clamped ones.
        mHourValue = hours.getValue();
        mMinValue = minutes.getValue();

        hours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Hour 24 allows only :00, so the minutes are pinned to 0 and locked, and any
                // other hour unlocks them; for example, moving from 23:45 to 24 leaves the tag as
                // "24:00".
                if ( newVal == 24) {
                    minutes.setValue(0);
                    // setValue does not call the minutes listener, so its value is set here.
                    mMinValue = 0;
                    minutes.setEnabled(false);
                } else {
                    minutes.setEnabled(true);
                }

                mHourValue = newVal;

                ToShowResult.setTag(
                        timeFormat.getDoubledHourOrMin(mHourValue)
                                + ":" +
                                timeFormat.getDoubledHourOrMin(mMinValue)
                );
            }
        });

        minutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                mMinValue = newVal;
                ToShowResult.setTag(
                        timeFormat.getDoubledHourOrMin(mHourValue)
                                + ":" +
                                timeFormat.getDoubledHourOrMin(mMinValue)
                );
            }
        });

        // Seeds the tag before any change so that it already holds the initial pair; for example,
        // Hours 8 and Minutes 5 give "08:05".
        ToShowResult.setTag(
                timeFormat.getDoubledHourOrMin(mHourValue)
                + ":" +
                timeFormat.getDoubledHourOrMin(mMinValue)
        );

        // The formatters change only what the wheels display, and getValue still returns plain
        // ints.
        hours.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        minutes.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK and Cancel share this listener and are told apart by id. Only OK writes the
                // text, and both reset DIALOG_ID and close the dialog.
                if (v.getId() == R.id.button1) {

                    hours.clearFocus();
                    minutes.clearFocus();
                    ToShowResult.setText(
                            timeFormat.getDoubledHourOrMin(hours.getValue()) + ":" + timeFormat.getDoubledHourOrMin(minutes.getValue())
                    );
                }
                StaticValues.DIALOG_ID = 0;
                mDialog.dismiss();
            }
        };

        mDialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                StaticValues.DIALOG_ID = Values.DIALOG_INTERVAL;
            }
        });

        btnOk.setOnClickListener(onClick);

        btnCancel.setOnClickListener(onClick);

        mDialog.show();
    }

    /**
     * Shows a single wheel from 0 to 60 seeded with Value. As with the pair picker, the tag tracks
     * the selection and OK copies np.getValue() into the text.
     */
    public void showNumberPicker(String title, int Value, final TextView ToShowResult) {

        this.mValue = Value;

        mDialog = new Dialog(context);

        mDialog.setTitle(title);

        mDialog.setContentView(R.layout.picker_number);

        Button btnOk = (Button) mDialog.findViewById(R.id.button1);

        Button btnCancel = (Button) mDialog.findViewById(R.id.button2);

        final NumberPicker np = (NumberPicker) mDialog.findViewById(R.id.numberPicker1);

        np.setMaxValue(60);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        np.setValue(Value);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Force the picker to move by a single step per change
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {

                // Only the direction of newVal is used: a fling from 5 that lands on 9 becomes 6,
                // and one that lands on 2 becomes 4.
                mValue = newVal < oldVal ? oldVal - 1 : oldVal + 1;

                // Writing the stepped value back does not raise another change event, so this
                // listener does not call itself again.
                picker.setValue(mValue);

                ToShowResult.setTag(String.valueOf(mValue));
            }
        });

        ToShowResult.setTag(String.valueOf(mValue));

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    ToShowResult.setText(String.valueOf(np.getValue()));
                }
                StaticValues.DIALOG_ID = 0;
                mDialog.dismiss();
            }
        };

        mDialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                StaticValues.DIALOG_ID = Values.DIALOG_DOSESNUMBER;
            }
        });

        btnOk.setOnClickListener(onClick);

        btnCancel.setOnClickListener(onClick);

        mDialog.show();
    }

    /**
     * Searches the view tree depth-first, going through each nested ViewGroup fully before its
     * later siblings, and returns the first EditText found or null when the tree holds none.
     */
    private EditText findInput(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                EditText input = findInput((ViewGroup) child);
                if (input != null) return input;
            } else if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    /**
     * Lets the NumberPicker's inner text field take digits. Each non-empty edit is parsed and
     * pushed into the picker when it is at least the picker's minimum, while smaller numbers and
     * cleared text leave the value as it was. This expects findInput to locate an EditText inside
     * np.
     */
    private void enableKeypadInput(final NumberPicker np) {
        EditText input = findInput(np);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    Integer value = Integer.parseInt(s.toString());
                    if (value >= np.getMinValue()) {
                        np.setValue(value);
                    }
                }
            }
        };
        input.addTextChangedListener(tw);
    }

    /**
     * Opens a DatePickerDialog at the date held in ToShowResult_Gorgen's tag, or at
     * dates.getGregorianCalendar() when that tag is an empty string; the tag must be non-null.
     * Save fills both views with long-date text and short-date tags: ToShowResult_Gorgen from the
     * picked date, and ToShowResult_Hijri from its UmmalquraCalendar conversion.
     */
    public void showDatePicker(String title, final TextView ToShowResult_Gorgen, final TextView ToShowResult_Hijri) {

        GregorianCalendar gorgen = dates.getGregorianCalendar();

        if ( !ToShowResult_Gorgen.getTag().toString().equals("")) {
            String[] Date = ToShowResult_Gorgen.getTag().toString().split("/");

            gorgen = dates.getGregorianCalendar(Integer.parseInt(Date[0]), Integer.parseInt(Date[1]), Integer.parseInt(Date[2]));
        }

        // Seeds mYear/mMonth/mDay so that Save works even if the user never moves the wheels.
        // Calendar.MONTH is zero-based here, like DatePicker's month.
        setPickerDate(gorgen.get(Calendar.YEAR), gorgen.get(Calendar.MONTH), gorgen.get(Calendar.DATE));

        // The set listener is empty because the result is read from mYear/mMonth/mDay in the
        // replaced positive button below, not from this callback.
        mDatePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                },
                gorgen.get(Calendar.YEAR), gorgen.get(Calendar.MONTH), gorgen.get(Calendar.DATE));

        mDatePickerDialog.setTitle(title);
        // init attaches the change listener that keeps mYear/mMonth/mDay in step with the wheels.
        mDatePickerDialog.getDatePicker().init(gorgen.get(Calendar.YEAR),
                gorgen.get(Calendar.MONTH),
                gorgen.get(Calendar.DATE),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setPickerDate(year, monthOfYear, dayOfMonth);
                    }
                });

        mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "حفظ", new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Adds one to the zero-based month kept from DatePicker before building the
                // calendar; for example, a stored month of 0 is passed as 1.
                GregorianCalendar gCal = dates.getGregorianCalendar(mYear, mMonth + 1, mDay);

                UmmalquraCalendar uCal = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(gCal);

                ToShowResult_Gorgen.setText(dates.getLongDate(gCal, "ar"));
                ToShowResult_Gorgen.setTag(dates.getShortDate(gCal, "ar"));

                ToShowResult_Hijri.setText(dates.getLongDate(uCal, "ar"));
                ToShowResult_Hijri.setTag(dates.getShortDate(uCal, "ar"));

                StaticValues.DIALOG_ID = 0;
                dialog.dismiss();
            }
        });

        mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "إلغاء", new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StaticValues.DIALOG_ID = 0;
                dialog.dismiss();
            }
        });

        mDatePickerDialog.setOnShowListener(new DatePickerDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The start-date id is chosen only when the title equals this exact string, and
                // any other title records the end-date id.
                if (title.equals("تاريخ البداية")) {
                    StaticValues.DIALOG_ID = Values.DIALOG_GORGEN_STARTDATE; // Start Date
                } else {
                    StaticValues.DIALOG_ID = Values.DIALOG_GORGEN_ENDDATE;
                }
            }
        });

        mDatePickerDialog.show();
    }

    /**
     * Closes whichever number picker was opened last, since both share mDialog, and does nothing
     * if none has been created. Unlike the buttons, it leaves StaticValues.DIALOG_ID as it is.
     */
    public void dismissNumberPicker() {

        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Does nothing before a date picker has been created, and leaves StaticValues.DIALOG_ID
     * unchanged.
     */
    public void dismissDatePicker() {

        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }
    }

    /**
     * Does nothing before showTimerPicker has run, and leaves StaticValues.DIALOG_ID unchanged.
     */
    public void dismissTimePicker() {

        if (mTimePickerDialog != null) {
            mTimePickerDialog.dismiss();
        }
    }

    /**
     * Works like the three-argument version, except that a non-empty restoredDate in
     * getPickerDate's form overrides the opening date; restoredDate must be non-null.
     */
    public void showDatePicker(String title, final TextView ToShowResult_Gorgen, final TextView ToShowResult_Hijri, String restoredDate) {

        GregorianCalendar gorgen = dates.getGregorianCalendar();

        if ( !ToShowResult_Gorgen.getTag().toString().equals("")) {
            String[] Date = ToShowResult_Gorgen.getTag().toString().split("/");

            gorgen = dates.getGregorianCalendar(Integer.parseInt(Date[0]), Integer.parseInt(Date[1]), Integer.parseInt(Date[2]));
        }

        int year;
        int month;
        int day;

        // restoredDate's month is taken as already zero-based and passed straight to the picker,
        // matching getPickerDate, so a saved ".../2/..." reopens on the third month. The tag path
        // instead reads Calendar.MONTH from the parsed calendar.
        if ( !restoredDate.equals("")) {
            year = Integer.parseInt(restoredDate.split("/")[0]);
            month = Integer.parseInt(restoredDate.split("/")[1]);
            day = Integer.parseInt(restoredDate.split("/")[2]);


        } else {
            year = gorgen.get(Calendar.YEAR);
            month = gorgen.get(Calendar.MONTH);
            day = gorgen.get(Calendar.DATE);
        }
        setPickerDate(year, month, day);

        mDatePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                },
                year, month, day);

        mDatePickerDialog.setTitle(title);
        mDatePickerDialog.getDatePicker().init(year,
                month,
                day,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setPickerDate(year, monthOfYear, dayOfMonth);
                    }
                });

        mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "حفظ", new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                GregorianCalendar gCal = dates.getGregorianCalendar(mYear, mMonth + 1, mDay);

                UmmalquraCalendar uCal = (UmmalquraCalendar) dates.FromGregorianToUmmalqura(gCal);

                ToShowResult_Gorgen.setText(dates.getLongDate(gCal, "ar"));
                ToShowResult_Gorgen.setTag(dates.getShortDate(gCal, "ar"));

                ToShowResult_Hijri.setText(dates.getLongDate(uCal, "ar"));
                ToShowResult_Hijri.setTag(dates.getShortDate(uCal, "ar"));

                StaticValues.DIALOG_ID = 0;
                dialog.dismiss();
            }
        });

        mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "إلغاء", new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StaticValues.DIALOG_ID = 0;
                dialog.dismiss();
            }
        });

        mDatePickerDialog.setOnShowListener(new DatePickerDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (title.equals("تاريخ البداية")) {
                    StaticValues.DIALOG_ID = Values.DIALOG_GORGEN_STARTDATE; // Start Date
                } else {
                    StaticValues.DIALOG_ID = Values.DIALOG_GORGEN_ENDDATE;
                }
            }
        });

        mDatePickerDialog.show();
    }

    /**
     * Cleared by the Cancel button and set again each time the picker opens. While it is false,
     * onTimeSet does not write to the TextView.
     */
    boolean timeIsSet = true;
    /**
     * Shows a 24-hour TimePickerDialog at hours:minutes unless savedBundle restores an earlier
     * state. The positive button ends in onTimeSet, which writes "HH:MM" to ToShowResult and
     * resets DIALOG_ID.
     */
    public void showTimerPicker(final Context context, String title, int hours, int minutes, final TextView ToShowResult, Bundle savedBundle)
    {
        // Reset on every show so that a Cancel in the previous dialog does not block this dialog's
        // result.
        timeIsSet = true;
        mTimePickerDialog = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_DARK,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        view.clearFocus();
                        if (timeIsSet) {
                            ToShowResult.setText(timeFormat.getDoubledHourOrMin(hourOfDay) + ":" + timeFormat.getDoubledHourOrMin(minute));
                        }
                        StaticValues.DIALOG_ID = 0;
                    }
                }, hours, minutes, true);

        mTimePickerDialog.setTitle(title);

        mTimePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView button = mTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextAppearance(context, android.R.style.TextAppearance_Medium);

                button = mTimePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            }
        });

        // Passing the dialog itself as the positive button's listener reuses TimePickerDialog's
        // own click handling, which reports the picked time to onTimeSet above.
        mTimePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "تم", mTimePickerDialog);

        mTimePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StaticValues.DIALOG_ID = 0;
                timeIsSet = false;
                dialog.dismiss();
            }
        });

        // Records the time-picker id once the dialog is on screen, and onTimeSet or Cancel sets it
        // back to 0.
        mTimePickerDialog.setOnShowListener(new TimePickerDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                StaticValues.DIALOG_ID = Values.DIALOG_TIME_PICKER;
            }
        });

        // Restoring after construction replaces the hours and minutes arguments with the saved
        // picker state, as returned by getTimePickerValues.
        if ( savedBundle != null) {
            mTimePickerDialog.onRestoreInstanceState(savedBundle);
        }

        mTimePickerDialog.show();
    }

    private void setPickerDate(int year, int month, int day) {
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
    }

    /**
     * Returns year/month/day without padding and with DatePicker's zero-based month, so month
     * index 0 and day 7 end in "/0/7". This is the form the four-argument showDatePicker accepts
     * as restoredDate.
     */
    public String getPickerDate() {
        return String.valueOf(mYear) + "/" + String.valueOf(mMonth) + "/" + String.valueOf(mDay);
    }

    /**
     * Closes the time picker and returns its saved state for a later showTimerPicker call, without
     * resetting DIALOG_ID. mTimePickerDialog must already have been created by showTimerPicker.
     */
    public Bundle getTimePickerValues() {
        dismissTimePicker();
        return mTimePickerDialog.onSaveInstanceState();
    }
}
