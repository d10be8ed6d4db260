/*
 * Plain data holders for the help module's feedback calls. Each nested class only carries public
 * fields that its constructor sets, with no checks or logic. The classes differ by target (report
 * or conversation), by content (text, image, or text with image paths) and by whether they carry a
 * conversation id or a file path for upload.
 */
package com.tencent.imsdk.android.help.imsdk.base.info;

import java.util.ArrayList;

public class IMSDKHelpRequestInfo {

    /**
     * Text-only feedback for a report: title, content, sender and category id.
     */
    public static class  FeedbackReportTextRequest {
        public String feedbackTitle;
        public String feedbackContent;
        public String fromWho;
        public int categoryId;

        /**
         * Stores every argument as given; null strings are accepted and kept.
         */
        public FeedbackReportTextRequest(String feedbackTitle, String feedbackContent, String fromWho, int categoryId) {
            this.feedbackTitle = feedbackTitle;
            this.feedbackContent = feedbackContent;
            this.fromWho = fromWho;
            this.categoryId = categoryId;
        }
    }

    /**
     * Same fields as the report text request, aimed at a conversation instead of a report.
     */
    public static class  FeedbackConversationTextRequest {
        public String feedbackTitle;
        public String feedbackContent;
        public String fromWho;
        public int categoryId;

        public FeedbackConversationTextRequest(String feedbackTitle, String feedbackContent, String fromWho, int categoryId) {
            this.feedbackTitle = feedbackTitle;
            this.feedbackContent = feedbackContent;
            this.fromWho = fromWho;
            this.categoryId = categoryId;
        }
    }

    /**
     * Report feedback with text plus a list of image paths. The list reference is stored directly,
     * so later changes the caller makes to that list show up here.
     */
    public static class  FeedbackReportTextAndImageRequest {
        public String feedbackTitle;
        public String feedbackContent;
        public String fromWho;
        public int categoryId;
        public ArrayList<String> path;

        public FeedbackReportTextAndImageRequest(String feedbackTitle, String feedbackContent, String fromWho, int categoryId, ArrayList<String> path) {
            this.feedbackTitle = feedbackTitle;
            this.feedbackContent = feedbackContent;
            this.fromWho = fromWho;
            this.categoryId = categoryId;
            this.path = path;
        }
    }

    /**
     * A single image upload for a report, naming the local file path and the conversation it
     * belongs to.
     */
    public static class  UploadFeedbackReportImageRequest {
        public String path;
        public int conversationId;

        public UploadFeedbackReportImageRequest(String path, int conversationId) {
            this.path = path;
            this.conversationId = conversationId;
        }
    }

    /**
     * Report image feedback that carries the text fields together with the id of the conversation
     * the image belongs to.
     */
    public static class  FeedbackReportImageRequest {
        public String feedbackTitle;
        public String feedbackContent;
        public String fromWho;
        public int categoryId;
        public int conversationId;

        public FeedbackReportImageRequest(String feedbackTitle, String feedbackContent, String fromWho, int categoryId, int conversationId) {
            this.feedbackTitle = feedbackTitle;
            this.feedbackContent = feedbackContent;
            this.fromWho = fromWho;
            this.categoryId = categoryId;
            this.conversationId = conversationId;
        }
    }

    /**
     * Conversation image feedback with the same fields as the report image request, the
     * conversation id included.
     */
    public static class  FeedbackConversationImageRequest {
        public String feedbackTitle;
        public String feedbackContent;
        public String fromWho;
        public int categoryId;
        public int conversationId;

        public FeedbackConversationImageRequest(String feedbackTitle, String feedbackContent, String fromWho, int categoryId, int conversationId) {
            this.feedbackTitle = feedbackTitle;
            this.feedbackContent = feedbackContent;
            this.fromWho = fromWho;
            this.categoryId = categoryId;
            this.conversationId = conversationId;
        }
    }

    /**
     * A single image upload for a conversation, holding the same two fields as the report upload
     * request.
     */
    public static class  UploadFeedbackConversationImageRequest {
        public String path;
        public int conversationId;

        public UploadFeedbackConversationImageRequest(String path, int conversationId) {
            this.path = path;
            this.conversationId = conversationId;
        }
    }


}
