/*
 * Collects a feedback title and message, lets the player pick pictures from the gallery, and sends
 * it all through IMSDKHelpManager as a new conversation. Each picked picture is copied into the
 * cache directory by copyPickedImage, and its path is kept in imagePaths. send checks the text,
 * shows the waiting dialog, and picks the text-only request when imagePaths is empty or the
 * text-and-image request otherwise. The IInformUser callback shows a toast with the outcome and
 * closes the screen on success. onResume hands the waiting dialog this activity each time the
 * screen comes back.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpRequestInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IInformUser;
import com.tencent.imsdk.android.help.imsdk.base.utils.WaitingDialog;
import com.tencent.imsdk.android.tools.FileUtils;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * "Contact us": the player writes a title and a message, may add pictures, and sends them as a
 * new conversation (addFeedback, then uploadImg for each picture).
 */
public class IMSDKFeedbackReportActivity extends Activity {

    private EditText report_title_edittext, report_content_edittext;
    private ImageView report_image_preview;
    /**
     * Paths of the cached copies of every picture picked so far, in pick order. The list only
     * grows while the screen lives, so each pick adds one more picture to the next send.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView; called later,
        // it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imsdk_feedback_report_view);
        report_title_edittext = findViewById(R.id.report_title_edittext);
        report_content_edittext = findViewById(R.id.report_content_edittext);
        report_image_preview = findViewById(R.id.report_image_preview);

        findViewById(R.id.report_back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.report_image_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The chosen picture comes back in onActivityResult under this same request code.
                startActivityForResult(intent, Constants.SELECT_PICTURE_BY_PICK_PHOTO);
            }
        });
        findViewById(R.id.report_send_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        WaitingDialog.getInstance().onResumeDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a content URI, is ignored.
        if (requestCode == Constants.SELECT_PICTURE_BY_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyPickedImage(this, data.getData());
            if (path != null) {
                // A failed copy (null) adds nothing. The preview shows only the latest picture,
                // while every path in the list is sent.
                imagePaths.add(path);
                report_image_preview.setImageBitmap(Helper.getLocalBitmap(path));
            }
        }
    }

    private void send() {
        String title = report_title_edittext.getText().toString().trim();
        String content = report_content_edittext.getText().toString().trim();
        // If the title or the content is blank after trimming, send returns with no request and no
        // message to the player.
        if (title.length() == 0 || content.length() == 0) {
            return;
        }
        // category 0, a new conversation (iNewOrOld 1) with text (iAddType 1)
        RequestParams params = IMSDKHelpInfo.buildSendFeedbackRequestParams(title, content, 0, 0, 1, 1);
        String me = getString(R.string.imsdk_feedback_author_from_me);
        IInformUser informUser = new IInformUser() {
            @Override
            public void informUser(Object result) {
                // Any non-null result counts as success; only null is reported as a failed send.
                if (result != null) {
                    Toast.makeText(IMSDKFeedbackReportActivity.this, R.string.imsdk_feedback_OK, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(IMSDKFeedbackReportActivity.this, R.string.imsdk_feedback_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };
        WaitingDialog.getInstance().showDialog();
        if (imagePaths.isEmpty()) {
            IMSDKHelpManager.getInstance().sendFeedbackReportText(params,
                    new IMSDKHelpRequestInfo.FeedbackReportTextRequest(title, content, me, 0), informUser);
        } else {
            IMSDKHelpManager.getInstance().sendFeedbackReportTextAndImage(params,
                    new IMSDKHelpRequestInfo.FeedbackReportTextAndImageRequest(title, content, me, 0, new ArrayList<String>(imagePaths)), informUser);
        }
    }

    /**
     * Copies a picked picture into the app's cache, so it can be uploaded as a file; null on failure.
     */
    static String copyPickedImage(Context context, Uri uri) {
        // The cache file name joins "feedback_", the text from Helper.dataString(null) and the
        // URI's last path segment; for example, a URI ending in "/42" gives a name ending in
        // "_42".
        File file = new File(context.getCacheDir(), "feedback_" + Helper.dataString(null) + "_" + uri.getLastPathSegment());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException | NullPointerException e) {
            IMLogger.w("IMSDKFeedbackReportActivity can not read picture : " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including both returns; closeQuietly skips a stream that was
            // never opened.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }
}
