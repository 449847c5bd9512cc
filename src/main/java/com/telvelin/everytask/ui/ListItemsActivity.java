/*
 * Hosts a ListValuesFragment for the list type named by the "listTypeKey" intent extra. There are
 * no menu items, Up returns to the inbox list through openList, and refreshes are forwarded to the
 * fragment.
 */
package com.telvelin.everytask.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.ui.lists.ListValuesFragment;

public class ListItemsActivity extends BaseThemedActivity {
	private Fragment listFragment;
	private int listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemslist);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(getString(R.string.app_name));
		bar.setDisplayShowTitleEnabled(true);
		// Read before the savedInstanceState check so listType is set on recreation too, even
		// though the fragment is created only the first time.
		listType = getIntent().getIntExtra("listTypeKey", 0);
		if (savedInstanceState == null) {
			listFragment = new ListValuesFragment();
			final Bundle bundle = new Bundle();
			bundle.putInt("listTypeKey", listType);
			listFragment.setArguments(bundle);
			final FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
			ft.replace(R.id.fragment_itemslist, listFragment).commit();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true while adding no items shows an empty options menu.
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			openList(ListType.INBOX.getId());
		}
		return false;
	}

	/**
	 * The fragment is looked up by its container id rather than the listFragment field, which
	 * stays null when the activity is recreated from saved state.
	 */
	@Override
	public void onRefresh() {
		((RefreshListener) getSupportFragmentManager().findFragmentById(
				R.id.fragment_itemslist)).onRefresh();
	}
}
