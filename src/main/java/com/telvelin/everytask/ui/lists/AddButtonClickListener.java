/*
 * Button click handler that asks the owning ListValuesFragment to add the text typed into its
 * input field.
 */
package com.telvelin.everytask.ui.lists;

import android.view.View;

class AddButtonClickListener implements View.OnClickListener {

	final ListValuesFragment fragment;

	AddButtonClickListener(ListValuesFragment listValuesFragment) {
		this.fragment = listValuesFragment;
	}

	@Override
	public void onClick(View v) {
		fragment.addValue();
	}
}
