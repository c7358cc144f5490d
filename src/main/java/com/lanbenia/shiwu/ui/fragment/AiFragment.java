/*
 * Shows a grid of five recognition categories and, once it loads, one native ad cell after them.
 * onCreateView fills the shared list and binds it to a CustomAdapter. Android then calls
 * onViewCreated, which requests the banner, the native ad and the click popup, so the adapter
 * already exists when the ad callback refreshes it. Tapping a category may first show a popup ad,
 * depending on a per-position flag kept in MyApp, and then opens an image picker dialog that leads
 * to AiResultActivity.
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
import com.lanbenia.shiwu.data.model.AiType;
import com.lanbenia.shiwu.ui.activity.AiResultActivity;
import com.lanbenia.shiwu.ui.adapter.CustomAdapter;
import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;
import com.draveto.module.smartad.BaseNativeAd;
import com.draveto.module.smartad.ShowPopupListener;
import com.draveto.module.smartapp.app.QXFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class AiFragment extends QXFragment {

    private View view;
    private GridView gridView;

    private final ArrayList<AdListItem.DataItem> mDataList = new ArrayList<>();
    /**
     * Cleared on each successful load before the first native ad is added, so a load contributes
     * at most one ad item.
     */
    private final ArrayList<AdListItem.AdItem> mAdList = new ArrayList<>();

    /**
     * Backing list of the adapter, with data items first and ad items after them, so grid
     * positions index straight into it.
     */
    private final ArrayList<AdListItem> list = new ArrayList<>();
    private CustomAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ai, container, false);

        // initData must run before initView, because the adapter is built over list and shows
        // whatever it holds.
        initData();
        initView();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // In the fragment lifecycle this runs after onCreateView, so mAdapter is set before the
        // native callback calls updateListView.
        getAd().loadBanner("ad_banner_guide_page", v.findViewById(R.id.ads_content));
        loadAd();
    }

    private void loadAd() {
        getAd().loadNative("ad_native_guide_page", 1, (result, nativeAds) -> {
            // Only a true result changes anything; otherwise the grid keeps just the five category
            // cells.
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

        // Preloads the popup that the click handler shows under the same key.
        MyApp.loadPopup(getAd() , "ad_popup_click_button");
    }

    private void updateListView() {
        // Ad items are appended after the categories, so positions 0 to 4 keep their meaning and
        // an ad lands at position 5 or later.
        for (AdListItem.AdItem item : mAdList) {
            list.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initData() {
        mDataList.clear();

        mDataList.add(new AdListItem.DataItem(new AiType(AiType.Animal.ID)));
        mDataList.add(new AdListItem.DataItem(new AiType(AiType.Plant.ID)));
        mDataList.add(new AdListItem.DataItem(new AiType(AiType.Ingredient.ID)));
        mDataList.add(new AdListItem.DataItem(new AiType(AiType.Redwine.ID)));
        mDataList.add(new AdListItem.DataItem(new AiType(AiType.Dish.ID)));

        // Refilled so list holds exactly the mDataList entries in order, with Animal at position 0
        // through Dish at position 4.
        list.clear();
        list.addAll(mDataList);
    }

    private void initView() {
        gridView = view.findViewById(R.id.grid_view);

        mAdapter = new CustomAdapter(getContext(), list);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdListItem item =  list.get(position);
                // Ad cells ignore clicks.
                if (item.type == AdListItem.TYPE_AD) {
                    return;
                }
                // The flag is looked up by grid position; for example, tapping Plant checks the
                // flag for position 1.
                if(MyApp.getAdRewardAiDiscernItem(position)){
                    getAd().showPopup("ad_popup_click_button", new ShowPopupListener() {
                        @Override
                        public void onTaskDone(boolean b) {
                            // The callback ignores b, so the dialog opens whatever the popup
                            // outcome. The flag for this position is set to false and the popup is
                            // loaded again for the next tap.
                            MyApp.setAdRewardAiDiscernItem(position , false);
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
        if (item.type == AdListItem.TYPE_DATA) {
            // The cast holds because initData puts only AiType objects into data items.
            AiType aiType = (AiType) ((AdListItem.DataItem) item).data;
            // getActivity() is cast to MainActivity, so this fragment must be hosted by
            // MainActivity or the cast throws ClassCastException.
            AiselectImgDialog dialog = new AiselectImgDialog(
                    (MainActivity) getActivity(), aiType, AiResultActivity.class);
            dialog.show();
        }
    }
}
