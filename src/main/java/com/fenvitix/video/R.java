package com.fenvitix.video;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int progressbar = 2131230987;
        public static int seekbar_progress_drawable = 2131230991;
        public static int ic_pause_circle_filled_black_24dp = 2131232352;
        public static int ic_play_circle_filled_black_24dp = 2131232353;

        private drawable() {
        }
    }

    public static final class id {
        public static int FrameLayout1 = 2131296260;
        public static int btn_play = 2131296366;
        public static int btn_play_local = 2131297888;
        public static int btn_play_online = 2131297889;
        public static int btn_play_livestream = 2131297890;
        public static int btn_quality_control = 2131297891;
        public static int fl_loading = 2131296479;
        public static int fl_play = 2131296481;
        public static int iv_play_control_back = 2131296576;
        public static int iv_play_control_close = 2131296577;
        public static int iv_play_control_play = 2131296578;
        public static int lv_play_control = 2131296617;
        public static int rl_video_container = 2131296732;
        public static int sb_progress = 2131296738;
        public static int tv_current = 2131296858;
        public static int tv_play_total_time = 2131296866;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_video_player = 2131492896;
        public static int activity_gvideo_main = 2131493216;
        public static int activity_livestream_player = 2131493217;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int btn_bofang1 = 2131558402;
        public static int img_bofang = 2131558406;
        public static int img_dian1 = 2131558407;
        public static int img_fanhui = 2131558408;
        public static int img_shouhui = 2131558409;
        public static int img_zanting1 = 2131558410;

        private mipmap() {
        }
    }

    public static final class string {
        public static int HD = 2131689481;
        public static int _00_00 = 2131689506;
        public static int btn_quality_string = 2131689537;
        public static int timeout_tips = 2131689826;
        private string() {
        }
    }

    public static final class style {
        public static int CustomSeekbarStyle = 2131755180;
        public static int INTLVideoTheme = 2131755183;

        private style() {
        }
    }
}
