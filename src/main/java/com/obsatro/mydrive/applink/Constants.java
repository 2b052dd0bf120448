/*
 * Holds intent action strings for the applink package; the private constructor blocks
 * instantiation.
 */
package com.obsatro.mydrive.applink;

public abstract class Constants
{
    private Constants()
    {
    }

    public static String ACTION_STOPSERVICE = "com.obsatro.mydrive.applink.SHUTDOWN";

    public static final String ACTION_STARTUI = "com.obsatro.mydrive.STARTUI";
}
