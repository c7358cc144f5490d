// Stand-in for the image picker library com.yuyh.library.imgsel (no registry serves it): options of
// the image list screen.
package com.yuyh.library.imgsel.config;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Only part of the library's options: no maxNum, cropSize, btnBgColor, btnTextColor or backResId,
 * so builder calls to those fail to compile against this stub.
 */
public class ISListConfig implements Serializable {
    public boolean multiSelect = true;
    public boolean rememberSelected = true;
    public int statusBarColor = Color.BLACK;
    public String title = "图片";
    public int titleColor = Color.WHITE;
    public int titleBgColor = Color.BLACK;
    public boolean needCrop = false;
    public boolean needCamera = true;

    private ISListConfig() {
    }

    public static class Builder {
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            config.rememberSelected = rememberSelected;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            config.statusBarColor = statusBarColor;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int titleColor) {
            config.titleColor = titleColor;
            return this;
        }

        public Builder titleBgColor(int titleBgColor) {
            config.titleBgColor = titleBgColor;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            config.needCamera = needCamera;
            return this;
        }

        public ISListConfig build() {
            return config;
        }
    }
}
