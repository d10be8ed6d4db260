package com.garlavel.allstar;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131099698;
        public static int colorPrimary = 2131099699;
        public static int colorPrimaryDark = 2131099700;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165262;
        public static int activity_vertical_margin = 2131165263;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int actoz = 2131230807;
        public static int background_splash_actoz = 2131230811;
        public static int background_splash_level_infinite = 2131230812;
        public static int extractor_main_bg = 2131230888;
        public static int extractor_progress_bg = 2131230889;
        public static int extractor_progress_front = 2131230890;
        public static int extractor_progressbar = 2131230891;
        public static int levelinfinite = 2131230917;

        private drawable() {
        }
    }

    public static final class id {
        public static int TextView01 = 2131296269;
        public static int UMustAgreeMeLayout = 2131296270;
        public static int UNeedAgreeMeLayout = 2131296271;
        public static int View01 = 2131296272;
        public static int btnRetry = 2131296364;
        public static int btnSubmit = 2131296365;
        public static int extractor_parent = 2131296464;
        public static int extractor_progress_bar = 2131296465;
        public static int extractor_progress_container = 2131296466;
        public static int extractor_progress_number = 2131296467;
        public static int progress_bar_label = 2131296693;
        public static int startup = 2131296788;
        public static int textView1 = 2131296826;
        public static int view1 = 2131296940;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_extractor = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_startup = 2131492894;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689534;
        public static int default_web_client_id = 2131689607;
        public static int extractor_error_dialog_message = 2131689615;
        public static int extractor_error_dialog_positive_btn = 2131689616;
        public static int extractor_error_dialog_title = 2131689617;
        public static int extractor_tips = 2131689618;
        public static int facebook_app_id = 2131689619;
        public static int firebase_database_url = 2131689622;
        public static int fix = 2131689624;
        public static int gcm_defaultSenderId = 2131689634;
        public static int google_api_key = 2131689635;
        public static int google_app_id = 2131689636;
        public static int google_crash_reporting_api_key = 2131689637;
        public static int google_storage_bucket = 2131689638;
        public static int midas_vname = 2131689671;
        public static int package_is_invaild = 2131689699;
        public static int package_is_invaild_title = 2131689700;
        public static int quit = 2131689748;
        public static int retry = 2131689767;
        public static int submit = 2131689799;
        public static int u_must_agree_me = 2131689923;
        public static int u_must_agree_me_title = 2131689924;
        public static int u_need_agree_me = 2131689925;
        public static int u_need_agree_me_title = 2131689926;
        public static int u_need_fix_config = 2131689927;
        public static int u_need_fix_config_title = 2131689928;

        private string() {
        }
    }

    public static final class style {
        public static int AovDialogStyle = 2131755015;
        public static int AppBaseTheme = 2131755016;
        public static int LauncherActivityStyleA = 2131755184;
        public static int LauncherActivityStyleB = 2131755185;
        public static int noAnimAppCompat = 2131755408;
        public static int noAnimAppCompatDart = 2131755409;
        public static int noAnimTheme = 2131755410;
        public static int noAnimThemeDart = 2131755411;

        private style() {
        }
    }
}
