/*
 * Wraps the private preference file named in Config to store and read the first-launch flag; one
 * editor is made in the constructor and reused by every write.
 */
package com.quarira.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    Context context;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {

        this.context = context;
        sharedPreferences = context.getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    public void setFirstTimeLaunch(boolean isFirstTime) {

        editor.putBoolean(Config.IS_FIRST_TIME_LAUNCH, isFirstTime);
        // apply() writes to disk in the background, while the in-memory preferences update at
        // once, so isFirstTimeLaunch sees the new value immediately.
        editor.apply();

    }

    public boolean isFirstTimeLaunch() {
        return sharedPreferences.getBoolean(Config.IS_FIRST_TIME_LAUNCH, true);
    }

}
