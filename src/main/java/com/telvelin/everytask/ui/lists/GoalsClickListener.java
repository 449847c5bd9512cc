/*
 * Opens the single-list screen for the horizons list with horizon code 219, which
 * GtdItemListFragment maps to the goals text. The fragment supplies the context and starts the
 * activity.
 */
package com.telvelin.everytask.ui.lists;

import android.content.Intent;
import android.view.View;

import com.telvelin.everytask.ListType;
import com.telvelin.everytask.ui.GTDSingleListItemsActivity;

class GoalsClickListener implements View.OnClickListener {

	final HorizonsFragment fragment;

	GoalsClickListener(HorizonsFragment horizonsFragment) {
		this.fragment = horizonsFragment;
	}

	@Override
	public void onClick(View v) {
		final Intent itemQueryIntent = new Intent(fragment.getActivity(), GTDSingleListItemsActivity.class);
		itemQueryIntent.putExtra("listkey", ListType.HORIZONS.getId());
		itemQueryIntent.putExtra("horizonypeKey", 219);
		fragment.startActivity(itemQueryIntent);
	}
}
