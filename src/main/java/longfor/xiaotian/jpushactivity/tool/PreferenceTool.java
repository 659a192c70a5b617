/*
 * Wraps one private preferences file with a single shared editor created in init. Every put and
 * remove, from any caller, lands in the same pending batch until someone calls commit or apply.
 * get and put pick the typed SharedPreferences call from the runtime class of the default or
 * value, so the default decides how a key is read. All methods use the static fields, which are
 * null until init has run.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's preferences. put and remove collect changes in one editor; commit (synchronous) or
 * apply (in the background) writes them.
 */
public class PreferenceTool {
    private static final String NAME = "xiaotian_preferences";
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    /** Called once from App.onCreate. */
    public static void init(Context context) {
        // The application context is used so the stored reference does not hold on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /** The stored value of the default's type, or the default. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) {
        // A key that was never written returns defValue as is, with no typed read.
        if (!preferences.contains(key)) {
            return defValue;
        }
        Object value;
        if (defValue instanceof Boolean) {
            value = preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = preferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = preferences.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Set) {
            value = preferences.getStringSet(key, (Set<String>) defValue);
        } else {
            // Anything else, including a null default, is read as a string. A key stored under a
            // different type than the default's makes the typed getter throw ClassCastException.
            value = preferences.getString(key, (String) defValue);
        }
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public static void put(String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Any other object is stored as its string form, so a Double 1.5 is saved as "1.5" and
            // must be read back with a String default. Null removes the key, as putString with
            // null does.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
    }

    public static void remove(String key) {
        editor.remove(key);
    }

    /**
     * Returns false when the disk write fails. It writes the pending changes from every caller,
     * not only the latest.
     */
    public static boolean commit() {
        return editor.commit();
    }

    public static void apply() {
        editor.apply();
    }
}
