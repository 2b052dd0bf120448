package com.obsatro.mydrive.services.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class used to create/open/upgrade SQLite database use for storing data needed in MyDrive.
 * <p/>
 * Encapsulates access to the Database through SQLiteOpenHelper.
 */
public final class DBHelper extends BaseDBHelper
{

    /**
     * Name of the database file.
     */
    private static final String NAME = "MY_DRIVE_SERVICES_DB";
    /**
     * DB version. Updated when db scheme changes.
     */
    private static final int VERSION = 1;
    /**
     * Table used for storing data about traffic alerts alarms.
     */
    public static final String TRAFFIC_ALERTS_ALARMS = "TRAFFIC_ALERTS_ALARMS";
    /**
     * Traffic alerts alarm id.
     */
    public static final String TRAFFIC_ALERTS_ALARM_ID = "TAA_ID";
    /**
     * Traffic alerts alarms favorite origin name.
     */
    public static final String TRAFFIC_ALERTS_ALARM_FAV_ORIG = "TAA_FAV_ORIG";
    /**
     * Traffic alerts alarms favorite destination name.
     */
    public static final String TRAFFIC_ALERTS_ALARM_FAV_DEST = "TAA_FAV_DEST";
    /**
     * Traffic alerts alarm favorite origin latitude.
     */
    public static final String TRAFFIC_ALERTS_ALARM_FAV_ORIG_LAT = "TAA_FAV_ORIG_LAT";
    /**
     * Traffic alerts alarm favorite origin longitude.
     */
    public static final String TRAFFIC_ALERTS_ALARM_FAV_ORIG_LON = "TAA_FAV_ORIG_LON";
    /**
     * Traffic alerts alarm favorite destination latitude.
     */
    public static final String TRAFFIC_ALERTS_ALARM_FAV_DEST_LAT = "TAA_FAV_DEST_LAT";
    /**
     * Traffic alerts alarm favorite destination longitude.
     */
    public static final String TRAFFIC_ALERTS_ALARM_FAV_DEST_LON = "TAA_FAV_DEST_LON";
    /**
     * Traffic alerts alarm hour of arrival.
     */
    public static final String TRAFFIC_ALERTS_ALARM_ARRIVAL_HOUR = "TAA_ARRIVAL_HOUR";
    /**
     * Traffic alerts alarm minutes of arrival.
     */
    public static final String TRAFFIC_ALERTS_ALARM_ARRIVAL_MINUTES = "TAA_ARRIVAL_MINUTES";
    /**
     * Traffic alerts alarm days of the week when it should run.
     */
    public static final String TRAFFIC_ALERTS_ALARM_DAYS_OF_WEEK = "TAA_DAYS_OF_WEEK";
    /**
     * Traffic alerts alarm is enabled.
     */
    public static final String TRAFFIC_ALERTS_ALARM_ENABLED = "TAA_ENABLED";
    /**
     * Instance of this class.
     */
    private static DBHelper dbhelper = null;

    /**
     * Gets the instance of this class. If an instance is not available a new one will be
     * constructed.
     *
     * @param context Context of init app.
     * @return the instance of DBHelper
     */
    public static DBHelper getInstance(Context context)
    {
        // The outer check lets later calls return without taking the lock. The inner check stops
        // two threads that both saw null from building two helpers.
        if (dbhelper == null) {
            synchronized (DBHelper.class) {
                if (dbhelper == null) {
                    // Only the first caller's context is used to open the database. Contexts
                    // passed on later calls are ignored.
                    dbhelper = new DBHelper(context);
                }
            }
        }
        return dbhelper;
    }

    /**
     * Creates an instance of the DB helper object.
     *
     * @param context Context of init app.
     */
    private DBHelper(Context context)
    {
        super(new DatabaseHelper(context));
    }

    /**
     * Internal class - creates and updates the local Database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Constructs the DatabaseHelper object.
         *
         * @param context Context of init app.
         */
        DatabaseHelper(Context context)
        {
            // VERSION is compared with the version stored in the database file. Raising it makes
            // the helper call onUpgrade on the next open. The null factory selects the default
            // cursor type.
            super(context, NAME, null, VERSION);
        }

        /**
         * Creates the database object and tables described in the database table classes.
         *
         * @param db SQLite database to create.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Coordinates are INTEGER columns, so callers must store them as whole numbers. TAA_ID
            // as INTEGER PRIMARY KEY aliases the row ID, so an insert without it gets a fresh ID.
            // The UNIQUE pair allows at most one alarm per origin and destination name pair.
            // TAA_ENABLED is the only column that may be NULL.
            final String CREATE_TABLE_TRAFFIC_ALERTS_ALARMS =
                    "CREATE TABLE " + TRAFFIC_ALERTS_ALARMS + "(" +
                            TRAFFIC_ALERTS_ALARM_ID + " INTEGER PRIMARY KEY, " +
                            TRAFFIC_ALERTS_ALARM_FAV_ORIG + " TEXT NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_FAV_DEST + " TEXT NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_FAV_ORIG_LAT + " INTEGER NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_FAV_ORIG_LON + " INTEGER NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_FAV_DEST_LAT + " INTEGER NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_FAV_DEST_LON + " INTEGER NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_ARRIVAL_HOUR + " INTEGER NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_ARRIVAL_MINUTES + " INTEGER NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_DAYS_OF_WEEK + " TEXT NOT NULL, " +
                            TRAFFIC_ALERTS_ALARM_ENABLED + " BOOLEAN, " +
                            " UNIQUE(" + TRAFFIC_ALERTS_ALARM_FAV_ORIG + "," + TRAFFIC_ALERTS_ALARM_FAV_DEST + "))";

            // onCreate runs only when the database file does not exist yet. Editing this statement
            // leaves existing installs unchanged unless VERSION is raised and onUpgrade applies
            // the change.
            db.execSQL(CREATE_TABLE_TRAFFIC_ALERTS_ALARMS);
        }

        /**
         * Upgrades the database object and tables described in the database table classes. There is
         * not any implementation right now, but once the DB scheme is changing it needs to be
         * implemented here.
         *
         * @param db The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }
}
