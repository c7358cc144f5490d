/*
 * Parses an ad configuration JSON into per-type lists of enabled slots (banner, popup, reward,
 * native, splash), plus an app id and a download-confirmation flag. The constructor runs the
 * parsers in a fixed order and swallows any error, so a failure keeps whatever was read before it
 * and leaves later fields at their defaults. The getters then pick a slot by its position name.
 * Every stored entry has a non-null position because each parser supplies a default when
 * "position" is missing.
 */
package com.draveto.module.smartad.ttad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {

    /**
     * Marks a reward slot with no limit, and is the value used when "limit" is absent.
     */
    public static final int UNLIMITED = -1;

    public String appId;

    public ArrayList<BannerInfo> bannerList = new ArrayList<>();
    public ArrayList<PopupInfo> popupList = new ArrayList<>();
    public ArrayList<RewardInfo> rewardList = new ArrayList<>();
    public ArrayList<NativeInfo> nativeList = new ArrayList<>();
    public ArrayList<SplashInfo> splashList = new ArrayList<>();
    /**
     * Stays true unless the JSON has a "downloadNeedConfirm" entry.
     */
    public boolean downloadNeedConfirm = true;

    /**
     * Text that is not valid JSON, or that lacks "appId", leaves appId null and every list empty.
     * A bad entry in "rewardList" keeps banners, popups and the rewards before it, but skips
     * native and splash entirely.
     */
    public AdInfo(String text) {
        try {
            parseConfig(text);
        } catch (Exception ignore) {
        }
    }

    /**
     * Linear search that returns the first banner whose position matches, or null. A null argument
     * never matches, since equals is called on the stored position. Duplicate positions are
     * accepted, but only the first is ever returned.
     */
    public BannerInfo getBannerInfo(String position) {
        for (int i = 0; i < bannerList.size(); ++i) {
            BannerInfo bannerInfo = bannerList.get(i);
            if (bannerInfo.position.equals(position)) {
                return bannerInfo;
            }
        }
        return null;
    }

    /**
     * Same first-match rule as getBannerInfo, applied to popups.
     */
    public PopupInfo getPopupInfo(String position) {
        for (int i = 0; i < popupList.size(); ++i) {
            PopupInfo popupInfo = popupList.get(i);
            if (popupInfo.position.equals(position)) {
                return popupInfo;
            }
        }
        return null;
    }

    /**
     * Same first-match rule, applied to rewards.
     */
    public RewardInfo getRewardInfo(String position) {
        for (int i = 0; i < rewardList.size(); ++i) {
            RewardInfo rewardInfo = rewardList.get(i);
            if (rewardInfo.position.equals(position)) {
                return rewardInfo;
            }
        }
        return null;
    }

    /**
     * Same first-match rule, applied to native slots.
     */
    public NativeInfo getNativeInfo(String position) {
        for (int i = 0; i < nativeList.size(); ++i) {
            NativeInfo nativeInfo = nativeList.get(i);
            if (nativeInfo.position.equals(position)) {
                return nativeInfo;
            }
        }
        return null;
    }

    /**
     * Same first-match rule, applied to splash slots.
     */
    public SplashInfo getSplashInfo(String position) {
        for (int i = 0; i < splashList.size(); ++i) {
            SplashInfo splashInfo = splashList.get(i);
            if (splashInfo.position.equals(position)) {
                return splashInfo;
            }
        }
        return null;
    }

    private void parseConfig(String jsonText) throws JSONException {
        // appId is required: getString throws when it is absent, and then no list is parsed.
        JSONObject rootObject = new JSONObject(jsonText);
        // appId
        appId = rootObject.getString("appId");
        if (rootObject.has("downloadNeedConfirm")) {
            downloadNeedConfirm = rootObject.getBoolean("downloadNeedConfirm");
        }
        // banner
        parseBanner(rootObject);
        // popup
        parsePopup(rootObject);
        // reward
        parseReward(rootObject);
        // native
        parseNative(rootObject);
        // splash
        parseSplash(rootObject);
    }

    private void parseBanner(JSONObject rootObject) throws JSONException {
        if (!rootObject.has("bannerList")) {
            return;
        }
        JSONArray bannerArray = rootObject.getJSONArray("bannerList");
        for (int i = 0; i < bannerArray.length(); ++i) {
            JSONObject bannerObject = bannerArray.getJSONObject(i);
            // "codeId" is required in every entry: getString throws if it is missing, and that
            // ends all parsing from this point on.
            BannerInfo bannerInfo = new BannerInfo();
            // codeId
            bannerInfo.codeId = bannerObject.getString("codeId");
            // position
            if (bannerObject.has("position")) {
                bannerInfo.position = bannerObject.getString("position");
            } else {
                bannerInfo.position = "banner_default";
            }
            // width
            if (bannerObject.has("width")) {
                bannerInfo.width = bannerObject.getInt("width");
            } else {
                // A banner missing width or height gets 300 by 150.
                bannerInfo.width = 300;
            }
            // height
            if (bannerObject.has("height")) {
                bannerInfo.height = bannerObject.getInt("height");
            } else {
                bannerInfo.height = 150;
            }
            // enable
            if (!bannerObject.has("enable") || bannerObject.getBoolean("enable")) {
                // An entry is kept when "enable" is missing or true, and "enable": false drops it.
                // The entry is still read first, so an error inside it stops parsing.
                bannerList.add(bannerInfo);
            }
        }
    }

    private void parsePopup(JSONObject rootObject) throws JSONException {
        if (!rootObject.has("popupList")) {
            return;
        }
        JSONArray popupArray = rootObject.getJSONArray("popupList");
        for (int i = 0; i < popupArray.length(); ++i) {
            JSONObject popupObject = popupArray.getJSONObject(i);
            PopupInfo popupInfo = new PopupInfo();
            // codeId
            popupInfo.codeId = popupObject.getString("codeId");
            // position
            if (popupObject.has("position")) {
                popupInfo.position = popupObject.getString("position");
            } else {
                popupInfo.position = "popup_default";
            }
            // type
            if (popupObject.has("type")) {
                popupInfo.type = popupObject.getString("type");
            } else {
                // Without an explicit type, only the "popup_video" position gets TYPE_VIDEO; for
                // example, position "popup_default" with no type gets TYPE_DEFAULT. An explicit
                // type string is stored as given, even if it matches neither constant.
                if (popupInfo.position.equals("popup_video")) {
                    popupInfo.type = PopupInfo.TYPE_VIDEO;
                } else {
                    popupInfo.type = PopupInfo.TYPE_DEFAULT;
                }
            }
            // enable
            if (!popupObject.has("enable") || popupObject.getBoolean("enable")) {
                popupList.add(popupInfo);
            }
        }
    }

    private void parseReward(JSONObject rootObject) throws JSONException {
        if (!rootObject.has("rewardList")) {
            return;
        }
        JSONArray rewardArray = rootObject.getJSONArray("rewardList");
        for (int i = 0; i < rewardArray.length(); ++i) {
            JSONObject rewardObject = rewardArray.getJSONObject(i);
            RewardInfo rewardInfo = new RewardInfo();
            // codeId
            rewardInfo.codeId = rewardObject.getString("codeId");
            // position
            if (rewardObject.has("position")) {
                rewardInfo.position = rewardObject.getString("position");
            } else {
                rewardInfo.position = "reward_default";
            }
            // limit
            if (rewardObject.has("limit")) {
                // The value is stored as given, so zero or a negative number other than UNLIMITED
                // is not rejected here.
                rewardInfo.limit = rewardObject.getInt("limit");
            } else {
                rewardInfo.limit = UNLIMITED;
            }
            // enable
            if (!rewardObject.has("enable") || rewardObject.getBoolean("enable")) {
                // A disabled reward entry is dropped after parsing, like the other types.
                rewardList.add(rewardInfo);
            }
        }
    }

    private void parseNative(JSONObject rootObject) throws JSONException {
        if (!rootObject.has("nativeList")) {
            return;
        }
        JSONArray nativeArray = rootObject.getJSONArray("nativeList");
        for (int i = 0; i < nativeArray.length(); ++i) {
            JSONObject nativeObject = nativeArray.getJSONObject(i);
            NativeInfo nativeInfo = new NativeInfo();
            // codeId
            nativeInfo.codeId = nativeObject.getString("codeId");
            // position
            if (nativeObject.has("position")) {
                nativeInfo.position = nativeObject.getString("position");
            } else {
                nativeInfo.position = "native_default";
            }
            // enable
            if (!nativeObject.has("enable") || nativeObject.getBoolean("enable")) {
                nativeList.add(nativeInfo);
            }
        }
    }

    private void parseSplash(JSONObject rootObject) throws JSONException {
        if (!rootObject.has("splashList")) {
            return;
        }
        JSONArray splashArray = rootObject.getJSONArray("splashList");
        for (int i = 0; i < splashArray.length(); ++i) {
            JSONObject splashObject = splashArray.getJSONObject(i);
            SplashInfo splashInfo = new SplashInfo();
            // codeId
            splashInfo.codeId = splashObject.getString("codeId");
            // position
            if (splashObject.has("position")) {
                splashInfo.position = splashObject.getString("position");
            } else {
                splashInfo.position = "splash_default";
            }
            // enable
            if (!splashObject.has("enable") || splashObject.getBoolean("enable")) {
                splashList.add(splashInfo);
            }
        }
    }


    /**
     * Plain holders filled only by the parsers above. Their fields are public and mutable, so
     * callers can change a stored slot.
     */
    static class BannerInfo {
        // codeId
        public String codeId;
        // position
        public String position;
        // width
        public int width;
        // height
        public int height;
    }

    static class PopupInfo {
        public static final String TYPE_DEFAULT = "default";
        /**
         * parsePopup assigns this to entries at position "popup_video" when no type is given.
         */
        public static final String TYPE_VIDEO = "video";

        // codeId
        public String codeId;
        // position
        public String position;
        // type
        public String type;
    }

    static class RewardInfo {
        // codeId
        public String codeId;
        // position
        public String position;
        // limit
        public int limit;

        public RewardInfo() {
            // Starts as UNLIMITED, so an instance not filled by parseReward also means no limit.
            limit = UNLIMITED;
        }
    }

    static class NativeInfo {
        // codeId
        public String codeId;
        // position
        public String position;
    }

    static class SplashInfo {
        // codeId
        public String codeId;
        // position
        public String position;
    }

}
