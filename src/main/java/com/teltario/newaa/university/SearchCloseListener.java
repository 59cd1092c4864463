/*
 * Resets the activity's search state and reloads the full course list when the SearchView closes;
 * returning false keeps the SearchView's default close handling.
 */
package com.teltario.newaa.university;

import androidx.appcompat.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener {

    final UniversityMainActivity activity;

    SearchCloseListener(final UniversityMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.init();
        activity.fetchData();

        return false;
    }
}
