package com.box.androidsdk.content.auth;

/**
 * Stand-in for the Box Android Content SDK's BoxAuthentication: only its authentication info.
 */
public class BoxAuthentication {
    public static class BoxAuthenticationInfo {
        private String accessToken;

        public String accessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
