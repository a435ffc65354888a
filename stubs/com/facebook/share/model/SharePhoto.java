// Stand-in for the Facebook SDK's photo (social service, not rebuilt).
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto extends ShareContent {
    public static class Builder {
        private final SharePhoto mPhoto = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            mPhoto.mFields.putParcelable("photo", bitmap);
            return this;
        }

        /**
         * Same object each call; the SDK builds anew.
         */
        public SharePhoto build() {
            return mPhoto;
        }
    }
}
