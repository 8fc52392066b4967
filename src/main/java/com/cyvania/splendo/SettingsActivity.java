package com.cyvania.splendo;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Settings screen, holding SettingsFragment; it takes the ringtone picker's result (1000).
 */
public class SettingsActivity extends AppCompatActivity {

    public SplendoApp app;
    public SettingsFragment fragSetts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SplendoApp) getApplication();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragSetts = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragSetts).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            app.setts.strNotfSound = uri == null ? "" : uri.toString();
            app.setts.save(SplendoSettings.NOTF_SOUND, app.setts.strNotfSound);
            fragSetts.updateNotfSound();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
