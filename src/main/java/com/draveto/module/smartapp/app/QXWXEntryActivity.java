package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.user.wechat.WXEntryActivity;

/**
 * Adds no members; behaves exactly as WXEntryActivity.
 */
public class QXWXEntryActivity extends WXEntryActivity {
}
