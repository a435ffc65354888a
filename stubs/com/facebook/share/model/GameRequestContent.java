// Stand-in for the Facebook SDK's game request content (social service, not rebuilt).
package com.facebook.share.model;

public final class GameRequestContent extends ShareContent {
    public enum Filters { APP_USERS, APP_NON_USERS }

    public enum ActionType { SEND, ASKFOR, TURN }

    public static class Builder {
        private final GameRequestContent mContent = new GameRequestContent();

        public Builder setTitle(String title) {
            mContent.mFields.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            mContent.mFields.putString("message", message);
            return this;
        }

        public Builder setTo(String to) {
            mContent.mFields.putString("to", to);
            return this;
        }

        public Builder setFilters(Filters filters) {
            mContent.mFields.putString("filters", filters.name());
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            mContent.mFields.putString("action_type", actionType.name());
            return this;
        }

        /**
         * Returns the same object each time, so later setters change content already built; the
         * SDK builds a new one.
         */
        public GameRequestContent build() {
            return mContent;
        }
    }
}
