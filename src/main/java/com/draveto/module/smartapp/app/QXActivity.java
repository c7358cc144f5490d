package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleBaseActivity;

/**
 * Base of the app's activities: the permission gates come from DefaultStyleBaseActivity. The main
 * screen's home popup, rate prompt and exit popup stay in DefaultStyleMainActivity.
 */
public class QXActivity extends DefaultStyleBaseActivity {
}
