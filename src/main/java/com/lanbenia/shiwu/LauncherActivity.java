package com.lanbenia.shiwu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draveto.module.smartapp.style.defaultstyle.StartLoadingFragment;

/**
 * The launcher: StartLoadingFragment fetches the remote config, runs the user and ad modules,
 * then opens MainActivity.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new StartLoadingFragment())
                    .commit();
        }
    }
}
