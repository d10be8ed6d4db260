/*
 * Keeps the room's emoji list and its bitmaps in step with the server. loadEmojResource requests
 * the list through HttpProxy, and handleEmojiResponse parses and sorts it. The callback then
 * compares it with AppConfig.getLiveData().emojiList and queues it for download only when it has
 * changed. processDownloadQueue hands one item at a time to EmojiDownloadTask on a private
 * HandlerThread, and every image-loader callback calls it again, so downloads run strictly in
 * sequence. When the queue drains, the recorded items become the shared emojiList,
 * "emojListChanged" is posted on the EventBus, and the thread is stopped. The span builders and
 * isEmojiMissing read that shared list together with the bitmap cache.
 */
package com.tencent.tme.live.emoji;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.model.RankedItem;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.config.ConfigKeys;
import com.tencent.tme.live.core.DataCallback;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.util.LogBuilder;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.imageloader2.SimpleImageLoadListener;
import com.tencent.tme.live.imageloader.FailReason;
import com.tencent.tme.live.http.HttpProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiResourceManager {
    /**
     * Created lazily by getInstance.
     */
    public static EmojiResourceManager instance;
    /**
     * Downloaded bitmaps, keyed by the image URI the loader reports, while lookups use each item's
     * label. The map is created on the first successful download and cleared when the server
     * returns an empty list.
     */
    public HashMap<String, Bitmap> bitmapCache;
    /**
     * Pending items; processDownloadQueue removes from the front, so items download in list order.
     */
    public List<RankedItem> downloadQueue;
    /**
     * Items finished in the current run, whether their bitmap loaded or failed. The list is
     * published as the emoji list and reset to null when the run ends.
     */
    public List<RankedItem> downloadedEmojis;
    /**
     * True from the first posted task until the queue drains; while it is set, loadEmojResource
     * skips new requests.
     */
    public volatile boolean downloading;
    /**
     * Bound to handlerThread's looper; processDownloadQueue creates the two together.
     */
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * True while the list request is in flight; every response path clears it.
     */
    public boolean requesting;

    /**
     * Downloads one item's image on the handler thread; every outcome calls processDownloadQueue,
     * so the chain keeps going.
     */
    public class EmojiDownloadTask implements Runnable {
        public RankedItem emoji;

        public EmojiDownloadTask(RankedItem rankedItem) {
            this.emoji = rankedItem;
        }

        @Override
        public void run() {
            RankedItem rankedItem = this.emoji;
            // Items with no image label go straight to the next queue entry.
            if (rankedItem == null || TextUtils.isEmpty(rankedItem.label)) {
                TmeLog.error("EmojResourceManager", "DownloadInfo hotEmoj empty", null);
                EmojiResourceManager.processDownloadQueue(EmojiResourceManager.this);
                return;
            }
            // The same resource dimension is used for both the width and the height of the
            // requested image.
            int dimension = (int) AppConfig.getContext().getResources().getDimension(R.dimen.tme_emoj_size);
            ImageLoaderUtil.loadImageSized(this.emoji.label, dimension, dimension, new SimpleImageLoadListener() {

                @Override
                public void onLoadCancel(String imageUri, View view) {
                    // A cancelled item is not recorded, so it drops out of the published list.
                    TmeLog.info("EmojResourceManager", "onLoadingCancelled:" + imageUri);
                    EmojiResourceManager.processDownloadQueue(EmojiResourceManager.this);
                }

                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                    // A null bitmap is neither cached nor recorded, so that item is left out of
                    // the published list.
                    if (bitmap != null) {
                        if (EmojiResourceManager.this.bitmapCache == null) {
                            EmojiResourceManager.this.bitmapCache = new HashMap<>();
                        }
                        EmojiResourceManager.this.bitmapCache.put(imageUri, bitmap);
                        if (EmojiResourceManager.this.downloadedEmojis == null) {
                            EmojiResourceManager.this.downloadedEmojis = new ArrayList<>();
                        }
                        EmojiResourceManager.this.downloadedEmojis.add(EmojiDownloadTask.this.emoji);
                    }
                    EmojiResourceManager.processDownloadQueue(EmojiResourceManager.this);
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    TmeLog.info("EmojResourceManager", "onLoadingFailed:" + imageUri);
                    // Unlike a cancel, a failed item is still recorded; it appears in the
                    // published list without a bitmap, and isEmojiMissing reports it.
                    if (EmojiResourceManager.this.downloadedEmojis == null) {
                        EmojiResourceManager.this.downloadedEmojis = new ArrayList<>();
                    }
                    EmojiResourceManager.this.downloadedEmojis.add(EmojiDownloadTask.this.emoji);
                    EmojiResourceManager.processDownloadQueue(EmojiResourceManager.this);
                }
            });
        }
    }

    public EmojiResourceManager() {
        // The thread and handler are created only when the first download is posted.
        this.handlerThread = null;
    }

    public static EmojiResourceManager getInstance() {
        if (instance == null) {
            synchronized (EmojiResourceManager.class) {
                instance = new EmojiResourceManager();
            }
        }
        return instance;
    }

    /**
     * Static setter used from the anonymous callback; returns the value it stored.
     */
    public static boolean setRequesting(EmojiResourceManager manager, boolean value) {
        manager.requesting = value;
        return value;
    }

    /**
     * Builds a span holding only the emoji image, used as danmu text. It returns an empty span
     * when the id is unknown, has no label, or has no cached bitmap. The alpha goes onto a new
     * bitmap, so the cached one is left unchanged; if that step throws, the cached bitmap is used
     * as is.
     */
    public SpannableStringBuilder getEmojiSpannable(int emojiId) {
        RankedItem emoji = findEmoji(emojiId);
        if (emoji == null) {
            return new SpannableStringBuilder("");
        }
        String label = emoji.label;
        if (TextUtils.isEmpty(label)) {
            return new SpannableStringBuilder("");
        }
        HashMap<String, Bitmap> cache = this.bitmapCache;
        if (cache == null) {
            return new SpannableStringBuilder("");
        }
        Bitmap bitmap = cache.get(label);
        int alphaPercent = ConfigKeys.getAlphaPercent(100);
        if (bitmap != null) {
            try {
                // Re-apply the configured alpha to every pixel of the cached bitmap
                int pixelCount = bitmap.getWidth() * bitmap.getHeight();
                int[] pixels = new int[pixelCount];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Converts the percent to 0–255 with integer division, then the mask keeps each
                // pixel's RGB bits. For example, 60 gives 153, so pixel 0xFF112233 becomes
                // 0x99112233.
                int alpha = (alphaPercent * 255) / 100;
                for (int i = 0; i < pixelCount; i++) {
                    pixels[i] = (alpha << 24) | (16777215 & pixels[i]);
                }
                bitmap = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Throwable th) {
                TmeLog.error("EmojResourceManager", th.getLocalizedMessage(), null);
            }
        }
        if (bitmap == null) {
            return new SpannableStringBuilder("");
        }
        // Six characters of placeholder text; the ImageSpan over 0 to 6 draws the bitmap in their
        // place, within fixed 50 by 50 bounds.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("bitmap");
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setBounds(0, 0, 50, 50);
        spannableStringBuilder.setSpan(new ImageSpan(bitmapDrawable, 0), 0, 6, 17);
        return spannableStringBuilder;
    }

    /**
     * Builds the chat-list line for an emoji-only message: the colored nick, a colon, then the
     * image. It returns an empty span, nick included, when the emoji or its cached bitmap is not
     * available.
     */
    public SpannableStringBuilder buildEmojiSpan(int emojiId, String nick, int nickColor) {
        RankedItem emoji = findEmoji(emojiId);
        if (emoji == null) {
            return new SpannableStringBuilder("");
        }
        String label = emoji.label;
        if (TextUtils.isEmpty(label)) {
            return new SpannableStringBuilder("");
        }
        HashMap<String, Bitmap> cache = this.bitmapCache;
        if (cache == null) {
            return new SpannableStringBuilder("");
        }
        Bitmap bitmap = cache.get(label);
        if (bitmap == null) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(nick + ": bitmap");
        // For nick "Al" the text is "Al: bitmap": the color covers "Al:" (0 to 3), and the image
        // replaces the last six characters (4 to 10).
        spannableStringBuilder.setSpan(new ForegroundColorSpan(nickColor), 0, nick.length() + 1, 17);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setBounds(0, 0, 44, 44);
        spannableStringBuilder.setSpan(new ImageSpan(bitmapDrawable, 0), spannableStringBuilder.length() - 6, spannableStringBuilder.length(), 17);
        return spannableStringBuilder;
    }

    /**
     * One step of the download chain: it is called once to start and again from each task outcome.
     * While items remain it posts the next one; otherwise it finishes the run.
     */
    public static void processDownloadQueue(EmojiResourceManager emojiResourceManager) {
        RankedItem rankedItem;
        List<RankedItem> list = emojiResourceManager.downloadQueue;
        // A null queue means no run was started, so nothing is published or stopped.
        if (list == null) {
            TmeLog.error("EmojResourceManager", "startNextDownloadTask, downloadTasks null", null);
            return;
        }
        if (list.size() > 0) {
            rankedItem = emojiResourceManager.downloadQueue.remove(0);
        } else {
            rankedItem = null;
        }
        if (rankedItem != null) {
            // Both fields are checked because stopHandlerThread clears only handlerThread, leaving
            // handler tied to a quit looper. A new run therefore gets a fresh thread and a fresh
            // handler.
            if (emojiResourceManager.handlerThread == null || emojiResourceManager.handler == null) {
                HandlerThread newThread = new HandlerThread("EmojResourceManager");
                emojiResourceManager.handlerThread = newThread;
                newThread.start();
                emojiResourceManager.handler = new Handler(emojiResourceManager.handlerThread.getLooper());
            }
            emojiResourceManager.downloading = true;
            emojiResourceManager.handler.post(emojiResourceManager.new EmojiDownloadTask(rankedItem));
            return;
        }
        List<RankedItem> downloaded = emojiResourceManager.downloadedEmojis;
        // A run that recorded nothing (every item cancelled or returned a null bitmap) leaves the
        // existing emoji list untouched.
        if (downloaded != null && downloaded.size() > 0) {
            TmeLog.info("EmojResourceManager", LogBuilder.begin("download finished, total download:")
                    .append(emojiResourceManager.downloadedEmojis.size()).toString());
            // The recorded list itself becomes both the shared emoji list and the event payload;
            // the field is then cleared so the next run starts a new list.
            List emojiList = AppConfig.getLiveData().emojiList = emojiResourceManager.downloadedEmojis;
            EventBus.getInstance().post("emojListChanged", emojiList);
            emojiResourceManager.downloadedEmojis = null;
        }
        emojiResourceManager.downloading = false;
        // Drops any pending posts before the looper is quit.
        emojiResourceManager.handler.removeCallbacksAndMessages(null);
        emojiResourceManager.stopHandlerThread();
    }

    /**
     * Linear scan of the shared list that returns the first non-null item whose index equals the
     * id. It returns null when the list is absent or empty.
     */
    public final RankedItem findEmoji(int emojiId) {
        if (AppConfig.getLiveData().emojiList == null) {
            return null;
        }
        if (AppConfig.getLiveData().emojiList.size() <= 0) {
            return null;
        }
        for (RankedItem rankedItem : AppConfig.getLiveData().emojiList) {
            if (rankedItem != null && rankedItem.index == emojiId) {
                return rankedItem;
            }
        }
        return null;
    }

    /**
     * Quits the looper and forgets the thread; handler stays set, which processDownloadQueue
     * allows for.
     */
    public final void stopHandlerThread() {
        try {
            if (this.handlerThread != null) {
                this.handlerThread.quit();
            }
            this.handlerThread = null;
        } catch (Exception e) {
            TmeLog.error("EmojResourceManager", "handlerThread is null", null);
        }
    }

    /**
     * Sets requesting before the call, so loadEmojResource refuses a second request until the
     * response arrives.
     */
    public final void requestEmojiList(DataCallback<List<RankedItem>> dataCallback) {
        this.requesting = true;
        HttpProxy.requestJson("getMeme", new JSONObject(),
                (code, message, response) -> handleEmojiResponse(dataCallback, code, message, response));
    }

    /**
     * Runs when the getMeme request completes, and every path clears requesting. Every path except
     * a null callback then reports to it. It gets null on a code other than 200, a null body or a
     * non-zero result, and the parsed list otherwise.
     */
    private void handleEmojiResponse(DataCallback<List<RankedItem>> dataCallback, int code, String message, JSONObject response) {
        TmeLog.debug("EmojResourceManager", "getEmojList:" + response);
        if (dataCallback == null) {
            this.requesting = false;
            TmeLog.error("EmojResourceManager", "getEmojList callback is null", null);
        } else if (code != 200) {
            this.requesting = false;
            TmeLog.error("EmojResourceManager", "getEmojList failed, code:" + code, null);
            dataCallback.onResult(null);
        } else if (response == null) {
            this.requesting = false;
            TmeLog.error("EmojResourceManager", "getEmojList responseJson is null", null);
            dataCallback.onResult(null);
        } else {
            String resultText = response.optString("result");
            int resultBiz;
            // A missing or non-numeric result counts as 0, which is treated as success.
            if (!TextUtils.isEmpty(resultText)) {
                try {
                    resultBiz = Integer.parseInt(resultText);
                } catch (NumberFormatException e) {
                    resultBiz = 0;
                }
            } else {
                resultBiz = 0;
            }
            if (resultBiz != 0) {
                this.requesting = false;
                TmeLog.error("EmojResourceManager", "getEmojList resultBiz is:" + resultBiz, null);
                dataCallback.onResult(null);
                return;
            }
            this.requesting = false;
            TmeLog.debug("EmojResourceManager", "getEmojList, resultBiz:" + resultBiz + ", msgBiz:" + response.optString("msg", ""));
            List emojis = null;
            JSONArray array = response.optJSONArray("list");
            if (array != null) {
                int length = array.length();
                if (length > 0) {
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < length; i++) {
                        RankedItem rankedItem = null;
                        try {
                            JSONObject item = array.getJSONObject(i);
                            if (item != null) {
                                // Each entry's id, order and pic fields go to RankedItem; entries
                                // that fail to read as objects are logged and skipped.
                                rankedItem = new RankedItem(item.optInt("id"), item.optInt("order"), item.optString("pic"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (rankedItem != null) {
                            arrayList.add(rankedItem);
                        }
                    }
                    emojis = arrayList;
                }
            }
            // The list is sorted by RankedItem's natural ordering before delivery; an absent or
            // empty list array gives null.
            if (emojis != null && emojis.size() > 0) {
                Collections.sort(emojis);
            }
            dataCallback.onResult(emojis);
        }
    }

    /**
     * Starts a refresh unless a download run or a list request is already active. An empty or
     * failed result clears the bitmaps and publishes an empty list. An unchanged list does
     * nothing, and any change re-queues and re-downloads the whole list.
     */
    public void loadEmojResource() {
        if (this.downloading) {
            TmeLog.info("EmojResourceManager", "loadEmojResource task exist");
        } else if (this.requesting) {
            TmeLog.info("EmojResourceManager", "loadEmojResource isRequesting");
        } else {
            requestEmojiList(new DataCallback<List<RankedItem>>() {

                @Override
                public void onResult(List<RankedItem> list) {
                    int currentSize = 0;
                    EmojiResourceManager.setRequesting(EmojiResourceManager.this, false);
                    if (list == null || list.size() <= 0) {
                        TmeLog.error("EmojResourceManager", "loadEmojResource hotEmojs null", null);
                        // The empty-result path repeats the publish steps of processDownloadQueue:
                        // set the shared list, post the event, clear the field.
                        EmojiResourceManager.this.downloadedEmojis = new ArrayList<>();
                        if (EmojiResourceManager.this.bitmapCache != null) {
                            EmojiResourceManager.this.bitmapCache.clear();
                        }
                        List emojiList = AppConfig.getLiveData().emojiList = EmojiResourceManager.this.downloadedEmojis;
                        EventBus.getInstance().post("emojListChanged", emojiList);
                        EmojiResourceManager.this.downloadedEmojis = null;
                        return;
                    }
                    if (AppConfig.getLiveData().emojiList != null) {
                        currentSize = AppConfig.getLiveData().emojiList.size();
                    }
                    int size = list.size();
                    // Leaving this block means the list changed and has to be downloaded again
                    checkChanged:
                    {
                        // size is at least 1 here, so the block is entered only when the two sizes
                        // match; any size difference skips straight to the download.
                        if (currentSize == size || size <= 0) {
                            if (currentSize != 0 || size != 0) {
                                nextEmoji:
                                for (RankedItem rankedItem : list) {
                                    if (AppConfig.getLiveData().emojiList == null) {
                                        break checkChanged;
                                    }
                                    boolean known = false;
                                    for (RankedItem current : AppConfig.getLiveData().emojiList) {
                                        if (rankedItem.index == current.index) {
                                            known = true;
                                            break;
                                        }
                                    }
                                    if (!known) {
                                        break checkChanged;
                                    }
                                    if (AppConfig.getLiveData().emojiList == null) {
                                        break checkChanged;
                                    }
                                    // Only the first existing item with the same index is
                                    // compared.
                                    for (RankedItem current : AppConfig.getLiveData().emojiList) {
                                        if (rankedItem.index == current.index) {
                                            if (rankedItem.score == current.score && TextUtils.equals(rankedItem.label, current.label)) {
                                                continue nextEmoji;
                                            }
                                            break checkChanged;
                                        }
                                    }
                                }
                            }
                            // Same size with every item matching means the cached bitmaps are
                            // still current.
                            TmeLog.info("EmojResourceManager", "has no changed");
                            return;
                        }
                    }
                    // The whole new list is queued, not only the items that changed.
                    EmojiResourceManager.this.downloadQueue = new ArrayList<>();
                    EmojiResourceManager.this.downloadQueue.addAll(list);
                    EmojiResourceManager.processDownloadQueue(EmojiResourceManager.this);
                }
            });
        }
    }

    /**
     * Ids of 0 or below count as not missing. Any other id counts as missing unless it is in the
     * shared list with a label whose bitmap is cached.
     */
    public boolean isEmojiMissing(int emojiId) {
        if (emojiId <= 0) {
            return false;
        }
        RankedItem emoji = findEmoji(emojiId);
        if (emoji == null) {
            return true;
        }
        String label = emoji.label;
        if (TextUtils.isEmpty(label)) {
            return true;
        }
        HashMap<String, Bitmap> cache = this.bitmapCache;
        if (cache == null) {
            return true;
        }
        Bitmap bitmap = cache.get(label);
        return bitmap == null;
    }
}
