/*
 * Reuses SingleSelectDialog's list, title and loader but, on a tap, stores the chosen list id and
 * its title in ListWidgetPrefs for the widget whose id is passed as "midkey", instead of updating
 * task rows. The result is reported to the target fragment, which must implement RefreshListener;
 * the inherited onAttach still requires the activity to implement it too.
 */
package com.telvelin.everytask.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.util.ListWidgetPrefs;

public class TargetSelectDialog extends SingleSelectDialog {

	@Override
	protected void applySelection(String listKey) {
		
		// midKey is set in onItemClick just before this call, from "midkey", here the widget id.
		ListWidgetPrefs.setListId(getActivity(), midKey, Integer.valueOf(listKey));
		ListWidgetPrefs.setListName(getActivity(), midKey, selectedTitle);
						
		((RefreshListener) getTargetFragment()).onRefresh();
		dismiss();
	}

	public TargetSelectDialog() {
	}

	/**
	 * Same argument layout as newInstance, so the inherited title, loader and check logic work
	 * unchanged.
	 */
	public static TargetSelectDialog newTargetInstance(long widgetId, int listKey,
			int selectedKey) {
		
		TargetSelectDialog f = new TargetSelectDialog();
		Bundle args = new Bundle();
		args.putLong("midkey", widgetId);
		args.putInt("listkey", listKey);
		args.putInt("detailkey", selectedKey);

		f.setArguments(args);
		return f;
	}

	public static void showWithTarget(long widgetId, int selectedKey, int listKey,
			FragmentManager manager, Fragment targetFragment) {
		
		FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag("listsdialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogFragment df = newTargetInstance(widgetId, listKey, selectedKey);
		// The target fragment receives onRefresh after the choice is saved.
		df.setTargetFragment(targetFragment, 0);
		
		df.show(ft, "listsdialog");


	}

	
}
