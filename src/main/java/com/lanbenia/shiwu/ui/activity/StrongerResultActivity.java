/*
 * Shows the result of one image-enhancement operation applied to a picture the user picks.
 * onCreate reads the operation id and the pick mode from the launch intent and opens the ISNav
 * camera or gallery screen at once; only after that does it build the views. onActivityResult
 * passes the chosen path to parseImg, which hands LoadingActivityTask a job that calls the
 * matching BaiduAiUtils method and a second step that fills the views. The output bitmap is kept
 * in aiBitmap and read by the display, save and share code, and save and share also share the
 * saved uri.
 */
package com.lanbenia.shiwu.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import com.lanbenia.shiwu.ai.model.stronger.StrongerResultInterface;
import com.lanbenia.shiwu.data.model.StrongerType;
import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;
import com.lanbenia.shiwu.ui.listener.MyOnClickListener;
import com.lanbenia.shiwu.utils.LoadingActivityTask;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.List;

public class StrongerResultActivity extends BaseActivity {
    /**
     * Dehaze is both the starting operation and the fallback id that preData uses when the intent
     * has no type extra.
     */
    private StrongerType strongerType = new StrongerType(StrongerType.Dehaze.ID);
    private Bitmap aiBitmap;
    private int selectImgType = AiResultActivity.SELECT_TYPE_PHOTO;
    /**
     * Stays null until the first save or share, then reused, so later taps on either button do not
     * call saveImg again.
     */
    private Uri uri;
    private ImageView imgView;
    private TextView nameTv;
    private Button retryBtn;
    private ImageView saveIv;
    private Button share;
    private ViewGroup btnContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops here when verifyIntent returns false, so no layout, action bar or banner is
        // created.
        if(!verifyIntent()) return;
        // The picker starts before setContentView, but its result only arrives later through
        // onActivityResult, by which time initView has bound every view that parseImg touches.
        preData();
        setContentView(R.layout.activity_stronger_result);

        initCustomActionBar(String.format("%s结果",strongerType.getTypeName()), new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // ActivityUtils.finishActivity(Class) closes every open instance of this class, so
                // extra result screens started through the retry dialog are closed along with this
                // one.
                ActivityUtils.finishActivity(StrongerResultActivity.class);
                finish();
            }
        });

        initView();

        getAd().loadBanner("ad_banner_photo_result", findViewById(R.id.ads_content));
    }

    private void preData(){
        Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }
        // With no type extra the default id of the Dehaze type is read back, so the screen falls
        // back to dehazing.
        int type = intent.getIntExtra(AiResultActivity.EXTRA_AI_TYPE, strongerType.getId());
        strongerType = new StrongerType(type);
        selectImgType = intent.getIntExtra(AiResultActivity.EXTRA_IMG_SELECT_TYPE, AiResultActivity.SELECT_TYPE_PHOTO);
        // Only an explicit camera value opens the camera; any other value, including a missing
        // extra, opens the gallery list.
        if(selectImgType == AiResultActivity.SELECT_TYPE_CAMERA){
            ISCameraConfig config = new ISCameraConfig.Builder().needCrop(false).build();
            ISNav.getInstance().toCameraActivity(this, config, Common.REQUEST_CAMERA_CODE);
        }else {
            // The gallery is limited to one image, with no crop step and no camera tile, so a
            // single path comes back.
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
        // Only the first path in the returned list is processed; an empty list processes nothing
        // and leaves the screen as built.
        if(requestCode == Common.REQUEST_LIST_CODE && resultCode == RESULT_OK && data != null){
            List<String> pathList = data.getStringArrayListExtra("result");
            for (String path: pathList) {
                parseImg(path);
                break;
            }
        }else if(requestCode == Common.REQUEST_CAMERA_CODE && resultCode == RESULT_OK && data != null){
            String path = data.getStringExtra("result");
            parseImg(path);
        }else {
            // A cancelled pick or an unknown request code closes the screen, since there is no
            // image to show.
            finish();
        }
    }

    private void parseImg(String path){
        LoadingActivityTask.start(this, new Runnable() {
                    @Override
                    public void run() {
                        StrongerResultInterface result = null;
                        // Each enhancement type id maps to its own BaiduAiUtils call; an id that
                        // matches none of them is processed as a dehaze.
                        int id = strongerType.getId();
                        if(id == StrongerType.Dehaze.ID){
                            result = BaiduAiUtils.dehazeIdentify(StrongerResultActivity.this, path);
                        }else if(id == StrongerType.ContrastEnhance.ID){
                            result = BaiduAiUtils.contrastEnhanceIdentify(StrongerResultActivity.this, path);
                        }else if(id == StrongerType.QualityEnhance.ID){
                            result = BaiduAiUtils.qualityEnhanceIdentify(StrongerResultActivity.this, path);
                        }else if(id == StrongerType.StretchRestore.ID){
                            result = BaiduAiUtils.stretchRestoreIdentify(StrongerResultActivity.this, path);
                        }else if(id == StrongerType.Inpainting.ID){
                            result = BaiduAiUtils.inpaintingIdentify(StrongerResultActivity.this, path);
                        }else if(id == StrongerType.DefinitionEnhance.ID){
                            result = BaiduAiUtils.definitionEnhanceIdentify(StrongerResultActivity.this, path);
                        }else if(id == StrongerType.ColorEnhance.ID){
                            result = BaiduAiUtils.colorEnhanceIdentify(StrongerResultActivity.this, path);
                        }else {
                            result = BaiduAiUtils.dehazeIdentify(StrongerResultActivity.this, path);
                        }
                        // A null result leaves aiBitmap null, and the second step then shows the
                        // failure state.
                        if (result != null) {
                            aiBitmap = result.getAfterImg();
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // On failure the error image and message are shown and share is hidden;
                        // the button row stays visible so retry still works, and save does nothing
                        // because aiBitmap is null.
                        if(aiBitmap == null){
                            imgView.setImageResource(R.drawable.jiazaishib);
                            nameTv.setTextColor(getResources().getColor(R.color.qx_loading_text_color));
                            nameTv.setText("图片处理失败");
                            btnContainer.setVisibility(View.VISIBLE);
                            share.setVisibility(View.GONE);
                        }else {
                            imgView.setImageBitmap(aiBitmap);
                            nameTv.setTextColor(getResources().getColor(R.color.black));
                            // INVISIBLE rather than GONE hides the label but keeps its space in
                            // the layout.
                            nameTv.setVisibility(View.INVISIBLE);
                            btnContainer.setVisibility(View.VISIBLE);

                        }
                    }
                }
        );
    }

    private void initView(){
        imgView = findViewById(R.id.img);
        nameTv = findViewById(R.id.name);
        retryBtn = findViewById(R.id.retry);
        saveIv = findViewById(R.id.save);
        share = findViewById(R.id.btn_share);
        btnContainer = findViewById(R.id.btn_container);
        // Retry opens the camera or gallery choice again for the same type, and that dialog starts
        // a new instance of this activity.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AiselectImgDialog dialog = new AiselectImgDialog(StrongerResultActivity.this, strongerType,StrongerResultActivity.class);
                dialog.show();
            }
        });

        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(aiBitmap == null) return;
                // The bitmap is written once; a second tap reuses the stored uri.
                if(uri == null) uri = saveImg(aiBitmap);
                Toast.makeText(getApplicationContext(),"保存图片成功", Toast.LENGTH_SHORT).show();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(aiBitmap == null) return;
                if(uri == null) uri = saveImg(aiBitmap);
                // The stored uri is sent as EXTRA_STREAM in an ACTION_SEND intent, wrapped in a
                // chooser so the user picks the target app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_default_title)));
            }
        });
    }

}
