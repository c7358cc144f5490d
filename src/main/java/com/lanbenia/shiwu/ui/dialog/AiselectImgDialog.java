/*
 * Bottom sheet that lets the user start a feature with either the camera or the gallery. The
 * constructor picks the button labels from the runtime class of the given type. A click dismisses
 * the sheet, logs an analytics event chosen by the target activity class and the type id, and then
 * starts clazz with the pick mode and type id extras that the result activities read, such as
 * StrongerResultActivity.preData.
 */
package com.lanbenia.shiwu.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanbenia.shiwu.BaseActivity;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.data.model.SpeciallyType;
import com.lanbenia.shiwu.data.model.StrongerType;
import com.lanbenia.shiwu.data.model.TypeInterface;
import com.lanbenia.shiwu.ui.activity.AiResultActivity;
import com.lanbenia.shiwu.ui.activity.SpeciallyResultActivity;
import com.lanbenia.shiwu.ui.activity.StrongerResultActivity;

public class AiselectImgDialog extends Dialog implements View.OnClickListener {
    private Window mDialogWindow;
    private BaseActivity activity;
    private TypeInterface type;
    /**
     * The activity to launch; it also decides which analytics mapping is used in onClick.
     */
    private Class clazz;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public AiselectImgDialog(BaseActivity context, TypeInterface type, Class clazz) {
        super(context, R.style.BaseDialog);
        activity = context;
        this.clazz = clazz;
        setContentView(R.layout.dialog_select_img);
        TextView selectCamera = findViewById(R.id.select_camera);
        TextView selectPhoto = findViewById(R.id.select_photo);
        // Specially and Stronger types get their own labels; any other TypeInterface gets the AI
        // recognition labels.
        if(type instanceof SpeciallyType){
            selectCamera.setText(R.string.specially_select_camera);
            selectPhoto.setText(R.string.specially_select_phone);
        }else if (type instanceof  StrongerType){
            selectCamera.setText(R.string.stronger_select_camera);
            selectPhoto.setText(R.string.stronger_select_phone);
        }else {
            selectCamera.setText(R.string.ai_select_camera);
            selectPhoto.setText(R.string.ai_select_phone);
        }
        // A tap outside the sheet cancels it without starting anything.
        setCanceledOnTouchOutside(true);
        mDialogWindow = getWindow();
        //设置窗口的底部居中
        mDialogWindow.setGravity(Gravity.BOTTOM);
        //设置窗口的进入和退出动画
        mDialogWindow.setWindowAnimations(R.style.cart_dailog_anim);
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
        // MATCH_PARENT width together with BOTTOM gravity makes the window span the screen as a
        // bottom sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialogWindow.setAttributes(lp);
        this.type = type;
        initView();
    }

    private void initView() {
        findViewById(R.id.select_camera).setOnClickListener(this);
        findViewById(R.id.select_photo).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.select_camera:
                Log.d("myTag", "选择相机");
                // The sheet is dismissed before the next activity starts, so it is not left open
                // behind it.
                dismiss();
                Intent intent = new Intent(activity, clazz);
                intent.putExtra(AiResultActivity.EXTRA_IMG_SELECT_TYPE, AiResultActivity.SELECT_TYPE_CAMERA);
                intent.putExtra(AiResultActivity.EXTRA_AI_TYPE, this.type.getId());
                // The event depends on the target class; a class other than these three starts
                // without any event being logged.
                if(clazz == AiResultActivity.class){
                    umEventAi(this.type.getId(), this.activity);
                }else if(clazz == StrongerResultActivity.class){
                    umEventStronger(this.type.getId(),this.activity);
                }else if(clazz == SpeciallyResultActivity.class){
                    umEventSpecial(this.type.getId(), this.activity);
                }
                this.activity.startActivity(intent);
                break;
            case R.id.select_photo:
                Log.d("myTag", "选择照片");
                dismiss();
                // Same flow as the camera branch except for the select type.
                intent = new Intent(activity, clazz);
                // Unlike the camera branch, this sends SELECT_TYPE_PHOTO, which opens the gallery
                // list in the result activity.
                intent.putExtra(AiResultActivity.EXTRA_IMG_SELECT_TYPE, AiResultActivity.SELECT_TYPE_PHOTO);
                intent.putExtra(AiResultActivity.EXTRA_AI_TYPE, this.type.getId());
                if(clazz == AiResultActivity.class){
                    umEventAi(this.type.getId(), this.activity);
                }else if(clazz == StrongerResultActivity.class){
                    umEventStronger(this.type.getId(),this.activity);
                }else if(clazz == SpeciallyResultActivity.class){
                    umEventSpecial(this.type.getId(), this.activity);
                }
                this.activity.startActivity(intent);
                break;
        }
    }

    /**
     * Ids 1 to 5 each log one recognition event, for example id 4 logs um_event_discern_zhiwu; any
     * other id logs nothing.
     */
    private void umEventAi(int type, BaseActivity activity){
        if(type == 1){
            activity.logEvent("um_event_discern_dongwu");
        }else if(type == 4){
            activity.logEvent("um_event_discern_zhiwu");
        }else if(type == 3){
            activity.logEvent("um_event_discern_guoshu");
        }else if(type == 5){
            activity.logEvent("um_event_discern_hongjiu");
        }else if(type == 2){
            activity.logEvent("um_event_discern_caipin");
        }
    }

    /**
     * Ids 1, 2, 3, 4, 6 and 7 each log one enhancement event; id 5 and any other id log nothing.
     */
    private void umEventStronger(int type, BaseActivity activity){
        if(type == 1){
            activity.logEvent("um_event_enhance_quwu");
        }else if(type == 2){
            activity.logEvent("um_event_enhance_duibidu");
        }else if(type == 3){
            activity.logEvent("um_event_enhance_wusunfangda");
        }else if(type == 4){
            activity.logEvent("um_event_enhance_lashenhuifu");
        }else if(type == 6){
            activity.logEvent("um_event_enhance_qingxidu");
        }else if(type == 7){
            activity.logEvent("um_event_enhance_secai");
        }
    }

    /**
     * Only ids 1 and 3 log an event; every other effects id starts its activity without one.
     */
    private void umEventSpecial(int type, BaseActivity activity){
        if(type == 1){
            activity.logEvent("um_event_effects_heibaishangse");
        }else if(type == 3){
            activity.logEvent("um_event_effects_style_dongman");
        }
    }
}
