/*
 * Hosts the item editor fragment in a frame and passes menu actions, back presses and picker
 * results to it. The launching intent's item, list, project and horizon keys are copied into the
 * fragment's arguments on first creation. returnToList uses the same keys to pick which screen to
 * reopen. A midKey of 0 means a new item, which changes the menu offered and what the cancel
 * action does.
 */
package com.telvelin.everytask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.ListType;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.ValuePickedListener;
import com.telvelin.everytask.callbacks.TimePickedListener;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.ui.lists.ItemDetailFragment;

public class GTDItemDetailActivity extends BaseThemedActivity 
	implements TimePickedListener, ValuePickedListener
{
	/**
	 * Set in onCreate, either newly created or found in the frame after recreation; the menu and
	 * back handlers cast it to ItemDetailFragment.
	 */
	private Fragment currentFragment;
	
	private long midKey = 0;
	private long listKey = 0;
	private long projectKey = 0;
	private int horizonKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		listKey = 0;
		projectKey = 0;
		
		getSupportLoaderManager();

		super.onCreate(savedInstanceState);
	    setContentView(R.layout.edit_item_frame);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(R.string.app_name);

		Intent intent = getIntent();
		midKey = intent.getLongExtra("midkey", 0L);
		// The list key defaults to the inbox's id when the intent has none; the other keys default
		// to 0.
		listKey = intent.getLongExtra("listkey", ListType.INBOX.getId());
		projectKey = intent.getLongExtra("projectkey", 0L);
		horizonKey = intent.getIntExtra("horizonypeKey", 0);
		
		// The fragment is created only on a fresh start; after recreation the fragment manager has
		// already restored it, so it is looked up rather than added again.
		if (savedInstanceState == null)
    	{
			currentFragment = new ItemDetailFragment();

			// Arguments to attach to the detail fragment.
			Bundle arguments = new Bundle();
			arguments.putLong("midkey", midKey);
			arguments.putLong("listkey", listKey);
			arguments.putLong("projectkey", projectKey);
			arguments.putInt("horizonypeKey", horizonKey);
			currentFragment.setArguments(arguments);

			// Add the detail fragment
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in,
			        android.R.anim.fade_out);
			ft.replace(R.id.edit_item_frame, currentFragment).commit();
    	}
		else
		{
			currentFragment = getSupportFragmentManager().findFragmentById(
					R.id.edit_item_frame);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// New items get accept (id 0) and cancel (id 3); existing items get discard (id 1) and
		// accept (id 0). onOptionsItemSelected dispatches on these ids.
		if (midKey == 0)
		{
			menu.add(0, 0, 0, "Add").setIcon(R.drawable.ic_navigation_accept)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
			menu.add(0, 3, 0, "Filter By Context").setIcon(R.drawable.ic_navigation_cancel)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		else
		{
			menu.add(0, 1, 0, "Add").setIcon(R.drawable.ic_content_discard)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
			menu.add(0, 0, 0, "Filter By Context").setIcon(R.drawable.ic_navigation_accept)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM);	
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		ItemDetailFragment detailFragment = (ItemDetailFragment) currentFragment;
		switch (item.getItemId())
		{
		// Accept item
		case 0:
			detailFragment.saveItem();
			returnToList();
			break;
		// Discard item
		case 1:
			detailFragment.confirmDelete(true);
			break;
		case 3:
			// For a new item, cancel calls confirmDelete(false) before leaving; for an existing
			// item it only leaves.
			if (midKey == 0)
			{
				detailFragment.confirmDelete(false);
			}
			returnToList();
			break;
		// Up navigation saves, as accept does.
		case android.R.id.home:
			detailFragment.saveItem();
			returnToList();
			break;
		default:
			break;
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		// The fragment is saved after back navigation has been started.
		super.onBackPressed();
		((ItemDetailFragment) currentFragment).saveItem();
	}
	
	public void returnToList()
	{
		int filterFromProjectViewKey = getIntent().getIntExtra("projectviewkey", 0);
		
		// Go back to the list activity
		Intent returnIntent = null;
		
		// The return target depends on where the editor was opened from: the owning project first,
		// then the Horizons list with its horizon type, then a project view filter, otherwise the main list.
		if (projectKey > 0)
		{
			returnIntent = new Intent(this, ProjectListActivity.class);
			returnIntent.putExtra("midkey", projectKey);
			returnIntent.putExtra("listkey", listKey);
		}
		else if (listKey == ListType.HORIZONS.getId())
		{
			returnIntent = new Intent(this, GTDSingleListItemsActivity.class);
			returnIntent.putExtra("horizonypeKey", horizonKey);
		}
		else if (filterFromProjectViewKey > 0)
		{
			returnIntent = new Intent(this, ProjectListActivity.class);
			returnIntent.putExtra("midkey", midKey);
			returnIntent.putExtra("listkey", listKey);
		}
		else
		{
			returnIntent = new Intent(this, GTDItemListActivity.class);
		}
		
		// CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity already in the task
		// and clears the activities above it, instead of stacking a new one; finish then closes
		// this editor.
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// listkey is set for every target, repeating the value already put in the project
		// branches.
		returnIntent.putExtra("listkey", listKey);
		startActivity(returnIntent);
		finish();
	}
	
	/**
	 * The fragment in the frame must implement RefreshListener, or the cast throws a
	 * ClassCastException.
	 */
	@Override
	public void onRefresh()
	{
		((RefreshListener)getSupportFragmentManager().findFragmentById(
				R.id.edit_item_frame)).onRefresh();
	}

	@Override
	public void onTimePicked(int hour, int minute)
	{
		// Time picks go only to the fragment tagged calendardialog and are dropped when it is
		// absent.
		TimePickedListener dialog = (TimePickedListener) getSupportFragmentManager().
				findFragmentByTag("calendardialog");
		
		if (dialog != null)
		{
			dialog.onTimePicked(hour, minute);
		}
	}

	@Override
	public void onValuePicked(int pickerType, int value) 
	{
		// The calendar dialog takes precedence; when it exists, the repeat dialog is not
		// consulted.
		ValuePickedListener dialog = (ValuePickedListener) getSupportFragmentManager().
				findFragmentByTag("calendardialog");
		
		if (dialog != null)
		{
			dialog.onValuePicked(pickerType, value);
			return;
		}
		// The fragment in the frame gets the value only when neither dialog is found.
		dialog = (ValuePickedListener) getSupportFragmentManager().
				findFragmentByTag("repeatdetaildialog");
		
		if (dialog != null)
		{
			dialog.onValuePicked(pickerType, value);
		}
		
		if (dialog == null)
		{
			((ValuePickedListener) getSupportFragmentManager().
					findFragmentById(R.id.edit_item_frame)).onValuePicked(pickerType, value);
		}
	}
}
