/*
 * Creates and versions the SQLite file behind ConnectionStore, which has one table,
 * connection_tbl, holding each saved connection's name, host, port, configuration, last use time
 * and username.
 */
package com.zenrivio.sslvpn.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ConnectionDatabaseHelper extends SQLiteOpenHelper {

    public ConnectionDatabaseHelper(Context context) {
        // Opens database file "connection.db" at schema version 1 with the default cursor factory.
        // Raising this number is what makes SQLiteOpenHelper call onUpgrade on existing databases.
        super(context, "connection.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // last_connected holds epoch milliseconds. config_xml holds whatever ConnectionStore
        // passes as the target configuration.
        String createTableSql =
              "CREATE TABLE connection_tbl(" +
                    "id integer primary key autoincrement, " +
                    "name text, " +
                    "address text not null, " +
                    "port integer not null, " +
                    "config_xml text, " +
                    "last_connected integer," +
                    "username text" +
              ");";
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs when the old version is 1, and makes no schema change for any version.
        switch (oldVersion) {
            case 1: {
                LogService.debug("ConnectionDatabaseHelper", "DB at version " + newVersion);
            }
            default: {

            }
        }
    }
}
