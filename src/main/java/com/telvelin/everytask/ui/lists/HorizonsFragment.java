/*
 * Shows the horizons screen with three rows, areas, goals and vision, each wired to its own click
 * listener. Each listener opens GTDSingleListItemsActivity for the horizons list with code 218,
 * 219 or 220. The listeners keep this fragment to reach its activity and start the screen.
 * onCreate and onActivityCreated only call through to the superclass.
 */
package com.telvelin.everytask.ui.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.telvelin.everytask.R;

public class HorizonsFragment extends SherlockFragment {
private LinearLayout areasRow;
private LinearLayout goalsRow;
private LinearLayout visionRow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.horizons, container, false /* attachToRoot */);
		areasRow=(LinearLayout) view.findViewById(R.id.areas_row);
		areasRow.setOnClickListener(new AreasClickListener(this));
		goalsRow=(LinearLayout) view.findViewById(R.id.goals_row);
		goalsRow.setOnClickListener(new GoalsClickListener(this));
		visionRow=(LinearLayout) view.findViewById(R.id.vision_row);
		visionRow.setOnClickListener(new VisionClickListener(this));
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
