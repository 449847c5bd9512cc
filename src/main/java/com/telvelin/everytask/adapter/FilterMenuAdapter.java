/*
 * Feeds an expandable filter menu. groups holds the header strings, and children maps each header
 * to its list of ItemRef filters. filterCounts maps a group position to a SparseIntArray keyed by
 * item id, where a count above 0 means that filter is set. Set child rows get a grey background,
 * and a collapsed header lists the names of its set filters in its set_filter text.
 */
package com.telvelin.everytask.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.model.ItemRef;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FilterMenuAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List groups;
	/**
	 * Keyed by the group object itself, so every entry of groups must be a key here. getChild and
	 * getChildrenCount look up groups.get(position) first.
	 */
	private HashMap children;
	/**
	 * Keyed by group position (an Integer), not by header string. Both view methods read the entry
	 * for the group being drawn, so each shown position needs one.
	 */
	private HashMap filterCounts;
	
	/**
	 * Construct a FilterMenuAdapter.
	 * @param context - the context
	 * @param groups - the list of group headers
	 * @param children - the list of filter items for each group header
	 */
	@SuppressWarnings("rawtypes")
	public FilterMenuAdapter(Context context, List groups, HashMap children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.filterCounts = new HashMap();
	}
	
	/**
	 * Replaces the whole map; rows pick up the new counts the next time the list asks for their
	 * views.
	 */
	public void setFilterCounts(HashMap filterCounts) {
		this.filterCounts = filterCounts;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((List) this.children.get(this.groups.get(groupPosition))).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
				View convertView, ViewGroup parent) {
		View row = convertView;
		ItemRef child = (ItemRef) getChild(groupPosition, childPosition);
 
        // Inflates only when there is no recycled row. Background and text are set on every call,
        // so reused rows don't keep another child's state.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)
            		this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.filter_menu_row, null);
        }

        TextView textView = (TextView) row.findViewById(R.id.title);
        LinearLayout linearLayout = (LinearLayout) row.findViewById(R.id.listlayout);

        SparseIntArray checks = (SparseIntArray) this.filterCounts.get(groupPosition);
        // get returns 0 for an id with no entry, so an absent filter counts as not set.
        if (checks.get(child.getId()) > 0) {
        	linearLayout.setBackgroundResource(R.drawable.grey_background_gt);
        }
        else {
        	linearLayout.setBackgroundResource(
        			R.drawable.list_selector_holo_grey_light_gt);
        }
        
        textView.setText(child.getName());
 
        return row;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) this.children.get(this.groups.get(groupPosition))).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, 
			ViewGroup parent) {
		View row = convertView;
		String currentGroup = (String) getGroup(groupPosition);
 
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)
            		this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.filter_menu_header, null);
        }

        TextView textView = (TextView) row.findViewById(R.id.title);
        textView.setText(currentGroup);
        TextView filterView = (TextView) row.findViewById(R.id.set_filter);

        // Joins the names of set children with newlines: children A (count 2), B (0) and C (1)
        // give "A\nC".
        String set_filters = "";
        List itemRefs = (List) this.children.get(this.groups.get(groupPosition));
        Iterator it = itemRefs.iterator();
        while (it.hasNext()) {
        	ItemRef item = (ItemRef) it.next();
            SparseIntArray checks = (SparseIntArray) this.filterCounts.get(groupPosition);
        	if (checks.get(item.getId()) > 0) {
        		String child = item.getName();
        		if (set_filters.length() > 0) {
        			set_filters = set_filters + "\n" + child;
        		}
        		else {
        			set_filters = set_filters + child;
        		}
        	}
        }
        
        // Collapsed headers show the summary because their set children are hidden.
        if (!isExpanded) {
        	filterView.setText(set_filters);
        }
        else {
        	// filters are displayed as children so clear the text
        	filterView.setText("");
        }
 
        return row;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
