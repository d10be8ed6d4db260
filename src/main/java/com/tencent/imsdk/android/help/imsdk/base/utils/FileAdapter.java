/*
 * Backs a list view of plain strings, one per row, and filters it against a separate search pool.
 * The displayed list mObjects is what getCount, getItem and getView read; the first filtering pass
 * snapshots it into mOriginalObjects, after which a non-empty query shows matches drawn from
 * mTotalObjects and an empty query restores the snapshot. While a snapshot exists, the add methods
 * grow the snapshot instead of the visible list, so added rows appear once the query is cleared;
 * replaceDisplayObjects drops the snapshot. mLock guards these lists because filtering runs on the
 * Filter worker thread while the other methods run on the caller's thread.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FileAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	private ValueFilter valueFilter;
	private LayoutInflater layoutInflaterInstance;
	private ArrayList<String> mOriginalObjects;
	private final Object mLock = new Object();
	private ArrayList<String> mTotalObjects = null;
	/**
	 * Pattern used to split a query into words; the default single space splits on each space.
	 */
	private String regularExpression = " ";
	private ArrayList<String> mObjects;

	/**
	 * The given list is kept by reference, so later adds and replaces change the caller's list
	 * until a filter result swaps mObjects for a new one.
	 */
	public FileAdapter(Context context, ArrayList<String> objects) {
		if (context == null) {
			IMLogger.e("Context must not be null .");
		}

		mContext = context;
		if (objects == null) {
			mObjects = new ArrayList<String>();
		} else {
			mObjects = objects;
		}

		layoutInflaterInstance = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public FileAdapter(Context context) {
		this(context, null);
	}

	public int getCount() {
		return mObjects == null ? 0 : mObjects.size();
	}

	public void setRegularExpress(String regularExpression) {
		this.regularExpression = regularExpression;
	}

	/**
	 * Discards any filter snapshot, so the next filtering pass snapshots the new contents; a null
	 * collection leaves the displayed rows as they are.
	 */
	public void replaceDisplayObjects(Collection<? extends String> collection) {
		synchronized (mLock) {
			if (mOriginalObjects != null) {
				mOriginalObjects.clear();
				mOriginalObjects = null;
			}

			if (collection != null && mObjects != null) {
				mObjects.clear();
				mObjects.addAll(collection);
			}
		}

		notifyDataSetChanged();
	}

	public void addDisplayObjects(Collection<? extends String> collection) {
		synchronized (mLock) {
			if (mOriginalObjects != null) {
				mOriginalObjects.addAll(collection);
			} else {
				mObjects.addAll(collection);
			}
		}

		notifyDataSetChanged();
	}

	public void addDisplayObjects(String... items) {
		synchronized (mLock) {
			if (mOriginalObjects != null) {
				Collections.addAll(mOriginalObjects, items);
			} else {
				Collections.addAll(mObjects, items);
			}
		}

		notifyDataSetChanged();
	}

	public void setTotalObjects(ArrayList<String> totalObjects) {
		this.mTotalObjects = totalObjects;
	}

	/**
	 * True once a non-empty search pool has been set; a non-empty query needs mTotalObjects, since
	 * performFiltering copies it.
	 */
	public boolean isReady4Seach() {
		if (mTotalObjects == null || mTotalObjects.size() == 0) {
			return false;
		}
		return true;
	}

	public String getItem(int position) {
		return mObjects == null ? null : mObjects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = layoutInflaterInstance.inflate(R.layout.imsdk_feedback_faq, null);
		}

		TextView tv = IMViewHolder.get(convertView, R.id.feedback_faq_text);

		if (tv != null) {
			tv.setText(getItem(position));
		} else {
			IMLogger.e("TextView is null");
		}

		return convertView;
	}

	public Filter getFilter() {
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ValueFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			synchronized (mLock) {
				if (mOriginalObjects == null) {
					mOriginalObjects = new ArrayList<String>(mObjects);
				}
			}

			if (constraint != null && constraint.length() != 0) {
				String sValueToMatch = constraint.toString().toLowerCase();

				ArrayList<String> values;
				synchronized (mLock) {
					values = new ArrayList<String>(mTotalObjects);
				}
				final int count = values.size();
				final ArrayList<String> newValues = new ArrayList<String>();

				for (int i = 0; i < count; i++) {

					String value = values.get(i);
					String valueText = value.toLowerCase();

					// A value matches when it contains any non-empty query word, compared in lower
					// case. For example, the query "Login Fail" splits into login and fail, so
					// "Cannot login" is kept; empty words from repeated separators are skipped.
					String[] words = sValueToMatch.split(regularExpression);

					for (int j = 0; j < words.length; j++) {
						if (words[j].length() != 0 && valueText.contains(words[j])) {
							newValues.add(value);
							break;
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			} else {
				ArrayList<String> tempList;
				synchronized (mLock) {
					if (mOriginalObjects == null) {
						mOriginalObjects = new ArrayList<String>(mObjects);
					}
					tempList = new ArrayList<String>(mOriginalObjects);
				}
				results.values = tempList;
				results.count = tempList.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// The result list replaces the displayed list outright; an empty result invalidates
			// the view data rather than just reporting a change.
			mObjects = (ArrayList) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
