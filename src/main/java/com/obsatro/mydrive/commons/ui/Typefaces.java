/*
 * Loads typefaces from app assets by path and caches them, so each font file is read once while it
 * stays cached.
 */
package com.obsatro.mydrive.commons.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

import java.util.Hashtable;

@Log(tag = "Typefaces")
public class Typefaces {
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context context, String name) {
        if (name == null) {
            return null;
        }
        // The class lock makes the check and the insert atomic, so concurrent callers load a font
        // only once.
        synchronized (Typefaces.class) {
            if (!cache.containsKey(name)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), name);
                    cache.put(name, t);
                    Logger.d("Loaded typeface '" + name + "'");
                } catch (Exception e) {
                    Logger.w("Could not get typeface '" + name + "': " + e.getMessage());
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
