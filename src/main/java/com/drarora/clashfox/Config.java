/*
 * Collects app-wide constants as public static fields: the package name of another app, interval,
 * timeout and list-size limits for the UI, size limits for stored images, the app's version
 * string, and fixed web addresses for the store listing, a social page, help articles and the
 * privacy policy. Nothing here is computed, so each value is a compile-time constant that is
 * inlined into the code that uses it.
 */
package com.drarora.clashfox;

public class Config {
    public static final String CLASH_OF_CLANS_PKG = "com.supercell.clashofclans";

    public static final int REFRESH_UI_INTERVAL = 500;
    public static final int TYPING_TIMEOUT = 8;
    public static final int MAXIMUM_CHAT = 250;
    public static final int MAXIMUM_ACTIVITY = 30;

    public static final int STORAGE_IMAGE_SIZE = 512;
    public static final int STORAGE_PROFILE_IMAGE_WIDTH_HEIGHT = 360;
    public static final int STORAGE_IMAGE_WIDTH_HEIGHT = 1280;
    public static final String CURRENT_APP_VERSION = "VERSION-1.0.1";
    public static final String APPURL = "https://play.google.com/store/apps/details?id=com.drarora.clashfox";

    public static final String APP_FB_PAGE_URL = "https://www.facebook.com/ExampleAppPage/";

    /**
     * Each help constant is a separate full address on the same help site, so moving that site
     * means editing every one of these entries.
     */
    public static final String WEB_URL_HELP_AND_FAQS = "http://help.app.example/help-and-support";
    public static final String WEB_URL_HELP_AND_FAQS_EMPTY_FEED = "http://help.app.example/activity-feed-why-there-is-no-data";
    public static final String WEB_URL_HELP_AND_FAQS_RECRUITMENT = "http://help.app.example/recruitment-help";
    public static final String WEB_URL_HELP_AND_FAQS_WAR_DECLARE = "http://help.app.example/war-activation/";
    public static final String WEB_URL_HELP_AND_FAQS_FIND_CLAN = "http://help.app.example/app-how-to-find-your-clan";
    public static final String WEB_URL_HELP_AND_FAQS_REQUEST_CONFLICT = "http://help.app.example/how-to-approve-a-request/";
    public static final String WEB_URL_HELP_AND_FAQS_JOIN_REQUEST = "http://help.app.example/join-requests-explained/";
    public static final String WEB_URL_HELP_AND_FAQS_USER_VERIFICATION = "http://help.app.example/understanding-user-verification";
    public static final String WEB_URL_PRIVACY_POLICY = "http://help.app.example/privacy-policy";
}
