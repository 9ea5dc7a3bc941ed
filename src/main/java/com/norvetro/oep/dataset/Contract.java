package com.norvetro.oep.dataset;

import android.net.Uri;

/**
 * The provider's authority and one content URI per table.
 */
public class Contract {

    /**
     * DataProvider's URI matcher and the sync registration in AppSyncAdapter both use this
     * authority, so the three must agree.
     */
    public static final String AUTHORITY = "com.norvetro.oep.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static class People {
        public static final String TABLE = "people";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE).build();
    }

    public static class Enclosures {
        public static final String TABLE = "enclosures";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE).build();
    }

    public static class Notifications {
        public static final String TABLE = "notifications";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE).build();
    }
}
