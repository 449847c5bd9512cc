/*
 * Opens the widget's item-select dialog with type 4 when tapped, passing the widget id and a
 * target fragment. ContextsRowClickListener does the same with type 2.
 */
package com.telvelin.everytask.ui.lists;

import android.support.v4.app.Fragment;
import android.view.View;

import com.telvelin.everytask.ui.dialogs.ItemSelectDialog;

class TagsRowClickListener implements View.OnClickListener {
    final ListWidgetConfigFragment fragment;
    private final Fragment targetFragment;

    TagsRowClickListener(ListWidgetConfigFragment widgetFragment, Fragment targetFragment) {
        this.fragment = widgetFragment;
        this.targetFragment = targetFragment;
    }

    @Override
    public void onClick(View v) {
        ItemSelectDialog.showItemSelectDialog(fragment.widgetId, 4, fragment.getFragmentManager(), targetFragment);
    }

}
