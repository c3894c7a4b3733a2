/*
 * Opens the programme detail screen: it sets the program_detail_activity layout, calls setupViews,
 * then loads four Roboto typefaces from assets. The main menu is inflated, and selections are
 * reported as consumed without any item-specific handling.
 */
package com.obrolix.singapore;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.obrolix.singapore.controller.TvGuideController;

public class ProgramDetailActivity extends ActionBarActivity {

    private TextView tName;
    private TextView tDesc;
    private TextView tTimeStart;
    private TextView tTimeEnd;
    private ListView nextList;

    private TvGuideController cc;

    Typeface tfRobotoLight;
    Typeface tfRobotoCondensed;
    Typeface tfRobotoRegular;
    Typeface tfRobotoThin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupViews, so views can be looked up from it.
        setContentView(R.layout.program_detail_activity);
        setupViews();
        tfRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tfRobotoCondensed = Typeface.createFromAsset(getAssets(), "fonts/Roboto-BoldCondensed.ttf");
        tfRobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tfRobotoThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        // The switch has no cases, so every item is reported as consumed.
        return true;
    }


    public void setupViews() {

    }
}
