package com.box.androidsdk.content;

/**
 * Stand-in for the Box Android Content SDK's BoxConfig (the SDK is not served by any registry): the
 * app's client settings, read by the stand-in session. The environment name has no counterpart in
 * the local store and is only kept.
 */
public class BoxConfig {
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String REDIRECT_URL;
    public static String ENVIRONMENT;
}
