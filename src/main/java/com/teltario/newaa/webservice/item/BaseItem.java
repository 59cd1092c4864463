/*
 * Holds an item's values as a positional string array that subclasses index by constants; reading
 * past the end gives null, and writing past it is ignored.
 */
package com.teltario.newaa.webservice.item;

public class BaseItem {
    protected String[] mFields;

    public BaseItem(String[] fields) {
        mFields = fields;
    }

    public BaseItem() {
        super();
    }

    public String[] getFields() {
        return mFields;
    }

    public String getField(int index) {
        if (index < mFields.length)
            return mFields[index];
        else
            return null;
    }

    public void setField(int index, String field) {
        if (index < mFields.length)
            mFields[index] = field;
    }
}
