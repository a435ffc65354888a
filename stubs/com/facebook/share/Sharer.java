// Stand-in for the Facebook SDK's share result (social service, not rebuilt).
package com.facebook.share;

public interface Sharer {
    class Result {
        /**
         * Keeps nothing; the SDK's result has getPostId.
         */
        public Result(String postId) {
        }
    }
}
