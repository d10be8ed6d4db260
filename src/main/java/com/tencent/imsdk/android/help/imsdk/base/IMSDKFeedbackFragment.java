/*
 * Lists the current user's feedback conversations and opens the screen for a chosen conversation
 * or for a new report. Each time the fragment resumes, onResume reads the saved conversation
 * status list from a per-user file and passes it to updateDisplayListAdapterContent. That method
 * turns each conversation into a map row keyed "title", "time", "status" and "consaid", drops
 * repeated conversation ids, and hands the rows to MessageAdapter. A row click maps the row's
 * "consaid" back to the full bean in arrayListConversationStatus. The adapter is created in
 * onCreateView, which runs before onResume in the fragment lifecycle, so the list is filled once
 * the view exists.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMViewHolder;
import com.tencent.imsdk.android.help.imsdk.base.utils.ListViewUpDown;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class IMSDKFeedbackFragment extends Fragment {

    private Button message_back_button;
    private Button message_contactus_button;
    private ListViewUpDown message_listview;

    private MessageAdapter messageAdapter = null;

    /**
     * The full list as read from disk, repeats included; the adapter holds only the deduplicated
     * row maps built from it.
     */
    private ArrayList<ConversationStatusBean> arrayListConversationStatus;
    private IMFileUtils<ConversationStatusBean> fileUtils;

    /**
     * Builds one map per conversation and keeps only the first entry for each conversation id. For
     * example, ids [3, 5, 3] give two rows, 3 then 5, and row 3 takes the title, time and status
     * of the first entry.
     */
    private void updateDisplayListAdapterContent(final ArrayList<ConversationStatusBean> arrayListCS) {

        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < arrayListCS.size(); i++) {
            HashMap<String, Object> listItemHashMap = new HashMap<String, Object>();

            ConversationStatusBean conversation = arrayListCS.get(i);

            IMLogger.d(conversation.toString());

            listItemHashMap.put("title", conversation.getTitle());
            listItemHashMap.put("time", conversation.getLastUpdate());
            listItemHashMap.put("status", conversation.getStatus());
            listItemHashMap.put("consaid", conversation.getConversationId());

            // Linear scan over the rows built so far, so the cost grows with the square of the
            // list size.
            boolean bFind = false;
            if (arrayList.size() != 0) {
                for (int j = 0; j < arrayList.size(); j++) {

                    HashMap<String, Object> temp = arrayList.get(j);
                    if (temp != null) {
                        if (temp.containsKey("consaid")) {
                            // The id was stored through autoboxing at the put above, so the Object
                            // unboxes back to an int here.
                            int tempConversationId = (int) temp.get("consaid");
                            if (conversation.getConversationId() == tempConversationId) {
                                bFind = true;
                                break;
                            }
                        }
                    }
                }

                if (!bFind) {
                    arrayList.add(listItemHashMap);
                }
            } else {
                arrayList.add(listItemHashMap);
            }
        }

        // The adapter is null until onCreateView has run. An empty list clears the rows shown.
        if (messageAdapter != null) {
            messageAdapter.setData(arrayList);
            messageAdapter.notifyDataSetChanged();
        }

    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imsdk_feedback_message_tab_view_content, container, false);

        // Sets the shared package name only once. A later screen that finds it already set keeps
        // the first value.
        if (Constants.CURRENT_PACKAGE_NAME == null) {
            Constants.CURRENT_PACKAGE_NAME = getActivity().getPackageName();

            IMLogger.d("Activity context Constants.CURRENT_PACKAGE_NAME is : " + Constants.CURRENT_PACKAGE_NAME);
            IMLogger.d("Application conteext Constants.CURRENT_PACKAGE_NAME is : " +  getActivity().getApplicationContext().getPackageName());
        }

        message_back_button = view.findViewById(R.id.message_back_button);
        message_contactus_button = view.findViewById(R.id.message_contactus_button);
        message_listview = view.findViewById(R.id.feedback_ticket_listview);

        message_back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the hosting activity rather than popping the fragment.
                getActivity().finish();
            }
        });

        message_contactus_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IMSDKFeedbackReportActivity.class);

                startActivity(intent);
            }
        });

        messageAdapter = new MessageAdapter(getActivity());

        message_listview.setAdapter(messageAdapter);

        message_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays null until onResume has read the file, so clicks before then do nothing.
                if (null != arrayListConversationStatus) {
                    Intent intent = new Intent(getActivity(), IMSDKFeedbackConversationActivity.class);

                    // The rows show each conversation once, so the row's id picks the entry.
                    int conversationId = (int) messageAdapter.getItem(position).get("consaid");
                    ConversationStatusBean tmp = null;
                    // Takes the first bean with a matching id. This matches the first-entry-wins
                    // rule used when the rows were built.
                    for (ConversationStatusBean conversation : arrayListConversationStatus) {
                        if (conversation.getConversationId() == conversationId) {
                            tmp = conversation;
                            break;
                        }
                    }

                    IMLogger.d("NewFeebackListView onItemClick at = " + position + " , and its conversationId is " + tmp.getConversationId());

                    // The receiving activity gets the whole bean and a flag marking this as an
                    // existing conversation rather than a new one.
                    intent.putExtra("conversation_instance", tmp);
                    intent.putExtra("new_consaid", false);
                    intent.putExtra("consaTitle", tmp.getTitle());

                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Shows one row map per list item, using the keys written by updateDisplayListAdapterContent.
     */
    public class MessageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private ArrayList<HashMap<String, Object>> listItem;

        public MessageAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);

            listItem = new ArrayList<HashMap<String, Object>>();
        }

        /**
         * Replaces the list reference without copying. The caller must call notifyDataSetChanged
         * so the list view re-reads it.
         */
        public void setData(ArrayList<HashMap<String, Object>> listitem) {
            listItem = listitem;
        }

        public int getCount() {
            return listItem.size();
        }

        public HashMap<String, Object> getItem(int position) {
            // Returns null past the end. getView dereferences the result, so it relies on being
            // asked only for positions below getCount.
            return position < listItem.size() ? listItem.get(position) : null;
        }

        /**
         * Every row reports id 0, so the id argument in the click listener carries no information;
         * the listener uses the position instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates the item layout only for a
            // new row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.imsdk_feedback_message_tab_view_content_listview_item, null);
            }

            TextView title = IMViewHolder.get(convertView, R.id.message_title_textview);
            title.setText(getItem(position).get("title").toString());

            TextView updatetime = IMViewHolder.get(convertView, R.id.message_lastupdatetime_textview);
            updatetime.setText(getItem(position).get("time").toString());

            ImageView mail = IMViewHolder.get(convertView, R.id.message_status_mail_closed);
            ImageView redpot = IMViewHolder.get(convertView, R.id.message_status_redpot);
            ImageView openMail = IMViewHolder.get(convertView, R.id.message_status_mail_open);

            // The status was stored as a boxed int in the row map, so this unboxes it.
            int status = (int) (getItem(position).get("status"));
            // Three icons encode the status. A closed conversation shows the closed mail only.
            // Both kinds of supporter reply show the closed mail plus the red dot. A new player
            // feedback shows the open mail only.
            switch (status) {
                case ConversationStatusBean.STATUS_END_SUPPORTER:
                    mail.setVisibility(View.VISIBLE);
                    redpot.setVisibility(View.GONE);
                    openMail.setVisibility(View.GONE);
                    break;
                case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED:
                    openMail.setVisibility(View.GONE);
                    redpot.setVisibility(View.VISIBLE);
                    mail.setVisibility(View.VISIBLE);
                    break;
                case ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK:
                    openMail.setVisibility(View.VISIBLE);
                    redpot.setVisibility(View.GONE);
                    mail.setVisibility(View.GONE);
                    break;
                case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO:
                    openMail.setVisibility(View.GONE);
                    redpot.setVisibility(View.VISIBLE);
                    mail.setVisibility(View.VISIBLE);
                    break;
            }

            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the file on every resume, so returning from a conversation or report screen
        // shows any status saved there.
        fileUtils = new IMFileUtils<ConversationStatusBean>();
        // The path puts the user's open id between the users directory and the status file name,
        // giving each user a separate file.
        String  target = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;
        arrayListConversationStatus = fileUtils.objectRead(target);
        updateDisplayListAdapterContent(arrayListConversationStatus);
        for (int i = 0; i < arrayListConversationStatus.size(); i++) {
            IMLogger.d("arrayListConversationStatus" + i + ":" + arrayListConversationStatus.get(i).toString());
        }
    }
}
