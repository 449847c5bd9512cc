package com.telvelin.everytask.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the detail screen for the project item itself, passing the current page's list key.
 */
class ProjectViewClickListener implements View.OnClickListener {

	final ProjectListActivity activity;

	ProjectViewClickListener(ProjectListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent detailIntent = new Intent(v.getContext(), GTDItemDetailActivity.class);
		detailIntent.putExtra("midkey", this.activity.projectId);
		detailIntent.putExtra("listkey", this.activity.currentList);
		// The value 1 under "projectviewkey" tells the detail screen it was opened from the
		// project view.
		detailIntent.putExtra("projectviewkey", 1);
		this.activity.startActivity(detailIntent);
	}
}
