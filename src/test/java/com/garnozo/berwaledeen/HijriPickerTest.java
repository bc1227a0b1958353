/*
 * Checks the Hijri date picker that AddOldManActivity opens from its Hijri birth-date field when
 * editing a grand. editGrand builds the edit screen from intent extras, and openPicker clicks the
 * field and builds the picker from the started intent. grid lays the month grid out at a fixed
 * size so its cells exist, then reads each cell's day and mark. close presses a picker button and
 * hands its result back, after which the tests read both date fields of the caller.
 */
package com.garnozo.berwaledeen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garnozo.berwaledeen.Calender.CalenderActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Hijri date picker as the birth date field of a grand opens it (the month grid and conversions are in DatesTest). */
public class HijriPickerTest extends BackendTest {

    static CalenderActivity openPicker(AddOldManActivity caller) {
        caller.findViewById(R.id.ETHijriDate).performClick();
        Intent toPicker = shadowOf(caller).getNextStartedActivity();
        CalenderActivity picker = Robolectric.buildActivity(CalenderActivity.class, toPicker).setup().get();
        // Lets the month load before the title or grid is read.
        settle();
        return picker;
    }

    static void close(AddOldManActivity caller, CalenderActivity picker, int button) {
        // Used for both Cancel and Set; the caller's fields change only for Set, as the first test
        // checks.
        picker.findViewById(button).performClick();
        Intent toPicker = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The grid's cells: the day, with "*" when it is marked, "" for padding. */
    static List<String> grid(CalenderActivity picker) {
        GridView grid = picker.findViewById(R.id.gridview);
        // Without a measure and layout the GridView creates no children; 700 by 4000 px leaves
        // room for every row of a month.
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 700, 4000);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtDate)).getText()
                    + (grid.getChildAt(i).findViewById(R.id.imgstat).getVisibility() == View.VISIBLE ? "*" : ""));
        return cells;
    }

    @Test
    public void pickedDayShowsOnTheCallerInBothCalendars() {
        AddOldManActivity caller = editGrand("1445/9/1", "2024/3/11");
        TextView hijri = caller.findViewById(R.id.ETHijriDate), gregorian = caller.findViewById(R.id.ETGorgenDate);
        assertEquals("١ رمضان ١٤٤٥", hijri.getText().toString());

        CalenderActivity picker = openPicker(caller);
        close(caller, picker, R.id.btnCancel);
        assertEquals("١ رمضان ١٤٤٥", hijri.getText().toString());

        picker = openPicker(caller);
        assertEquals("تاريخ الميلاد", ((TextView) picker.findViewById(R.id.txtCalTitle)).getText().toString());
        assertEquals("رمضان 1445", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        // 1 Ramadan 1445 falls in the second cell and is marked as the caller's date.
        assertEquals(List.of("", "1*", "2"), grid(picker).subList(0, 3));
        picker.Next_Click(null);
        settle();
        assertEquals("شوال 1445", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        List<String> shawwal = grid(picker);
        // The next month starts in the fourth cell, after three padding cells.
        assertEquals(List.of("", "", "", "1"), shawwal.subList(0, 4));
        GridView grid = picker.findViewById(R.id.gridview);
        // The cell index comes from the read grid, so clicking it picks day 15 whatever the
        // padding.
        grid.getChildAt(shawwal.indexOf("15")).findViewById(R.id.txtDate).performClick();
        assertEquals("15*", grid(picker).get(shawwal.indexOf("15")));
        close(caller, picker, R.id.btnSet);

        assertEquals("١٥ شوال ١٤٤٥", hijri.getText().toString());
        // 15 Shawwal 1445 is written back as 24 April 2024 in the Gregorian field.
        assertEquals("٢٤ أبريل ٢٠٢٤", gregorian.getText().toString());
    }
    static AddOldManActivity editGrand(String hijri, String gregorian) {
        // Group id and dates as extras open the screen in edit mode; dates are year/month/day.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddOldManActivity.class).putExtra("GrandID", 5).putExtra("Name", "Salem")
                .putExtra("RelativeRelation", "أب").putExtra("BirthDateHijri", hijri).putExtra("BirthDateGorgen", gregorian);
        return Robolectric.buildActivity(AddOldManActivity.class, edit).setup().get();
    }

    @Test
    public void gridFollowsUmmalquraMonthsAndEveryShownDayCanBePicked() {
        AddOldManActivity caller = editGrand("1448/8/1", "2027/1/9");
        CalenderActivity picker = openPicker(caller);
        assertEquals("شعبان 1448", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        List<String> shaban = grid(picker);
        assertEquals(List.of("", "", "", "", "", "", "1*"), shaban.subList(0, 7)); // 1 Sha'ban 1448 is Saturday 9 Jan 2027
        // Six padding cells put day 1 at index 6, so day 30 lands at 6 + 29 = 35.
        assertEquals("30", shaban.get(35));

        picker.Next_Click(null);
        picker.findViewById(R.id.gridview).requestLayout();
        // Before settle the grid still has Sha'ban's cell count.
        assertEquals(shaban.size(), grid(picker).size()); // Sha'ban's grid laid out again while Ramadan loads
        settle();
        List<String> ramadan = grid(picker);
        assertEquals(List.of("", "1"), ramadan.subList(0, 2));
        // With one padding cell, day 29 sits at index 29 and index 30 is empty, so this Ramadan
        // ends on day 29.
        assertEquals(List.of("29", ""), ramadan.subList(29, 31));
        ((GridView) picker.findViewById(R.id.gridview)).getChildAt(29).findViewById(R.id.txtDate).performClick();
        close(caller, picker, R.id.btnSet);
        assertEquals("٢٩ رمضان ١٤٤٨", ((TextView) caller.findViewById(R.id.ETHijriDate)).getText().toString());
        assertEquals("٨ مارس ٢٠٢٧", ((TextView) caller.findViewById(R.id.ETGorgenDate)).getText().toString());

        // A stored day 30 must still be shown and marked in its month.
        picker = openPicker(editGrand("1366/4/30", "1947/3/23"));
        assertEquals("ربيع ثاني 1366", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        assertEquals("30*", grid(picker).stream().filter(d -> d.startsWith("30")).findFirst().get());
    }
}
