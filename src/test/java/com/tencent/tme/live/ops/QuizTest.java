/*
 * Checks the question windows of an OperationFragment attached to a bare FrameLayout instead of a
 * full activity. setUp attaches the layer and then calls init, and tearDown destroys the fragment
 * before stopping the fixture. Questions arrive by posting questionMsg on the EventBus and idling
 * the main looper. push returns the layer's first child, or null when no window was added. The
 * tests cover the single-line window for two options, the multi-line window for more, rebuilding
 * an open question, a pick sent to the backend, a refused pick and a question with one option.
 */
package com.tencent.tme.live.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.biz.question.ui.QuestionMultiLineWindow;
import com.tencent.tme.biz.question.ui.QuestionSingleLineWindow;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.model.QuestionBean;
import com.tencent.tme.live.model.QuestionOption;
import com.tencent.tme.live.shatter.OperationFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 5: a pushed question opens its window in the operation layer, a pick is submitted, the result goes after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LiveOpsFixture fixture = new LiveOpsFixture();
    /**
     * The fragment is made directly, without a fragment manager, so its view and start-up are
     * driven by hand in setUp.
     */
    private final OperationFragment operation = new OperationFragment();
    private FrameLayout layer;

    @Before
    public void setUp() throws Exception {
        fixture.start(tmp.getRoot());
        layer = new FrameLayout(fixture.activity);
        fixture.activity.setContentView(layer);
        // attachView comes before init so that the presenter has the layer to add windows to.
        operation.attachView(layer);
        operation.init();
    }

    @After
    public void tearDown() {
        operation.onDestroy();
        fixture.stop();
    }

    /**
     * Builds a question in schedule s1 with 20 s left out of 30 s and worth 50 points. Options are
     * numbered from 1 with take counts of 10 per step, so ("Red", "Blue") gives option 1 Red with
     * 10 and option 2 Blue with 20.
     */
    private static QuestionBean question(String id, String... options) {
        QuestionBean question = new QuestionBean();
        question.questionId = id;
        question.scheduleId = "s1";
        question.content = "Who wins?";
        question.expire = 20;
        question.duration = 30;
        question.points = 50;
        for (int i = 0; i < options.length; i++) {
            QuestionOption option = new QuestionOption();
            option.optionId = i + 1;
            option.content = options[i];
            option.takeNumber = 10 * (i + 1);
            option.questionId = id;
            option.scheduleId = "s1";
            question.options.add(option);
        }
        return question;
    }

    private View push(QuestionBean question) throws Exception {
        EventBus.getInstance().post("questionMsg", question);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is used because the bare layer holds nothing but the question window.
        return layer.getChildCount() == 0 ? null : layer.getChildAt(0);
    }

    @Test
    public void aPickIsSubmittedAndTheResultGoes() throws Exception {
        View window = push(question("q1", "Red", "Blue"));
        assertTrue(window instanceof QuestionSingleLineWindow);
        assertEquals("Who wins?", ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
        // the ring counts down from the time left, not from the whole time
        assertEquals("20", ((TextView) window.findViewById(R.id.tv_progress)).getText().toString());

        // The reply is set before the click, so the submit request gets a success.
        fixture.backend.answer("submitQuestionOption", "{\"result\":0}");
        // The left container is the first option, so the request carries option_id 1.
        window.findViewById(R.id.container_option_l).performClick();
        View result = window.findViewById(R.id.container_result);
        LiveOpsFixture.waitFor(() -> result.getVisibility() == View.VISIBLE);
        // fixture.last gives the most recent request to the named call; its body is the JSON the
        // window sent.
        JSONObject body = new JSONObject(fixture.last("submitQuestionOption").body);
        assertEquals("q1", body.getString("question_id"));
        assertEquals(1, body.getInt("option_id"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.container_result_suc).getVisibility());

        // 3100 ms passes the 3 s the result stays. The window is then removed from the layer and
        // the presenter drops its reference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(0, layer.getChildCount());
        assertNull(operation.questionPresenter.questionWindow);

        // the same question is not shown again
        assertNull(push(question("q1", "Red", "Blue")));
    }

    @Test
    public void moreOptionsUseTheMultiLineWindow() throws Exception {
        View window = push(question("q2", "A", "B", "C", "D"));
        assertTrue(window instanceof QuestionMultiLineWindow);
        assertFalse(window instanceof QuestionSingleLineWindow);
        // Option views are numbered from 0. Four options fill option0 to option3 and leave option4
        // hidden, so option2 holds the third option, C.
        assertEquals(View.VISIBLE, window.findViewById(R.id.option3).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.option4).getVisibility());
        TextView third = window.findViewById(R.id.option2).findViewById(R.id.tv_title);
        assertEquals("C", third.getText().toString());
    }

    @Test
    public void theOpenQuestionWithMoreOptionsIsRebuilt() throws Exception {
        // Pushing the same id again with three options replaces the open two-option window. The
        // layer still holds one child, now a multi-line window.
        assertTrue(push(question("q5", "Red", "Blue")) instanceof QuestionSingleLineWindow);
        View window = push(question("q5", "A", "B", "C"));
        assertFalse(window instanceof QuestionSingleLineWindow);
        assertEquals(1, layer.getChildCount());
        assertEquals("C", ((TextView) window.findViewById(R.id.option2).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aRefusedPickShowsTheServersMessage() throws Exception {
        View window = push(question("q3", "Red", "Blue"));
        // A reply with result 2 is a refusal. The window shows the server's msg in its toast.
        fixture.backend.answer("submitQuestionOption", "{\"result\":2,\"msg\":\"Closed\"}");
        window.findViewById(R.id.container_option_r).performClick();
        View toast = window.findViewById(R.id.container_exception_toast);
        LiveOpsFixture.waitFor(() -> toast.getVisibility() == View.VISIBLE);
        assertEquals("Closed", ((TextView) toast.findViewById(R.id.tv_exception_toast)).getText().toString());
        // After a refusal the options stay clickable, so another pick can be made.
        assertTrue(window.findViewById(R.id.container_option_l).isClickable());
    }

    @Test
    public void anInvalidQuestionIsIgnored() throws Exception {
        // A question with a single option adds no window to the layer.
        assertNull(push(question("q4", "Only")));
    }
}
