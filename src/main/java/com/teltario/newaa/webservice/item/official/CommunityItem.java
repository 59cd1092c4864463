/*
 * Read-only footer link filled from PascalCase keys; each getter returns null when its key is
 * missing.
 */
package com.teltario.newaa.webservice.item.official;

import com.google.gson.annotations.SerializedName;

/** One social media link of the footer list. */
public class CommunityItem {
    @SerializedName("SocialMediaName")
    private String socialMediaName;
    @SerializedName("SocialMediaURL")
    private String socialMediaUrl;
    @SerializedName("SocialMediaImage")
    private String socialMediaImage;

    public String getSocialMediaName() {
        return socialMediaName;
    }

    /**
     * The URL is returned as sent, with no check.
     */
    public String getSocialMediaUrl() {
        return socialMediaUrl;
    }

    public String getSocialMediaImage() {
        return socialMediaImage;
    }
}
