/*
 * Caches typefaces loaded from assets, keyed by asset path, for the whole process, so each font is
 * read at most once after it loads successfully.
 */
package nl.sylevia.commons.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

import nl.sylevia.commons.logging.Log;
import nl.sylevia.commons.logging.Logger;

@Log(tag = "Typefaces")
public class Typefaces {

    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(final Context context, final String name) {
        // Hashtable does not accept null keys
        if (name == null) {
            return null;
        }
        // Holding the class lock across check, load and store stops two threads from loading the
        // same font at once.
        synchronized (Typefaces.class) {
            if (!cache.containsKey(name)) {
                try {
                    final Typeface t = Typeface.createFromAsset(context.getAssets(), name);
                    cache.put(name, t);
                    Logger.d("Loaded typeface '" + name + "'");
                } catch (final Exception e) {
                    Logger.w("Could not get typeface '" + name + "': " + e.getMessage());
                    // A failed load is not cached, so each later call tries the asset again.
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
