/*
 * Settings screen for one list widget: it reads the widget's saved list name, tag names and
 * context names from ListWidgetPrefs and shows them in three rows. Tapping a row opens the picker
 * for that setting, and each listener is given this fragment as its target. onRefresh rereads the
 * same prefs so the rows show whatever was stored after a pick. onRefresh writes to views found in
 * onCreateView, so it relies on the view having been created first.
 */
package com.telvelin.everytask.ui.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.util.ListWidgetPrefs;

public class ListWidgetConfigFragment extends SherlockFragment implements RefreshListener {
	/**
	 * Set from the arguments in onCreateView; every prefs read and every picker opened here uses
	 * it.
	 */
	int widgetId;
	private TextView tagsView, contextsView, listNameView;




	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.appwidget_configure, container,
				false);


		// An int is read under the key widgetIds; a missing key reads as 0.
		widgetId = getArguments().getInt("widgetIds");


		int listid = ListWidgetPrefs.getListId(getActivity(), widgetId);
		String listName = ListWidgetPrefs.getListName(getActivity(), widgetId);
		String tags = ListWidgetPrefs.getTagNames(getActivity(), widgetId);
		String contexts = ListWidgetPrefs.getContextNames(getActivity(), widgetId);


		listNameView = (TextView) v.findViewById(R.id.gtdlist_name);
		tagsView = (TextView) v.findViewById(R.id.filter_tags);
		contextsView = (TextView) v.findViewById(R.id.filter_contexts);


		listNameView.setText(listName);
		tagsView.setText(tags);
		contextsView.setText(contexts);

		LinearLayout listLayout = (LinearLayout) v.findViewById(R.id.gtdlist_row);
		// The list-row listener reads the current list id from prefs at each click, so later picks
		// are reflected without rebuilding the listener.
		listLayout.setOnClickListener(new ListRowClickListener(this, listid, this));
		LinearLayout tagsLayout = (LinearLayout) v.findViewById(R.id.tags_filter_row);
		tagsLayout.setOnClickListener(new TagsRowClickListener(this, this));


		LinearLayout contextsLayout = (LinearLayout)v.findViewById(R.id.context_filter_row);
		contextsLayout.setOnClickListener(new ContextsRowClickListener(this, this));


		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onRefresh() {

		listNameView.setText(ListWidgetPrefs.getListName(getActivity(), widgetId));
		tagsView.setText(ListWidgetPrefs.getTagNames(getActivity(), widgetId));
		contextsView.setText(ListWidgetPrefs.getContextNames(getActivity(), widgetId));
	}

}
