/*
 * Binds one MatchBean per list row. convert writes the date and localized weekday into the row's
 * date text, then rebuilds the row's match layout. In that layout, each group either gets one
 * season header per non-empty tag, followed by the matches whose ids the tag lists, or, when the
 * group has no tags, a single header followed by all of its matches. ScheduleView.fillMatchItem
 * appends each match view to the same layout, right after its header.
 */
package com.tencent.tme.live.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.adapter.CommonAdapter;
import com.tencent.tme.live.adapter.ViewHolder;
import com.tencent.tme.live.aov.ui.ScheduleView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.logging.TmeLog;
import com.tencent.tme.live.model.MatchBean;
import com.tencent.tme.live.util2.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleSeasonAdapter extends CommonAdapter {
    public final ScheduleView scheduleView;

    public ScheduleSeasonAdapter(ScheduleView scheduleView, Context context, List dataList, int layoutId) {
        super(context, dataList, layoutId);
        this.scheduleView=scheduleView;
    }

    @Override
    public void convert(ViewHolder holder, Object item) {
        MatchBean matchBean = (MatchBean)item;
        TextView textDate = (TextView) holder.getView(R.id.text_date);
        // updateTime is in seconds; for example 1,000 becomes 1,000,000 ms for Date.
        long millis = matchBean.updateTime * 1000L;
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String dateText = simpleDateFormat.format(date);
        // The weekday is formatted with Locale.US so the English abbreviations compared below
        // always match, whatever the device language.
        simpleDateFormat = new SimpleDateFormat("E", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        String str1 = simpleDateFormat.format(date);
        // Replace the English weekday abbreviation with the localized one
        if (this.context != null) {
            if (str1.equals("Mon")) {
                str1 = this.context.getResources().getString(R.string.tme_monday);
            }
            else if (str1.equals("Tue")) {
                str1 = this.context.getResources().getString(R.string.tme_tuesday);
            }
            else if (str1.equals("Wed")) {
                str1 = this.context.getResources().getString(R.string.tme_wednesday);
            }
            else if (str1.equals("Thu")) {
                str1 = this.context.getResources().getString(R.string.tme_thursday);
            }
            else if (str1.equals("Fri")) {
                str1 = this.context.getResources().getString(R.string.tme_friday);
            }
            else if (str1.equals("Sat")) {
                str1 = this.context.getResources().getString(R.string.tme_saturday);
            }
            else if (str1.equals("Sun")) {
                str1 = this.context.getResources().getString(R.string.tme_sunday);
            }
        }
        // The result has the form "yyyy.MM.dd weekday", date and weekday separated by one space.
        textDate.setText(String.format("%s %s", new Object[] { dateText, str1 }));
        TmeLog.debug("ScheduleView", "DateFill:" + textDate.getText().toString());
        LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.match_layout);
        // Clearing first means a row that is bound again starts empty instead of adding to its
        // earlier headers and matches.
        linearLayout.removeAllViews();
        if (matchBean.groups != null) {
            Iterator<MatchBean.MatchGroup> groupIterator = matchBean.groups.iterator();
            while (groupIterator.hasNext()) {
                MatchBean.MatchGroup matchGroup = groupIterator.next();
                // Groups with at least one tag take the tag branch; null or empty tag lists fall
                // through to the untagged branch below.
                if (matchGroup.tags != null && matchGroup.tags.size() > 0) {
                    Iterator<MatchBean.MatchTag> tagIterator = matchGroup.tags.iterator();
                    while (tagIterator.hasNext()) {
                        MatchBean.MatchTag matchTag = tagIterator.next();
                        // A tag that is null or has no values gets no header at all.
                        if (matchTag == null || matchTag.values == null || matchTag.values.size() <= 0)
                            continue;
                        // Inflated without a parent, so the addView call supplies the layout
                        // params: -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
                        View view = LayoutInflater.from(this.context).inflate(R.layout.tme_schedule_season_layout, null);
                        linearLayout.addView(view, -1, -2);
                        TextView textSeason = (TextView)view.findViewById(R.id.txt_season);
                        boolean isFirstTag = false;
                        // indexOf finds the first equal element, so a tag equal to an earlier one
                        // is treated as being at that earlier position.
                        if (matchGroup.tags.indexOf(matchTag) == 0)
                            isFirstTag = true;
                        // Only the first tag of the first group loses its padding, so the row's
                        // first header sits flush; every other header gets a 5 dp top margin,
                        // provided its params are margin params.
                        if (matchBean.groups.indexOf(matchGroup) == 0 && (isFirstTag)) {
                            textSeason.setPadding(0, 0, 0, 0);
                        } else if (textSeason.getLayoutParams() != null && textSeason.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)textSeason.getLayoutParams();
                            marginLayoutParams.topMargin = DensityUtils.dp2px(this.context, 5.0F);
                            textSeason.setLayoutParams(marginLayoutParams);
                        }
                        // For example group "A" with label "B" shows "A B"; an empty or null label
                        // shows just "A".
                        if (!TextUtils.isEmpty(matchTag.label)) {
                            textSeason.setText(String.format("%s %s", new Object[] { matchGroup.groupName, matchTag.label }));
                        } else {
                            textSeason.setText(matchGroup.groupName);
                        }
                        for (Iterator<String> idIterator = matchTag.values.iterator(); idIterator.hasNext(); ) {
                            // str1 is reused here as the match id taken from the tag.
                            str1 = idIterator.next();
                            // Matches follow the order of the tag's id list, not the group's list;
                            // each id scans all matches, and every match with an equal id is
                            // added.
                            Iterator<MatchBean.Match> matchIterator = matchGroup.matches.iterator();
                            while (matchIterator.hasNext()) {
                                MatchBean.Match match = matchIterator.next();
                                if (match != null && TextUtils.equals(str1, match.matchId))
                                    ScheduleView.fillMatchItem(scheduleView, match, linearLayout);
                            }
                        }
                    }
                    // Skips the untagged branch, since this group's headers are already added.
                    continue;
                }
                // Inflated against the layout so its own layout params apply, but not attached
                // until the next line.
                View seasonView = LayoutInflater.from(this.context).inflate(R.layout.tme_schedule_season_layout, linearLayout, false);
                linearLayout.addView(seasonView);
                // textDate is reused for the header text; the date row text was already set above.
                textDate = (TextView) seasonView.findViewById(R.id.txt_season);
                textDate.setText(matchGroup.groupName);
                // With no tags, every match of the group is added in list order, with no id
                // filtering.
                if (matchGroup.matches != null)
                    for (Iterator<MatchBean.Match> matchIterator = matchGroup.matches.iterator(); matchIterator.hasNext(); ) {
                        MatchBean.Match match = matchIterator.next();
                        ScheduleView.fillMatchItem(scheduleView, match, linearLayout);
                    }
            }
        }
    }
}
