/*
 * Drives the help module end to end under Robolectric against a LocalServer whose address is put
 * into the app's metadata before each test, so the module's requests land on canned answers
 * registered with server.answer and can be read back with requestsTo. Each test builds IMSDKHelp
 * on a plain host activity and follows the intents it starts into the real help activities. It
 * then waits with waitUntil for background work to show on screen, in files under the external
 * files dir, or in the shared results list that the listener fills. A cached login is faked by
 * writing a login record into the login preferences.
 */
package com.tencent.imsdk.android.help.imsdk;

import static com.tencent.imsdk.LocalServer.setMetaData;
import static com.tencent.imsdk.LocalServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import com.tencent.imsdk.LocalServer;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.api.help.IMSDKHelpGetResult;
import com.tencent.imsdk.android.api.help.IMSDKHelpShowResult;
import com.tencent.imsdk.android.base.IMDSKDB4Login;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFaqFragment;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFeedbackConversationActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFeedbackFragment;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFeedbackItemActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFeedbackReportActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpManager;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationDetailBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The help module: start and settings, the help center, the FAQ, the messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IMSDKHelpTest.PlainTabHost.class, IMSDKHelpTest.PlainTabSpec.class})
public class IMSDKHelpTest {
    /** The platform's own TabHost (Robolectric's shadow calls the listener again for the current tab). */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    // Listed with PlainTabHost in the class's shadows so TabHost.TabSpec also runs its platform
    // code instead of Robolectric's default shadow behaviour.
    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    // Built fresh in setUp and stopped in tearDown, so canned answers and recorded requests never
    // carry over between tests.
    private LocalServer server;
    private Activity host;
    // Synchronized because the listener can be called from the module's background work while the
    // test thread polls the list in waitUntil.
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private final IMSDKResultListener listener = new IMSDKResultListener() {
        @Override
        public void onResult(Object result) {
            // Every result is kept in arrival order, so tests read results.get(0), get(1) and so
            // on in the order the calls were made.
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Set before the config is initialized and before IMSDKHelp is built, so the help code
        // finds the local server and game id 23, which later asserts expect as iAppId=23.
        setMetaData("IMSDK_SERVER_HELP", server.address());
        setMetaData("IMSDK_GAME_ID", 23);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK core's part: it hands its context to the config before it creates the plug-ins
        IMSDKConfig.initialize(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Writes a login record under key "5" with channel 5 and an expiry in epoch seconds; commit
    // makes it readable at once. Tests pass now plus 3600 for a live login and now minus 1 for an
    // expired one.
    private void login(String openId, long expireSeconds) {
        host.getSharedPreferences(IMDSKDB4Login.DB_NAME, Context.MODE_PRIVATE).edit().putString("5",
                "{\"imsdkRetCode\":1,\"openId\":\"" + openId + "\",\"channelId\":5,\"tokenExpireTime\":" + expireSeconds + "}").commit();
    }

    @Test
    public void helpStartsWithTheSettingsAndTheCachedLogin() {
        login("player-1", System.currentTimeMillis() / 1000 + 3600);
        IMSDKHelp help = new IMSDKHelp(host);
        help.setLanguage("French");
        help.setZone("EU");
        help.setCharacter("Knight");

        assertEquals("French", help.getLanguage());
        assertEquals("EU", help.getZone());
        assertEquals("Knight", help.getCharacter());
        assertEquals(23, IMSDKHelpInfo.getGameId());
        assertEquals("player-1", IMSDKHelpInfo.getOpenId());
        // The params show the language name French turned into the code fr, alongside the zone,
        // the character, game id 23 and channel 5 taken from the login record.
        String params = IMSDKHelpInfo.buildSendFeedbackRequestParams("t", "c", 0, 0, 1, 1).toString();
        assertTrue(params, params.contains("sLanguage=fr") && params.contains("sArea=EU") && params.contains("sCharacter=Knight")
                && params.contains("iAppId=23") && params.contains("sChannel=5"));

        // an expired login counts as none
        login("player-1", System.currentTimeMillis() / 1000 - 1);
        // With the expiry one second in the past, the open id falls back to "0" and the channel to
        // "Unknown".
        assertEquals("0", IMSDKHelpInfo.getOpenId());
        assertEquals("Unknown", IMSDKHelpInfo.getChannel());
    }

    @Test
    public void helpCenterOpensWithTheFaqAndMessageTabs() {
        IMSDKHelp help = new IMSDKHelp(host);
        help.showHelpCenter(listener, "");

        // retCode 1 is what a successful show reports. The activity is only started, not built, so
        // the test builds it from the recorded intent.
        assertEquals(1, ((IMSDKHelpShowResult) results.get(0)).retCode);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(IMSDKHelpActivity.class.getName(), started.getComponent().getClassName());
        IMSDKHelpActivity center = Robolectric.buildActivity(IMSDKHelpActivity.class, started).setup().get();
        FragmentTabHost tabs = center.findViewById(android.R.id.tabhost);
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("FAQ", tabs.getCurrentTabTag());
        assertTrue(center.getSupportFragmentManager().findFragmentByTag("FAQ") instanceof IMSDKFaqFragment);
        tabs.setCurrentTabByTag("Message");
        // Idling the main looper lets the tab switch's fragment transaction run before the Message
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.getSupportFragmentManager().findFragmentByTag("Message") instanceof IMSDKFeedbackFragment);
        assertNotNull(center.findViewById(R.id.feedback_ticket_listview));

        // without a context nothing can start
        help.mCtx = null;
        help.showHelpCenter(listener, "");
        // With mCtx null, the second call reports code 17 through the same listener, so it arrives
        // as results.get(1).
        assertEquals(17, ((IMSDKHelpShowResult) results.get(1)).retCode);
    }

    private IMSDKHelpActivity openHelpCenter() {
        return runHelpCenter().get();
    }

    // Opens the help center through the public API and clears its show result, so later indexes
    // into results start at 0. It returns the controller so a test can pause and resume the
    // activity.
    private ActivityController<IMSDKHelpActivity> runHelpCenter() {
        new IMSDKHelp(host).showHelpCenter(listener, "");
        results.clear();
        return Robolectric.buildActivity(IMSDKHelpActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    // Collects each adapter item's text in adapter order, trimmed, so tests compare plain category
    // or question titles.
    private static List<String> shown(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)).trim());
        }
        return items;
    }

    @Test
    public void faqIsFetchedStoredSearchedAndVotedOn() throws Exception {
        String base = "http://" + server.address();
        // Two questions in two categories. Each sUrl points back at the local server, so the
        // module downloads its detail pages from the answers registered below.
        server.answer("/index.php/api/ClientApi/pullFaq", "{\"code\":0,\"data\":["
                + "{\"iCategoryId\":1,\"sCategoryName\":\"Account\",\"iFaqId\":101,\"sFaqTitle\":\"How do I log in\",\"sUrl\":\"" + base + "/faq/101\"},"
                + "{\"iCategoryId\":2,\"sCategoryName\":\"Payment\",\"iFaqId\":102,\"sFaqTitle\":\"Where is my refund\",\"sUrl\":\"" + base + "/faq/102\"}]}");
        server.answer("/faq/101", "<h2>How do I log in</h2><span>With your game account</span>");
        server.answer("/faq/102", "<h2>Where is my refund</h2><span>Refunds take a week</span>");
        server.answer("/index.php/api/ClientApi/voteFaq", "{\"code\":0}");

        IMSDKHelpActivity center = openHelpCenter();
        final ListView list = center.findViewById(R.id.faq_listview);
        // The list fills after the pull completes in the background, so the test polls until both
        // categories are shown.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Account", "Payment"), shown(list));
        String query = server.requestsTo("/index.php/api/ClientApi/pullFaq").get(0);
        // On this first pull the language defaults to en, and dtLastUpdate carries the fixed
        // timestamp asserted here.
        assertTrue(query, query.contains("iAppId=23") && query.contains("sLanguage=en") && query.contains("dtLastUpdate=2015-08-01 14:00:00"));
        // Detail pages are stored per language under Help/FAQs/<language>/FAQDetail/<faq id>; the
        // file gaining bytes shows that question 102's page was downloaded.
        final File page = new File(center.getExternalFilesDir(null), "Help/FAQs/en/FAQDetail/102");
        waitUntil(() -> page.length() > 0);
        assertTrue(new File(center.getExternalFilesDir(null), "Help/FAQs/en/FAQ").isFile());

        SearchView search = center.findViewById(R.id.faq_listview_searchview);
        search.setQuery("refund", false);
        // Both the adapter count and the child count are checked, because the adapter can change
        // before the list view lays out its rows.
        waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertTrue(shown(list).get(0).startsWith("Where is my refund"));
        // a hit tapped straight from the search carries its own category
        list.performItemClick(null, 0, 0);
        assertEquals("Payment", shadowOf(center).getNextStartedActivity().getStringExtra("item_category"));
        // a stray space is no word of its own
        search.setQuery(" refund", false);
        // With the leading space, the query still matches only the refund question.
        waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        // a search that finds nothing empties the list on screen too
        search.setQuery("nothing like this", false);
        waitUntil(() -> list.getAdapter().getCount() == 0 && list.getChildCount() == 0);
        search.setQuery("", false);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // Tapping index 1 opens the Payment category: the header shows its name and the search box
        // is hidden.
        list.performItemClick(null, 1, 1);
        assertEquals("Payment", ((TextView) center.findViewById(R.id.faq_helpcenter_textview)).getText().toString());
        assertEquals(View.GONE, search.getVisibility());
        // Inside Payment the only question is 102 at index 0, and its intent carries the id and
        // the category.
        list.performItemClick(null, 0, 0);
        Intent item = shadowOf(center).getNextStartedActivity();
        assertEquals("102", item.getStringExtra("faq_id"));
        assertEquals("Payment", item.getStringExtra("item_category"));

        IMSDKFeedbackItemActivity answer = Robolectric.buildActivity(IMSDKFeedbackItemActivity.class, item).setup().get();
        String url = shadowOf((WebView) answer.findViewById(R.id.feedback_item_webview)).getLastLoadedUrl();
        // The web view loads the stored file rather than the remote URL. Canonical files are
        // compared so path spellings of the same file still match.
        assertEquals(page.getCanonicalFile(), new File(url.substring("file://".length())).getCanonicalFile());
        answer.findViewById(R.id.feedback_helpfulornot_yes).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.imsdk_feedback_OK), ShadowToast.getTextOfLatestToast());
        String vote = server.requestsTo("/index.php/api/ClientApi/voteFaq").get(0);
        // The yes button sends iOption=1 together with the question's id.
        assertTrue(vote, vote.contains("iFaqId=102") && vote.contains("iOption=1"));
        // one vote per opening
        assertFalse(answer.findViewById(R.id.feedback_helpfulornot_no).isEnabled());

        // back from the questions shows the categories again
        ((IMSDKFaqFragment) center.getSupportFragmentManager().findFragmentByTag("FAQ")).backButtonListener.onClick(null);
        // The list again shows the same two categories in their original order.
        assertEquals(Arrays.asList("Account", "Payment"), shown(list));

        // a later pull brings a new question: the help center shows it
        server.answer("/index.php/api/ClientApi/pullFaq", "{\"code\":0,\"data\":["
                + "{\"iCategoryId\":3,\"sCategoryName\":\"Gifts\",\"iFaqId\":103,\"sFaqTitle\":\"Where is my gift\",\"sUrl\":\"" + base + "/faq/102\"}]}");
        // A second help center pulls again. The new category Gifts is listed ahead of the stored
        // Account and Payment, so the new pull is merged with what was kept rather than replacing
        // it.
        final ListView again = openHelpCenter().findViewById(R.id.faq_listview);
        waitUntil(() -> again.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Gifts", "Account", "Payment"), shown(again));
        // another language has no questions stored yet
        assertTrue(IMSDKHelpManager.getInstance().getFAQContentList("fr").isEmpty());
    }

    // Builds one conversation in the pull answer's JSON shape; messages is a comma-joined string
    // of message() results.
    private static String conversation(int id, int status, String title, String messages) {
        return "{\"iConversationId\":" + id + ",\"iStatus\":" + status + ",\"sFeedbackTitle\":\"" + title + "\",\"aData\":[" + messages + "]}";
    }

    // Builds one message in the pull answer's JSON shape. These tests use addType 2 for a message
    // whose content is a picture URL.
    private static String message(String time, int addType, String content) {
        return "{\"sAuthor\":\"Support\",\"dtCreateTime\":\"" + time + "\",\"iAddType\":" + addType + ",\"sContent\":\"" + content + "\"}";
    }

    // Per-user storage lives under Help/Users/<open id>; every test that uses this helper logs in
    // as player-1.
    private File userFile(String name) {
        return new File(host.getExternalFilesDir(null), "Help/Users/player-1/" + name);
    }

    @Test
    public void newMessagesArePulledStoredCountedAndListed() throws Exception {
        login("player-1", System.currentTimeMillis() / 1000 + 3600);
        String pull = "/index.php/api/ClientApi/pullReponse";
        // a player with no conversation yet: the help center's pull finds a reply and shows the red dot
        server.answer(pull, "{\"code\":0,\"data\":[" + conversation(7, 1, "Lost items", message("2026-01-01 10:00:00", 1, "Hello")) + "]}");
        ActivityController<IMSDKHelpActivity> centerRun = runHelpCenter();
        final IMSDKHelpActivity center = centerRun.get();
        waitUntil(() -> center.findViewById(R.id.feedback_message_redpot_indicator).getVisibility() == View.VISIBLE);
        // With no stored conversations, the first pull sends only the game id and the open id.
        assertEquals("iAppId=23&sOpenId=player-1", server.requestsTo(pull).get(0).trim());

        // a later pull names the known conversation; the server answers it and a new one (id 20)
        server.answer("/img/1.png", "PNG");
        // Conversation 7 gets a text reply and a type 2 message pointing at an image on the local
        // server, and conversation 20 appears with one reply.
        server.answer(pull, "{\"code\":0,\"data\":[" + conversation(7, 1, "Lost items",
                message("2026-01-02 12:30:00", 1, "We found them") + "," + message("2026-01-02 09:00:00", 2, "http://" + server.address() + "/img/1.png"))
                + "," + conversation(20, 1, "Refund", message("2026-01-03 10:00:00", 1, "Refund done")) + "]}");
        new IMSDKHelp(host).getNewMessages(listener, "");
        waitUntil(() -> results.size() == 1);
        IMSDKHelpGetResult got = (IMSDKHelpGetResult) results.get(0);
        assertEquals(1, got.retCode);
        // The count of 3 matches the three messages in this answer.
        assertEquals(3, got.count);
        // Once conversation 7 is stored, the next pull names it in sConversationIdStr.
        assertTrue(server.requestsTo(pull).get(1).contains("sConversationIdStr=7"));
        // The image file is named from the message's creation time via Helper.dataString; a length
        // of 3 is the byte count of the served "PNG" body.
        final File image = userFile("Image/" + Helper.dataString(Helper.getDateFromString("2026-01-02 09:00:00")));
        waitUntil(() -> image.length() == 3);
        IMFileUtils<ConversationStatusBean> store = new IMFileUtils<>();
        List<ConversationStatusBean> stored = store.objectRead(userFile("ConverstationStatus").getPath());
        // Two entries are stored, one for conversation 7 and one for conversation 20.
        assertEquals(2, stored.size());
        // the latest message's time, noon included
        assertEquals(Helper.translateDate2String(Helper.getDateFromString("2026-01-02 12:30:00")), stored.get(0).getLastUpdate());
        // Conversation 7's detail file holds three messages: Hello from the first pull and the two
        // added now.
        assertEquals(3, new IMFileUtils<ConversationDetailBean>().objectRead(userFile("Converstations/7").getPath()).size());

        // a conversation stands twice in the file when a pull added it again; it is listed once
        store.objectWrite(new ConversationStatusBean(7, 1, "Lost items", "2026-01-01 10:00:00", -1), userFile("ConverstationStatus").getPath(), true);
        FragmentTabHost tabs = center.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("Message");
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the Message tab hides the red dot.
        assertEquals(View.INVISIBLE, center.findViewById(R.id.feedback_message_redpot_indicator).getVisibility());
        ListView rows = center.findViewById(R.id.feedback_ticket_listview);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Refund", ((TextView) row.findViewById(R.id.message_title_textview)).getText().toString());
        // Row 1 is conversation 20, which has never been opened, so it shows the unread dot and
        // not the open-mail icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_status_redpot).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.message_status_mail_open).getVisibility());
        rows.performItemClick(row, 1, 0);
        Intent open = shadowOf(center).getNextStartedActivity();
        assertEquals(IMSDKFeedbackConversationActivity.class.getName(), open.getComponent().getClassName());
        // The row's ConversationStatusBean goes to the conversation screen as a serializable
        // extra.
        assertEquals(20, ((ConversationStatusBean) open.getSerializableExtra("conversation_instance")).getConversationId());
        // back on the list after the stored conversations are gone: no rows stay
        List<ConversationStatusBean> kept = store.objectRead(userFile("ConverstationStatus").getPath());
        store.objectWrite(new ArrayList<ConversationStatusBean>(), userFile("ConverstationStatus").getPath(), false);
        // Pausing and resuming makes the list reload from the now empty file. The kept entries are
        // written back afterwards so the later steps still find them.
        centerRun.pause().resume();
        assertEquals(0, rows.getAdapter().getCount());
        store.objectWrite(new ArrayList<>(kept), userFile("ConverstationStatus").getPath(), false);

        // the server refuses: the local count
        server.answer(pull, "{\"code\":5,\"msg\":\"busy\"}");
        new IMSDKHelp(host).getNewMessages(listener, "");
        waitUntil(() -> results.size() == 2);
        // A refused pull still reports retCode 1, with the count of 3 read from local storage.
        assertEquals(1, ((IMSDKHelpGetResult) results.get(1)).retCode);
        assertEquals(3, ((IMSDKHelpGetResult) results.get(1)).count);

        // no answer from the server: 4 and no count
        server.answers.remove(pull);
        new IMSDKHelp(host).getNewMessages(listener, "");
        waitUntil(() -> results.size() == 3);
        // Without any answer the result is retCode 4 with a count of 0.
        assertEquals(4, ((IMSDKHelpGetResult) results.get(2)).retCode);
        assertEquals(0, ((IMSDKHelpGetResult) results.get(2)).count);

        // every stored conversation is closed: the open-id pull answers one of them, which is updated, not added again
        ConversationStatusBean closed = new ConversationStatusBean(7, ConversationStatusBean.STATUS_END_SUPPORTER, "Lost items", "2026-01-02 12:30:00", -1);
        store.objectWrite(closed, userFile("ConverstationStatus").getPath(), false);
        // The same closed bean is written to ConversationSupportNewTime too, so both stored files
        // know only a closed conversation.
        store.objectWrite(closed, userFile("ConversationSupportNewTime").getPath(), false);
        server.answer(pull, "{\"code\":0,\"data\":[" + conversation(7, 1, "Lost items", message("2026-01-04 10:00:00", 1, "Reopened")) + "]}");
        new IMSDKHelp(host).getNewMessages(listener, "");
        waitUntil(() -> results.size() == 4);
        List<String> pulls = server.requestsTo(pull);
        // With only closed conversations stored, the pull asks by game id and open id alone, as it
        // did on the very first pull.
        assertEquals("iAppId=23&sOpenId=player-1", pulls.get(pulls.size() - 1).trim());
        stored = store.objectRead(userFile("ConverstationStatus").getPath());
        assertEquals(1, stored.size());
        // The reopened conversation 7 replaces the closed entry, and its status becomes 1 from the
        // answer.
        assertEquals(1, stored.get(0).getStatus());
        assertEquals(1, ((IMSDKHelpGetResult) results.get(3)).count);
    }

    // Registers a content URI whose stream yields the bytes of "picture"; the upload request is
    // later checked for that body.
    private Uri picture(String name) {
        Uri uri = Uri.parse("content://media/external/images/" + name);
        shadowOf(host.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("picture".getBytes()));
        return uri;
    }

    @Test
    public void feedbackIsReportedAndAnsweredWithTextAndPictures() throws Exception {
        login("player-1", System.currentTimeMillis() / 1000 + 3600);
        String add = "/index.php/api/ClientApi/addFeedback";
        server.answer("/index.php/api/ClientApi/uploadImg", "{\"code\":0,\"data\":{\"sUrl\":\"http://images/9.png\"}}");
        IMSDKHelpActivity center = openHelpCenter();
        center.findViewById(R.id.faq_contactus_button).performClick();
        final IMSDKFeedbackReportActivity report = Robolectric.buildActivity(IMSDKFeedbackReportActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.report_title_edittext)).setText("Lost items");
        ((EditText) report.findViewById(R.id.report_content_edittext)).setText("My sword is gone");

        // the server refuses: the player is told and stays on the screen
        server.answer(add, "{\"code\":1,\"msg\":\"refused\"}");
        report.findViewById(R.id.report_send_button).performClick();
        // A dialog is shown as soon as send is pressed. After the refusal it closes once the main
        // looper has run for a second.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(report.getString(R.string.imsdk_feedback_send_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // with a picture: the report, its picture, then the picture's message
        report.findViewById(R.id.report_image_button).performClick();
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        // Returning RESULT_OK with the picture URI as data attaches that picture to the report.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("5")));
        server.answer(add, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"iConversationId\":31}}");
        report.findViewById(R.id.report_send_button).performClick();
        waitUntil(report::isFinishing);
        assertEquals(report.getString(R.string.imsdk_feedback_OK), ShadowToast.getTextOfLatestToast());
        List<String> adds = server.requestsTo(add);
        // Request 0 was the refused attempt. Request 1 is the new report with iNewOrOld=1, and
        // request 2 adds the uploaded picture's URL to conversation 31 as type 2.
        assertTrue(adds.get(1), adds.get(1).contains("sFeedbackTitle=Lost items") && adds.get(1).contains("sFeedbackContent=My sword is gone") && adds.get(1).contains("iNewOrOld=1"));
        assertTrue(adds.get(2), adds.get(2).contains("sFeedbackContent=http://images/9.png") && adds.get(2).contains("iConversationId=31") && adds.get(2).contains("iAddType=2"));
        assertTrue(server.requestsTo("/index.php/api/ClientApi/uploadImg").get(0).contains("uploadfile=picture"));
        ConversationStatusBean stored = new IMFileUtils<ConversationStatusBean>().objectRead(userFile("ConverstationStatus").getPath()).get(0);
        assertEquals(31, stored.getConversationId());
        // The new report is stored under the id 31 from the server's answer, with status 2.
        assertEquals(2, stored.getStatus());

        // the conversation: its messages, a text reply and a picture reply
        Intent open = new Intent(host, IMSDKFeedbackConversationActivity.class).putExtra("conversation_instance", stored)
                .putExtra("new_consaid", false).putExtra("consaTitle", stored.getTitle());
        IMSDKFeedbackConversationActivity conversation = Robolectric.buildActivity(IMSDKFeedbackConversationActivity.class, open).setup().get();
        final ListView messages = conversation.findViewById(R.id.conversation_listview);
        // The conversation opens with one message, the report's own text.
        assertEquals(1, messages.getAdapter().getCount());
        assertTrue(messages.getAdapter().getItem(0).toString().contains("My sword is gone"));
        ((EditText) conversation.findViewById(R.id.conversation_input_edittext)).setText("Any news?");
        conversation.findViewById(R.id.conversation_send_button).performClick();
        waitUntil(() -> messages.getAdapter().getCount() == 2);
        // Request 3 is the text reply, sent for the existing conversation 31 with iNewOrOld=2.
        String reply = server.requestsTo(add).get(3);
        assertTrue(reply, reply.contains("sFeedbackContent=Any news?") && reply.contains("iConversationId=31") && reply.contains("iNewOrOld=2"));

        conversation.findViewById(R.id.conversation_image_button).performClick();
        pick = shadowOf(conversation).getNextStartedActivityForResult().intent;
        shadowOf(conversation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("6")));
        waitUntil(() -> messages.getAdapter().getCount() == 3);
        assertTrue(server.requestsTo(add).get(4).contains("sFeedbackContent=http://images/9.png"));
        // A picture message is listed with the text from imsdk_feedback_image at its end.
        assertTrue(messages.getAdapter().getItem(2).toString().endsWith(host.getString(R.string.imsdk_feedback_image)));

        // the server refuses the picture's message: the player is told
        server.answer(add, "{\"code\":1,\"msg\":\"refused\"}");
        conversation.findViewById(R.id.conversation_image_button).performClick();
        pick = shadowOf(conversation).getNextStartedActivityForResult().intent;
        shadowOf(conversation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("7")));
        waitUntil(() -> host.getString(R.string.imsdk_feedback_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The refused picture message is not added, so the list keeps its 3 messages.
        assertEquals(3, messages.getAdapter().getCount());
    }
}
