/*
 * Shows one feedback conversation and sends replies. onCreate reads the conversation and title
 * from the intent and resets the unread count. showMessages rebuilds the list from the
 * per-conversation detail file. A text or a picked picture goes to IMSDKHelpManager, and on
 * success Reply appends the message to that file, updates the conversation's status entry and
 * refreshes the list.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationDetailBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpRequestInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IInformUser;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;
import com.tencent.imsdk.android.help.imsdk.base.utils.WaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One conversation: its stored messages, oldest first, and a reply by text or picture
 * (addFeedback, or uploadImg then addFeedback). Opening it marks its messages read.
 */
public class IMSDKFeedbackConversationActivity extends Activity {

    /**
     * Comes from the intent. Without that extra, the calls on it in onCreate throw.
     */
    private ConversationStatusBean conversation;
    private String title;
    private ArrayAdapter<String> messageAdapter;
    private EditText conversation_input_edittext;
    /**
     * Reads and writes the detail file that detailPath names.
     */
    private IMFileUtils<ConversationDetailBean> fileDetailUtils = new IMFileUtils<ConversationDetailBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imsdk_feedback_conversation_view);
        conversation = (ConversationStatusBean) getIntent().getSerializableExtra(ConversationStatusBean.CONVERSTAION_INFO);
        title = getIntent().getStringExtra(ConversationStatusBean.CONVERSATION_TITLE);

        ((TextView) findViewById(R.id.conversation_title_textview)).setText(title);
        conversation_input_edittext = findViewById(R.id.conversation_input_edittext);
        // Each message is one text row in the FAQ item layout.
        messageAdapter = new ArrayAdapter<String>(this, R.layout.imsdk_feedback_faq, R.id.feedback_faq_text);
        ((ListView) findViewById(R.id.conversation_listview)).setAdapter(messageAdapter);

        findViewById(R.id.conversation_back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.conversation_send_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.conversation_image_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The picked picture comes back in onActivityResult under this request code.
                startActivityForResult(intent, Constants.SELECT_PICTURE_BY_PICK_PHOTO);
            }
        });

        // Sets the unread count to 0 before the messages are shown.
        IMFileUtils.IMFileStatusUtils.updateStatusAndUnreadByConversationID(conversation.getConversationId(), -1, 0);
        showMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WaitingDialog.getInstance().onResumeDialog(this);
    }

    private String detailPath() {
        // One file per user and conversation: the root, the users directory, the open id, then the
        // detail directory and the conversation id.
        return Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator
                + Constants.CONVERSATION_DETAIL_DIRECTORY + conversation.getConversationId();
    }

    private void showMessages() {
        ArrayList<ConversationDetailBean> details = fileDetailUtils.objectRead(detailPath());
        // the file keeps the latest writes first; messages of the same second stay in writing order
        Collections.reverse(details);
        // Collections.sort is stable, so equal dates keep the reversed order. Dates are compared
        // as text, and a null date becomes "null".
        Collections.sort(details, new Comparator<ConversationDetailBean>() {
            @Override
            public int compare(ConversationDetailBean a, ConversationDetailBean b) {
                return String.valueOf(a.sLateUpdateDate).compareTo(String.valueOf(b.sLateUpdateDate));
            }
        });
        // Clearing first stops rows from being duplicated when showMessages runs again after a
        // reply.
        messageAdapter.clear();
        for (ConversationDetailBean detail : details) {
            boolean image = detail.imageList != null && !detail.imageList.isEmpty();
            // For example, author "Me", date D and content "hi" with a picture give "Me (D): hi "
            // followed by the image label.
            messageAdapter.add(detail.sAuthor + " (" + detail.sLateUpdateDate + "): " + detail.sContent
                    + (image ? " " + getString(R.string.imsdk_feedback_image) : ""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick does nothing.
        if (requestCode == Constants.SELECT_PICTURE_BY_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A null path means the copy failed, and nothing is sent.
            final String path = IMSDKFeedbackReportActivity.copyPickedImage(this, data.getData());
            if (path != null) {
                ArrayList<String> imageList = new ArrayList<String>();
                imageList.add(path);
                // an old conversation (iNewOrOld 2) with a picture (iAddType 2)
                WaitingDialog.getInstance().showDialog();
                // The request text is empty, and Reply keeps the image list so the stored message
                // is marked as a picture.
                IMSDKHelpManager.getInstance().uploadFeedbackConversationImage(
                        IMSDKHelpInfo.buildSendFeedbackRequestParams(title, "", conversation.getFeedbackCategoryId(), conversation.getConversationId(), 2, 2),
                        new IMSDKHelpRequestInfo.UploadFeedbackConversationImageRequest(path, conversation.getConversationId()),
                        new Reply("", imageList));
            }
        }
    }

    private void sendText() {
        String text = conversation_input_edittext.getText().toString().trim();
        // The text is trimmed first, so input of only spaces sends nothing.
        if (text.length() == 0) {
            return;
        }
        // an old conversation (iNewOrOld 2) with text (iAddType 1)
        WaitingDialog.getInstance().showDialog();
        // The input box is cleared only in Reply, after success.
        IMSDKHelpManager.getInstance().sendFeedbackConversationText(
                IMSDKHelpInfo.buildSendFeedbackRequestParams(title, text, conversation.getFeedbackCategoryId(), conversation.getConversationId(), 2, 1),
                new IMSDKHelpRequestInfo.FeedbackConversationTextRequest(title, text, getString(R.string.imsdk_feedback_author_from_me), conversation.getFeedbackCategoryId()),
                new Reply(text, null));
    }

    /**
     * On success stores the sent message and marks the conversation as the player's turn (status 2).
     */
    private class Reply implements IInformUser {
        private final String content;
        private final ArrayList<String> imageList;

        Reply(String content, ArrayList<String> imageList) {
            this.content = content;
            this.imageList = imageList;
        }

        @Override
        public void informUser(Object result) {
            // A null result means the send failed. The input is kept so the user can send again.
            if (result == null) {
                Toast.makeText(IMSDKFeedbackConversationActivity.this, R.string.imsdk_feedback_send_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // The same date string becomes the message date and the conversation's update date.
            String date = Helper.translateDate2String(null);
            fileDetailUtils.objectWrite(new ConversationDetailBean(getString(R.string.imsdk_feedback_author_from_me), content, date, imageList), detailPath(), true);
            IMFileUtils.IMFileStatusUtils.updateByConversationID(conversation.getConversationId(), date, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, 0);
            conversation_input_edittext.setText("");
            // Re-reads the file so the new message appears in its sorted place.
            showMessages();
        }
    }
}
