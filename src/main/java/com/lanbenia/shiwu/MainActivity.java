/*
 * Hosts four tab fragments in one container, each created lazily and kept under the tag "tab" plus
 * its index. showTab adds the chosen fragment the first time and shows it afterwards. It hides
 * every other existing fragment and marks only the chosen tab view as selected. Positions in
 * TAB_IDS must match the cases in createTab.
 */
package com.lanbenia.shiwu;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStylePageUtils;
import com.lanbenia.shiwu.ui.fragment.AiFragment;
import com.lanbenia.shiwu.ui.fragment.SpecialFragment;
import com.lanbenia.shiwu.ui.fragment.StrongerFragment;

/**
 * The main screen: recognition, enhancement, effects and settings, one at a time, chosen by tabs.
 */
public class MainActivity extends BaseActivity {

    private static final int[] TAB_IDS = {R.id.tab_ai, R.id.tab_stronger, R.id.tab_special, R.id.tab_settings};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> showTab(index));
        }
        // Only on a fresh start; after recreation the fragment manager restores the tagged
        // fragments itself.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    /**
     * Every index above 2 falls through to the settings fragment, so index 3 gives settings.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new AiFragment();
            case 1:
                return new StrongerFragment();
            case 2:
                return new SpecialFragment();
            default:
                return DefaultStylePageUtils.getSettingsFragment();
        }
    }

    private void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Looking up by tag rather than a field lets a restored fragment be reused instead of
            // a second copy being added.
            Fragment fragment = fm.findFragmentByTag("tab" + i);
            View tab = findViewById(TAB_IDS[i]);
            tab.setSelected(i == index);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.main_container, createTab(i), "tab" + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }
}
