/*
 * Stores timestamps in the default shared preferences and uses one of them to allow a city check
 * at most once a day: needsCityCheck compares the stored time with now, and markCityChecked
 * records now.
 */
package com.lornedex.yanglao.publics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class PreferenceStore
{
    private SharedPreferences prefs;

    public PreferenceStore(Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveTime(String key, long time)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, time);
        // commit writes synchronously, so the value is saved when saveTime returns.
        editor.commit();
    }

    public boolean needsCityCheck()
    {
        long lastTimeMillis = prefs.getLong("KEY_LAST_CHECK_CITY_TIME"
                /* 上一次检查城市的时间 */, 0);
        // 86400000 ms is 24 hours; with no stored time the default 0 makes this true, so the first
        // call always asks for a check.
        return Calendar.getInstance().getTimeInMillis() - lastTimeMillis > 86400000L;
    }

    public void markCityChecked()
    {
        saveTime("KEY_LAST_CHECK_CITY_TIME", Calendar.getInstance().getTimeInMillis());
    }
}
