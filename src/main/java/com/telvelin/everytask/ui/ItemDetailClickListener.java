/*
 * Opens GTDItemDetailActivity for one item and then closes the ItemDialogActivity that launched
 * it.
 */
package com.telvelin.everytask.ui;

import android.content.Intent;
import android.view.View;

class ItemDetailClickListener implements View.OnClickListener {

	final ItemDialogActivity activity;
	private final int itemId;

	ItemDetailClickListener(ItemDialogActivity activity, int itemId) {
		this.activity = activity;
		this.itemId = itemId;
	}

	@Override
	public void onClick(View v) {
		Intent detailIntent = new Intent(this.activity, GTDItemDetailActivity.class);
		// The int id is boxed as a Long, so the midkey extra is stored as a long value.
		detailIntent.putExtra("midkey", Long.valueOf(this.itemId));
		this.activity.startActivity(detailIntent);
		this.activity.finish();
	}
}
