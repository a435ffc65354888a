// Stand-in for the Facebook SDK's direct share (social service, not rebuilt): it posts the content
// through GraphRequest, a link to me/feed and a photo (PNG, base64) to me/photos.
package com.facebook.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareContent;

import java.io.ByteArrayOutputStream;

public class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        Bundle parameters = new Bundle(content.getFields());
        Bitmap photo = parameters.getParcelable("photo");
        if (photo != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            parameters.putString("photo", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        }
        // Sends the photo as a base64 parameter, where the SDK uploads the image bytes.
        new GraphRequest(AccessToken.getCurrentAccessToken(), photo == null ? "me/feed" : "me/photos", parameters, HttpMethod.POST, response -> {
            if (response.getError() != null) {
                callback.onError(new FacebookException(response.getError().toString()));
            } else {
                callback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id")));
            }
        }).executeAsync();
    }
}
