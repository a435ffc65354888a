// Stand-in for the Facebook SDK's share content (social service, not rebuilt): a content keeps the
// fields that the app sets, which its screen's Intent carries as extras.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    final Bundle mFields = new Bundle();

    public Bundle getFields() {
        return mFields;
    }
}
