/*
 * Supplies the rows of a left-drawer list from a list of LeftDrawerListItem, each row showing the
 * item's title and icon. initData installs the list and asks the list view to rebind, and getView
 * then fills rows, reusing recycled views through a ViewHolder stored as the view's tag. A single
 * selected position is kept in currentSelected, and getView highlights the row whose position
 * matches it.
 */
package com.lorvotra.jinghua.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BoardAdapter extends BaseAdapter {	
	
	private LayoutInflater mInflater;
	/**
	 * Position of the highlighted row; changing it through the setter does not redraw, so the
	 * highlight moves only when rows are next bound.
	 */
	private int currentSelected = 0;
	private JinghuaApplication app;
	private Context context;
	
	List<LeftDrawerListItem> data;

	/**
	 * The context must be an Activity, since it is cast to one to reach the application object.
	 */
	public BoardAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.app = (JinghuaApplication)((Activity)context).getApplication();
	}	
	
	public int getCurrentSelected() {
		return currentSelected;
	}
	
	public void setCurrentSelected(int currentSelected) {
		this.currentSelected = currentSelected;
	}
	
	/**
	 * Must be called before the list view asks for a count, because getCount reads data directly.
	 */
	public void initData(List<LeftDrawerListItem> data) {
		this.data = data;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public LeftDrawerListItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row looks up its child views once and caches them in the tag; recycled rows read
		// them back from it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.board_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.board_name);
			holder.nameImage = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		LeftDrawerListItem item = getItem(position);
		holder.name.setText(item.getTitle());
		
		// Positions 0 to 6 each take their own colour state list, e.g. position 2 uses left_3;
		// later positions set no colour here, so their text colour comes from the inflated layout
		// or from whatever the reused view last showed.
		switch (position) {
		case 0:
			ColorStateList csl0 = context.getResources().getColorStateList(R.color.left_1); 
			if (csl0 != null) {
				holder.name.setTextColor(csl0);
			}
			break;
		case 1:
			ColorStateList csl1 = context.getResources().getColorStateList(R.color.left_2);
			if (csl1 != null) {
				holder.name.setTextColor(csl1);
			}
			break;
		case 2:
			ColorStateList csl2 = context.getResources().getColorStateList(R.color.left_3);
			if (csl2 != null) {
				holder.name.setTextColor(csl2);
			}
			break;
		case 3:
			ColorStateList csl3 = context.getResources().getColorStateList(R.color.left_4);
			if (csl3 != null) {
				holder.name.setTextColor(csl3);
			}
			break;
		case 4:
			ColorStateList csl4 = context.getResources().getColorStateList(R.color.left_5);
			if (csl4 != null) {
				holder.name.setTextColor(csl4);
			}
			break;
		case 5:
			ColorStateList csl5 = context.getResources().getColorStateList(R.color.left_6);
			if (csl5 != null) {
				holder.name.setTextColor(csl5);
			}
			break;
		case 6:
			ColorStateList csl6 = context.getResources().getColorStateList(R.color.left_7);
			if (csl6 != null) {
				holder.name.setTextColor(csl6);
			}
			break;
		default:
			break;
		}

		// setBackground exists only from Jelly Bean on, so older versions use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			holder.nameImage.setBackgroundDrawable(item.getIcon());
		} 
		else {
			holder.nameImage.setBackground(item.getIcon());
		}
		
		// Both branches set the background, selected and pressed states, so a reused view never
		// keeps the previous row's highlight.
		if(currentSelected == position) {
			convertView.setSelected(true);
			convertView.setPressed(true);
			convertView.setBackgroundResource(R.color.left_item_background);
		} else {
			convertView.setBackgroundResource(R.drawable.left_selector_bg);
			convertView.setSelected(false);
			convertView.setPressed(false);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		ImageView nameImage;
		LinearLayout root;
	}
}
