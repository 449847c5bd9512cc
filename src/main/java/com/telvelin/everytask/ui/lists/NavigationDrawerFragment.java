/*
 * Navigation drawer that lists the task lists and other screens. onActivityCreated fills a
 * MenuAdapter with header and row entries in display order, and onListItemClick switches on each
 * entry's action code: 1 opens the entry's ListType, 2 opens completed items, 3 and 4 open value
 * lists, and 5 opens preferences. Opening a list either moves an already running
 * GTDItemListActivity to that list's page or starts that activity afresh.
 */
package com.telvelin.everytask.ui.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jeremyfeinstein.slidingmenu.lib.a.c;
import com.telvelin.everytask.R;
import com.telvelin.everytask.ListType;
import com.telvelin.everytask.ui.GTDAppPreferences;
import com.telvelin.everytask.ui.GTDItemListActivity;
import com.telvelin.everytask.ui.GTDSingleListItemsActivity;
import com.telvelin.everytask.ui.ListItemsActivity;

public class NavigationDrawerFragment extends SherlockListFragment {

    private MenuAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        return inflater.inflate(R.layout.slide_menu_list, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        menuAdapter = new MenuAdapter(this, getActivity());
        getListView().setDivider(null);

        // Entries are added in display order. Each group starts with a header entry (true, icon 0,
        // action 0, no ListType), and each list row carries action 1 with the ListType it opens.
        menuAdapter.add(new MenuEntry(this, R.string.collect, true, 0, 0, null));
        menuAdapter.add(new MenuEntry(this, R.string.list_inbox, false, R.drawable.gtdlist_holo_inbox, 1, ListType.INBOX));

        menuAdapter.add(new MenuEntry(this, R.string.now, true, 0, 0, null));
        menuAdapter.add(new MenuEntry(this, R.string.list_next, false, R.drawable.gtdlist_holo_next, 1, ListType.NEXT));
        menuAdapter.add(new MenuEntry(this, R.string.list_waiting, false, R.drawable.gtdlist_holo_waiting, 1, ListType.WAITING));

        menuAdapter.add(new MenuEntry(this, R.string.later, true, 0, 0, null));
        menuAdapter.add(new MenuEntry(this, R.string.list_scheduled, false, R.drawable.gtdlist_holo_scheduled, 1, ListType.SCHEDULED));
        menuAdapter.add(new MenuEntry(this, R.string.list_backlog, false, R.drawable.gtdlist_holo_backlog, 1, ListType.BACKLOG));
        menuAdapter.add(new MenuEntry(this, R.string.list_sometime, false, R.drawable.gtdlist_holo_sometime, 1, ListType.SOMETIME));

        menuAdapter.add(new MenuEntry(this, R.string.outcomes, true, 0, 0, null));
        menuAdapter.add(new MenuEntry(this, R.string.list_projects, false, R.drawable.gtdlist_holo_project, 1, ListType.PROJECT));
        menuAdapter.add(new MenuEntry(this, R.string.list_horizons, false, R.drawable.gtdlist_holo_horizons, 1, ListType.HORIZONS));

        menuAdapter.add(new MenuEntry(this, R.string.space, true, 0, 0, null));
        menuAdapter.add(new MenuEntry(this, R.string.completed, false, R.drawable.gtdlist_holo_completed, 2, null));
        menuAdapter.add(new MenuEntry(this, R.string.context, false, R.drawable.gtditem_holo_context, 3, null));
        menuAdapter.add(new MenuEntry(this, R.string.tags, false, R.drawable.gtditem_holo_tags, 4, null));

        setListAdapter(menuAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The click position indexes the adapter directly; a header comes through here as well
        // and, with action 0, matches no case and does nothing.
        MenuEntry entry = (MenuEntry) menuAdapter.getItem(position);

        switch (entry.getAction()) {
            case 1:
                navigateToList(entry.getListType());
                break;
            case 2:
                Intent intent = new Intent(getActivity(), GTDSingleListItemsActivity.class);
                // The completed list is passed as its ListType id under listkey, the same key
                // navigateToList uses.
                intent.putExtra("listkey", ListType.COMPLETED.getId());
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getActivity(), ListItemsActivity.class);
                // Code 2 goes with the contexts entry and 4 with the tags entry, matching the
                // types the widget's contexts and tags rows pass to ItemSelectDialog.
                intent.putExtra("listTypeKey", 2);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(getActivity(), ListItemsActivity.class);
                intent.putExtra("listTypeKey", 4);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(getActivity(), GTDAppPreferences.class);
                startActivity(intent);
                break;

        }

    }

    private void navigateToList(ListType listType) {

        // When the host is already the list activity, it calls setCurrentPage with the list's sort
        // index and then f().toggle(), without starting anything new.
        if (getActivity() instanceof GTDItemListActivity) {
            GTDItemListActivity activity = (GTDItemListActivity) getActivity();

            activity.setCurrentPage(listType.getSortIndex());
            activity.f().toggle();

        } else {
            ((c) getActivity()).f().toggle();
            long listId = listType.getId();
            Intent intent = new Intent(getActivity(), GTDItemListActivity.class);
            intent.putExtra("listkey", listId);
            // If a GTDItemListActivity is already in the task, CLEAR_TOP closes the activities
            // above it; finish() then ends the current activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

}
