/*
 * Wraps one named SharedPreferences file opened with MODE_PRIVATE. Every getter and setter looks
 * up the file again by prefsName through the stored context. Each put saves with apply(), so the
 * new value can be read at once from memory while the disk write finishes in the background.
 */
package app.core.net.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public final Context context;
    public final String prefsName;

    public PrefsStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * Every call returns a new editor, and its changes take effect only after apply or commit.
     */
    public final SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }

    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        edit().putString(key, value).apply();
    }

    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
