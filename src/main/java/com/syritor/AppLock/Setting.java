/*
 * Builds its list in code, without a layout: the checked row is the stored index, 0 if none, and a
 * tap stores the tapped position at once with apply, so the order of timeout_options must match
 * the option numbers ServiceClass passes to secondsForOption.
 */
package com.syritor.AppLock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Chooses how long an unlocked app stays open after it was left: the options of
 * MyApp.secondsForOption, kept as "lockTimeout" in "MyPrefsFile".
 */
public class Setting extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        ListView optionList = new ListView(this);
        optionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        optionList.setAdapter(ArrayAdapter.createFromResource(this, R.array.timeout_options,
                android.R.layout.simple_list_item_single_choice));
        optionList.setItemChecked(sharedPref.getInt("lockTimeout", 0), true);
        optionList.setOnItemClickListener((parent, view, position, id) ->
                sharedPref.edit().putInt("lockTimeout", position).apply());
        setContentView(optionList);
    }
}
