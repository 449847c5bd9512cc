/*
 * Opens the single-list screen for the horizons list with horizon code 220, which
 * GtdItemListFragment maps to the vision text. The fragment supplies the context and starts the
 * activity.
 */
package com.telvelin.everytask.ui.lists;

import android.content.Intent;
import android.view.View;

import com.telvelin.everytask.ListType;
import com.telvelin.everytask.ui.GTDSingleListItemsActivity;

class VisionClickListener implements View.OnClickListener {

	final HorizonsFragment fragment;

	VisionClickListener(HorizonsFragment horizonsFragment) {
		this.fragment = horizonsFragment;
	}

	@Override
	public void onClick(View v) {
		final Intent itemQueryIntent = new Intent(fragment.getActivity(), GTDSingleListItemsActivity.class);
		itemQueryIntent.putExtra("listkey", ListType.HORIZONS.getId());
		itemQueryIntent.putExtra("horizonypeKey", 220);
		fragment.startActivity(itemQueryIntent);
	}
}
