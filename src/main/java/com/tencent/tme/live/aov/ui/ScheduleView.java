/*
 * Shows a pull-to-refresh list of matches with an optional scoreboard header, and builds each
 * match row. init inflates the layout, binds an adapter to the shared matches list, subscribes to
 * config refreshes and schedules the first loadLatest. loadPrevious and loadMore fetch around the
 * first or last item's updateTime to extend the list. Every fetch callback is posted to the list
 * view, so matches, the adapter and the exhausted flags change on the UI thread, and each path
 * ends with onRefreshComplete. showDialog and fillMatchItem are static helpers that act on a given
 * instance.
 */
package com.tencent.tme.live.aov.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.dialog.ScheduleDialog;
import com.tencent.tme.live.emoji.ImageLoaderUtil;
import com.tencent.tme.live.emoji.PathUtil;
import com.tencent.tme.live.emoji.ScreenUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.MatchBean;
import com.tencent.tme.live.model.ScoreBoard;
import com.tencent.tme.live.notify.NotificationCenter;
import com.tencent.tme.live.event.EventListener;
import com.tencent.tme.live.framework.common.TMEBaseActivity;
import com.tencent.tme.live.init.AppInitializer;
import com.tencent.tme.live.schedule.ScheduleClickListener;
import com.tencent.tme.live.schedule.ScheduleDismissListener;
import com.tencent.tme.live.schedule.ScheduleRefreshListener;
import com.tencent.tme.live.schedule.ScheduleSeasonAdapter;
import com.tencent.tme.live.shatter.LiveShatterView;
import com.tencent.tme.live.util2.DensityUtils;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.ui.pulltorefresh.library.PullToRefreshBase;
import com.tencent.tme.ui.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleView extends FrameLayout {

	public PullToRefreshListView		    listView;
	public BaseListAdapter<MatchBean>       adapter;
	public Context						    context;
	public TextView 				        scoreText;
	public ScoreBoard						scoreboardInfo;
	/**
	 * Created on the first showDialog call and reused afterwards, so the url passed to later calls
	 * is not applied.
	 */
	public ScheduleDialog  				dialog;
	public LiveShatterView					shatter;
	/**
	 * Backing list shared with the adapter and ListUpdater; change it only on the UI thread and
	 * follow each change with notifyDataSetChanged.
	 */
	public  final List<MatchBean>			matches     = new ArrayList<>();
	/**
	 * Set from the fetch callback's flag; once true, loadPrevious stops fetching and only ends the
	 * refresh.
	 */
	public boolean							headExhausted = false;
	/**
	 * The tail counterpart of headExhausted, checked by loadMore.
	 */
	public boolean 						tailExhausted = false;

	public ScheduleView(Context context) {
		super(context);
		init(context);
	}

	public ScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Does nothing if the context's activity is unavailable. The dialog and its dismiss listener
	 * are created once. Each time the dialog actually opens, the live shatter view is hidden and
	 * refreshed.
	 */
	public static void showDialog(ScheduleView scheduleView, String url) {
		if (ScreenUtil.isActivityUnavailable(scheduleView.context)) {
			return;
		}
		if (scheduleView.dialog == null) {
			scheduleView.dialog = new ScheduleDialog(scheduleView.context, url);
			scheduleView.dialog.setOnDismissListener(new ScheduleDismissListener(scheduleView));
		}
		if (!scheduleView.dialog.isShowing()) {
			scheduleView.dialog.show();
			LiveShatterView shatterView = scheduleView.getLiveShatter();
			if (shatterView != null) {
				shatterView.visible = false;
				shatterView.refresh();
			}
		}
	}

	/**
	 * Inflates one 58 dp match row into layout with a 2 dp top gap, then fills in the time, status
	 * label and colour, team logos and names, and the score.
	 */
	public static void fillMatchItem(ScheduleView scheduleView, MatchBean.Match match, LinearLayout layout) {
		LayoutInflater inflater = LayoutInflater.from(scheduleView.context);
		// Inflated without a parent, so the row's size comes only from the params given to
		// addView.
		View view = inflater.inflate(R.layout.tme_match_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			DensityUtils.dp2px(scheduleView.context, 58));
		params.setMargins(0, DensityUtils.dp2px(scheduleView.context, 2), 0, 0);
		layout.addView(view, params);

		View match_item_root = view.findViewById(R.id.match_item_root);

		int matchItemBackgroundWidth = DensityUtils.dp2px(scheduleView.context, 164);
		int matchItemBackgroundHeight = DensityUtils.dp2px(scheduleView.context, 58);

		if (match_item_root != null) {
			ImageLoaderUtil.instance.loadImageAsBackground(
					PathUtil.getImageUrl(match_item_root.getContext().getResources().getString(R.string.match_background_match)),
					matchItemBackgroundWidth,
					matchItemBackgroundHeight,
					match_item_root,
					null);
		}

		TextView timeText = match_item_root.findViewById(R.id.text_match_time);
		TextView stateText = match_item_root.findViewById(R.id.text_match_state);
		ImageView leftTeamLogo = match_item_root.findViewById(R.id.img_match_left_team);
		TextView leftTeamName = match_item_root.findViewById(R.id.txt_match_left_team_name);
		ImageView rightTeamLogo = match_item_root.findViewById(R.id.img_match_right_team);
		TextView rightTeamName = match_item_root.findViewById(R.id.txt_match_right_team_name);
		TextView scoreText = match_item_root.findViewById(R.id.txt_match_score);

		// matchTime is in seconds; casting to long before multiplying avoids int overflow, since
		// 1,700,000,000 × 1000 is beyond the int range. It is shown as HH:mm in the default time
		// zone and locale.
		String timeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date((long) match.matchTime * 1000));

		timeText.setText(timeString);

		TmeLog.debug("ScheduleView", "MatchFill:" + timeText.getText().toString());

		String matchStatus = "";
		// Status 1, 2 and 3 map to the upcoming, ongoing and over labels; any other value leaves
		// the label empty.
		switch (match.status) {
			case 1:
				matchStatus = scheduleView.context.getResources().getString(R.string.tme_upcoming);
				break;
			case 2:
				matchStatus = scheduleView.context.getResources().getString(R.string.tme_ongoing);
				break;
			case 3:
				matchStatus = scheduleView.context.getResources().getString(R.string.tme_over);
				break;
		}

		stateText.setText(matchStatus);

		// Only ongoing matches (status 2) get the focus colour.
		if (match.status == 2) {
			stateText.setTextColor(scheduleView.context.getResources().getColor(R.color.tme_match_status_focus_color));
		} else {
			stateText.setTextColor(scheduleView.context.getResources().getColor(R.color.tme_match_status_normal_color));
		}

		// A missing team leaves that side's logo and name as inflated.
		if (match.leftTeam != null) {
			ImageLoaderUtil.instance.loadImage(match.leftTeam.teamLogo, leftTeamLogo);
			leftTeamName.setText(match.leftTeam.teamName);
		}

		if (match.rightTeam != null) {
			ImageLoaderUtil.instance.loadImage(match.rightTeam.teamLogo, rightTeamLogo);
			rightTeamName.setText(match.rightTeam.teamName);
		}

		int leftTeamScore = match.leftTeamScore;
		int rightTeamScore = match.rightTeamScore;

		String scoreString = String.format(Locale.getDefault(), "%d : %d", leftTeamScore, rightTeamScore);

		if (match.status == 1) {
			scoreString = "- : -";
		}
		scoreString = scoreString.trim();

		SpannableStringBuilder builder = new SpannableStringBuilder(scoreString);

		// For finished matches, the higher score plus its adjoining space is coloured. For 3 : 1
		// the span is 0 to 2, covering "3 ". Otherwise the right end is coloured: 1 : 12 has
		// length 6, so the span is 6-2-1 = 3 to 6, covering " 12". A tie above zero, such as 2 :
		// 2, colours the right side white, while 0 : 0 colours the right side in the other colour.
		if (match.status == 3) {
			try {
				int color;
				if (leftTeamScore == rightTeamScore && rightTeamScore > 0) {
					color = Color.parseColor("#ffffff");
				} else {
					color = 0xffffe7b2;
				}
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
				int span_start = 0;
				int span_end = 0;
				if (leftTeamScore > rightTeamScore) {
					span_start = 0;
					span_end = String.valueOf(leftTeamScore).length() + 1;
				} else {
					span_start = scoreString.length() - String.valueOf(rightTeamScore).length() - 1;
					span_end = scoreString.length();
				}
				builder.setSpan(colorSpan, span_start, span_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		scoreText.setText(builder);
	}

	/**
	 * Called by both constructors. It wires up the list, adapter, refresh listener, scoreboard
	 * header and config subscription, then queues the first load.
	 */
	public void init(Context context) {

		this.context = context;
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.tme_schedule_view, this);
		listView = layout.findViewById(R.id.refresh_list);

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View empty = inflater.inflate(R.layout.tme_schedule_empty_view, null);
        listView.setEmptyView(empty);
		scoreText = layout.findViewById(R.id.scoreboard_score_text);

		// The adapter holds the same matches list, so changes made there appear after
		// notifyDataSetChanged.
		adapter = new ScheduleSeasonAdapter(this, this.context, matches, R.layout.tme_schedule_item);

		// Pulling is enabled at both the top and the bottom; the empty labels and null drawable
		// below hide the built-in loading texts and image.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.getLoadingLayoutProxy().setReleaseLabel("");
		listView.getLoadingLayoutProxy().setPullLabel("");
		listView.getLoadingLayoutProxy().setRefreshingLabel("");
		listView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(new ScheduleRefreshListener(this));

		// The first loadLatest runs 300 ms later through the view's message queue instead of
		// inside the constructor.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				loadLatest();
			}
		}, 300);

		TMEImageView scheduleIcon = findViewById(R.id.icon_score);
		scheduleIcon.setTouchable(false);

		View scoreBoard = findViewById(R.id.scoreboard_layout);
		scoreboardInfo = AppConfig.getInstance().scoreBoard;
		// The header is hidden when config has no scoreboard, its content is empty, or it is
		// disabled; this is read only once, here.
		scoreBoard.setVisibility(scoreboardInfo == null  || TextUtils.isEmpty(scoreboardInfo.content) || !scoreboardInfo.enabled ? GONE : VISIBLE);
		scoreBoard.setOnClickListener(new ScheduleClickListener(this));

		// configListener is a field initialiser, so it has already run before the constructor body
		// calls init and is non-null here.
		NotificationCenter.subscribe("enterLiveConfigRefresh", configListener);
	}

	// held here: NotificationCenter keeps its subscribers only weakly
	public final EventListener<Object> configListener = new EventListener<Object>() {
		@Override
		public void onEvent(String name, Object obj) {
			// Reads the current AppConfig rather than the cached scoreboardInfo; a missing or
			// empty title keeps the previous text.
			if (AppConfig.getInstance().scoreBoard != null && !TextUtils.isEmpty(AppConfig.getInstance().scoreBoard.title)) {
				scoreText.setText(AppConfig.getInstance().scoreBoard.title);
			}
		}
	};

	/**
	 * Static access to the private cached lookup for callers outside the class.
	 */
	public static LiveShatterView accessLiveShatter(ScheduleView scheduleView) {
		return scheduleView.getLiveShatter();
	}

	/**
	 * Looked up lazily and cached. It stays null, and is looked up again on each call, while
	 * context is not a live screen.
	 */
	private LiveShatterView getLiveShatter() {
		if (shatter == null) {
			if (context instanceof TMEBaseActivity) {
				shatter = (LiveShatterView) ((TMEBaseActivity)context).getPayload().findModule(R.id.content);
			}
		}
		return shatter;
	}

	/**
	 * Prepends entries before the first item. With an empty list it falls back to a full
	 * loadLatest, and once the head is marked exhausted it only ends the refresh.
	 */
	public void loadPrevious() {
		if (!matches.isEmpty()) {
			long first = matches.get(0).updateTime;
			if (headExhausted) {
				listView.onRefreshComplete();
				return;
			}
			// Mode 1, with the first item's updateTime as the anchor; results are inserted at
			// index 0 in the order received.
			AppInitializer.fetchMatches(
				1,
				first,
				(previous, exhausted) -> listView.post(
					() -> {
						if (!previous.isEmpty()) {
							matches.addAll(0, previous);
							adapter.notifyDataSetChanged();
						}
						// A null flag leaves headExhausted unchanged; a non-null one is unboxed
						// into it.
						if (exhausted != null) {
							headExhausted = (boolean) exhausted;
						}
						listView.onRefreshComplete();
					}
				)
			);
		} else {
			loadLatest();
		}
	}

	/**
	 * Mirrors loadPrevious for the tail: mode 2, anchored on the last item's updateTime, with
	 * results appended.
	 */
	public void loadMore() {
		int size = matches.size();
		if (size > 0) {
			long last = matches.get(size-1).updateTime;
			if (tailExhausted) {
				listView.onRefreshComplete();
				return;
			}
			AppInitializer.fetchMatches(
				2,
				last,
				(more, exhausted) -> listView.post(
					() -> {
						if (!more.isEmpty()) {
							matches.addAll(more);
							adapter.notifyDataSetChanged();
							// After appending, the list scrolls smoothly to the new last row.
							listView.getRefreshableView().smoothScrollToPosition(matches.size() - 1);
						}
						if (exhausted != null) {
							tailExhausted = (boolean) exhausted;
						}
						listView.onRefreshComplete();
					}
				)
			);
		} else {
			loadLatest();
		}
	}

	/**
	 * Mode 0 with anchor 0 fetches a fresh batch. The second callback value is ignored, and
	 * ListUpdater replaces the whole list unless the batch is empty.
	 */
	public void loadLatest() {
		AppInitializer.fetchMatches(
			0,
			0,
			(latest, result) -> listView.post(new ListUpdater(this, latest))
		);
	}
}
