/*
 * Keeps four on/off switches in their own private SharedPreferences file named by PRE_FILE, using
 * the same static-field pattern as Preference: the constructor must run before the static getters,
 * and each setter commits synchronously. Every getter returns true when its key was never written,
 * so each switch starts enabled.
 */
package com.teltario.newaa.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceQueryAPI {

    protected static final String PRE_FILE = "query_api_file";
    protected static final String QUERY_PP = "query_pp";
    protected static final String QUERY_INVENTORY = "query_inventory";
    protected static final String PP_ERROR_HANDLING = "pp_error_handling";
    protected static final String INVENTORY_ERROR_HANDLING = "inventory_error_handling";
    
    /**
     * Null until the constructor runs; each new instance replaces both.
     */
    static SharedPreferences mPreferences;
    static SharedPreferences.Editor mEditor;

    public PreferenceQueryAPI(Context context) {
        mPreferences = context.getSharedPreferences(PRE_FILE,
                Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public static boolean doQueryPP() {
        return mPreferences.getBoolean(QUERY_PP, true);
    }

    /**
     * Setters are instance methods while the matching getters are static, so writing needs a
     * PreferenceQueryAPI object but reading does not.
     */
    public void setQueryPP(boolean isQuery) {
        mEditor.putBoolean(QUERY_PP, isQuery);
        mEditor.commit();
    }

    public static boolean doQueryInventory() {
        return mPreferences.getBoolean(QUERY_INVENTORY, true);
    }

    public void setQueryInventory(boolean isQuery) {
        mEditor.putBoolean(QUERY_INVENTORY, isQuery);
        mEditor.commit();
    }

    public static boolean doPPErrorHandling() {
        return mPreferences.getBoolean(PP_ERROR_HANDLING, true);
    }

    public static boolean doInventoryErrorHandling() {
        return mPreferences.getBoolean(INVENTORY_ERROR_HANDLING, true);
    }

    public void setPPErrorHandling(boolean checked) {
        mEditor.putBoolean(PP_ERROR_HANDLING, checked);
        mEditor.commit();
    }

    public void setInventoryErrorHandling(boolean checked) {
        mEditor.putBoolean(INVENTORY_ERROR_HANDLING, checked);
        mEditor.commit();
    }
}
