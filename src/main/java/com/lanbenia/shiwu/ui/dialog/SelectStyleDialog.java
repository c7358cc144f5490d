/*
 * Bottom sheet with nine painting styles for the effects result screen. Each tap logs a
 * style-specific analytics event, passes a style key string to SpeciallyResultActivity.parseImg
 * and then dismisses the sheet. onClick casts the host activity, so this dialog works only when
 * shown from a SpeciallyResultActivity.
 */
package com.lanbenia.shiwu.ui.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanbenia.shiwu.BaseActivity;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.ui.activity.SpeciallyResultActivity;

public class SelectStyleDialog extends Dialog implements View.OnClickListener {
    private Window mDialogWindow;
    private BaseActivity activity;
    /**
     * Accepts any BaseActivity, but each style tap casts it to SpeciallyResultActivity and would
     * throw ClassCastException for any other host.
     */
    public SelectStyleDialog(BaseActivity context) {
        super(context, R.style.BaseDialog);
        this.activity = context;
        setContentView(R.layout.dialog_select_style);
        setCanceledOnTouchOutside(true);
        // Same bottom, full-width window setup as the image-source dialog.
        mDialogWindow = getWindow();
        //设置窗口的底部居中
        mDialogWindow.setGravity(Gravity.BOTTOM);
        //设置窗口的进入和退出动画
        mDialogWindow.setWindowAnimations(R.style.cart_dailog_anim);
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialogWindow.setAttributes(lp);
        initView();
    }

    /**
     * Registers this dialog as the listener for all nine style views; any other view id falls
     * through the switch without effect.
     */
    public  void initView() {
        findViewById(R.id.select_cartoon).setOnClickListener(this);
        findViewById(R.id.select_pencil).setOnClickListener(this);
        findViewById(R.id.select_color_pencil).setOnClickListener(this);
        findViewById(R.id.select_warm).setOnClickListener(this);
        findViewById(R.id.select_wave).setOnClickListener(this);
        findViewById(R.id.select_lavender).setOnClickListener(this);
        findViewById(R.id.select_mononoke).setOnClickListener(this);
        findViewById(R.id.select_scream).setOnClickListener(this);
        findViewById(R.id.select_gothic).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Every case runs the same order: log, analytics event, parseImg with the style key, then
        // dismiss, so processing starts while the sheet is still showing.
        switch (v.getId()){
            case R.id.select_cartoon:
                Log.d("myTag","卡通画风格");
                // The lowercase key passed on the next line, here cartoon, is the value parseImg
                // receives to choose the style.
                activity.logEvent("um_event_effects_style_katong");
                ((SpeciallyResultActivity)activity).parseImg("cartoon");
                dismiss();
                break;
            case R.id.select_pencil:
                Log.d("myTag","铅笔风格");
                activity.logEvent("um_event_effects_style_qianbi");
                ((SpeciallyResultActivity)activity).parseImg("pencil");
                dismiss();
                break;
            case R.id.select_color_pencil:
                Log.d("myTag","彩色铅笔画风格");
                activity.logEvent("um_event_effects_style_caiseqianbi");
                ((SpeciallyResultActivity)activity).parseImg("color_pencil");
                dismiss();
                break;
            case R.id.select_warm:
                Log.d("myTag","彩色糖块油画风格");
                activity.logEvent("um_event_effects_style_cstkyh");
                ((SpeciallyResultActivity)activity).parseImg("warm");
                dismiss();
                break;
            case R.id.select_wave:
                Log.d("myTag","神奈川冲浪里油画风格");
                activity.logEvent("um_event_effects_style_snccllyh");
                ((SpeciallyResultActivity)activity).parseImg("wave");
                dismiss();
                break;
            case R.id.select_lavender:
                Log.d("myTag","薰衣草油画风格");
                activity.logEvent("um_event_effects_style_xycyh");
                ((SpeciallyResultActivity)activity).parseImg("lavender");
                dismiss();
                break;
            case R.id.select_mononoke:
                Log.d("myTag","奇异油画风格");
                activity.logEvent("um_event_effects_style_qyyh");
                ((SpeciallyResultActivity)activity).parseImg("mononoke");
                dismiss();
                break;
            case R.id.select_scream:
                Log.d("myTag","呐喊油画风格");
                activity.logEvent("um_event_effects_style_nhyh");
                ((SpeciallyResultActivity)activity).parseImg("scream");
                dismiss();
                break;
            // The last style follows the same pattern with key gothic; a new style needs its own
            // view id here, a listener in initView and its own key.
            case R.id.select_gothic:
                Log.d("myTag","哥特油画风格");
                activity.logEvent("um_event_effects_style_gtyh");
                ((SpeciallyResultActivity)activity).parseImg("gothic");
                dismiss();
                break;
        }
    }
}
