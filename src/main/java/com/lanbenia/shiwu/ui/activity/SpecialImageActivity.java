/*
 * Shows a grid of three image-conversion types and, on a tap, opens AiselectImgDialog for that
 * type with SpeciallyResultActivity as the target screen. initData fills dataSet before initView
 * builds the adapter over the same list, so grid positions and list indexes match.
 */
package com.lanbenia.shiwu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbenia.shiwu.BaseActivity;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.data.model.SpeciallyType;
import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;
import com.lanbenia.shiwu.utils.abslistview.BaseCommonAdapter;
import com.lanbenia.shiwu.utils.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选图片转换 这里的界面就是选择 黑白上色 风格转换等类型
 *
 */
public class SpecialImageActivity extends BaseActivity {

    private GridView gridView;
    private BaseCommonAdapter<SpeciallyType> adapter;
    /**
     * Shared with the adapter; its order is the grid order and is also used for the click lookup.
     */
    private List<SpeciallyType> dataSet = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_image);

        // Must run before initView, because the adapter is built over dataSet.
        initData();

        initView();
    }

    private void initData() {
        dataSet.clear();
        // Grid order is colourize, style transfer, then selfie anime.
        dataSet.add(new SpeciallyType(SpeciallyType.Colourize.ID));
        dataSet.add(new SpeciallyType(SpeciallyType.StyleTrans.ID));
        dataSet.add(new SpeciallyType(SpeciallyType.SelfieAnime.ID));
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new BaseCommonAdapter<SpeciallyType>(this, dataSet, R.layout.grid_view_type) {
            @Override
            public void convert(ViewHolder helper, SpeciallyType item) {
                // Each cell's device_name text view shows the type name.
                TextView typeName = helper.getView(R.id.device_name);
                typeName.setText(item.getTypeName());
            }
        };
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataSet directly, since the adapter holds the same list.
                SpeciallyType type = dataSet.get(position);
                AiselectImgDialog dialog = new AiselectImgDialog(SpecialImageActivity.this, type, SpeciallyResultActivity.class);
                dialog.show();
            }
        });

        findViewById(R.id.ai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ai view's click calls forceFinish with true.
                forceFinish(true);
            }
        });
    }
}
