/*
 * Shows a placeholder screen whose toolbar title and message come from the str_title and
 * str_message intent extras, with an up arrow that closes it.
 */
package com.dalterio.onthego;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class EmptyActivity extends ROTGActivity {

    String str_title, str_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txt_message = (TextView) findViewById(R.id.message);

        // When extras are present, missing keys fall back to the app name and "Work in
        // Progress.."; when there are no extras, both stay null.
        if (getIntent().getExtras() != null) {
            str_title = getIntent().getExtras().getString("str_title", getString(R.string.app_name));
            str_message = getIntent().getExtras().getString("str_message", "Work in Progress..");
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(str_title);
        txt_message.setText(str_message);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to whatever started this screen.
        finish();
        return true;
    }

    /**
     * Permission results are ignored here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
