/*
 * Wraps list rows for a mixed adapter: DataItem carries a TypeInterface entry with TYPE_DATA and
 * AdItem a native ad with TYPE_AD, so type tells which subclass to cast to.
 */
package com.lanbenia.shiwu.data.model;

import com.draveto.module.smartad.BaseNativeAd;

public class AdListItem {

    public static final int TYPE_DATA = 0;
    // 原生的广告View
    public static final int TYPE_AD = 1;

    public int type;

    public AdListItem(int type) {
        this.type = type;
    }

    public static class DataItem extends AdListItem {
        public TypeInterface data;

        public DataItem(TypeInterface data) {
            super(TYPE_DATA);
            this.data = data;
        }
    }


    public static class AdItem extends AdListItem {
        public BaseNativeAd ad;

        public AdItem(BaseNativeAd ad) {
            super(TYPE_AD);
            this.ad = ad;
        }
    }
}
