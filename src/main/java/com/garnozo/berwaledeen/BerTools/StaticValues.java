/*
 * Process-wide mutable state shared between components: the task last shown in a notification with
 * its alarm values, a time-to-days map, connectivity and response flags, and a dialog id.
 */
package com.garnozo.berwaledeen.BerTools;

import com.garnozo.berwaledeen.SqliteManager.AlarmValue;
import com.garnozo.berwaledeen.SqliteManager.GrandTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaticValues {
    public static GrandTask Task = new GrandTask();
    public static List<AlarmValue> AlarmValues = new ArrayList<AlarmValue>();
    public static HashMap<String, List<Integer>> TimeAndDays = new HashMap<>();

    public static boolean internetIsAvailable = false, responseIsSucceed = false;
    public static int DIALOG_ID = 0;
}
