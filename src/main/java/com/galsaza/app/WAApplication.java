/*
 * Opens the app's private database when the process starts, and keeps both it and the running
 * instance in public fields for other code to use. The create statement uses if not exists, so it
 * is harmless on every later launch.
 */
package com.galsaza.app;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class WAApplication extends Application {

    public static WAApplication instance;

    public SQLiteDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        database = openOrCreateDatabase("galsaza.db", MODE_PRIVATE, null);
        database.execSQL("create table if not exists tb_last_played("
                + "id integer primary key autoincrement, playuri text, m_id text, title text, album text,"
                + " creator text, artist text, albumarturi text, duration integer, folder_name text,"
                + " source_type text, first_played_time integer)");
    }
}
