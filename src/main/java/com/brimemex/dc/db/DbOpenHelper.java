/*
 * Creates and versions the SQLite file holding the db_user table, currently at schema version 2.
 */
package com.brimemex.dc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context) {
        super(context, "dc_gdf_d", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // New databases get all six columns, begintime included, in one step.
        sqLiteDatabase.execSQL("create table IF NOT EXISTS db_user (accountid TEXT primary key,btype INTEGER,otype INTEGER,bikecode TEXT,lasttradetime TEXT,begintime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.e("DBOpenHelper", "old:" + oldVersion + "|new:" + newVersion);
        // Only the step from 1 to 2 is handled, adding the begintime column; any other version
        // pair leaves the schema as it is.
        if (oldVersion == 1 && newVersion == 2) {
            sqLiteDatabase.execSQL("alter table db_user add column begintime TEXT");
        }
    }
}
