package com.draveto.module.smartapp.app;

import com.draveto.module.smartapp.style.defaultstyle.user.wechat.WXPayEntryActivity;

/**
 * Adds no members; behaves exactly as WXPayEntryActivity.
 */
public class QXWXPayEntryActivity extends WXPayEntryActivity {
}
