/*
 * Shared string settings: four endpoint addresses for config, signature, person and notification
 * data, several key names, two date patterns for stored and displayed dates, and an API key value.
 * Every one is public static and not final, so any code can reassign it at run time.
 */
package com.norvetro.oep;

public class Constants {

    public static String CONFIG_URL = "https://elections.example/api/referendum/config";
    public static String SIGNATURE_URL = "https://elections.example/api/referendum/signature";
    public static String PERSON_URL = "https://elections.example/api/referendum/person";
    public static String NOTIFICATIONS_URL = "https://elections.example/api/referendum/notifications";

    public static String PERSON_ID_KEY = "person_id";

    public static String GUIDE_PARAM_KEY = "guide_param";

    public static String CONFIG_KEY_NAME = "config_key";

    public static String DEBUG_HTML_KEY = "debug_html";

    public static String ISO_DATE_PATTERN = "yyyy-MM-dd";
    public static String DISPLAY_DATE_PATTERN = "dd, MMM yyyy";

    public static String API_KEY = "YOUR_API_KEY";
}
