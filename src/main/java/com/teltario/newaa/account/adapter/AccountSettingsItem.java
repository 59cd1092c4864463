package com.teltario.newaa.account.adapter;

/**
 * One row of the account settings list: a titled switch, on when enabled2FA, usable when
 * edited2FA.
 */
public class AccountSettingsItem {
    private String title;
    private boolean enabled2FA;
    private boolean edited2FA;

    public AccountSettingsItem(String title, boolean enabled2FA, boolean edited2FA) {
        this.title = title;
        this.enabled2FA = enabled2FA;
        this.edited2FA = edited2FA;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled2FA() {
        return enabled2FA;
    }

    public boolean isEdited2FA() {
        return edited2FA;
    }
}
