/*
 * Shows the available recognition types in a grid and starts the image-picking flow for the one
 * tapped. initData fills dataSet with five AiType entries built from type IDs; initView then binds
 * them to the grid. A tap opens AiselectImgDialog with the chosen type and AiResultActivity as its
 * destination, and the separate "specially" view opens SpecialImageActivity with the right-slide
 * transition from BaseActivity.
 */
package com.lanbenia.shiwu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanbenia.shiwu.data.model.AiType;
import com.lanbenia.shiwu.ui.activity.AiResultActivity;
import com.lanbenia.shiwu.ui.activity.SpecialImageActivity;
import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;
import com.lanbenia.shiwu.utils.abslistview.BaseCommonAdapter;
import com.lanbenia.shiwu.utils.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AiTypeActivity extends BaseActivity {

    private GridView gridView;
    private List<AiType> dataSet = new ArrayList<>();
    private BaseCommonAdapter<AiType> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_type);
        // Data must be loaded before initView, because the adapter is created there from dataSet.
        initData();
        initView();
    }

    private void initData() {
        // Clearing first keeps a repeated call from adding duplicate entries.
        dataSet.clear();

        dataSet.add(new AiType(AiType.Animal.ID));
        dataSet.add(new AiType(AiType.Plant.ID));
        dataSet.add(new AiType(AiType.Ingredient.ID));
        dataSet.add(new AiType(AiType.Redwine.ID));
        dataSet.add(new AiType(AiType.Dish.ID));
    }

    private void initView() {
        gridView = findViewById(R.id.grid_view);
        adapter = new BaseCommonAdapter<AiType>(this, dataSet, R.layout.grid_view_type) {
            @Override
            public void convert(ViewHolder viewHolder, AiType item) {
                // Each cell uses the grid_view_type layout, and the type name goes into its
                // device_name TextView.
                TextView typeName = viewHolder.getView(R.id.device_name);
                typeName.setText(item.getTypeName());
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataSet, the list the adapter was built from, in the same order
                // as it was added.
                AiType aiType = dataSet.get(position);
                AiselectImgDialog aiselectImgDialog = new AiselectImgDialog(AiTypeActivity.this, aiType, AiResultActivity.class);
                aiselectImgDialog.show();
            }
        });

        findViewById(R.id.specially).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AiTypeActivity.this, SpecialImageActivity.class);
                startActivityByRightTransferAnim(intent);
            }
        });
    }

}
