/*
 * Shows one FAQ entry full screen: a local HTML file is loaded into a WebView under its category
 * title, and the user can vote it helpful or not. The FAQ id, file path and category arrive as the
 * "faq_id", "detail_path" and "item_category" intent extras. Either vote is sent through
 * IMSDKHelpManager with the FAQ id, after which both vote buttons are disabled.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class IMSDKFeedbackItemActivity  extends Activity {


    private Button faq_detail_back_button;
    private TextView faq_detail_category_textview;
    private Button faq_detail_helpful_yes_button;
    private Button faq_detail_helpful_no_button;
    private String faq_detail_faqId;
    private WebView faq_item_webview;
    private String faq_detail_file_path;
    private String faq_detail_category;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.imsdk_feedback_faq_item_view);

        if (Constants.CURRENT_PACKAGE_NAME == null) {
            Constants.CURRENT_PACKAGE_NAME = getPackageName();
        }

        Intent intent = getIntent();
        if (null != intent) {
            // With no extras, the three fields stay null. No file is loaded, and the id passed to
            // a later vote is null.
            if (intent.getExtras() != null) {
                faq_detail_faqId = intent.getStringExtra("faq_id");
                faq_detail_file_path = intent.getStringExtra("detail_path");
                faq_detail_category = intent.getStringExtra("item_category");
            } else {
                IMLogger.e("Extras is Empty ... ");
            }
        }

        faq_detail_back_button = findViewById(R.id.feedback_webview_back);
        faq_detail_category_textview = findViewById(R.id.feedback_webview_category);
        faq_item_webview = findViewById(R.id.feedback_item_webview);
        faq_detail_helpful_yes_button = findViewById(R.id.feedback_helpfulornot_yes);
        faq_detail_helpful_no_button = findViewById(R.id.feedback_helpfulornot_no);

        faq_detail_category_textview.setText(faq_detail_category);


        // The extra is used as an absolute path and turned into a file URL, so the WebView stays
        // blank when no path was sent.
        if (null != faq_detail_file_path) {
            faq_item_webview.loadUrl("file://" + faq_detail_file_path);
        }

        faq_detail_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        faq_detail_helpful_yes_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 1 = helpful
                IMSDKHelpManager.getInstance().voteFAQ(Constants.FEEDBACK_YES_VOTE, faq_detail_faqId);

                // Disabling both buttons allows a single vote for each time the screen is opened.
                // A new instance of the activity enables them again.
                faq_detail_helpful_yes_button.setEnabled(false);
                faq_detail_helpful_no_button.setEnabled(false);
            }
        });

        faq_detail_helpful_no_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 2 = not helpful
                IMSDKHelpManager.getInstance().voteFAQ(Constants.FEEDBACK_NO_VOTE, faq_detail_faqId);

                // Same lock as the helpful button, so neither vote can follow the other.
                faq_detail_helpful_yes_button.setEnabled(false);
                faq_detail_helpful_no_button.setEnabled(false);
            }
        });
    }

}
