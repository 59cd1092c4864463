/*
 * Reads the sign-in reply into a fixed-order string array, one slot per JSON key, and passes that
 * array to the base item.
 */
package com.teltario.newaa.webservice.item.account;

import com.teltario.newaa.webservice.item.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInItem extends BaseItem {

    public static final int ACCOUNT = 0;
    public static final int FIRST_NAME = 1;
    public static final int LAST_NAME = 2;
    public static final int COUNTRY = 3;
    public static final int ROLE = 4;
    public static final int SESSION_TOKEN = 5;
    public static final int LOGIN_STATUS = 6;

    /**
     * Slot order matches the index constants, e.g. SESSION_TOKEN is 5, so its value comes from the
     * "api_key" key.
     */
    public static final String fieldTags[] =
        new String[] { "Account", "firstName", "lastName", "country", "role", "api_key", "loginStatus" };

    public SignInItem(String fields[]) {
        super(fields);
    }

    public static String[] fetchFieldsFromJSON(JSONObject rmaJson) {
        String fields[] = new String[fieldTags.length];
        for (int i = 0; i < fieldTags.length; ++i) {
            try {
                // A missing key throws here; that slot stays null and the loop moves on to the
                // next tag.
                fields[i] = rmaJson.getString(fieldTags[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }

}
