/*
 * Reads a password change reply into a one-slot positional item whose only value, at STATUS_CODE,
 * comes from the JSON key statusCode.
 */
package com.teltario.newaa.webservice.item.account;

import com.teltario.newaa.webservice.item.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswdChangeItem extends BaseItem {
    final public static String[] fieldTags = {"statusCode"};
    final public static int STATUS_CODE = 0;

    /**
     * Fetches the values of the fields named in fieldTags from the given json
     */
    public static String[] fetchFieldsFromJSON(JSONObject mcssJson) {
        String[] fields = new String[fieldTags.length];
        for (int i = 0; i < fieldTags.length; i++) {
            // A missing key is caught for each tag, so that slot stays null and the remaining tags
            // are still read; the array always has fieldTags.length entries.
            try {
                fields[i] = mcssJson.getString(fieldTags[i]);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return fields;
    }

    public PasswdChangeItem(String[] fields) {
        super(fields);
    }
}
