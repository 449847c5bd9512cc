package com.telvelin.everytask.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.util.ListWidgetPrefs;

/**
 * Uses the same choice list, but stores the pick in widget preferences instead of updating task
 * rows.
 */
public class TargetSelectDialog extends SingleSelectDialog {

	@Override
	protected void applySelection(String listKey) {
		
		// masterId2 is set in onItemClick just before this call, from "midkey", here the target
		// id.
		ListWidgetPrefs.setListId(getActivity(), masterId2, Integer.valueOf(listKey));
		ListWidgetPrefs.setListName(getActivity(), masterId2, selectedTitle);
						
		((RefreshListener) getTargetFragment()).onRefresh();
		dismiss();
	}

	public TargetSelectDialog() {
	}

	public static TargetSelectDialog newTargetInstance(long gtdItemId, int listItem,
			int mode) {
		
		// listItem = item identifier
		// mode = detail field
		
		TargetSelectDialog f = new TargetSelectDialog();
		Bundle args = new Bundle();
		args.putLong("midkey", gtdItemId);
		args.putInt("listkey", listItem);
		args.putInt("detailkey", mode);

		f.setArguments(args);
		return f;
	}

	public static void showWithTarget(long targetId, int listItem, int mode,
			FragmentManager manager, Fragment targetFragment) {
		
		// mode is stored as the list key, listItem as the detail key
		
		FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag("listsdialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// As in show2, mode goes to "listkey" and listItem to "detailkey".
		DialogFragment df = newTargetInstance(targetId, mode, listItem);
		df.setTargetFragment(targetFragment, 0);
		
		df.show(ft, "listsdialog");


	}

	
}
