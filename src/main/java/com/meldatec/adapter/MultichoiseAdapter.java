/*
 * Shows FileModel titles as rows with checkboxes and keeps the checked items in a set that
 * outlives row recycling. getView restores each row's checked state and background from the set. A
 * checkbox change adds or removes its item. A click anywhere on the row toggles the checkbox,
 * which runs that same change handler. Callers read the result through getSelectedItems.
 */
package com.meldatec.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import ch.backfire.search.R;

import com.meldatec.model.FileModel;

import java.util.ArrayList;
import java.util.HashSet;

public class MultichoiseAdapter extends ArrayAdapter<FileModel> implements OnCheckedChangeListener, OnClickListener{

	/**
	 * Membership relies on FileModel's equals and hashCode, and getSelectedItems hands out this
	 * live set rather than a copy.
	 */
	private HashSet<FileModel> itemSelected= new HashSet<FileModel>();
	private Context mContext;
	protected LayoutInflater mInflater;
	private int row;

	public MultichoiseAdapter(Context context, ArrayList<FileModel> objects) {
		super(context, 0, objects);
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			row = mInflater.inflate(R.layout.row_files_multichoise, null);
		}
			
		FileModel item = getItem(position);

		TextView title = (TextView) row.findViewById(R.id.title);
		CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkbox);
		
		title.setText(item.getTitle());
		
		// The tag and listener are set before setChecked. When a recycled checkbox flips state, it
		// then fires onCheckedChanged with this row's position and view, which adds or removes
		// this row's item and keeps the set in step.
		checkbox.setTag(Pair.create(position, row));
		checkbox.setOnCheckedChangeListener(this);
		if (itemSelected.contains(item)) {
			checkbox.setChecked(true);
			row.setBackgroundResource(R.drawable.drop_shadow_view);
		} else {
			checkbox.setChecked(false);
			row.setBackgroundResource(R.drawable.selector_main_unpressed);
		}
		
		
		checkbox.setOnCheckedChangeListener(this);
		row.setTag(checkbox);
		row.setOnClickListener(this);
		return row;
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is always the (position, row) pair written in getView. Position 3 therefore
		// updates getItem(3) and repaints that row's background.
		final Pair<Integer, View> val = (Pair<Integer, View>) buttonView
				.getTag();
		Integer position = val.first;
		View v = val.second;
		if (isChecked) {
			itemSelected.add(getItem(position));
			v.setBackgroundResource(R.drawable.drop_shadow_view);
		} else {
			itemSelected.remove(getItem(position));
			v.setBackgroundResource(R.drawable.selector_main_unpressed);
		}
	}


	public HashSet<FileModel> getSelectedItems() {
		return itemSelected;
	}

	@Override
	public void onClick(View view) {
		// The row's tag is its checkbox, and toggling it fires onCheckedChanged, which updates the
		// set and the background.
		CheckBox checkbox = (CheckBox) view.getTag();
		checkbox.setChecked(!checkbox.isChecked());
	}


	public void add(int position) {
		FileModel item = getItem(position);
		if (!itemSelected.contains(item)) {
			itemSelected.add(item);
		}
	}


	/**
	 * Empties only the selection, while the list's items stay in the adapter.
	 */
	@Override
	public void clear() {
		itemSelected.clear();
	}

}
