package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleMainActivity;

/**
 * Base of the app's activities: the main screen's home popup, rate prompt and exit popup come
 * from DefaultStyleMainActivity, the permission gates from DefaultStyleBaseActivity.
 */
public class QXActivity extends DefaultStyleMainActivity {
}
