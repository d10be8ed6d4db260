/*
 * Replaces a ScheduleView's matches with a fetched batch and ends its pull-to-refresh; an empty
 * batch keeps the current list on screen.
 */
package com.tencent.tme.live.aov.ui;

import java.util.List;

public class ListUpdater implements Runnable {

	public final ScheduleView owner;
	public final List items;

	public ListUpdater(ScheduleView owner, List matches) {
		this.owner = owner;
		this.items = matches;
	}
	@Override
	public void run() {
		if (items.isEmpty()) {
			owner.listView.onRefreshComplete();
			return;
		}
		owner.matches.clear();
		owner.matches.addAll(items);
		owner.adapter.notifyDataSetChanged();
		owner.listView.onRefreshComplete();
	}
}
