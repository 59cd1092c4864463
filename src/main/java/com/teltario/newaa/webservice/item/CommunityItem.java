/*
 * Names the positional fields of a social media entry: COMMUNITY_NAME, COMMUNITY_URL and
 * COMMUNITY_IMAGE index the values whose tags sit at the same positions in fieldTags.
 */
package com.teltario.newaa.webservice.item;

public class CommunityItem extends BaseItem {
    public static final String itemTag = "SocialMedia";
    /** Keep the order of fieldTags in line with the index constants below. **/
    final public static String[] fieldTags = {"SocialMediaName","SocialMediaURL","SocialMediaImage"};

    final public static int COMMUNITY_NAME = 0;
    final public static int COMMUNITY_URL = 1;
    final public static int COMMUNITY_IMAGE = 2;

    public CommunityItem(String[] fields) {
        super(fields);
    }

}
