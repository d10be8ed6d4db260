/*
 * Bridges Unity to a native image and video picker. A caller first stores an activity with
 * SetMainContext or InitUnityActivity. OpenGallery or PickVideo then records the Unity object
 * name, the output size and the pick options in static fields and starts PickerProxyActivity.
 * ImageCropper reads pickType and s_mainActive. A picked result comes back through
 * OpenGalleryFireCallback or PickVideoFireCallback. Each builds a JSON string, clears the pending
 * object name, passes the JSON to the optional listener and then sends it to that object's
 * CallDelegateFromNative method.
 */
package com.rallaria.pandora.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class AndroidGallery {
    /**
     * Name of the Unity GameObject waiting for a result; non-null means a request is pending, and
     * both fire callbacks set it back to null.
     */
    public static String OpenGallery_Callback;
    public static Activity s_mainActive;

    public static int outputImageWidth = 300;
    public static int outputImageHeight = 300;
    public static boolean isOutputImageCutted = true;
    /**
     * Pick mode shared with ImageCropper.requestAlbum: 3 picks an MP4 video, 5 or 6 use the
     * GIF-filter album request code, and any other value uses the plain album code.
     */
    public static int pickType = 0;
    public static boolean needOriginalImage = false;

    private static AndroidGalleryListener s_Listener;
    public static final String LIB_INFO = "version: 3.7.6";//注意是字符串

    public static void SetCallbackListener(AndroidGalleryListener Listener) {
        s_Listener = Listener;
    }
    private static String Tag = "unity pandora picker";

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again; a"b\c becomes a\"b\\c. A null input stays null, and string concatenation
     * then writes the text null.
     */
    private static String jsonEscape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void MessageSendback(String gameObject, String method, String msg) {
        Log.i(Tag, "pandora_send_native_message:" + msg);
        UnityPlayer.UnitySendMessage(gameObject, method, msg);
    }

    ////初始化调用
    public static void SetMainContext(final Activity ctx) {
        s_mainActive = ctx;
    }

    public static void InitUnityActivity()
    {
        // Alternative to SetMainContext that takes Unity's current activity.
        s_mainActive = UnityPlayer.currentActivity;
    }

    public static native void nativePostLiveEvent(int flag, int lParam, int wParam, String param);

    /**
     * Broadcasts a media-scanner request for the file so the gallery can list it; s_mainActive
     * must already be set, because it is dereferenced with no check.
     */
    public static void RefreshAlbum(String path) {
        Context ctx = s_mainActive.getApplicationContext();
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        ctx.sendBroadcast(intent);
    }

    /**
     * 将选中视频的信息以 json 形式回调给监听者和 Unity 对象
     *
     * @param result   结果码
     * @param path     视频路径
     * @param size     视频大小
     * @param width    视频宽度
     * @param height   视频高度
     * @param rotation 视频旋转角度
     * @param uriPath  视频 Uri 路径
     */
    public static void PickVideoFireCallback(int result, String path, long size, int width, int height, String rotation, String uriPath) {

        // With no pending request there is no object to answer, so the result is dropped.
        if (OpenGallery_Callback == null) {
            Log.d(Tag, "NativeGallery: ignored invoking Native callback");

            return;
        }

        String type = "video";

        // Every value is written as a quoted string, numbers included; result 0, size 2048, width
        // 640 and height 480 appear as "0", "2048", "640" and "480".
        String json = "{ \"path\":\"" + jsonEscape(path) + "\", \"result\":\"" + result + "\" , \"type\":\"" + type + "\", \"size\":\"" + size
                + "\", \"rotation\":\"" + jsonEscape(rotation)
                + "\", \"width\":\"" + width + "\", \"height\":\"" + height + "\", \"uriPath\":\"" + jsonEscape(uriPath) + "\"  }";
        String objectName = OpenGallery_Callback;

        // The name is cleared before dispatch, so a second fire for the same request finds null
        // and is ignored.
        OpenGallery_Callback = null;

        if (s_Listener != null) {
            s_Listener.onCallback(json);
        }

        Log.d(Tag, "PickVideoFireCallback: " + objectName + " with json = " + json);
        // Send the data back.
        MessageSendback(objectName, "CallDelegateFromNative", json);
    }

    public static void OpenGalleryFireCallback(int result, String path, String originalImagePath) {
        if (OpenGallery_Callback == null) {
            Log.d(Tag, "NativeGallery: ignored invoking Native callback");
            return;
        }
        // Carries the picked path, the result code and the original image path as string fields.
        String json = "{ \"path\":\"" + path + "\", \"result\":\"" + result + "\", \"originalPath\":\"" + originalImagePath + "\" }";

        String objectName = OpenGallery_Callback;

        OpenGallery_Callback = null;
        if (s_Listener != null) {
            s_Listener.onCallback(json);
        }
        Log.d(Tag, "NativeGallery: Invoking callback on object : " + objectName + " with json = " + json);
        MessageSendback(objectName, "CallDelegateFromNative", json);
    }

    public static void PickVideo(String objectName, int width, int height) {
        // The mode is set before validation, so a rejected call still leaves pickType at 3.
        AndroidGallery.pickType = 3;
        Log.d(Tag, "OpenGallery with type[" + AndroidGallery.pickType + "]");
        if (objectName == null || objectName.isEmpty()) {
            Log.d(Tag, "NativeGallery: No callback object id given");
            return;
        }
        if (AndroidGallery.s_mainActive == null) {
            Log.d(Tag, "s_mainActive is NULL!");
            return;
        }

        Context mainContext = AndroidGallery.s_mainActive.getApplicationContext();
        AndroidGallery.outputImageWidth = width;
        AndroidGallery.outputImageHeight = height;
        // The name is recorded before the proxy activity starts, so the fire callback can find its
        // target.
        OpenGallery_Callback = objectName;
        Log.d(Tag, "PickVideo [" + objectName + "] " + AndroidGallery.outputImageWidth + "," + AndroidGallery.outputImageHeight);

        Intent picker_intent = new Intent(s_mainActive, PickerProxyActivity.class);
        try {
            s_mainActive.startActivity(picker_intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(Tag, ex.toString());
        }
    }


    public static void SetUseCompatibleMode(boolean value) {
        Log.d(Tag, "SetUseCompatibleMode: " + value);
        // Only stores the flag on ImageCropper.
        ImageCropper.useCompatibleMode = value;
    }

    public static void OpenGallery(String objectName, int width, int height, int type, String permission, String imagePath, boolean isOutputImageCutted, boolean needOriginalImage) {
        // pickType and ImageCropper.imagePath are written before the checks, so they persist even
        // when the call returns early.
        pickType = type;
        Log.d(Tag, "OpenGallery with type[" + AndroidGallery.pickType + "]");
        Log.d(Tag, "newImagePath = " + imagePath);
        ImageCropper.imagePath = imagePath;

        if (objectName == null || objectName.isEmpty()) {
            Log.d(Tag, "NativeGallery: No callback object id given");
            return;
        }

        if (AndroidGallery.s_mainActive == null) {
            Log.d(Tag, "s_mainActive is NULL!");
            return;
        }

        Context mainContext = AndroidGallery.s_mainActive.getApplicationContext();

        AndroidGallery.outputImageWidth = width;
        AndroidGallery.outputImageHeight = height;
        // These values replace the ones from any earlier request, so only one request is tracked
        // at a time.
        OpenGallery_Callback = objectName;
        AndroidGallery.isOutputImageCutted = isOutputImageCutted;
        AndroidGallery.needOriginalImage = needOriginalImage;
        Log.d(Tag, "OpenGallery [" + objectName + "] " + AndroidGallery.outputImageWidth + "," + AndroidGallery.outputImageHeight + "," + AndroidGallery.isOutputImageCutted + "," + AndroidGallery.needOriginalImage);

        Log.d(Tag, "OpenGallery auth check disabled");

        Intent picker_intent = new Intent(s_mainActive, PickerProxyActivity.class);
        try {
            // If no activity can handle the intent, the error is only logged and
            // OpenGallery_Callback stays set.
            s_mainActive.startActivity(picker_intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(Tag, ex.toString());
        }
    }
}
