package com.tencent.tme.live.shatter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tme.live.aov.ui.ScheduleView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.chat.ChatView;
import com.tencent.tme.live.chat.GameDataView;
import com.tencent.tme.live.emoji.CollectionUtil;
import com.tencent.tme.live.event.EventBus;
import com.tencent.tme.live.events.EventSubscriber;
import com.tencent.tme.live.model.BattleInfo;
import com.tencent.tme.live.model.ChatMsgBean;

import java.util.LinkedList;

/**
 * The room's side bar: the chat tab, which lists the room's messages, the game data tab,
 * shown once the match has battle data, and the match schedule tab.
 */
public class RightSideBar extends EventSubscriber {
    public static final int TAB_CHAT = R.string.tme_chat_room;
    public static final int TAB_GAME_DATA = R.string.tmes_game_data_entry_title;
    public static final int TAB_SCHEDULE = R.string.tme_schedule;

    public ChatView chatView;
    public GameDataView gameDataView;
    public ScheduleView scheduleView;
    public TextView chatTab, gameDataTab, scheduleTab;
    /** The title of the selected tab. */
    public int selectedTab = TAB_CHAT;

    @Override
    public void attachView(View contentView) {
        chatView = contentView.findViewById(R.id.chat_view);
        gameDataView = contentView.findViewById(R.id.game_data_view);
        chatTab = contentView.findViewById(R.id.tab_chat);
        gameDataTab = contentView.findViewById(R.id.tab_game_data);
        chatTab.setOnClickListener(v -> selectTab(TAB_CHAT));
        gameDataTab.setOnClickListener(v -> selectTab(TAB_GAME_DATA));
        scheduleTab = contentView.findViewById(R.id.tab_schedule);
        scheduleTab.setOnClickListener(v -> selectTab(TAB_SCHEDULE));
    }

    @Override
    public void init() {
        subscribe("receiverChatMsg", "noSendChatMsg", "gameDataTabChanged");
    }

    @Override
    public int getLayoutId() {
        return R.layout.tme_right_side_bar;
    }

    @Override
    public void handleEvent(String event, Object data) {
        switch (event) {
            case "receiverChatMsg":
                chatView.addMessages(new LinkedList<>(CollectionUtil.filterInstances(data, ChatMsgBean.class)));
                break;
            case "noSendChatMsg":
                chatView.setEditText(String.valueOf(data));
                break;
            case "gameDataTabChanged":
                gameDataView.setData((BattleInfo) data);
                gameDataTab.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void selectTab(int tab) {
        selectedTab = tab;
        chatView.setVisibility(tab == TAB_CHAT ? View.VISIBLE : View.GONE);
        gameDataView.setVisibility(tab == TAB_GAME_DATA ? View.VISIBLE : View.GONE);
        // Built on first selection, so that its scoreboard row sees the loaded live config.
        if (scheduleView == null && tab == TAB_SCHEDULE) {
            scheduleView = new ScheduleView(chatView.getContext());
            ((ViewGroup) chatView.getParent()).addView(scheduleView);
        }
        if (scheduleView != null) {
            scheduleView.setVisibility(tab == TAB_SCHEDULE ? View.VISIBLE : View.GONE);
        }
        // The reward, H5 and red packet entries show only beside the chat.
        EventBus.getInstance().post("updateReward", tab == TAB_CHAT);
    }

    public boolean isGameDataVisible() {
        return gameDataTab.getVisibility() == View.VISIBLE;
    }

    /** Whether the selected tab is the one titled tab. */
    public boolean isTabSelected(int tab) {
        return selectedTab == tab;
    }
}
