// Stand-in for the "Once" library (com.jonathanfinerty.once, not served here): remembers, per tag,
// when something was last done, in the app's shared preferences. Only the members the app calls.
package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public final class Once {

    private static final String PREFERENCES = "jonathanfinerty.once";
    private static SharedPreferences sPreferences;

    private Once() {
    }

    /** Must run (in Application.onCreate) before any other call. */
    public static void initialise(final Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean beenDone(final String tag) {
        return preferences().contains(tag);
    }

    /** Done within the last amount of timeUnit. */
    public static boolean beenDone(final TimeUnit timeUnit, final long amount, final String tag) {
        final long doneAt = preferences().getLong(tag, -1);
        return doneAt >= 0 && System.currentTimeMillis() - doneAt <= timeUnit.toMillis(amount);
    }

    public static void markDone(final String tag) {
        preferences().edit().putLong(tag, System.currentTimeMillis()).commit();
    }

    public static void clearDone(final String tag) {
        preferences().edit().remove(tag).commit();
    }

    private static SharedPreferences preferences() {
        if (sPreferences == null) {
            throw new IllegalStateException("Once.initialise(context) was not called");
        }
        return sPreferences;
    }
}
