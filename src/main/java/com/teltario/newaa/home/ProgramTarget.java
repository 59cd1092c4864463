/*
 * Holds one mutable program name, which reads "Program Name" until setProgramName replaces it.
 */
package com.teltario.newaa.home;

public class ProgramTarget {
    private String ProgramName = "Program Name";

    public String getProgramName() {
        return ProgramName;
    }

    public void setProgramName(String programName) {
        ProgramName = programName;
    }
}
