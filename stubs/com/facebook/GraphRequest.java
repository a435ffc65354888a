// Stand-in for the Facebook SDK's Graph requests (social service, not rebuilt): it speaks HTTP to the
// Graph address in the system property facebook.graph.url, sending its parameters and the access
// token, and calls back on the main thread; an answer with an "error" object, or a failed connection,
// gives a FacebookRequestError.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private static final String VERSION = "v3.2";
    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;
    private Bundle mParameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public static void executeBatchAsync(GraphRequest... requests) {
        // Each request runs on its own thread here, so callbacks can arrive in any order; the SDK
        // sends them as one batch request.
        for (GraphRequest request : requests) request.executeAsync();
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Always v3.2 here; the SDK's request also has setVersion.
     */
    public String getVersion() {
        return VERSION;
    }

    public void executeAsync() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = execute();
            main.post(() -> mCallback.onCompleted(response));
        }).start();
    }

    private GraphResponse execute() {
        try {
            Uri.Builder url = Uri.parse(System.getProperty("facebook.graph.url", "https://graph.facebook.com/")).buildUpon().appendPath(VERSION);
            for (String segment : mGraphPath.split("/")) if (!segment.isEmpty()) url.appendPath(segment);
            Uri.Builder query = new Uri.Builder();
            for (String key : mParameters.keySet()) query.appendQueryParameter(key, String.valueOf(mParameters.get(key)));
            if (mAccessToken != null) query.appendQueryParameter("access_token", mAccessToken.getToken());
            String params = String.valueOf(query.build().getEncodedQuery());
            boolean get = mHttpMethod == HttpMethod.GET;
            HttpURLConnection connection = (HttpURLConnection) new URL(url + (get ? "?" + params : "")).openConnection();
            connection.setRequestMethod(mHttpMethod.name());
            if (!get) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
            }
            boolean ok = connection.getResponseCode() < 400;
            JSONObject json = new JSONObject(new Scanner(ok ? connection.getInputStream() : connection.getErrorStream(), "UTF-8").useDelimiter("\\A").next());
            JSONObject error = json.optJSONObject("error");
            return error == null ? new GraphResponse(json, null) : new GraphResponse(null, new FacebookRequestError(error.optString("message")));
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }
}
