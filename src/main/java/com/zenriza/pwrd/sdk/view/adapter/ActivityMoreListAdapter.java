/*
 * Feeds a list view with activity entries, one row per ActivityItemBean, showing its title and
 * reward title over alternating row colours. Data arrives through setData, refresh or addData, and
 * each of them calls notifyDataSetChanged so the view redraws. getView then inflates or recycles a
 * row and hands the bean to a ViewHolder kept in the row's tag. Layouts, view ids and colours are
 * looked up by name through ZenriZaPwrdResourceUtil with the context given at construction.
 */
package com.zenriza.pwrd.sdk.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenriza.pwrd.sdk.util.ZenriZaPwrdResourceUtil;
import com.zenriza.pwrd.sdk.util.bean.ActivityItemBean;

import java.util.ArrayList;
import java.util.List;

public class ActivityMoreListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<ActivityItemBean> list = new ArrayList<ActivityItemBean>();

	public ActivityMoreListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list object itself, so later refresh or addData calls change that same
	 * list.
	 */
	public void setData(List<ActivityItemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityItemBean model = list.get(position);
		ViewHolder holder;
		// A null convertView means no recycled row exists; a recycled row already carries its
		// holder in its tag, so view lookups happen once per row.
		if (convertView == null) {
			convertView = mInflater.inflate(ZenriZaPwrdResourceUtil.getLayoutId(context,"zenriza_pwrd_activity_item"), null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.update(model,position);
		return convertView;
	}

	/**
	 * Clears and refills the current list in place rather than swapping the reference.
	 */
	public void refresh(List<ActivityItemBean> newList) {
		list.clear();
		list.addAll(newList);
		notifyDataSetChanged();
	}

	public void addData(List<ActivityItemBean> mapList) {
		list.addAll(mapList);
		notifyDataSetChanged();
	}

	/**
	 * Caches the two text views of a row and the bean last bound to it.
	 */
	public class ViewHolder {
		private View view;
		private TextView date, title;
		public ActivityItemBean data;

		public ViewHolder(View view) {
			this.view = view;
			date = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context,"titie_end"));
			title = (TextView) view.findViewById(ZenriZaPwrdResourceUtil.getId(context,"titie"));
		}

		public void update(ActivityItemBean model, int position) {
			data = model;
			title.setText(model.getTitle());
			// Odd positions get activity_item_bg and even ones activity_null_bg, so rows 0, 2 and
			// 4 share one colour and rows 1 and 3 the other; it is set on every bind because a
			// recycled row keeps the colour of its previous position.
			if (position % 2 == 1) {
				view.setBackgroundColor(context.getResources().getColor(ZenriZaPwrdResourceUtil.getColorId(context,"activity_item_bg")));
			} else {
				view.setBackgroundColor(context.getResources().getColor(ZenriZaPwrdResourceUtil.getColorId(context,"activity_null_bg")));
			}
			
			// The view found by "titie_end" and held in date shows the reward title, not a date.
			date.setText(model.getRewardTitle());
		}

	}

}
