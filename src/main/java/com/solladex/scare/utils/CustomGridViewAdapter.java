package com.solladex.scare.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solladex.scare.R;

import java.util.ArrayList;

/**
 * Fills the main screen's grid: each cell shows its item's picture and name, and the picked cell
 * is marked in the primary colour.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {
	/** Position of the picked cell; -1 while nothing is picked. */
	public static int selectedIndex = -1;
	private int layoutResourceId;

	public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		Item item = getItem(position);
		((ImageView) row.findViewById(R.id.item_image)).setImageBitmap(item.image);
		((TextView) row.findViewById(R.id.item_text)).setText(item.title);
		row.setBackgroundColor(position == selectedIndex
				? ContextCompat.getColor(getContext(), R.color.primary) : Color.TRANSPARENT);
		return row;
	}
}
