// Stand-in for the Facebook SDK's link content (social service, not rebuilt).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    public static class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            mContent.mFields.putString("name", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            mContent.mFields.putString("description", description);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            mContent.mFields.putString("link", String.valueOf(url));
            return this;
        }

        public Builder setImageUrl(Uri url) {
            mContent.mFields.putString("picture", String.valueOf(url));
            return this;
        }

        /**
         * Same object on every call; the SDK builds a new one each time.
         */
        public ShareLinkContent build() {
            return mContent;
        }
    }
}
