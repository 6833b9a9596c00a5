/*
 * Refilters the shared app adapter on each change of the search field; only onTextChanged acts,
 * passing the whole current text, so deletions and pastes filter the same way as typed letters.
 */
package com.syritor.AppLock;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the app list by name as the search text is typed.
 */
public class SearchTextWatcher implements TextWatcher {

    public SearchTextWatcher(MainActivity activity) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MainActivity.appAdapter.filter(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
