/*
 * Tests chat sending, echo, listing, drafts, hot words and the meme panel against a LiveBackend
 * HTTP server running in a temporary folder. setUp writes a resource config that points the SDK at
 * that server. It resets HttpAuthManager, queues a token answer, and inits SDKAPIImplement as user
 * u1 with nick ann. It then opens a screen, waits for the token, sets room r1, turns chat on,
 * clears the send throttle and subscribes one listener to four topics. The received, lastRequest
 * and count helpers read events and the backend's recorded requests, so the assertions do not
 * depend on the UI. tearDown undoes this in reverse.
 */
package com.tencent.tme.live.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.tencent.tme.live.aov.api.SDKAPIImplement;
import com.tencent.tme.live.aov.api.SDKProcessService;
import com.tencent.tme.live.aov.common.Constants;
import com.tencent.tme.live.backend.LiveBackend;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.ClickThrottle;
import com.tencent.tme.live.emoji.EmojiResourceManager;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.framework.common.LiveScreenTest;
import com.tencent.tme.live.framework.view.base.ResizeLinearLayout;
import com.tencent.tme.live.http.HttpAuthManager;
import com.tencent.tme.live.model.ChatMsgBean;
import com.tencent.tme.live.model.HotWord;
import com.tencent.tme.live.model.RankedItem;
import com.tencent.tme.live.model.RoomInfoBean;
import com.tencent.tme.live.model.VideoTipsBean;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.ops.LiveOpsFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Jobs 6 and 7: chat messages sent, echoed and listed; hot words and hot emoji. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The same listener instance is subscribed to and unsubscribed from each topic, so tearDown
     * removes exactly what setUp added.
     */
    static final String[] TOPICS = {"receiverChatMsg", "showTipOnVideoCenter", "emojListChanged", "noSendChatMsg"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LiveBackend backend;
    private ActivityController<LiveScreenTest.Screen> screen;
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Each notification is kept as a name and data pair, in arrival order.
     */
    private final EventListener<Object> listener = (name, data) -> events.add(new Object[]{name, data});

    @Before
    public void setUp() throws Exception {
        backend = new LiveBackend("tmelive", Constants.Net.HTTP_KEY);
        // start returns the server's address. The conn_http_1 and conn_path_1 keys point the SDK's
        // requests at it.
        String host = backend.start(tmp.getRoot());
        File resources = LiveOpsFixture.resources(tmp.getRoot(), "{\"conn_http_1\":\"" + host + "\",\"conn_path_1\":\"tmelive\"}");
        // Clearing the instance makes the next auth manager fetch its token from this backend.
        // tearDown releases it.
        HttpAuthManager.instance = null;
        backend.answer("getTVToken", "{\"result\":0,\"data\":{\"tme_stoken\":\"s1\",\"expire_in\":600}}");
        SDKAPIImplement.getInstance().init("{\"openid\":\"u1\",\"nickName\":\"ann\",\"resourcePath\":\"" + resources.getPath() + "\"}",
                Robolectric.setupService(SDKProcessService.class));
        screen = Robolectric.buildActivity(LiveScreenTest.Screen.class).setup();
        // The token is fetched asynchronously, so the test waits until AppConfig.stoken holds the
        // answered value.
        LiveOpsFixture.waitFor(() -> "s1".equals(AppConfig.stoken));
        AppConfig.currentRoom = new RoomInfoBean.RoomInfo();
        AppConfig.currentRoom.roomId = "r1";
        AppConfig.getConfig().chatSwitchOpen = true;
        // With lastSendTime 0, the first send is not refused as too frequent.
        ClickThrottle.lastSendTime = 0;
        for (String topic : TOPICS) {
            NotificationCenter.subscribe(topic, listener);
        }
    }

    @After
    public void tearDown() {
        for (String topic : TOPICS) {
            NotificationCenter.unsubscribe(topic, listener);
        }
        screen.pause().stop().destroy();
        HttpAuthManager.instance.release();
        backend.stop();
    }

    private List<Object> received(String topic) {
        List<Object> data = new ArrayList<>();
        // Iterating over a copy means a notification added meanwhile cannot disturb this loop.
        for (Object[] event : new ArrayList<>(events)) {
            if (event[0].equals(topic)) {
                data.add(event[1]);
            }
        }
        return data;
    }

    private String lastTip() {
        List<Object> tips = received("showTipOnVideoCenter");
        // Returns the latest tip text, or null if none has been shown.
        return tips.isEmpty() ? null : ((VideoTipsBean) tips.get(tips.size() - 1)).tips;
    }

    private JSONObject lastRequest(String action) throws Exception {
        // Later matches overwrite earlier ones, so the result is the most recent body for the
        // action, or null if there is none.
        JSONObject body = null;
        for (LiveBackend.Request request : LiveOpsFixture.requests(backend)) {
            if (request.action.equals(action)) {
                body = new JSONObject(request.body);
            }
        }
        return body;
    }

    private long count(String action) {
        return LiveOpsFixture.requests(backend).stream().filter(r -> r.action.equals(action)).count();
    }

    @Test
    public void aMessageIsSentEchoedAndListedOrRefusedWithItsTip() throws Exception {
        // the chat switch is off: the tip, and nothing is sent
        AppConfig.getConfig().chatSwitchOpen = false;
        // With the switch off, only the tip appears and roomChat is never requested.
        ChatMessageSender.sendChatMessage(screen.get(), "hello", 0, 0, null);
        assertEquals("Chat is closed in this room.", lastTip());
        assertEquals(0, count("roomChat"));
        AppConfig.getConfig().chatSwitchOpen = true;

        // typed and sent from the edit window: posted to roomChat and echoed back as the room's own message
        backend.answer("roomChat", "{\"result\":0}");
        ChatEditWindow window = new ChatEditWindow(screen.get());
        window.show(screen.get().findViewById(R.id.content), "hello");
        // The send action posts the text. The backend's result 0 brings an echo whose first
        // message is the user's own, and the edit window closes.
        window.editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        LiveOpsFixture.waitFor(() -> !received("receiverChatMsg").isEmpty());
        JSONObject sent = lastRequest("roomChat");
        assertEquals("r1", sent.getString("roomid"));
        assertEquals("ann", sent.getString("user_nick"));
        assertEquals("hello", sent.getString("msg_content"));
        ChatMsgBean echo = ((LinkedList<ChatMsgBean>) received("receiverChatMsg").get(0)).getFirst();
        assertEquals("hello", echo.content);
        assertTrue(echo.isSelf);
        assertFalse(window.popupWindow.isShowing());

        // within the send interval a second message only gets the tip
        assertFalse(ClickThrottle.checkSendFrequency(screen.get()));
        assertEquals("You are sending messages too fast.", lastTip());

        // a refused message shows the server's reason
        backend.answer("roomChat", "{\"result\":203}");
        // Result 203 shows the blocked-words tip and produces no echo, so only the first echo list
        // exists.
        ChatMessageSender.sendChatMessage(screen.get(), "bad word", 0, 0, null);
        LiveOpsFixture.waitFor(() -> "Your message contains blocked words.".equals(lastTip()));
        assertEquals(1, received("receiverChatMsg").size());

        // the chat list shows the notice draft and then the messages
        ChatView chatView = new ChatView(screen.get());
        ((android.view.ViewGroup) screen.get().findViewById(R.id.content)).addView(chatView);
        // The adapter holds the notice draft at position 0, so the echoed "hello" is at position 1
        // and the count is 2.
        chatView.addMessages((LinkedList<ChatMsgBean>) received("receiverChatMsg").get(0));
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = chatView.listView.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("hello", ((ChatMsgBean) adapter.getItem(1)).content);

        // the keyboard closing hands the unsent text back
        ChatEditWindow draft = new ChatEditWindow(screen.get());
        draft.show(screen.get().findViewById(R.id.content), "later");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ResizeLinearLayout container = draft.rootView.findViewById(R.id.pop_chat_tainer);
        // The container's height grows from 400 to 800, which is taken as the keyboard closing.
        // The unsent text is published as noSendChatMsg and the window dismisses.
        container.onSizeChanged(100, 800, 100, 400);
        assertEquals("later", received("noSendChatMsg").get(0).toString());
        assertFalse(draft.popupWindow.isShowing());

        // a draft longer than the limit is cut, with the caret after its last kept character
        ChatEditWindow longDraft = new ChatEditWindow(screen.get());
        // Seventy characters are cut to the 60-character limit, and the caret lands at 60, after
        // the last kept character.
        longDraft.show(screen.get().findViewById(R.id.content), new String(new char[70]).replace('\0', 'a'));
        assertEquals(60, longDraft.editText.length());
        assertEquals(60, longDraft.editText.getSelectionStart());
    }

    @Test
    public void hotWordsAndHotEmojiAreSentAndTheEmojiListIsLoaded() throws Exception {
        backend.answer("roomChat", "{\"result\":0}");
        HotWordView hotWords = new HotWordView(screen.get(), null);
        hotWords.words.add(new HotWord(7, "nice"));
        View row = hotWords.wordList.getAdapter().getView(0, null, hotWords.wordList);
        // Clicking the row sends the word as message type 1 with its id as a string, and hides the
        // hot word view.
        row.performClick();
        LiveOpsFixture.waitFor(() -> count("roomChat") == 1);
        JSONObject sent = lastRequest("roomChat");
        assertEquals("nice", sent.getString("msg_content"));
        assertEquals(1, sent.getInt("msg_type"));
        assertEquals("7", sent.getString("hotword_id"));
        assertEquals(View.GONE, hotWords.getVisibility());

        // the meme list: fetched, its images downloaded, published in order
        String[] pics = new String[2];
        // Two small PNG files are referenced by file URLs, so the meme download reads local files.
        for (int i = 0; i < 2; i++) {
            File png = tmp.newFile("meme" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pics[i] = "file://" + png.getPath();
        }
        // Meme 11 has order 2 and meme 12 has order 1. The list is published sorted by order, so
        // 12 comes first and 11 second.
        backend.answer("getMeme", "{\"result\":0,\"list\":[{\"id\":11,\"order\":2,\"pic\":\"" + pics[0]
                + "\"},{\"id\":12,\"order\":1,\"pic\":\"" + pics[1] + "\"}]}");
        EmojiResourceManager.getInstance().loadEmojResource();
        LiveOpsFixture.waitFor(() -> !received("emojListChanged").isEmpty());
        List<RankedItem> memes = (List<RankedItem>) received("emojListChanged").get(0);
        assertEquals(12, memes.get(0).index);
        assertEquals(11, memes.get(1).index);
        // false means meme 11's image is available after the load.
        assertFalse(EmojiResourceManager.getInstance().isEmojiMissing(11));

        // the panel shows them; a tap sends the meme, and a 204 (unknown meme) reloads the list
        HotEmojView panel = new HotEmojView(screen.get());
        panel.show();
        assertEquals(2, panel.emojGrid.getAdapter().getCount());
        backend.answer("roomChat", "{\"result\":204}");
        // The throttle is cleared again so the tap is not refused. Position 1 is meme 11, as the
        // meme_id check confirms.
        ClickThrottle.lastSendTime = 0;
        panel.emojGrid.getAdapter().getView(1, null, panel.emojGrid).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // Result 204 makes the panel fetch the meme list a second time and show the failure tip.
        LiveOpsFixture.waitFor(() -> count("getMeme") == 2 && "Sending the emoji failed.".equals(lastTip()));
        assertEquals("11", lastRequest("roomChat").getString("meme_id"));
    }
}
