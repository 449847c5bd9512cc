/*
 * Common base for the app's screens. It applies the theme chosen in GTDAppPreferences before the
 * window is built. It calls GTDItemListActivity.retainSync on every start and releaseSyncWhenIdle
 * on every stop, so the two calls pair up over each visible period. It also maps the action bar
 * Home button to up-navigation with a slide-right animation and offers openList to jump to a given
 * list. onRefresh is an empty hook that subclasses may override.
 */
package com.telvelin.everytask.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;

public abstract class BaseThemedActivity extends SherlockFragmentActivity implements RefreshListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate, where the window and its views take their
        // theme.
        setTheme(GTDAppPreferences.theme);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GTDItemListActivity.retainSync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GTDItemListActivity.releaseSyncWhenIdle(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            // The transition is overridden right after navigating, so the slide replaces the
            // default animation.
            overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openList(int listId) {
        Intent intent = new Intent(this, GTDItemListActivity.class);
        // The id is widened to long for the listkey extra, so a receiver has to read it as a long.
        intent.putExtra("listkey", (long)listId);
        // CLEAR_TOP together with SINGLE_TOP reuses a list activity already in the task,
        // delivering the intent to its onNewIntent instead of stacking a new copy. This screen
        // then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRefresh() {
        // default implementation is empty.
    }
}
