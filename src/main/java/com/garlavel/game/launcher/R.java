package com.garlavel.game.launcher;

/**
 * Gradle 生成的资源定义占位类
 */
public final class R
{
    private R()
    {
    }

    public static final class drawable
    {
        public static int app_banner = 0x7f080058;
        public static int unity_static_splash = 0x7f08017b;

        private drawable()
        {
        }
    }

    /**
     * mipmap 资源定义类
     */
    public static final class mipmap
    {
        public static int app_icon = 0x7f0d0000;
        public static int app_icon_round = 0x7f0d0001;
        public static int ic_launcher_background = 0x7f0d0004;
        public static int ic_launcher_foreground = 0x7f0d0005;

        private mipmap()
        {
        }
    }

    /**
     * string 资源定义类
     */
    public static final class string
    {
        public static int app_name = 0x7f0f003e;
        public static int com_crashlytics_android_build_id = 0x7f0f0055;
        public static int default_web_client_id = 0x7f0f0087;
        public static int firebase_database_url = 0x7f0f0096;
        public static int game_view_content_description = 0x7f0f009d;
        public static int gcm_defaultSenderId = 0x7f0f00a2;
        public static int google_api_key = 0x7f0f00a3;
        public static int google_app_id = 0x7f0f00a4;
        public static int google_crash_reporting_api_key = 0x7f0f00a5;
        public static int google_storage_bucket = 0x7f0f00a6;
        public static int project_id = 0x7f0f00fe;

        private string()
        {
        }
    }
}
