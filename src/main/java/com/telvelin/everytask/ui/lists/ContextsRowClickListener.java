/*
 * Click handler for the widget settings screen that opens an item-select dialog of type 2 for the
 * fragment's widget id.
 */
package com.telvelin.everytask.ui.lists;

import android.support.v4.app.Fragment;
import android.view.View;

import com.telvelin.everytask.ui.dialogs.ItemSelectDialog;

class ContextsRowClickListener implements View.OnClickListener {
    final ListWidgetConfigFragment fragment;
    private final Fragment targetFragment;

    ContextsRowClickListener(ListWidgetConfigFragment widgetFragment, Fragment targetFragment) {
        this.fragment = widgetFragment;
        this.targetFragment = targetFragment;
    }

    @Override
    public void onClick(View v) {
        // targetFragment is passed on to the dialog; ListWidgetConfigFragment supplies itself, and
        // its onRefresh rereads the saved names.
        ItemSelectDialog.showItemSelectDialog(fragment.widgetId, 2, fragment.getFragmentManager(), targetFragment);
    }

}
