/*
 * Keeps a per-user JSON list of recorded videos and their cover images, moves video files into the
 * app's private "videos" folder, publishes copies to the device gallery, and resizes and
 * compresses bitmaps into JPEG files. initialize must run first, because every path and resolver
 * is reached through the stored Activity. setOpenID then picks the records subfolder and loads the
 * list into mVideoListJsonObject, which the record methods edit in memory and write back through
 * saveVideoList and writeText. getVideoCount and getVideoList reload from disk and prune records
 * whose video file is gone, while updateVideoTitle, saveFileID, getVideoInfo, deleteVideo and
 * saveVideoData act on whatever list was last loaded. Bitmap saving flows from a resizing or
 * cropping overload through compressAndSaveBitmapToLocal into the overload that writes the file.
 */
package com.fenvitix.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoFileStorage {
    private static final String TAG = "INTLVideoFileStorage";
    private Activity mActivity;
    private String mOpenID;
    /**
     * Parsed list file, shaped {"items":[...]}, whose items are looked up by their md5, url,
     * cover_image and is_normal keys. It stays null until a list has been read.
     */
    private JSONObject mVideoListJsonObject = null;
    private final String videoListFileName = "video_list.json";
    /**
     * The limit applies to each is_normal value separately, not to the list as a whole, as counted
     * in saveVideoData.
     */
    private final int mMaxVideoCount = 10;

    /**
     * Must be called before any other method, since every path, resolver and broadcast goes
     * through this Activity. It always returns 0.
     */
    public int initialize(Activity activity) {
        this.mActivity = activity;
        return 0;
    }

    private String mAppName = null;
    /**
     * The label is looked up once and cached in mAppName. It names the gallery folder in
     * copyToPhotoAlbum, so a failed package lookup gives a folder based on "(unknown)".
     */
    private String getAppName() {
        if (mAppName != null) {
            return mAppName;
        }
        PackageManager packageManager = mActivity.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        mAppName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        String pureText = mAppName.replaceAll("\\s+", "");
        return mAppName;
    }

    private String mVideoStoredFolder = null;

    /**
     * Resolves the private "videos" folder and creates it when absent. It returns null when
     * external storage is unavailable or the folder cannot be made. On each success
     * mVideoStoredFolder is overwritten; it is not read back as a cache.
     */
    public String getStoredFolder() {
        File dir = mActivity.getExternalFilesDir("videos");
        if (dir == null) {
            Log.w(TAG, "externalFilesDir returned null, external storage not available");
            return null;
        }
        String sandboxPath = dir.getPath();
        File dirFile = new File(sandboxPath);
        if (!dirFile.exists()) {
            boolean createSuccess = dirFile.mkdirs();
            if (!createSuccess) { // try to create the folder and return the folder if success
                Log.w(TAG, "cannot create sandbox stored folder");
                return null;
            }
        }
        mVideoStoredFolder = sandboxPath;
        return mVideoStoredFolder;
    }

    /**
     * openID must not be null. Passing the current ID does nothing. A new ID switches
     * getExternalStorageDirectory to "records/<openID>", then loads that user's list and drops
     * entries whose video file is gone, in that order.
     */
    public int setOpenID(String openID) {
        if (openID.equals(this.mOpenID)) {
            return 0;
        }
        this.mOpenID = openID;
        readVideoList();
        removeInvalidJsonRecords();
        return 0;
    }

    /**
     * The list file lives in "records/<openID>", or in "records" when no ID is set. An empty or
     * missing file is replaced with {"items": []} and written out at once; an unreadable one
     * leaves no list, so calls answer 65 until a list is read.
     */
    private int readVideoList() {
        try {
            String videoListPath = getExternalStorageDirectory(false) + "/" + videoListFileName;
            Log.i(TAG, "read video list from " + videoListPath);
            String text = readText(videoListPath);
            if (text.isEmpty()) {
                mVideoListJsonObject = new JSONObject();
                JSONArray array = new JSONArray();
                mVideoListJsonObject.put("items", array);
                saveVideoList();
            } else {
                mVideoListJsonObject = new JSONObject(text);
            }
            return 0;
        } catch (JSONException exception) {
            Log.e(TAG, exception.getMessage());
            // No earlier list is kept, so nothing is written over the unreadable file.
            mVideoListJsonObject = new JSONObject();
            return 65;
        }
    }

    /**
     * Writes the in-memory list over the current user's list file. It returns 69 when writeText
     * reports failure and 0 otherwise.
     */
    private int saveVideoList() {
        String videoListPath = getExternalStorageDirectory(false) + "/" + videoListFileName;
        Log.i(TAG, "save video list to " + videoListPath);
        boolean success = writeText(videoListPath, mVideoListJsonObject.toString());
        if (!success) {
            return 69;
        }
        return 0;
    }

    /**
     * Drops every item whose url file no longer exists, deleting that item's cover image too. It
     * then saves the list even when nothing was dropped. A list without "items", or an item
     * missing a key, stops the pass with a log entry, and that call saves nothing.
     */
    private void removeInvalidJsonRecords() {
        try {
            JSONArray items = mVideoListJsonObject.getJSONArray("items");
            if (items.length() == 0) {
                return;
            }
            // The index advances only when an item is kept, because remove shifts the next item
            // into slot i. With A (missing) then B (present), A is removed at i=0, and B moves to
            // 0 and is checked next.
            for (int i = 0; i < items.length(); ) {
                JSONObject singleVideo = items.getJSONObject(i);
                // Backslashes are stripped before the path is tested, so an entry "a\/b.mp4" is
                // checked as "a/b.mp4".
                String url = singleVideo.getString("url").replace("\\", "");
                boolean exist = (new File(url)).exists();
                if (!exist) {
                    items.remove(i);
                    String cover_image = singleVideo.getString("cover_image").replace("\\", "");
                    exist = (new File(cover_image)).exists();
                    if (exist) {
                        deleteFile(cover_image);
                    }
                } else {
                    i += 1;
                }
            }
            saveVideoList();
        } catch (JSONException exception) {
            Log.e(TAG, exception.getMessage());
            return;
        }
    }

    /**
     * Reloads and prunes the list from disk first, so the count only covers video files that still
     * exist. Any error, such as an unreadable list with no "items", yields 0.
     */
    public int getVideoCount() {
        readVideoList();
        removeInvalidJsonRecords();

        try {
            JSONArray array = mVideoListJsonObject.getJSONArray("items");
            return array.length();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return 0;
    }

    /**
     * Returns the reloaded and pruned list as JSON text. After an unreadable list file the text is
     * "{}".
     */
    public String getVideoList() {
        readVideoList();
        removeInvalidJsonRecords();
        return mVideoListJsonObject.toString();
    }

    /**
     * Works on the list already in memory without reloading, so setOpenID, getVideoCount or
     * getVideoList must have loaded it. Only the first item with a matching md5 is retitled and
     * saved. No match still returns 0, and any exception returns 65.
     */
    public int updateVideoTitle(String videoMD5, String videoTitle) {
        try {
            JSONArray array = mVideoListJsonObject.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String md5 = item.getString("md5");
                if (md5.equals(videoMD5)) {
                    item.put("title", videoTitle);
                    saveVideoList();
                    return 0;
                }
            }
            return 0;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 65;
        }
    }

    /**
     * Every item is checked. An item whose url equals localPath gets url_id and url_region and is
     * not checked further; otherwise a matching cover_image gets cover_image_id and
     * cover_image_region. The comparison is exact, and the list is saved even when nothing
     * matched.
     */
    public int saveFileID(String fileID, String fileRegion, String localPath) { //保存视频封面 & url都上传之后的下载地址
        try {
            JSONArray array = mVideoListJsonObject.getJSONArray("items");
            JSONObject item;
            String path = null;
            for (int i = 0; i < array.length(); i++) {
                item = array.getJSONObject(i);

                path = item.getString("url");
                if (path.equals(localPath)) {
                    item.put("url_id", fileID);
                    item.put("url_region", fileRegion);
                    continue;
                }

                path = item.getString("cover_image");
                if (path.equals(localPath)) {
                    item.put("cover_image_id", fileID);
                    item.put("cover_image_region", fileRegion);
                    continue;
                }
            }
            saveVideoList();
            return 0;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return 65;
        }
    }

    /**
     * Returns the first item with that md5 as JSON text. It returns "" when none matches or the
     * in-memory list cannot be read.
     */
    public String getVideoInfo(String videoMD5) {
        try {
            JSONArray array = mVideoListJsonObject.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String md5 = item.getString("md5");
                if (md5.equals(videoMD5)) {
                    return item.toString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Deletes the cover image and the video file, then removes the entry and saves. The entry goes
     * whatever deleteFile returns. An unknown md5 returns 0, and exceptions return 65.
     */
    public int deleteVideo(String videoMD5) {
        try {
            JSONArray array = mVideoListJsonObject.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String md5 = item.getString("md5");
                if (md5.equals(videoMD5)) {
                    String coverImagePath = item.getString("cover_image");
                    deleteFile(coverImagePath);
                    String videoPath = item.getString("url");
                    deleteFile(videoPath);
                    array.remove(i);
                    saveVideoList();
                    return 0;
                }
            }
            return 0;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return 65;
    }

    /**
     * Appends arg first, so the new item takes part in the count below, and the earliest item of
     * its type is the one at the lowest index.
     */
    public int saveVideoData(JSONObject arg) {
        try {
            JSONArray array = mVideoListJsonObject.getJSONArray("items");
            array.put(arg);

            String is_normal = arg.getString("is_normal");
            int sameTypeVideoCount = 0;
            int firstVideoIndex = -1;
            // Example: with 10 stored items whose is_normal equals v, adding another with v gives
            // sameTypeVideoCount 11. The item at firstVideoIndex then loses its files and its
            // entry. At most one item is removed per call.
            for (int i = 0; i < array.length(); i++) {
                JSONObject singleVideo = array.getJSONObject(i);
                String videoType = singleVideo.getString("is_normal");
                if (videoType.equals(is_normal)) {
                    if (firstVideoIndex < 0) {
                        firstVideoIndex = i;
                    }
                    sameTypeVideoCount += 1;
                }
            }
            if (sameTypeVideoCount > mMaxVideoCount) { // keep at most mMaxVideoCount videos of each type, dropping the oldest
                JSONObject singleVideo = array.getJSONObject(firstVideoIndex);
                String cover_image = singleVideo.getString("cover_image");
                deleteFile(cover_image);
                String url = singleVideo.getString("url");
                deleteFile(url);
                array.remove(firstVideoIndex);
            }
            saveVideoList();
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "failed to save video data " + arg.toString() + " due to " + e.getMessage());
            Log.e(TAG, e.getMessage());
            return 65;
        }
    }

    /**
     * Returns the whole file as text in the platform default charset. It returns "" for a null or
     * empty path, a missing or unreadable file, an empty file or a read error. readVideoList
     * treats "" as no list.
     */
    public String readText(String path) {
        if (path == null || "".equals(path)) {
            return "";
        }
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            return "";
        }
        FileInputStream inputStream = null;
        try {
            try {
                inputStream = new FileInputStream(path);
                byte[] bytes = new byte[inputStream.available()];
                int size = inputStream.read(bytes);
                if (size > 0) {
                    String readText = new String(bytes);
                    return readText;
                } else {
                    return "";
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return "";
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * tempDirectory selects "temp". Otherwise it selects the current user's "records/<openID>", or
     * "records" when no ID is set. getExternalFilesDir creates the folder when needed.
     */
    public String getExternalStorageDirectory(boolean tempDirectory) {
        String dirName = null;
        if (tempDirectory) {
            dirName = "temp";
        } else {
            if (mOpenID != null && !mOpenID.isEmpty()) {
                dirName = "records/" + mOpenID;
            } else {
                dirName = "records";
            }
        }
        String path = mActivity.getExternalFilesDir(dirName).toString();
        Log.i(TAG, "external storage directory " + path);
        return path;
    }

    /**
     * Only the part of fileName after the last "/" is kept, as the name in both the stored folder
     * and the gallery. When the stored folder is unavailable, the original path is returned and
     * nothing is moved or copied.
     */
    public String moveVideoToStoredFolder(String fileName) {
        long startTime = System.currentTimeMillis();
        File fromFile = new File(fileName);

        String fileBaseName = fileName.substring(fileName.lastIndexOf("/") + 1);
        String storedFolderPath = getStoredFolder();
        if (storedFolderPath == null) {
            Log.w(TAG, "moveVideoToStoredFolder: storedFolder is null, cannot move");
            return fileName;
        }
        File toFile = new File(storedFolderPath + "/" + fileBaseName);
        fromFile.renameTo(toFile);

        // spendTime measures only the rename, not the gallery copy that follows.
        long spendTime = System.currentTimeMillis() - startTime;

        copyToPhotoAlbum(toFile.getPath(), fileBaseName);

        Log.i(TAG, "moveVideoToStoredFolder spend time: " + spendTime + " sandboxPath: " + toFile.getPath());
        return toFile.getPath();
    }

    /**
     * Publishes a copy of the video in the shared gallery under DCIM/<app label>-highlight-time,
     * always typed video/mp4. A failure is logged and ends the copy, leaving the sandbox file
     * untouched.
     */
    private void copyToPhotoAlbum(String sandboxPath, String fileBaseName) {
        ContentResolver resolver = mActivity.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileBaseName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

        String legacyGalleryPath = null;
        // From API 29 the file is placed through MediaStore using RELATIVE_PATH. IS_PENDING 1
        // keeps the entry hidden from other apps until its bytes are written.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + getAppName() + "-highlight-time");
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
        } else {
            // Before API 29 the file is copied straight into the public DCIM folder. Its path is
            // recorded in DATA so the MediaStore row points at that copy.
            String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/" + getAppName() + "-highlight-time";
            File folder = new File(path);
            if (!folder.exists()) {
                boolean result = folder.mkdirs();
                if (!result) {
                    Log.w(TAG, "copyToPhotoAlbum: cannot create DCIM folder, skip");
                    return;
                }
            }
            File dest = new File(folder, fileBaseName);
            try (InputStream in = new FileInputStream(sandboxPath);
                 OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "copyToPhotoAlbum <=9 write failed: " + e.getMessage());
                return;
            }
            values.put(MediaStore.Video.Media.DATA, dest.getPath());
            legacyGalleryPath = dest.getPath();
        }

        // Inserting creates the gallery row. A null Uri ends the copy here, so on older versions
        // the copied file stays without a row and no scan is requested.
        Uri newUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (newUri == null) {
            Log.w(TAG, "copyToPhotoAlbum: MediaStore insert failed");
            return;
        }

        if (Build.VERSION.SDK_INT >= 29) {
            // Streams the sandbox file into the new entry. On failure the row is deleted so no
            // empty pending entry remains.
            try (OutputStream out = resolver.openOutputStream(newUri);
                 InputStream in = new FileInputStream(sandboxPath)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "copyToPhotoAlbum stream write failed: " + e.getMessage());
                resolver.delete(newUri, null, null);
                return;
            }
            // values is cleared first, so the update changes only IS_PENDING; setting it to 0
            // makes the entry visible.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(newUri, values, null, null);
        } else if (legacyGalleryPath != null) {
            // Asks the media scanner to index the copied file so it appears in the gallery.
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(legacyGalleryPath))));
        }

        Log.i(TAG, "copyToPhotoAlbum success: " + fileBaseName);
    }

    /**
     * Walks each user folder directly under "records" and moves its videos into the stored folder.
     * The list file lying in "records" itself is not visited, since only subdirectories are
     * handled.
     */
    public void moveOldVideosToStoredFolder() {
        File records = mActivity.getExternalFilesDir("records");
        if (!records.exists()) {
            return;
        }
        File[] aFolderList = records.listFiles();
        if (aFolderList != null) {
            for (File folder : aFolderList) {
                if (folder.isDirectory()) {
                    movesUserOldVideosToStoredFolder(folder);
                }
            }
        }
    }

    /**
     * Takes the first file ending in ".json" as that user's list. An empty or malformed list
     * throws JSONException, which skips the folder with a log entry. A folder with no such file
     * returns at once.
     */
    private void movesUserOldVideosToStoredFolder(File folder) {
        File[] aFileList = folder.listFiles();
        if (aFileList == null) {
            return;
        }
        try {
            String jsonPath = null;
            JSONObject jsonFile = null;
            JSONArray jsonArray = null;
            for (File listFile : aFileList) {
                jsonPath = listFile.getPath();
                String fileExtension = jsonPath.substring(jsonPath.lastIndexOf(".") + 1);
                if (fileExtension.equals("json")) {
                    final String readText = readText(jsonPath);
                    jsonFile = new JSONObject(readText);
                    jsonArray = jsonFile.getJSONArray("items");
                    break;
                }
            }
            if (jsonFile == null) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String url = item.getString("url").replace("\\", "");
                int lastPathLocation = url.lastIndexOf("/");
                String filePath = url.substring(0, lastPathLocation);
                // Items already in the stored folder are left alone, so running the migration
                // again moves nothing twice.
                if (filePath.equals(getStoredFolder())) {
                    continue;
                }
                boolean exist = (new File(url)).exists();
                if (!exist) {
                    continue;
                }

                String storedPath = moveVideoToStoredFolder(url);
                Log.i(TAG, "move old video " + url + " to " + storedPath);

                // Changes url only in memory. After the loop the whole list, including skipped
                // items, is written back to the same json file.
                item.put("url", storedPath);
            }
            writeText(jsonPath, jsonFile.toString());
        } catch (JSONException exception) {
            Log.e(TAG, exception.getMessage());
        }
    }

    /**
     * Creates the file when absent and replaces its contents with text encoded in the platform
     * default charset. It returns false for a null or empty path, null text or a file that cannot
     * be created. The whole text is logged at debug level.
     */
    public boolean writeText(String path, String text) {
        Log.d(TAG, "path:" + path + "  text:" + text);
        if (path == null || "".equals(path) || text == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            try {
                boolean success = file.createNewFile();
                if (!success) {
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return false;
            }
        }
        if (!file.exists() || !file.canRead()) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            try {
                outputStream = new FileOutputStream(path);
                outputStream.write(text.getBytes());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return true;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the result of File.delete, which is false when nothing exists at path.
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        return file.delete();
    }

    /**
     * Removes the temp folder's direct children, then the folder itself. A child that is a
     * non-empty folder stays, and the final delete then returns false.
     */
    public boolean deleteTempDirectory() {
        String tempPath = getExternalStorageDirectory(true);
        File file = new File(tempPath);
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
        }
        boolean result = file.delete();
        Log.i(TAG, "deleting temp directory " + file + " result " + result);
        return result;
    }

    /**
     * Scales so the longer side equals requestImageSize, keeping the aspect ratio: 2000x1000 with
     * 500 gives factor 0.25 and 500x250. A bitmap within the limit is rescaled to its own size.
     * imageQuality is passed on as the KB budget of compressAndSaveBitmapToLocal.
     */
    public File saveBitmapToLocal(Bitmap bitmap, boolean tempDirectory, String fileNamePrefix, int imageQuality, int requestImageSize) {
        double scaleFactor = 1.0;
        if (bitmap.getWidth() > requestImageSize || bitmap.getHeight() > requestImageSize) {
            int imageMaxLength = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
            scaleFactor = (float)requestImageSize / (float)imageMaxLength;
        }
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,
                (int)Math.floor(bitmap.getWidth()*scaleFactor),
                (int)Math.floor(bitmap.getHeight()*scaleFactor), true);
        Log.i(TAG, "image resized from (" + bitmap.getWidth() + "," + bitmap.getHeight() +
                ") to (" + newBitmap.getWidth() + "," + newBitmap.getHeight() + ")");
        return compressAndSaveBitmapToLocal(newBitmap, tempDirectory, fileNamePrefix, imageQuality);
    }

    /**
     * Scales and then center-crops to exactly requestImageWidth x requestImageHeight when the
     * source exceeds both sides. When it exceeds only one side, it center-crops that side. When it
     * fits both, it is saved unchanged. As in the other overload, imageQuality becomes the KB
     * budget.
     */
    public File saveBitmapToLocal(Bitmap bitmap, boolean tempDirectory, String fileNamePrefix, int imageQuality, int requestImageWidth, int requestImageHeight) {
        if (bitmap.getWidth() <= requestImageWidth && bitmap.getHeight() <= requestImageHeight) {
            return compressAndSaveBitmapToLocal(bitmap, tempDirectory, fileNamePrefix, imageQuality);
        }
        Bitmap newBitmap;
        if (bitmap.getWidth() > requestImageWidth && bitmap.getHeight() > requestImageHeight) {
            double widthScale = (float)requestImageWidth / (float)bitmap.getWidth();
            double heightScale = (float)requestImageHeight / (float)bitmap.getHeight();
            int targetWidth, targetHeight;
            // The larger scale keeps both sides at or above the request before cropping. For
            // 2000x1000 to 500x500, widthScale is 0.25 and heightScale 0.5, so the bitmap becomes
            // 1000x500 and is cropped to 500x500 from x 250, y 0.
            if (widthScale > heightScale) {
                targetWidth = requestImageWidth;
                targetHeight = (int)Math.ceil(bitmap.getHeight() * widthScale);
            } else {
                targetWidth = (int)Math.ceil(bitmap.getWidth() * heightScale);
                targetHeight = requestImageHeight;
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            newBitmap = Bitmap.createBitmap(scaledBitmap, (scaledBitmap.getWidth() - requestImageWidth)/2,
                    (scaledBitmap.getHeight() - requestImageHeight)/2,
                    requestImageWidth, requestImageHeight);
        } else {
            // For 800x300 with a request of 500x400, the full height of 300 is kept, and a
            // 500-wide strip is cropped starting at x 150.
            if (bitmap.getWidth() > requestImageWidth) {
                newBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - requestImageWidth)/2, 0,
                        requestImageWidth, bitmap.getHeight());
            } else {
                newBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - requestImageHeight)/2,
                        bitmap.getWidth(), requestImageHeight);
            }
        }
        return compressAndSaveBitmapToLocal(newBitmap, tempDirectory, fileNamePrefix, imageQuality);
    }

    /**
     * Writes the bitmap as JPEG, clamping quality to 1..100, in the temp or current records
     * folder. The name is fileNamePrefix plus the current milliseconds plus ".jpeg". The File is
     * returned even when the write failed, with the error only logged.
     */
    public File saveBitmapToLocal(Bitmap bitmap, boolean tempDirectory, String fileNamePrefix, int imageQuality) {
        File parentDirectory = new File(getExternalStorageDirectory(tempDirectory));
        File file = new File(parentDirectory, fileNamePrefix + System.currentTimeMillis() + ".jpeg");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            int quality = imageQuality;
            if (quality < 1) {
                quality = 1;
            } else if (quality > 100) {
                quality = 100;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "saveBitmapTo " + parentDirectory.toString() + " : " + ex.getMessage());
        } catch (IOException ex) {
            Log.e(TAG, "saveBitmapTo " + parentDirectory.toString() + " : " + ex.getMessage());
        }
        return file;
    }

    /**
     * Measures the JPEG size at quality 100, in units of 1000 bytes, and lowers quality in
     * proportion to reach okSizeKB. 400000 bytes gives 400 KB; with okSizeKB 100 the ratio is 0.25
     * and quality is 25, while okSizeKB of 400 or more keeps quality 100. A ratio below 0.01 gives
     * 0, which the saving overload raises to 1.
     */
    private File compressAndSaveBitmapToLocal(Bitmap bitmap, boolean tempDirectory, String fileNamePrefix, int okSizeKB) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        double imageSizeKB = (double)outputStream.toByteArray().length / 1000;
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if ((double)okSizeKB >= imageSizeKB) {
            return saveBitmapToLocal(bitmap, tempDirectory, fileNamePrefix, 100);
        }
        double compressRatio = (double)okSizeKB / imageSizeKB;
        int quality = (int) (compressRatio * 100.0);
        Log.i(TAG, "resized image file size is " + imageSizeKB + " kb. compression ratio is " + compressRatio + ". calculated quality is " + quality);
        return saveBitmapToLocal(bitmap, tempDirectory, fileNamePrefix, quality);
    }

    /**
     * MEDIA_MOUNTED means the storage is mounted with read and write access.
     */
    private boolean isExternalStorageWritable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * A read-only mount also counts as readable.
     */
    private boolean isExternalStorageReadable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ||
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    private boolean mWritePermissionValidated = false;
    private boolean mCanWriteFile = false;

    /**
     * Write permission is assumed to be granted; the result is cached after the first call.
     */
    public boolean validateWritePermission() {
        if (mWritePermissionValidated == true) {
            return mCanWriteFile;
        }
        mWritePermissionValidated = true;
        mCanWriteFile = true;
        return mCanWriteFile;
    }
}
