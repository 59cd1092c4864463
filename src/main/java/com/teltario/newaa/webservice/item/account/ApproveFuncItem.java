/*
 * Gson target for the approved-function list (me/afl):
 * {"structure":[{"id","function","seq","children":[{"id","function","seq"}]}]}. The functions of
 * the children are the approved function keys, e.g. "SALES_INCENTIVE" or "PBA".
 */
package com.teltario.newaa.webservice.item.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApproveFuncItem {
    @SerializedName("structure")
    private List<Structure> structure;

    public List<Structure> getStructure() {
        return structure;
    }

    public static class Structure {
        @SerializedName("function")
        private String function;

        @SerializedName("children")
        private List<Children> children;

        public List<Children> getChildren() {
            return children;
        }
    }

    public static class Children {
        @SerializedName("function")
        private String function;

        public String getFunction() {
            return function;
        }
    }
}
