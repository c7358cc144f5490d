/*
 * Lists five photo enhancement modes in a grid and adds one native ad cell after them when an ad
 * arrives. onCreateView fills the list and attaches a CustomAdapter to it before the lifecycle
 * calls onViewCreated, which loads the banner, the native ad and a popup. Because the ad callback
 * only appends to the list and notifies the adapter, the enhancement positions never shift.
 * Clicking a mode may first show a popup ad, depending on a per-position flag in MyApp, and then
 * opens a picker dialog bound to StrongerResultActivity.
 */
package com.lanbenia.shiwu.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbenia.shiwu.MainActivity;
import com.lanbenia.shiwu.MyApp;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.data.model.AdListItem;
import com.lanbenia.shiwu.data.model.StrongerType;
import com.lanbenia.shiwu.ui.activity.StrongerResultActivity;
import com.lanbenia.shiwu.ui.adapter.CustomAdapter;
import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;
import com.draveto.module.smartad.BaseNativeAd;
import com.draveto.module.smartad.ShowPopupListener;
import com.draveto.module.smartapp.app.QXFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class StrongerFragment extends QXFragment {

    private View view;
    private GridView gridView;

    private final ArrayList<AdListItem.DataItem> mDataList = new ArrayList<>();
    private final ArrayList<AdListItem.AdItem> mAdList = new ArrayList<>();

    /**
     * Backing list for the adapter: enhancement items at positions 0 to 4, then any ad items.
     */
    private ArrayList<AdListItem> list = new ArrayList<>();

    private CustomAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stronger, container, false);

        // initData must come first so the adapter built in initView sees the five modes.
        initData();
        initView();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        getAd().loadBanner("ad_banner_guide_page", v.findViewById(R.id.ads_content));
        // Called after onCreateView, so mAdapter is non-null by the time the native callback calls
        // updateListView.
        loadAd();
    }

    private void loadAd() {
        getAd().loadNative("ad_native_guide_page", 1, (result, nativeAds) -> {
            // A failed load leaves the grid with only the five enhancement cells.
            if(result) {
                mAdList.clear();
                // only the first native ad is used
                Iterator<BaseNativeAd> iterator = nativeAds.iterator();
                if (iterator.hasNext()) {
                    BaseNativeAd baseNativeAd = iterator.next();
                    mAdList.add(new AdListItem.AdItem(baseNativeAd));
                }
                updateListView();
            }
        });

        // Readies the popup that flagged clicks show under this key.
        MyApp.loadPopup(getAd() , "ad_popup_click_button");
    }

    private void initData() {
        mDataList.clear();

        mDataList.add(new AdListItem.DataItem(new StrongerType(StrongerType.Dehaze.ID)));
        mDataList.add(new AdListItem.DataItem(new StrongerType(StrongerType.ContrastEnhance.ID)));
        mDataList.add(new AdListItem.DataItem(new StrongerType(StrongerType.QualityEnhance.ID)));
        mDataList.add(new AdListItem.DataItem(new StrongerType(StrongerType.StretchRestore.ID)));
        mDataList.add(new AdListItem.DataItem(new StrongerType(StrongerType.DefinitionEnhance.ID)));

        // Reset and refilled in order, so Dehaze sits at position 0 and DefinitionEnhance at 4.
        list.clear();
        list.addAll(mDataList);
    }

    private void updateListView() {
        // Ads go after the modes, so the first ad cell sits at position 5 or later and existing
        // positions stay valid.
        for (AdListItem.AdItem item : mAdList) {
            list.add(item);
        }
        // Refreshes the grid so the new ad cell is drawn.
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        gridView = view.findViewById(R.id.grid_view);

        mAdapter = new CustomAdapter(getContext(), list);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdListItem item =  list.get(position);
                // Clicks on ad cells are ignored.
                if (item.type == AdListItem.TYPE_AD) {
                    return;
                }
                // The flag is read per grid position; for example, tapping QualityEnhance checks
                // position 2.
                if(MyApp.getAdRewardPhotoEnhance(position)){
                    getAd().showPopup("ad_popup_click_button", new ShowPopupListener() {
                        @Override
                        public void onTaskDone(boolean b) {
                            // b is not checked, so the dialog opens after the popup either way.
                            // The flag for this position is set to false and the popup is reloaded
                            // for the next use.
                            MyApp.setAdRewardPhotoEnhance(position , false);
                            showDialog(position);
                            MyApp.loadPopup(getAd() , "ad_popup_click_button");
                        }
                    });
                }else{
                    showDialog(position);
                }
            }
        });

    }

    private void showDialog(int position) {
        AdListItem item = list.get(position);

        if(item.type == AdListItem.TYPE_DATA) {
            // initData places only StrongerType objects in data items, so this cast matches.
            StrongerType strongerType = (StrongerType) ((AdListItem.DataItem) item).data;
            // getActivity() must be a MainActivity, otherwise the cast throws ClassCastException.
            AiselectImgDialog dialog = new AiselectImgDialog(
                    (MainActivity) getActivity(), strongerType, StrongerResultActivity.class);
            dialog.show();
        }
    }
}
