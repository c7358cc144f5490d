/*
 * Identifies what one picked or photographed image shows, then displays the returned picture and
 * description. onCreate calls preData, which reads the recognition type and the pick mode from the
 * intent and immediately launches either the ISNav camera or the gallery picker. The chosen path
 * comes back through onActivityResult into parseImg. parseImg gives LoadingActivityTask two
 * Runnables: the first calls the matching BaiduAiUtils identify method and stores the bitmap and
 * description in fields, and the second reads those fields into the views. The retry label logs an
 * event and reopens AiselectImgDialog for the same type.
 */
package com.lanbenia.shiwu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanbenia.shiwu.BaseActivity;
import com.lanbenia.shiwu.Common;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.ai.BaiduAiUtils;
import com.lanbenia.shiwu.ai.model.ai.AiResultInterface;
import com.lanbenia.shiwu.data.model.AiType;
import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;
import com.lanbenia.shiwu.ui.listener.MyOnClickListener;
import com.lanbenia.shiwu.utils.LoadingActivityTask;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.List;

/**
 * 动植物、果蔬、红酒、菜品 这些识别都使用这个activity
 *
 */
public class AiResultActivity extends BaseActivity {

    /**
     * Intent extra keys for the pick mode and the type id; SpeciallyResultActivity reads the same
     * keys.
     */
    public static final String EXTRA_IMG_SELECT_TYPE = "EXTRA_IMG_SELECT_TYPE";
    public static final String EXTRA_AI_TYPE = "EXTRA_AI_TYPE";

    /**
     * Values for EXTRA_IMG_SELECT_TYPE; preData treats any value other than SELECT_TYPE_CAMERA as
     * the gallery.
     */
    public static final int SELECT_TYPE_PHOTO = 0;
    public static final int SELECT_TYPE_CAMERA = 1;

    private int selectImgType = SELECT_TYPE_PHOTO;

    /**
     * Default type, used when the intent has no EXTRA_AI_TYPE; its id is also the fallback read in
     * preData.
     */
    private AiType aiType = new AiType(AiType.Animal.ID);
    private ImageView imgView;
    private TextView nameTv;
    private TextView retryTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When verifyIntent returns false, onCreate stops here, so no layout is set and no picker
        // is launched.
        if(!verifyIntent()){
            return;
        }

        // Must run before initCustomActionBar, because the title is built from the aiType that
        // preData sets. It also starts the picker before the layout exists; the views are first
        // used in onActivityResult, which is delivered after onCreate has run initView.
        preData();
        setContentView(R.layout.activity_ai_result);

        // Title is the type name followed by the "结果" suffix.
        initCustomActionBar(String.format("%s结果", aiType.getTypeName()), new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // Finishes every open AiResultActivity, including the ones stacked by retry, and
                // then this one.
                ActivityUtils.finishActivity(AiResultActivity.class);
                AiResultActivity.this.finish();
            }
        });

        initView();

        getAd().loadBanner("ad_banner_photo_result", findViewById(R.id.ads_content));
    }

    private void preData() {
        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }

        // A missing extra falls back to the gallery.
        selectImgType = intent.getIntExtra(EXTRA_IMG_SELECT_TYPE, SELECT_TYPE_PHOTO);

        int typeId = intent.getIntExtra(EXTRA_AI_TYPE, aiType.getId());
        aiType = new AiType(typeId);

        // Camera mode without cropping; the result comes back under REQUEST_CAMERA_CODE.
        if(selectImgType == SELECT_TYPE_CAMERA){
            Log.d("tag", "camera");
            ISCameraConfig cameraConfig = new ISCameraConfig.Builder()
                    .needCrop(false)
                    .build();

            ISNav.getInstance().toCameraActivity(this, cameraConfig, Common.REQUEST_CAMERA_CODE);
        }
        else{
            // Single-image gallery without cropping and without an in-list camera tile; the result
            // comes back under REQUEST_LIST_CODE.
            ISListConfig config = new ISListConfig.Builder()
                    .multiSelect(false)
                    .rememberSelected(false)
                    .statusBarColor(Color.parseColor("#3F51B5"))
                    .title("图片")
                    .titleColor(Color.WHITE)
                    .titleBgColor(Color.parseColor("#3F51B5"))
                    .needCrop(false)
                    .needCamera(false)
                    .build();

            ISNav.getInstance().toListActivity(this, config, Common.REQUEST_LIST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery returns a list under "result"; the loop returns after the first path, so
        // only one image is identified.
        if(requestCode == Common.REQUEST_LIST_CODE && resultCode == RESULT_OK && data != null){
            List<String> pathList = data.getStringArrayListExtra("result");
            for (String path : pathList) {
                Log.d("list_tag", path);
                parseImg(path);
                return;
            }
        }
        else if(requestCode == Common.REQUEST_CAMERA_CODE && resultCode == RESULT_OK && data != null){
            String path = data.getStringExtra("result");
            Log.d("camera_tag", path);
            parseImg(path);
        }
        else{
            // A cancelled picker, an unknown request code or missing data closes this screen, so
            // it is never left empty.
            finish();
        }
    }

    private void initView() {
        imgView = findViewById(R.id.img);
        nameTv = findViewById(R.id.name);
        retryTv = findViewById(R.id.retry);

        retryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umEvent(aiType.getId(), AiResultActivity.this);
                new AiselectImgDialog(AiResultActivity.this, aiType, AiResultActivity.class).show();
            }
        });
    }

    /**
     * Maps the type id to an analytics key for logEvent. For example, id 3 logs the guoshu-again
     * key. Ids outside 1 to 5 log nothing.
     */
    private void umEvent(int id, AiResultActivity aiResultActivity) {
        if(id == 1){
            aiResultActivity.logEvent("um_event_discern_dongwu_again");
        }
        else if(id == 4){
            aiResultActivity.logEvent("um_event_discern_zhiwu_again");
        }
        else if(id == 3){
            aiResultActivity.logEvent("um_event_discern_guoshu_again");
        }
        else if(id == 5){
            aiResultActivity.logEvent("um_event_discern_hongjiu_again");
        }
        else if(id == 2){
            aiResultActivity.logEvent("um_event_discern_caipin_again");
        }
    }

    /**
     * Written by the first Runnable in parseImg and read by the second.
     */
    private Bitmap aiBitmap;
    private String aiResult;

    private void parseImg(final String path){
        // Hidden while recognition runs; both outcome branches make it visible again.
        retryTv.setVisibility(View.INVISIBLE);
        LoadingActivityTask.start(AiResultActivity.this, new Runnable() {
            @Override
            public void run() {
                int typeId = AiResultActivity.this.aiType.getId();
                AiResultInterface aiResultInterface;
                // Picks the identify call by type id; an unmatched id falls back to animal
                // recognition.
                if(typeId == AiType.Animal.ID){
                    aiResultInterface = BaiduAiUtils.animalIdentify(AiResultActivity.this, path);
                }
                else if(typeId == AiType.Dish.ID){
                    aiResultInterface = BaiduAiUtils.dishIdentify(AiResultActivity.this, path);
                }
                else if(typeId == AiType.Redwine.ID){
                    aiResultInterface = BaiduAiUtils.redwineIdentify(AiResultActivity.this, path);
                }
                else if(typeId == AiType.Ingredient.ID){
                    aiResultInterface = BaiduAiUtils.ingredientIdentify(AiResultActivity.this, path);
                }
                else if(typeId == AiType.Plant.ID){
                    aiResultInterface = BaiduAiUtils.plantIdentify(AiResultActivity.this, path);
                }
                else{
                    aiResultInterface = BaiduAiUtils.animalIdentify(AiResultActivity.this, path);
                }

                // A null result assigns nothing to aiBitmap or aiResult.
                if(aiResultInterface != null){
                    aiBitmap = aiResultInterface.getBitmap();
                    aiResult = aiResultInterface.getImgDesc();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Counts as success only when both a bitmap and a non-empty description exist.
                // Otherwise the screen shows the placeholder image and the failure text.
                if(aiBitmap != null && !TextUtils.isEmpty(aiResult)){
                    imgView.setImageBitmap(aiBitmap);
                    nameTv.setTextColor(getResources().getColor(R.color.black));
                    nameTv.setText(aiResult);
                    retryTv.setVisibility(View.VISIBLE);
                }
                else{
                    imgView.setImageResource(R.drawable.jiazaishib);
                    nameTv.setTextColor(getResources().getColor(R.color.qx_loading_text_color));
                    nameTv.setText("图片识别失败");
                    retryTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
