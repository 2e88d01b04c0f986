/*
 * Shared string keys and integer request codes referenced by name across the app: intent actions,
 * string tags, preference keys, tutorial page argument keys and activity or pending intent request
 * codes. A value only has to match between the code that writes a key and the code that reads it,
 * so changing one here changes it for both sides at once.
 */
package com.sydador.infoneige.laval.utilities;

public class AppConstants {

    public static final String ACTION_SHOW_CAR_POSITION = "show_car_position";
    public static final String ACTION_SHOW_FAVORITES = "show_favorites";
    public static final String ACTION_SHOW_SURVEY = "show_survey";

    public static final String ACTION_SHOW_FAVORITE_ROADSIDE = "action_show_favorite_roadside";
    public static final String ACTION_INITIALIZE_MAP = "initialize_map";

    /**
     * The request codes 1, 2, 40, 2300 and 1972 are all distinct, which lets a result or pending
     * intent be matched back to its request; a new code must not reuse one of these values.
     */
    public static final int RC_UPDATE_POSITION = 1; // RC for update      position
    public static final int RC_SHOW_FAVORITES = 2;
    public static final int RC_SHOW_SURVEY = 40;
    public static final int RC_WIFI = 2300;

    public static final String TAG_ROADSIDE = "roadSide";
    public static final String TAG_SOURCE = "source";
    public static final String TAG_IS_CAR_ROADSIDE = "isCarRoadSide";

    /**
     * Keys read and written by AppPreferences; renaming a value leaves whatever was stored under
     * the old key unreachable.
     */
    public static final String PREF_LAUNCH_COUNT = "pref_launch_count";
    public static final String PREF_SURVEY_USER_ACTION = "pref_survey_user_action";
    public static final String PREF_SURVEY_USER_ACTION_DATE = "pref_survey_user_action_date";

    /**
     * NotificationUtility reads the ringtone, vibrate and LED keys with a default of true when the
     * user never set them.
     */
    public static final String PREF_KEY_SHOW_NOTIFICATIONS = "pref_key_show_notifications";
    public static final String PREF_KEY_RINGTONE = "pref_key_ringtone_notifications";
    public static final String PREF_KEY_VIBRATE = "pref_key_vibrate_notifications";
    public static final String PREF_KEY_LED = "pref_key_led_notifications";

    public static final String ARG_TUTORIAL_PAGE_TITLE = "title";
    public static final String ARG_TUTORIAL_PAGE_TEXT = "text";
    public static final String ARG_TUTORIAL_PAGE_IMAGE_RES_ID = "imageResId";

    public static final int RC_PLAY_SERVICES_RESOLUTION = 1972;

}
