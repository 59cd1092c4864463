/*
 * Checked exception with the fixed message "data not found" and no other fields.
 */
package com.teltario.newaa;

public class DataNotFoundException extends Exception {
    public DataNotFoundException() {
        super("data not found");
    }
}
