// Stand-in for the Facebook SDK's Graph error (social service, not rebuilt): the answer's error
// message, or why the connection failed.
package com.facebook;

public final class FacebookRequestError {
    private final String mErrorMessage;

    public FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // The SDK's string also carries status and error codes.
        return "{FacebookRequestError: " + mErrorMessage + "}";
    }
}
