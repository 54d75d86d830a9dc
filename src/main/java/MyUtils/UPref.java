/*
 * Binds one preference key so callers can save and read its value through PrefLoader without
 * repeating the key.
 */
package MyUtils;

import android.content.Context;

public class UPref {

    public String pref;

    public UPref(String _pref) {
        pref = _pref;
    }


    public void save(String data, Context ctx) {
        PrefLoader.SavePref(pref, data, ctx);
    }

    /**
     * Both getters read the same key that save writes, through different PrefLoader loaders.
     */
    public int getIntValue(Context ctx) {
        return PrefLoader.LoadPref(pref, ctx);
    }

    public String getStringValue(Context ctx) {
        return PrefLoader.LoadStringPref(pref, ctx);
    }

}
