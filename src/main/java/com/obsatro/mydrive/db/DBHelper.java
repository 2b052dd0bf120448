/*
 * Defines the database name, version and alarm table schema, and hands a private SQLiteOpenHelper
 * to BaseDBHelper. Callers reach it only through getInstance, which builds one shared instance on
 * first use. The column name constants are public so that other code can build ContentValues and
 * selections against the same names the schema is created with.
 */
package com.obsatro.mydrive.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DBHelper extends BaseDBHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade for an existing
     * database instead of onCreate.
     */
    private static final int VERSION = 1;
    private static final String NAME = "MY_DRIVE_SERVICES_DB";


    public static final String TRAFFIC_ALERTS_ALARMS = "TRAFFIC_ALERTS_ALARMS";

    public static final String TRAFFIC_ALERTS_ALARM_ID = "TAA_ID"; // Unique id. Auto increment

    public static final String TRAFFIC_ALERTS_ALARM_FAV_ORIG = "TAA_FAV_ORIG"; // Starting point of the alarm
    public static final String TRAFFIC_ALERTS_ALARM_FAV_DEST = "TAA_FAV_DEST"; // End point of the alarm
    public static final String TRAFFIC_ALERTS_ALARM_FAV_ORIG_LAT = "TAA_FAV_ORIG_LAT"; // Starting point latitude
    public static final String TRAFFIC_ALERTS_ALARM_FAV_ORIG_LON = "TAA_FAV_ORIG_LON"; // Starting point longitude
    public static final String TRAFFIC_ALERTS_ALARM_FAV_DEST_LAT = "TAA_FAV_DEST_LAT"; // End point latitude
    public static final String TRAFFIC_ALERTS_ALARM_FAV_DEST_LON = "TAA_FAV_DEST_LON"; // End point longitude
    public static final String TRAFFIC_ALERTS_ALARM_ARRIVAL_HOUR = "TAA_ARRIVAL_HOUR"; // Alarm hour
    public static final String TRAFFIC_ALERTS_ALARM_ARRIVAL_MINUTES = "TAA_ARRIVAL_MINUTES"; // Alarm minutes
    public static final String TRAFFIC_ALERTS_ALARM_DAYS_OF_WEEK = "TAA_DAYS_OF_WEEK"; // List of the days of the week scheduled
    public static final String TRAFFIC_ALERTS_ALARM_ENABLED = "TAA_ENABLED"; // Is enabled? Values: 0, 1.

    /**
     * Process-wide instance; every caller of getInstance shares it and its open database.
     */
    private static DBHelper dbhelper;

    /**
     * The first call builds the helper with its context, and later calls return that instance
     * whatever context they pass. The second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static DBHelper getInstance(Context context) {
        if (dbhelper == null) {
            synchronized (DBHelper.class) {
                if (dbhelper == null) {
                    dbhelper = new DBHelper(context);
                }
            }
        }
        return dbhelper;
    }

    /**
     * Private, so getInstance is the only way to build one.
     */
    private DBHelper(Context context) {
        super(new DatabaseHelper(context));
    }

    /**
     * onCreate runs only when the database file does not yet exist.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, NAME, null, VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {

            // The INTEGER PRIMARY KEY column aliases the rowid, so inserts that omit it get the
            // next id. The UNIQUE pair makes an insert with an existing origin and destination
            // pair fail. Coordinates are stored as INTEGER columns, and the enabled column is the
            // only one that may hold null.
            db.execSQL("CREATE TABLE " + TRAFFIC_ALERTS_ALARMS + "("
                            + TRAFFIC_ALERTS_ALARM_ID + " INTEGER PRIMARY KEY, " //AUTO INCREMENT
                            + TRAFFIC_ALERTS_ALARM_FAV_ORIG + " TEXT NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_FAV_DEST + " TEXT NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_FAV_ORIG_LAT + " INTEGER NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_FAV_ORIG_LON + " INTEGER NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_FAV_DEST_LAT + " INTEGER NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_FAV_DEST_LON + " INTEGER NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_ARRIVAL_HOUR + " INTEGER NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_ARRIVAL_MINUTES + " INTEGER NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_DAYS_OF_WEEK + " TEXT NOT NULL, "
                            + TRAFFIC_ALERTS_ALARM_ENABLED + " BOOLEAN, "
                            + " UNIQUE(" + TRAFFIC_ALERTS_ALARM_FAV_ORIG + "," + TRAFFIC_ALERTS_ALARM_FAV_DEST + ")"
                            + ")"
            );
        }

        /**
         * Runs when the stored version is below VERSION and leaves the existing table as it is.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                                      final int newVersion) {
        }
    }
}
