/*
 * Adds nothing to QXWXPayEntryActivity; it only places that activity under this package's wxapi
 * subpackage.
 */
package com.lanbenia.shiwu.wxapi;

import com.draveto.module.smartapp.app.QXWXPayEntryActivity;

public class WXPayEntryActivity extends QXWXPayEntryActivity {
}
