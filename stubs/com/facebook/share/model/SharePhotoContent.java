// Stand-in for the Facebook SDK's photo content (social service, not rebuilt).
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
    public static class Builder {
        private final SharePhotoContent mContent = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            // A second photo overwrites the first; the SDK keeps a list.
            mContent.mFields.putAll(photo.mFields);
            return this;
        }

        public SharePhotoContent build() {
            return mContent;
        }
    }
}
