/*
 * Converts one picked or photographed image into a new picture (colourize, style transfer or
 * selfie anime) and lets the user save or share it. As in AiResultActivity, preData reads the type
 * and launches the ISNav camera or gallery, and onActivityResult keeps the chosen path in
 * selectPath. For style transfer it shows SelectStyleDialog instead of converting; the public
 * parseImg(option) converts selectPath later with a style option. Other types convert at once with
 * a null option. The result bitmap stays in aiBitmap, and the save and share buttons write it
 * through saveImg at most once, reusing the cached uri.
 */
package com.lanbenia.shiwu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.lanbenia.shiwu.BaseActivity;
import com.lanbenia.shiwu.Common;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.ai.BaiduAiUtils;
import com.lanbenia.shiwu.ai.model.specially.SpeciallyResultInterface;
import com.lanbenia.shiwu.data.model.SpeciallyType;
import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;
import com.lanbenia.shiwu.ui.dialog.SelectStyleDialog;
import com.lanbenia.shiwu.ui.listener.MyOnClickListener;
import com.lanbenia.shiwu.utils.LoadingActivityTask;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.List;

/**
 * 精选图片转换的结果界面
 *
 */
public class SpeciallyResultActivity extends BaseActivity {

    /**
     * Default type, used when the intent has no type extra.
     */
    private SpeciallyType speciallyType = new SpeciallyType(SpeciallyType.Colourize.ID);
    private ImageView imgView;
    private TextView nameTv;
    private Button share;
    private Button retryBtn;
    private ImageView saveIv;
    private ViewGroup btnContainer;
    private int selectImgType = AiResultActivity.SELECT_TYPE_PHOTO;
    /**
     * Set by the first save or share; after that, both reuse it instead of calling saveImg again.
     */
    private Uri uri;
    /**
     * Latest picked path, kept so that a style chosen later can still be applied to it.
     */
    private String selectPath;
    /**
     * Written by the background Runnable in parseImg, then read by the result Runnable and by the
     * save and share handlers.
     */
    private Bitmap aiBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When verifyIntent returns false, onCreate returns before the layout is set and before
        // any picker is launched.
        if(!verifyIntent()){
            return;
        }

        // Must come before the title is built, because preData sets speciallyType.
        preData();
        setContentView(R.layout.activity_specially_result);
        initCustomActionBar(String.format("%s结果", speciallyType.getTypeName()), new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // Closes every open SpeciallyResultActivity, including those stacked by retry, and
                // then this one.
                ActivityUtils.finishActivity(SpeciallyResultActivity.class);
                SpeciallyResultActivity.this.finish();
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

        // This reuses AiResultActivity's extra keys and select-type constants.
        selectImgType = intent.getIntExtra(AiResultActivity.EXTRA_IMG_SELECT_TYPE, AiResultActivity.SELECT_TYPE_PHOTO);

        int typeId = intent.getIntExtra(AiResultActivity.EXTRA_AI_TYPE, speciallyType.getId());
        speciallyType = new SpeciallyType(typeId);

        // Camera mode without cropping; the result comes back under REQUEST_CAMERA_CODE.
        if(selectImgType == AiResultActivity.SELECT_TYPE_CAMERA){
            ISCameraConfig cameraConfig = new ISCameraConfig.Builder()
                    .needCrop(false)
                    .build();

            ISNav.getInstance().toCameraActivity(this, cameraConfig, Common.REQUEST_CAMERA_CODE);
        }
        else{
            // Single-image gallery without cropping; the result comes back under
            // REQUEST_LIST_CODE.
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
        // Only the first path from the "result" list is used, because the loop returns after
        // handling it.
        if(requestCode == Common.REQUEST_LIST_CODE && resultCode == RESULT_OK && data != null){
            List<String> pathList = data.getStringArrayListExtra("result");
            for (String path : pathList) {
                selectPath = path;
                // Style transfer needs a style first, so the dialog is shown and no conversion
                // starts yet.
                if(speciallyType.getId() == SpeciallyType.StyleTrans.ID){
                    new SelectStyleDialog(this).show();
                }
                else{
                    parseImg(path, null);
                }

                return;
            }
        }
        else if(requestCode == Common.REQUEST_CAMERA_CODE && resultCode == RESULT_OK && data != null){
            String path = data.getStringExtra("result");
            selectPath = path;
            if(speciallyType.getId() == SpeciallyType.StyleTrans.ID){
                new SelectStyleDialog(this).show();
            }
            else{
                parseImg(path, null);
            }
        }
        else{
            // A cancelled picker or missing data closes the screen.
            finish();
        }
    }

    /**
     * Entry point that takes a style option; it does nothing if no path has been picked yet.
     */
    public void parseImg(String option) {
        if(TextUtils.isEmpty(selectPath)){
            return;
        }

        parseImg(selectPath, option);
    }

    /**
     * The option is passed only to the style-transfer call; the other types ignore it, and callers
     * pass null.
     */
    private void parseImg(final String path, final String option){
        Log.d("path:", path);
        // The first Runnable only computes and stores aiBitmap; the second applies it to the
        // views.
        LoadingActivityTask.start(SpeciallyResultActivity.this, new Runnable() {
            @Override
            public void run() {
                int typeId = SpeciallyResultActivity.this.speciallyType.getId();
                SpeciallyResultInterface speciallyResultInterface;
                // Chooses the conversion by type id; an unmatched id falls back to colourize.
                if(typeId == SpeciallyType.Colourize.ID){
                    speciallyResultInterface = BaiduAiUtils.colourizeIdentify(SpeciallyResultActivity.this, path);
                }
                else if(typeId == SpeciallyType.StyleTrans.ID){
                    speciallyResultInterface = BaiduAiUtils.styleTransIdentify(SpeciallyResultActivity.this, path, option);
                }
                else if(typeId == SpeciallyType.SelfieAnime.ID){
                    speciallyResultInterface = BaiduAiUtils.selfieAnimeIdentify(SpeciallyResultActivity.this, path);
                }
                else{
                    speciallyResultInterface = BaiduAiUtils.colourizeIdentify(SpeciallyResultActivity.this, path);
                }

                if(speciallyResultInterface != null){
                    aiBitmap = speciallyResultInterface.getAfterImg();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // On failure it shows the placeholder and failure text and reveals the button row
                // with share hidden; save then returns early because aiBitmap is null.
                if(aiBitmap == null){
                    imgView.setImageResource(R.drawable.jiazaishib);
                    nameTv.setTextColor(getResources().getColor(R.color.qx_loading_text_color));
                    nameTv.setText("图片转换失败");
                    btnContainer.setVisibility(View.VISIBLE);
                    share.setVisibility(View.GONE);
                }
                else{
                    // On success the image replaces the label, so the name text is hidden.
                    imgView.setImageBitmap(aiBitmap);
                    nameTv.setTextColor(getResources().getColor(R.color.black));
                    nameTv.setVisibility(View.INVISIBLE);

                    btnContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initView(){
        imgView = findViewById(R.id.img);
        nameTv = findViewById(R.id.name);
        share = findViewById(R.id.btn_share);
        retryBtn = findViewById(R.id.retry);
        saveIv = findViewById(R.id.save);
        btnContainer = findViewById(R.id.btn_container);

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reopens the image-source dialog for the same type, with this class as the
                // target screen.
                AiselectImgDialog dialog = new AiselectImgDialog(SpeciallyResultActivity.this, speciallyType, SpeciallyResultActivity.class);
                dialog.show();
            }
        });
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save does nothing until a conversion has produced a bitmap.
                if(aiBitmap == null){
                    return;
                }

                if(uri == null) uri = saveImg(aiBitmap);

                Toast.makeText(getApplicationContext(), "保存图片成功", Toast.LENGTH_SHORT).show();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share saves first if needed, so that uri exists for EXTRA_STREAM.
                if(aiBitmap == null){
                    return;
                }

                if(uri == null) uri = saveImg(aiBitmap);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Sends the image through a system chooser using the app's share title.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_default_title)));
            }
        });
    }
}
