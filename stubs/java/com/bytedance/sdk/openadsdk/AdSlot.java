// Stand-in for the TTAd SDK (com.bytedance.sdk.openadsdk), which no package registry serves.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public int adCount = 1;
    // dp; a height of 0 lets the ad choose its height
    public float expressWidth;
    public float expressHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        /**
         * The code id is dropped here, while the SDK's AdSlot keeps it to choose the ad unit to
         * request.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
