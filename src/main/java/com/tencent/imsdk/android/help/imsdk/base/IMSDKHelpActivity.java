package com.tencent.imsdk.android.help.imsdk.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;

import java.util.Locale;

public class IMSDKHelpActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {

	private FragmentTabHost mTabHost;
	public Fragment currentFragment;
	private String currentTabId;
	private TextView faq_tab_view_tab_faqText, message_tab_view_tab_messageText;
	private ImageView faq_tab_view_tab_faqImage, message_tab_view_tab_messageImage, message_tab_view_tab_messageRedPot;
	private View faq_tab_view_tab, message_tab_view_tab;

	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 有未读消息
			case Constants.COMMON_UPDATE_QUESTION_BUTTON:
				message_tab_view_tab_messageRedPot.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private class PrepareData4MessageButton implements Runnable
	{
		@Override
		public void run() {
			if (IMSDKHelpManager.getInstance().getTotalUnreadMessageFromLocal() > 0) {
				if (handler != null)
				{
					handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dynamicLanguage();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imsdk_feedback_main_activity);
		// 预拉取留言回复信息
		IMSDKHelpManager.getInstance().pullFeedback(null);
		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.content);
		faq_tab_view_tab = getLayoutInflater().inflate(R.layout.imsdk_feedback_faq_tab_view_tab, null);
		message_tab_view_tab = getLayoutInflater().inflate(R.layout.imsdk_feedback_message_tab_view_tab, null);
		faq_tab_view_tab_faqImage = faq_tab_view_tab.findViewById(R.id.feedback_faq_image_indicator);
		faq_tab_view_tab_faqText = faq_tab_view_tab.findViewById(R.id.feedback_faq_text_indicator);
		message_tab_view_tab_messageImage = message_tab_view_tab.findViewById(R.id.feedback_message_image_indicator);
		message_tab_view_tab_messageText = message_tab_view_tab.findViewById(R.id.feedback_message_text_indicator);
		message_tab_view_tab_messageRedPot = message_tab_view_tab.findViewById(R.id.feedback_message_redpot_indicator);
		mTabHost.addTab(mTabHost.newTabSpec("FAQ").setIndicator(faq_tab_view_tab), IMSDKFaqFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Message").setIndicator(message_tab_view_tab), IMSDKFeedbackFragment.class, null);
		mTabHost.setCurrentTabByTag("FAQ");
		currentTabId = "FAQ";
		IMSDKHelpManager.getInstance().setMainHandler(handler);
		new Thread(new PrepareData4MessageButton()).start();
		// 设置当Tab改变时，需要处理的监听器类
		mTabHost.setOnTabChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTabChanged(String tabId) {
		currentTabId = tabId;
		mTabHost.setCurrentTabByTag(tabId);
		currentFragment = getSupportFragmentManager().
				findFragmentByTag(mTabHost.getCurrentTabTag());
		Log.i("onTabChanged", "tabId: " + tabId);
		if (tabId.equals("FAQ")) {
			faq_tab_view_tab_faqImage.setImageResource(R.drawable.faqico_01);
			faq_tab_view_tab_faqText.setTextColor(
					getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color_select));
			message_tab_view_tab_messageImage.setImageResource(R.drawable.messageico_00);
			message_tab_view_tab_messageText.setTextColor(
					getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color));
		} else if (tabId.equals("Message")) {
			faq_tab_view_tab_faqImage.setImageResource(R.drawable.faqico_00);
			faq_tab_view_tab_faqText.setTextColor(
					getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color));
			message_tab_view_tab_messageImage.setImageResource(R.drawable.messageico_01);
			message_tab_view_tab_messageText.setTextColor(
					getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color_select));
			message_tab_view_tab_messageRedPot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		currentFragment = getSupportFragmentManager().
				findFragmentByTag(mTabHost.getCurrentTabTag());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (currentFragment instanceof IMSDKFaqFragment) {
        		IMSDKFaqFragment f = (IMSDKFaqFragment)currentFragment;
        		f.backButtonListener.onClick(null);
        	} else if (currentFragment instanceof IMSDKFeedbackFragment) {
        		finish();
        	} else {
        		finish();
        	}
        }
		return false;
	}

	private void dynamicLanguage() {
		String configLanguage = Helper.changeLanguage(IMSDKHelpInfo.getLanguage());
		Locale locale = new Locale(configLanguage, IMSDKHelpInfo.getCountry());
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);
	}
}
