/*
 * Opens the single-list screen for the horizons list with horizon code 218, which
 * GtdItemListFragment maps to the areas text. The fragment supplies the context and starts the
 * activity.
 */
package com.telvelin.everytask.ui.lists;

import android.content.Intent;
import android.view.View;

import com.telvelin.everytask.ListType;
import com.telvelin.everytask.ui.GTDSingleListItemsActivity;

class AreasClickListener implements View.OnClickListener {

	final HorizonsFragment fragment;

	AreasClickListener(HorizonsFragment horizonsFragment) {
		this.fragment = horizonsFragment;
	}

	@Override
	public void onClick(View v) {
		final Intent itemQueryIntent = new Intent(fragment.getActivity(), GTDSingleListItemsActivity.class);
		itemQueryIntent.putExtra("listkey", ListType.HORIZONS.getId());
		itemQueryIntent.putExtra("horizonypeKey", 218);
		fragment.startActivity(itemQueryIntent);
	}
}
