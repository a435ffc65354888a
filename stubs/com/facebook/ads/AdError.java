// Stand-in for Audience Network's ad error (an ad service, not rebuilt).
package com.facebook.ads;

/**
 * The SDK's AdError also carries a code.
 */
public class AdError {
    private final String mErrorMessage;

    public AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
