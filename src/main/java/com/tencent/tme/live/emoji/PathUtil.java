/*
 * Builds file paths for the SDK's image cache, log folder and bundled images from the game bean's
 * region id and resource path.
 */
package com.tencent.tme.live.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.live.config.AppConfig;

import java.io.File;

/**
 * 图片资源路径
 */
public class PathUtil {

    public static File getImageCacheDir(Context context) {
        // Gives <cacheDir>/tmeLivesdk/aov_<regionId>/image; for example, region 3 gives
        // .../tmeLivesdk/aov_3/image. The directory is not created here.
        String path = String.format("tmeLivesdk/%s/image", String.format("%s_%s", "aov", AppConfig.getGameBean().regionId));
        return new File(context.getCacheDir(), path);
    }

    public static String getLogDir(Context context, String subPath) {
        // Returns "" when there is no external cache directory. subPath becomes part of the folder
        // name, so "x" gives <externalCache>/tmeLivesdk/aov_x/log.
        if (context.getExternalCacheDir() == null) {
            return "";
        }
        return context.getExternalCacheDir().getAbsolutePath() + File.separatorChar + String.format("tmeLivesdk/%s_%s/log", "aov", subPath);
    }

    /**
     * 获取图片的本地文件地址
     *
     * @param imageName 图片名
     * @return 图片的本地路径
     */
    public static String getImagePath(String imageName) {
        return !TextUtils.isEmpty(imageName)
                ? String.format("%s/%s", AppConfig.gameBean.resourcePath, imageName)
                : "";
    }

    /**
     * 获取图片的Url
     *
     * @param imageName 图片名
     * @return 图片的file://地址
     */
    public static String getImageUrl(String imageName) {
        return !TextUtils.isEmpty(imageName)
                ? String.format("file://%s/%s", AppConfig.gameBean.resourcePath, imageName)
                : "";
    }

    /**
     * 检测本地图片目录是否非空
     * @return Boolean
     */
    public static boolean hasImageCache() {
        if (AppConfig.gameBean == null || AppConfig.gameBean.resourcePath == null) {
            return false;
        }
        File file = new File(AppConfig.gameBean.resourcePath + File.separator + "image");
        String[] list = null;
        // True only when the image folder exists, is a directory and lists at least one entry;
        // list() returns null on an I/O error, which counts as empty.
        if (file.exists() && file.isDirectory() && (list = file.list()) != null && list.length > 0) {
            return true;
        }
        return false;
    }

}
