/*
 * Starts the system intents for the gallery flow and tells their results apart by request code.
 * requestAlbum first deletes the temporary file at imagePath, filling in a default path under the
 * external cache directory when none is set. It then starts an ACTION_PICK intent whose MIME type
 * and request code follow AndroidGallery.pickType. requestCrop picks an output Uri that depends on
 * the Android version and starts the crop action with aspect and size extras. imagePath and
 * outputUri are static state that the rest of the flow shares.
 */
package com.rallaria.pandora.imagepicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ImageCropper {

    /**
     * 拍照调用相机意图标志码
     */
    public static final int CAMERA_FRONT_REQUEST_CODE = 1;
    public static final int CAMERA_REAR_REQUEST_CODE = 4;

    /**
     * 相册选择的意图标志符
     */
    public static final int PHOTO_LIB_REQUEST_CODE = 0;
    /**
     * These request codes go to startActivityForResult; every value is distinct, including
     * CROP_REQUEST_CODE at 99.
     */
    public static final int PHOTO_LIB_REQUEST_CODE_FILTER_GIF = 5;
    public static final int ALBUM_REQUEST_CODE = 2;
    public static final int ALBUM_REQUEST_CODE_FILTER_GIF = 6;
    public static final int VIDEO_ALBUM_REQUEST_CODE = 3;

    /**
     * 剪切图片的意图标志符
     */
    public static final int CROP_REQUEST_CODE = 99;

    /**
     * 中间产生的图片文件的名字
     */
    private static final String TEMP_PHOTO_FILE = "/pandora_temp_0001.jpg";

    /**
     * 要选择的图片类型
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";

    public static final String VIDEO_MP4 = "video/mp4";

    /**
     * Path of the temporary image file; AndroidGallery.OpenGallery sets it, and clearImageCache
     * fills in a default when it is null or empty.
     */
    public static String imagePath;

    /**
     * Destination of the crop output, reassigned on each requestCrop call.
     */
    public static Uri outputUri;

    public static String orgImagePath = "";

    /**
     * 是否启用兼容模式
     */
    public static boolean useCompatibleMode = false;

    private static String Tag = "unity pandora picker";

    /**
     * 删除临时图片文件；未指定路径时使用外部缓存目录下的默认文件
     */
    public static void clearImageCache() {
        // The default is the external cache directory plus the temporary file name;
        // getExternalCacheDir can return null, and the resulting exception is caught and logged.
        if (imagePath == null || imagePath.equals("")) {
            if (AndroidGallery.s_mainActive != null) {
                try {
                    imagePath = AndroidGallery.s_mainActive.getExternalCacheDir().getPath() + TEMP_PHOTO_FILE;
                } catch (Exception e) {
                    Log.d(Tag, e.toString());
                }
            }
        }
        // If imagePath is still null here, new File throws, and the catch logs the exception.
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.d(Tag, e.toString());
        }
    }


    /**
     * requestAlbum
     * Request Photo Album
     *
     * @param activity Framework Activity
     */
    public static void requestAlbum(Activity activity) {
        // Removes any file left at imagePath before a new pick starts.
        clearImageCache();

        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            if (AndroidGallery.pickType == 3) {
                intent.setType(VIDEO_MP4);
                // The video branch keeps the intent's null data and sets only the MP4 type plus a
                // read-permission grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(intent, VIDEO_ALBUM_REQUEST_CODE);

            } else if (AndroidGallery.pickType == 5 || AndroidGallery.pickType == 6) {
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                activity.startActivityForResult(intent, ALBUM_REQUEST_CODE_FILTER_GIF);
            } else {
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
            }
        } catch (Exception exception) {
            Log.d("requestAlbum failed:", exception.toString());
        }
    }


    public static void requestCamera(Activity activity) {
        // Only logs; no camera intent is started.
        Log.d(Tag, "相机功能已废弃");
    }

    /**
     * requestCrop
     * Crop picture using Crop Intent.
     *
     * @param activity  Activity that receives the crop result
     * @param uri       image to crop
     * @param newWidth  output width
     * @param newHeight output height
     */
    public static void requestCrop(Activity activity, Uri uri, int newWidth, int newHeight) {
        try {
            // 启动gallery去剪切图片
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                outputUri = Uri.parse("file:///" + imagePath);
            } else {
                String fileNamePrefix = "crop_picture";
                // From Android 11 on, a new MediaStore image row is inserted; a time of 1234567 ms
                // gives the name crop_picture_1234.
                String displayName = fileNamePrefix + "_" + System.currentTimeMillis() / 1000;

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.Images.Media.TITLE, displayName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            // Equal sizes request an aspect of 999:1000 instead of 1:1; 300×300 sends aspect
            // 999:1000 with outputX and outputY still 300.
            if (newWidth == newHeight) {
                intent.putExtra("aspectX", 999);
                intent.putExtra("aspectY", 1000);
            } else {
                intent.putExtra("aspectX", newWidth);
                intent.putExtra("aspectY", newHeight);
            }

            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("outputX", newWidth);
            intent.putExtra("outputY", newHeight);
            // With no bitmap returned in the result, the cropped image is written to outputUri.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // The result comes back under CROP_REQUEST_CODE, and failures are only logged.
            activity.startActivityForResult(intent, CROP_REQUEST_CODE);
        } catch (Exception e) {
            Log.d(Tag, "requestAlbum failed: " + e.toString());
        }


    }

}
