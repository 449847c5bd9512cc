package com.telvelin.everytask.ui.lists;

import android.support.v4.app.Fragment;
import android.view.View;

import com.telvelin.everytask.ui.dialogs.TargetSelectDialog;
import com.telvelin.everytask.util.ListWidgetPrefs;

/**
 * Opens the list picker for the widget, starting from the list id the widget has now.
 */
class ListRowClickListener implements View.OnClickListener {
    final ListWidgetConfigFragment fragment;
    private final int listId;
    private final Fragment targetFragment;

    ListRowClickListener(ListWidgetConfigFragment widgetFragment, int listid, Fragment targetFragment) {
        this.fragment = widgetFragment;
        this.listId = listid;
        this.targetFragment = targetFragment;
    }

    @Override
    public void onClick(View v) {
        // The list id is read at each click, so the dialog gets the list picked last.
        TargetSelectDialog.showWithTarget(fragment.widgetId, ListWidgetPrefs.getListId(fragment.getActivity(), fragment.widgetId), 1, fragment.getFragmentManager(), targetFragment);
    }

}
