/*
 * Wraps the map from SharedPreferences.getAll() and reads typed values, returning the default when
 * a key is absent; a stored value of another type makes the cast throw ClassCastException.
 */
package app.ads;

import android.content.SharedPreferences;

import java.util.HashMap;

public final class PrefsSnapshot {

    public HashMap values;

    public PrefsSnapshot(SharedPreferences sp) {
        this.values = (HashMap) sp.getAll();
    }

    public boolean getBoolean(String key, boolean def) {
        Boolean value = (Boolean) values.get(key);
        return value != null ? value : def;
    }
    
    public int getInt(String key, int def) {
        Integer value = (Integer) values.get(key);
        return value != null ? value : def;
    }

    public PrefsSnapshot() {}
}
