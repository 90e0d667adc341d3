package com.meldatec.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.backfire.search.R;

import com.meldatec.model.SearchGroupModel;
import com.meldatec.model.SearchItemModel;
import com.meldatec.settings.MyApp;
import com.meldatec.utils.MyImageUtil;

import java.util.ArrayList;

/**
 * Adapter for an expandable list: one group per searched document, one child per search hit inside
 * it.
 */
public class ExpListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private MyImageUtil mMyImageUtil;
	//groups to be shown
	private ArrayList<SearchGroupModel> mGroups;
	
	public ExpListAdapter(Context context, ArrayList<SearchGroupModel> groups) {
		mContext = context;
		mGroups = groups;
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
	}
	
	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count comes from the group model, so it has to agree with what getChildAtPosition
		// accepts.
		return mGroups.get(groupPosition).getItemsCount();
	}

	@Override
	public SearchGroupModel getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public SearchItemModel getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).getChildAtPosition(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			//Inflate the group layout
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The null parent means the parent's layout params are not applied to the inflated
			// row.
			row = infalInflater.inflate(R.layout.group_view, null);
		}

		// Retrieve the information to show here from our group
		SearchGroupModel group = mGroups.get(groupPosition);

		// Reference to the text in the view

		TextView textGroup = (TextView) row.findViewById(R.id.textGroup);
		TextView count = (TextView) row.findViewById(R.id.count);
		// This TextView goes to setThumbDocument together with the image, alongside the file
		// extension.
		TextView typeText = (TextView) row.findViewById(R.id.type);
		
		ImageView image = (ImageView) row.findViewById(R.id.image);
		ImageView openCloseImageView = (ImageView) row.findViewById(R.id.openCloseImageView);
		

		//Text to be shown
	
		String name = group.getName();
		textGroup.setText(name);
		// The badge shows how many hits this group holds.
		count.setText(String.valueOf(group.getItemsCount()));

		
		String path = group.getPath();
		String type = "";
		try{
		// Takes the text after the last dot, e.g. "/docs/a.txt" gives "txt". With no dot,
		// lastIndexOf is -1, so the whole path is kept. A null path throws, is caught, and leaves
		// type as "".
		type = path.substring(path.lastIndexOf(".") + 1,
				path.length());
		}catch (Exception e) {
		}
		
		mMyImageUtil.setThumbDocument(group.getPath(), image, type, typeText, "");

		//Change resource depending if the group is expanded or not
		if(isExpanded){
			//when the item is open,you should see a shadow under it, need drop_shadow_view
			//we refer to the drawable drop_shadow_view.xml. The drawable takes care of 
			//the item background and the drop shadow
			row.setBackgroundResource(R.drawable.drop_shadow_view);

			// Both branches set the background and the icon, so a recycled row never keeps the
			// other state's look.
			openCloseImageView.setImageResource(R.drawable.ic_open);

		}else{
			//when the item is closed, we refer to the selector main
			row.setBackgroundResource(R.drawable.selector_main);

			openCloseImageView.setImageResource(R.drawable.ic_close_gray);

		}
		
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			//Inflate the child layout
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = infalInflater.inflate(R.layout.child_view, null);
		}
		
		//Retrieve the information to show here from our search item
		SearchGroupModel group = mGroups.get(groupPosition);
		// Rows are recycled, so every field is set again here for the current child.
		SearchItemModel child = group.getChildAtPosition(childPosition);

		TextView count = (TextView) row.findViewById(R.id.count);
		// getPage() goes to setText as is. If it is an int, TextView treats it as a string
		// resource id, not as text.
		count.setText(child.getPage());

		TextView textChild = (TextView) row.findViewById(R.id.textChild);
		// Hit content is rendered as HTML, so markup in it is shown formatted.
		textChild.setText(Html.fromHtml(child.getContent()));
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks.
		return true;
	}
	

}
