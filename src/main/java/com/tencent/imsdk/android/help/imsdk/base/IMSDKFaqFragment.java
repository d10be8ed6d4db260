/*
 * Shows a two-level FAQ list: category names first, then the questions of one category, with
 * search, back navigation and a link to a report screen. onCreateView sets the display locale,
 * wires the views and asks IMSDKHelpManager to pull FAQ data, registering this fragment's handler
 * with it. Each onResume starts a thread that rebuilds the category and question collections from
 * the manager's content list, then messages the handler, which feeds the FileAdapter. The four
 * collections are swapped together under the fragment's monitor, and currentDirectory records
 * which level is shown.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.beans.FAQContentBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.FileAdapter;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class IMSDKFaqFragment extends Fragment {

    public File parent = null;
    /**
     * Replaced in onCreateView by Helper.changeLanguage applied to IMSDKHelpInfo's language, and
     * used for the display locale.
     */
    public String sLanguage = "en";
    private Context mContext;
    private FileAdapter faq_adapter;					// Bridges between FAQ/ Japan/ Question directory and Answer of questions for listview
    private Button faq_back_button, faq_contactus_button;					//Go back button in top bar
    private ListView faq_listview;						//ListView for showing content
    private LinearLayout faq_top_searchview_linearlayout;
    private SearchView faq_listview_searchview;			//Search view in top bar
    private TextView faq_helpcenter_textview;				//"FAQ" text view in top bar
    private TabWidget feedback_bottom_tabwidget;		//Tabwidget view in bottom

    //	Variables used in split category and each questions integrations
    private HashMap<String, ArrayList<String>> categoryNameAndItsFAQHashMap;	//"Category" does not contain question, every element in "Category" has questions
    private HashMap<String, String> fAQAndIDHashMap;	//Storing the mapping from each question's search text to its FAQ id
    private ArrayList<String> categoryNameArrayList;	//A whole list of categories name
    private ArrayList<String> totalFAQContent;	//This list contains questions content
    private static final float SEARCH_VIEW_TEXT_SIZE = 14;				//size of text in search bar
    /**
     * FIRST_DIRECTORY means the list shows category names; Second_DIRECTORY means it shows the
     * questions of one category.
     */
    private int currentDirectory = Constants.FIRST_DIRECTORY;
    /**
     * Country of the default locale, captured in onCreateView before dynamicLanguage changes the
     * default, so the new locale keeps the device country.
     */
    private String country ="";

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        //filter as below
        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submitted query is trimmed before filtering, and the search view drops focus
            // afterwards.
            faq_adapter.getFilter().filter(query.trim());
            faq_listview_searchview.clearFocus();
            return true;
        }
        @Override
        public boolean onQueryTextChange(String newText) {

            // Empty or whitespace-only text passes null to the filter; other text is passed
            // untrimmed.
            if (newText == null || newText.length() <= 0 || newText.trim().length() <= 0)
                faq_adapter.getFilter().filter(null);
            else
                faq_adapter.getFilter().filter(newText);

            return true;
        }
    };

    public View.OnClickListener backButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back from a question list returns to the category list and restores the search bar,
            // bottom tabs and list title hidden when the category was opened.
            if (currentDirectory == Constants.Second_DIRECTORY) // go to parent directory if it is in question-view
            {
                currentDirectory = Constants.FIRST_DIRECTORY;
                searchViewBarSwitch(View.VISIBLE);
                feedback_bottom_tabwidget.setVisibility(View.VISIBLE);

                faq_helpcenter_textview.setText(R.string.imsdk_feedback_faq_list_title);
            }
            else if (currentDirectory == Constants.FIRST_DIRECTORY)
            {
                // On the category list, back closes the host activity; the return skips the list
                // refresh below.
                getActivity().finish();
                return;
            }
            // After the change above currentDirectory is FIRST_DIRECTORY, so the null category is
            // not needed and the category list is shown.
            faq_adapter.replaceDisplayObjects(displayObjectInListView(currentDirectory, null));	//replace current directory to parent directory
        }
    };

    /**
     * Sets the JVM default locale and updates the activity's resource configuration, so later
     * resource lookups such as the search hint use that language.
     */
    private void dynamicLanguage(String language){
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getResources().updateConfiguration(config, null);
    }

    /**
     * Runs on its own thread: the collections are rebuilt off the main thread, and the adapter is
     * updated only later by the handler.
     */
    private class PrepareData4ListView implements Runnable {
        private String language;
        public PrepareData4ListView(String language){
            this.language=language;
        }
        @Override
        public void run() {
            splitCategoryAndFAQ2HashMap(language, true);
            // COMMON_UPDATE_QUESTION_LISTVIEW
            handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_LISTVIEW);
        }

    }

    /**
     * @param language
     * From backend server to read the FAQ content record as string list
     */
    private void pullTotalInfoFromBackend(String language) {

        try {
            // Fallback timestamp sent when the per-language last-update file is empty or its first
            // line is blank.
            String dtLastUpdate = "2015-08-01 14:00:00";
            File dtLastUpdateFile = Helper.createNewFile(Constants.FILES_STORE_ROOT_PATH + Constants.FAQ_DETAIL_DIRECTORY
                    + IMSDKHelpInfo.getLanguage() + Constants.EACH_LANGUAGE_LASTUPDATE_FILE);

            // Only the first line of the file is read, and only when the file is non-empty.
            if (dtLastUpdateFile.length() > 0) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(dtLastUpdateFile));
                String temp = bufferedReader.readLine();
                if (temp != null && temp.length() != 0)
                {
                    dtLastUpdate = temp;
                }
                bufferedReader.close();
            }

            RequestParams params = new RequestParams();
            params.add("iAppId", String.valueOf(IMSDKHelpInfo.getGameId()));
            params.add("sLanguage", IMSDKHelpInfo.getLanguage());
            params.add("dtLastUpdate", dtLastUpdate);

            // The handler is registered with the manager singleton before pullFAQ runs, so the
            // manager holds this fragment's handler during the pull.
            IMSDKHelpManager.getInstance().setCommonHandler(handler);
            IMSDKHelpManager.getInstance().pullFAQ(params);

            IMLogger.d("pullTotalInfoFromBackend  params:" + params.toString());
        } catch (IOException e) {
            IMLogger.w("IMSDKFaqFragmeng pullTotalInfoFromBackend catch IOException : " + e.getMessage());
        }

    }

    /**
     * @param language
     * split Database with 3 members
     * @variable categoryNameArrayList: category name
     * @variable totalFAQContent: total questions content in single/inner string list
     * @variable categoryNameAndItsFAQHashMap: a map mapping from("FAQCategoryName")
     * -> to ("FAQContent") list
     * @variable fAQAndIDHashMap: a map mapping from("FAQContentAnswer") -> to ("FAQId")
     *
     * @return void
     */

    private void splitCategoryAndFAQ2HashMap(String language, boolean forceUpdate) {

        IMLogger.d(" forceUpdate = " + forceUpdate);
        // A false forceUpdate returns at once and keeps the current collections; only the handler
        // can pass false, and it calls this only when the flag is true.
        ArrayList<FAQContentBean> FAQArrayListTmp = null;
        // Data is rebuilt on every forced call; unforced calls return without reloading.
        if (forceUpdate) {
            FAQArrayListTmp = IMSDKHelpManager.getInstance().getFAQContentList(language);
        }
        else {
            return;
        }

        //Nothing to split
        if (FAQArrayListTmp == null || FAQArrayListTmp.size() == 0)
            return;

        // The collections are built in locals and assigned at the end, so readers never see a
        // half-built set. Example: beans A:q1, B:q2, A:q3 give categories [A, B], totalFAQContent
        // [A, q1, B, q2, q3] and map A→[q1, q3], B→[q2].
        HashMap<String, ArrayList<String>> categoryNameAndItsFAQHashMap = new HashMap<String, ArrayList<String>>();
        ArrayList<String> categoryNameArrayList = new ArrayList<String>();
        ArrayList<String> totalFAQContent = new ArrayList<String>();
        HashMap<String, String> fAQAndIDHashMap = new HashMap<String, String>();
        IMLogger.d("Split FAQContent start ...  ");
        for (FAQContentBean FAQContentTmp : FAQArrayListTmp) {
            ArrayList<String> subFAQList = categoryNameAndItsFAQHashMap.get(FAQContentTmp.sCategoryName);
            // A category is added to both lists only the first time it appears, so totalFAQContent
            // holds each category name right before its first question.
            if (subFAQList == null) {
                subFAQList = new ArrayList<String>();

                categoryNameArrayList.add(FAQContentTmp.sCategoryName);
                totalFAQContent.add(FAQContentTmp.sCategoryName);
            }
            String filePath = Constants.FILES_STORE_ROOT_PATH + Constants.FAQ_DETAIL_DIRECTORY
                    + IMSDKHelpInfo.getLanguage()
                    + File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + FAQContentTmp.iFaqId;

            String htmlBody = "";

            try {
                // Reads the span text of the FAQ detail file; if that throws, the body stays empty
                // and the entry is the title plus the padding.
                htmlBody = Helper.readContentFromFaq(filePath, "span");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Title and detail text are joined with a run of spaces into one string that is the
            // list entry, the question-list element and the fAQAndIDHashMap key. Two FAQs with
            // identical title and body share one key, and the later id wins.
            String searchTitleAndContent = FAQContentTmp.sFaqTitle
                    + "                                                                                                                                                                                                                                              "
                    + htmlBody;
            IMLogger.d("searchTitleAndContent:" + searchTitleAndContent);
            fAQAndIDHashMap.put(searchTitleAndContent, FAQContentTmp.iFaqId);
            totalFAQContent.add(searchTitleAndContent);
            subFAQList.add(searchTitleAndContent);
            categoryNameAndItsFAQHashMap.put(FAQContentTmp.sCategoryName, subFAQList);
        }
        IMLogger.d("Split FAQContent end ...  ");
        // Locks the fragment, the same monitor the handler and the item-click lookup use, so all
        // four fields change together relative to those blocks.
        synchronized (this) {
            this.categoryNameAndItsFAQHashMap = categoryNameAndItsFAQHashMap;
            this.categoryNameArrayList = categoryNameArrayList;
            this.totalFAQContent = totalFAQContent;
            this.fAQAndIDHashMap = fAQAndIDHashMap;
        }
    }


    /**
     * The category list needs no category. The question list needs a category name, and with null
     * the method returns null.
     */
    private ArrayList<String> displayObjectInListView(int page, String category) {
        ArrayList<String> list = null;
        switch (page) {
            case Constants.FIRST_DIRECTORY:
                list = categoryNameArrayList;
                break;
            case Constants.Second_DIRECTORY:
                if (category != null) {
                    list = categoryNameAndItsFAQHashMap.get(category);
                }
                break;
            default:
                IMLogger.e("Can not find the page = " + page);
                break;
        }
        return list;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.imsdk_feedback_faq_tab_view_content, container, false);
        // Must run before dynamicLanguage, which replaces the default locale this reads.
        country = getCurrentFromLocale();
        sLanguage = Helper.changeLanguage(IMSDKHelpInfo.getLanguage());
        dynamicLanguage(sLanguage);
        //getting context of this
        mContext = getActivity();
        faq_adapter = new FileAdapter(getActivity());

        //Attach the XML UI renderring with code usage
        faq_back_button = view.findViewById(R.id.faq_back_button);
        faq_contactus_button = view.findViewById(R.id.faq_contactus_button);
        faq_listview = view.findViewById(R.id.faq_listview);
        faq_top_searchview_linearlayout = view.findViewById(R.id.faq_top_searchview_linearlayout);
        faq_listview_searchview = view.findViewById(R.id.faq_listview_searchview);
        faq_listview_searchview.setOnQueryTextListener(searchListener);
        faq_listview_searchview.setSubmitButtonEnabled(true);
        // The later setIconifiedByDefault(false) call wins, so the search field starts expanded.
        faq_listview_searchview.setIconifiedByDefault(true);
        faq_listview_searchview.setQueryHint(getResources().getString(
                R.string.imsdk_feedback_faq_search_hint));
        faq_listview_searchview.setIconifiedByDefault(false);
        // SearchView has no public text-size setter, so its inner text field is looked up by
        // framework resource name and sized directly.
        int id = faq_listview_searchview.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = faq_listview_searchview.findViewById(id);
        textView.setTextSize(SEARCH_VIEW_TEXT_SIZE);
        faq_helpcenter_textview = view.findViewById(R.id.faq_helpcenter_textview);

        // The tab widget belongs to the host activity, so it is found in the activity rather than
        // in this fragment's view.
        feedback_bottom_tabwidget = getActivity().findViewById(android.R.id.tabs);

        //Setting the below buttons with listener usages
        faq_back_button.setOnClickListener(backButtonListener);
        faq_contactus_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IMSDKFeedbackReportActivity.class);
                startActivity(intent);
            }
        });
        faq_listview.setAdapter(faq_adapter);
        faq_listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            // Kept across clicks; a question tap overwrites it only when some category contains
            // the tapped item.
            String category = "";
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String item = faq_adapter.getItem(position);
                IMLogger.d("item = " + item);
                // The level is decided by the tapped string itself: a category name opens its
                // questions, and any other string is treated as a question.
                if (categoryNameArrayList.contains(item))
                    currentDirectory = Constants.FIRST_DIRECTORY;
                else
                    currentDirectory = Constants.Second_DIRECTORY;

                if (currentDirectory == Constants.FIRST_DIRECTORY) {
                    ArrayList<String> tmp = categoryNameAndItsFAQHashMap.get(item);
                    if (tmp.size() > 0)
                    {
                        searchViewBarSwitch(View.GONE);
                        feedback_bottom_tabwidget.setVisibility(View.GONE);
                        faq_adapter.replaceDisplayObjects(tmp);
                        // Set only when the category has questions; otherwise the list, bars and
                        // title stay as they were.
                        currentDirectory = Constants.Second_DIRECTORY;
                        faq_helpcenter_textview.setText(item);
                        category = item;
                        IMLogger.d("item category  = " + category);
                    }
                } else if (currentDirectory == Constants.Second_DIRECTORY) {
                    Intent intent = new Intent(getActivity(), IMSDKFeedbackItemActivity.class);
                    // The tapped string is the fAQAndIDHashMap key, so the lookup yields that
                    // FAQ's id, which builds the same detail path used during the split.
                    String faqID = fAQAndIDHashMap.get(item);
                    String eachDetailPath = Constants.FILES_STORE_ROOT_PATH + Constants.FAQ_DETAIL_DIRECTORY
                            + IMSDKHelpInfo.getLanguage()
                            + File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + faqID;
                    IMLogger.d("Detail path = " + eachDetailPath);
                    intent.putExtra("detail_path", eachDetailPath);
                    intent.putExtra("faq_id", faqID);
                    // category is the category that contains the tapped question.
                    synchronized (IMSDKFaqFragment.this) {
                        // Takes the first category, in list order, whose questions contain the
                        // tapped string, which matters while search results span several
                        // categories.
                        for (String name : categoryNameArrayList) {
                            if (categoryNameAndItsFAQHashMap.get(name).contains(item)) {
                                category = name;
                                break;
                            }
                        }
                    }
                    intent.putExtra("item_category", category);
                    IMLogger.d("category = " +category);
                    startActivity(intent);
                }
            }
        });
        // Pulls from the backend at view creation, independent of the rebuild that onResume starts
        // on its own thread.
        pullTotalInfoFromBackend(IMSDKHelpInfo.getLanguage());

        return view;
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there, not on the PrepareData4ListView thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.COMMON_UPDATE_QUESTION_LISTVIEW:
                    IMLogger.d("COMMON_UPDATE_QUESTION_LISTVIEW");
                    boolean isForceUpdate = false;
                    if (msg.peekData() != null) {
                        // A message carrying is_force_update true rebuilds the collections here on
                        // the handler thread before showing them; messages from
                        // PrepareData4ListView carry no data and only refresh.
                        isForceUpdate = msg.peekData().getBoolean("is_force_update", false);
                    }
                    // Before onCreateView creates the adapter, the message is ignored.
                    if (faq_adapter != null) {
                        if (isForceUpdate) {
                            splitCategoryAndFAQ2HashMap(IMSDKHelpInfo.getLanguage(), isForceUpdate);
                        }
                        synchronized (IMSDKFaqFragment.this) {
                            // The adapter gets the whole interleaved category-and-question list,
                            // and the visible list is rebuilt for the current level.
                            faq_adapter.setTotalObjects(totalFAQContent);
                            faq_adapter.replaceDisplayObjects(displayObjectInListView(currentDirectory, null));
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * The container and the search view get the same visibility, so the whole top search bar hides
     * or shows at once.
     */
    private void searchViewBarSwitch(int isDisplay){

        faq_top_searchview_linearlayout.setVisibility(isDisplay);
        faq_listview_searchview.setVisibility(isDisplay);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            IMLogger.d(intent.getExtras());
        }
        // Clears any query left from before the pause, without submitting it.
        faq_listview_searchview.setQuery("", false);
        // Each resume starts a new thread that rebuilds the collections from the manager and then
        // messages the handler.
        new Thread(new PrepareData4ListView(IMSDKHelpInfo.getLanguage())).start();
    }

    private String getCurrentFromLocale(){
        String country ="";
        try {
            // Any exception here is logged and an empty country is returned.
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.d(e.getMessage());
        }
        return country;
    }
}
