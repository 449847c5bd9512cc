package com.telvelin.everytask.ui.lists;

import android.support.v4.app.Fragment;
import android.view.View;

import com.telvelin.everytask.ui.dialogs.TargetSelectDialog;

/**
 * Opens the list picker for the widget, starting from the list id read when the view was created.
 */
class ListRowClickListener implements View.OnClickListener {
    final ListWidgetConfigFragment fragment;
    private final int listId;
    private final Fragment targetFragment;

    ListRowClickListener(ListWidgetConfigFragment widgetFragment, int listid, Fragment fragment) {
        this.fragment = widgetFragment;
        this.listId = listid;
        targetFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The list id is fixed at construction, so the dialog gets the original list id even after
        // a change.
        TargetSelectDialog.showWithTarget(fragment.widgetId, listId, 1, fragment.getFragmentManager(), targetFragment);
    }

}
