// Stand-in for the Facebook SDK's exception (sign-in and social services, not rebuilt).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
