// Stand-in for the Facebook SDK's HTTP methods (social service, not rebuilt).
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK also has DELETE.
     */
    GET, POST
}
