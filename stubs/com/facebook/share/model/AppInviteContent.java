// Stand-in for the Facebook SDK's app invite content (social service, not rebuilt).
package com.facebook.share.model;

public final class AppInviteContent extends ShareContent {
    public static class Builder {
        private final AppInviteContent mContent = new AppInviteContent();

        public Builder setApplinkUrl(String applinkUrl) {
            mContent.mFields.putString("app_link_url", applinkUrl);
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            mContent.mFields.putString("preview_image_url", previewImageUrl);
            return this;
        }

        /**
         * Same object on every call, so later setters change it; the SDK builds a new one.
         */
        public AppInviteContent build() {
            return mContent;
        }
    }
}
