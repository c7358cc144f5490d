/*
 * Adds nothing to QXWXEntryActivity; it only places that activity under this package's wxapi
 * subpackage.
 */
package com.lanbenia.shiwu.wxapi;

import com.draveto.module.smartapp.app.QXWXEntryActivity;

public class WXEntryActivity extends QXWXEntryActivity {
}
