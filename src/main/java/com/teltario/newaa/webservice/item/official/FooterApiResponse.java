/*
 * Three nested read-only wrappers. Any level can be null when its key is missing, so reaching the
 * items means null-checking getResult() and getCommunityList() first.
 */
package com.teltario.newaa.webservice.item.official;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of the footer list: Result -> CommunityList -> Items. */
public class FooterApiResponse {
    @SerializedName("Result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("CommunityList")
        private CommunityList communityList;

        public CommunityList getCommunityList() {
            return communityList;
        }
    }

    /**
     * Items can also be null, not just empty, when its key is absent.
     */
    public static class CommunityList {
        @SerializedName("Items")
        private List<CommunityItem> items;

        public List<CommunityItem> getItems() {
            return items;
        }
    }
}
