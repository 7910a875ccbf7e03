/*
 * Holds shared SDK constants: a version string, a numeric VALID_TIME, on-device folder paths and
 * server URLs. FOLDER's paths are built once, when that nested class is first used, from the
 * external storage directory, and each sits under ROOT_FOLDER.
 */
package com.mobvista.sdk.core;

import android.os.Environment;

public class Const {

    public static final String SDK_VERSION_NAME = "4.0.0";

    public static final long VALID_TIME = 5000;

    public static class FOLDER {
        /**
         * Read from Environment during class initialization, so later changes to external storage
         * are not reflected.
         */
        public static final String SDCARD_FOLDER = Environment.getExternalStorageDirectory().toString();

        /**
         * Directory paths end in "/" so file names can be appended directly; only LOG_FILE_PATH
         * names a file.
         */
        public static final String ROOT_FOLDER = SDCARD_FOLDER + "/.mobvista/";

        public static final String CACHE_FOLDER = ROOT_FOLDER + "cache/";

        public static final String DOWNLOAD_FOLDER = ROOT_FOLDER + "download/";

        public static final String HTML_FOLDER = CACHE_FOLDER + "html/";

        public static final String IMAGE_CACHE_FOLDER = CACHE_FOLDER + "image/";

        public static final String SHADOW_IMAGE_CACHE_FOLDER = CACHE_FOLDER + "shadow_image/";

        public static final String LOG_FILE_PATH = ROOT_FOLDER + "log/logcat.log";

        public static final String ANIMATION_LIST_FOLDER = ROOT_FOLDER + "animation_list/";

        public static final String DES_DIRECTORY_LOADING = ANIMATION_LIST_FOLDER + "mobvista_loading/";
    }

    public static class API {

        public static final String URL_BASE = "http://net.adserver.example";

        /**
         * The request endpoint is formed by appending "/request" to URL_BASE.
         */
        public static final String URL_REQUEST_AD = URL_BASE + "/request";
    }

}
