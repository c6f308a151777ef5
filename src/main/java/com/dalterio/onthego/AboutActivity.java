/*
 * Shows the about screen. It binds the contact views, displays the installed version name, and
 * turns the phone, website and email rows into tap targets that hand the shown text to Helper to
 * dial, open or email. The toolbar's Up button closes the screen the same way Back does.
 */
package com.dalterio.onthego;

import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

public class AboutActivity extends ROTGActivity {

    @BindView(R.id.layout_contact)
    View layout_contact;
    @BindView(R.id.layout_address)
    View layout_address;
    @BindView(R.id.layout_website)
    View layout_website;
    @BindView(R.id.layout_email)
    View layout_email;
    @BindView(R.id.txt_phone_number)
    TextView txt_phone_number;
    @BindView(R.id.txt_website)
    TextView txt_website;
    @BindView(R.id.txt_email)
    TextView txt_email;
    @BindView(R.id.txt_address)
    TextView txt_address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Binding must come after setContentView, because the bound views are looked up in the
        // inflated layout; bindUi then relies on these fields being set.
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The version name comes from the package manager. If the package lookup fails, the label
        // is hidden rather than left blank.
        TextView version_name = findViewById(R.id.version_name);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version_name.setText(versionName);
            version_name.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version_name.setVisibility(View.GONE);
        }

        bindUi();
    }

    void bindUi() {
        // Underlining marks the three values as tappable.
        txt_phone_number.setPaintFlags(txt_phone_number.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_website.setPaintFlags(txt_website.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_email.setPaintFlags(txt_email.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        layout_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler reads the view's text at tap time, so whatever text the view holds
                // then is what gets dialled, opened or emailed.
                Helper.callTo(AboutActivity.this, txt_phone_number.getText().toString());
            }
        });
        // The address row has an empty handler, so tapping it does nothing.
        layout_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        layout_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.openUrl(AboutActivity.this, txt_website.getText().toString());
            }
        });
        layout_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.emailTo(AboutActivity.this, txt_email.getText().toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
