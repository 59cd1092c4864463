/*
 * Builds an ACTION_SENDTO email intent for contacting support, with recipients chosen by country
 * code. Builder.build picks the recipient and CC arrays for its country and makes the subject "ID:
 * <userID>"; the constructor joins each array into one comma-separated string; create assembles a
 * mailto URI from them. The subject prefix takes its country from Preference, not from the
 * Builder's country argument.
 */
package com.teltario.newaa;

import android.content.Intent;
import android.net.Uri;

import com.teltario.newaa.preference.Preference;

import java.util.ArrayList;

public class ContactASUSIntent {
    private String mCC;
    private String mRecipients;
    private String mSubject;

    /**
     * Joins recipients with ", ", so {"a","b","c"} becomes "a, b, c"; a null or empty array leaves
     * the field null. The title is stored as given.
     */
    public ContactASUSIntent(String title, String[] recipients, String[] cc) {
        this.mSubject = title;
        if (recipients != null && recipients.length > 0) {
            this.mRecipients = recipients[0];
            for (int i = 1; i < recipients.length; i++) {
                String joined = this.mRecipients + ", ";
                this.mRecipients = joined;
                this.mRecipients = joined + recipients[i];
            }
        }
        // Returning early is fine because the CC join is the last step of the constructor.
        if (cc == null || cc.length <= 0) {
            return;
        }
        this.mCC = cc[0];
        for (int i2 = 1; i2 < cc.length; i2++) {
            String joined = this.mCC + ", ";
            this.mCC = joined;
            this.mCC = joined + cc[i2];
        }
    }

    private Intent create() {
        Intent intent = new Intent("android.intent.action.SENDTO");
        // With no recipients the URI is just "mailto:" with an empty address.
        String mailto = this.mRecipients != null ? "mailto:" + this.mRecipients : "mailto:";
        String country = Preference.getCountry();
        // For country "SG" and subject "ID: 42" this gives
        // "mailto:<recipients>?subject=[SG][NewAA][Android] ID: 42", with values inserted as they
        // are.
        String uri = (mailto + "?subject=[" + country + "][NewAA][Android] ") + this.mSubject;
        if (this.mCC != null) {
            // The CC list is added as a second query parameter only when it was set.
            uri = uri + "&cc=" + this.mCC;
        }
        intent.setData(Uri.parse(uri));
        return intent;
    }

    public static class Builder {
        private String mCountry;
        private String mUserID;

        public Builder(String userID, String country) {
            this.mUserID = userID;
            this.mCountry = country;
        }

        public Intent build() {
            String subject = "ID: " + this.mUserID;
            ArrayList<String[]> receiver = getReceiver(this.mCountry);
            // Slot 0 holds the recipients and slot 1 the CC list; getReceiver never fills slot 1,
            // so the CC stays null and create adds no cc parameter.
            return new ContactASUSIntent(subject, receiver.get(0), receiver.get(1)).create();
        }

        /**
         * Returns a two-slot list for build. The country must be non-null, since a switch on a
         * null String throws NullPointerException.
         */
        private ArrayList<String[]> getReceiver(String country) {
            ArrayList<String[]> arrayList = new ArrayList<>();
            arrayList.add(0, null);
            arrayList.add(1, null);
            switch (country) {
                case "AE":
                    arrayList.set(0, new String[]{"channel-ae@contact.example"});
                    break;
                // The codes "BE" and "NL" share one recipient.
                case "BE":
                case "NL":
                    arrayList.set(0, new String[]{"support-nl@contact.example"});
                    break;
                case "CA":
                    arrayList.set(0, new String[]{"contact-ca@contact.example"});
                    break;
                case "CH":
                    arrayList.set(0, new String[]{"b2b-ch@contact.example"});
                    break;
                case "EG":
                    arrayList.set(0, new String[]{"support-eg@contact.example"});
                    break;
                case "HK":
                    arrayList.set(0, new String[]{"marketing-hk@contact.example"});
                    break;
                case "IN":
                    arrayList.set(0, new String[]{"reach-in@contact.example"});
                    break;
                case "MV":
                    // The only code with two recipients; the constructor joins them into "first,
                    // second".
                    arrayList.set(0, new String[]{"contact-mv1@contact.example", "contact-mv2@contact.example"});
                    break;
                case "MY":
                    arrayList.set(0, new String[]{"contact-my@contact.example"});
                    break;
                case "PH":
                    arrayList.set(0, new String[]{"marketing-ph@contact.example"});
                    break;
                case "PL":
                    arrayList.set(0, new String[]{"contact-pl@contact.example"});
                    break;
                case "SG":
                    arrayList.set(0, new String[]{"marketing-sg@contact.example"});
                    break;
                case "TH":
                    arrayList.set(0, new String[]{"channel-th@contact.example"});
                    break;
                case "TR":
                    arrayList.set(0, new String[]{"campaign-tr@contact.example"});
                    break;
                case "VN":
                    arrayList.set(0, new String[]{"register-vn@contact.example"});
                    break;
                // Any unlisted code gets the fallback address; matching is case-sensitive, so "sg"
                // also lands here.
                default:
                    arrayList.set(0, new String[]{"contact-default@contact.example"});
                    break;
            }
            return arrayList;
        }
    }
}
