/*
 * Click listener that passes clicks on to onMyClick, but drops them while Utils.isFastClick()
 * returns true, unless it was built with ignore set to true.
 */
package com.lanbenia.shiwu.ui.listener;

import android.view.View;

import com.draveto.module.smartapp.style.defaultstyle.Utils;

public abstract class MyOnClickListener implements View.OnClickListener {
    private boolean mIgnore;

    public MyOnClickListener() {
        mIgnore = false;
    }

    public MyOnClickListener(boolean ignore) {
        mIgnore = ignore;
    }

    @Override
    public void onClick(View v) {
        if (mIgnore || !Utils.isFastClick()) {
            onMyClick(v);
        }
    }

    public abstract void onMyClick(View v);
}
