/*
 * Shows a single-select list of sort fields, loaded from the sort items URI with item type 5 and
 * ordered by order_col. The list adapter is created in onActivityCreated before the loader starts,
 * and bindCursor and onLoaderReset swap cursors into it. Clicking a row takes that row's id as the
 * new sort field for the list given by "listkey". It stores that choice through
 * GtdItemListFragment, notifies observers of the items URI, refreshes the host and dismisses. The
 * host activity must implement RefreshListener.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.provider.GtdItemsContract;
import com.telvelin.everytask.provider.ListItemsContract;
import com.telvelin.everytask.ui.lists.GtdItemListFragment;

public class SortListDialog extends SherlockDialogFragment
      implements LoaderManager.LoaderCallbacks,
      AdapterView.OnItemClickListener {

   private ListView listView ;
   private SortListAdapter adapter ;
   private RefreshListener listener;
   /**
    * Package-private. It starts as the current sort field from the "itemFieldKey" argument and
    * becomes the clicked row's id.
    */
   int selectedId;

   @Override
   public void onLoadFinished (Loader loader, Object data) {
      bindCursor((Loader<Cursor>) loader, (Cursor)data);
   }

    /**
    * Create a new instance of SortListDialog for the given sort field and list.
    */
   public static SortListDialog newInstance(int itemFieldKey, int listKey) {
      SortListDialog f = new SortListDialog();

      // Supply the list and current sort field as arguments.
      Bundle args = new Bundle();
      args.putInt("listkey", listKey);
      args.putInt("itemFieldKey", itemFieldKey);
      f.setArguments(args);

      return f;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GTDAppTheme_Dialog);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         listener = (RefreshListener) activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
               + " must implement EditDialogListener");
      }
}

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {


      // Inflated without attaching to the container; the dialog machinery adds the returned view
      // itself.
      View view = inflater.inflate(R.layout.list_single_select_dialog, container, false);

      listView = (ListView)view.findViewById(R.id.list);
      TextView dialogTitle = ((TextView)view.findViewById(R.id.dialog_title));
      dialogTitle.setText(getString(R.string.sort_label));
      listView.setOnItemClickListener(this);


      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The adapter starts with no cursor and must exist before initLoader, because bindCursor and
      // onLoaderReset both call swapCursor on it.
      adapter = new SortListAdapter
            (this, getActivity(), null, 0);
      listView.setAdapter(adapter);


      //Initialize the Cursor Loader
      getLoaderManager().initLoader(0, getArguments(), this);

      selectedId = (getArguments().getInt("itemFieldKey"));
   }

   @Override
   public void onStart() {
      super.onStart();

   }

   /**
    * Toggles the clicked row's checkable text view for immediate feedback, then applies that row's
    * id as the selection, which also closes the dialog.
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id
   ) {
      //when checkable is clicked
      Checkable checkable = ( (Checkable) view.findViewById(android.R.id.text1));
      //toggle it
      checkable.toggle();
      adapter.notifyDataSetChanged();

      //get the id corresponding to the clicked item
      Cursor cursor = (Cursor)adapter.getItem(position);

      // Column 0 is _id under ValueColumns' projection.
      selectedId = cursor.getInt(0);
      applySelection(selectedId);
   }

   /**
    * Saves the sort field for the list, then notifies the items URI so list cursors reload before
    * the host refreshes and the dialog closes.
    */
   private void applySelection(int selectedId) {
      GtdItemListFragment.setSortField(getArguments().getInt("listkey"), selectedId,
            getActivity());

      //notify to trigger cursor refresh of list
      getActivity().getContentResolver().notifyChange(GtdItemsContract.gtdItemsUri, null);

      listener.onRefresh();
      dismiss();
   }



   @Override
   public Loader onCreateLoader(int id, Bundle args) {
      // The item type is passed as the string "5" and cast in SQL, so the column is compared as an
      // integer; results are sorted by order_col.
      String[] selectionArgs = {String.valueOf(5)};
      return new CursorLoader(getActivity(),
            ListItemsContract.sortItemsUri, ValueColumns.projection, "item_type_id=CAST(? AS INTEGER)",
            selectionArgs, "order_col");
   }

   public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
      adapter.swapCursor(cursor);
   }


   @Override
   public void onLoaderReset(Loader loader) {
      // Drops the cursor when the loader resets, so the adapter holds no reference to it.
      adapter.swapCursor(null);
   }


   /**
    * Removes any dialog already shown under the same tag, adds the transaction to the back stack,
    * and lets show() add and commit the new dialog.
    */
   public static void showSortListDialog(int itemFieldKey, int listKey, FragmentManager fm) {
      // DialogFragment.show() will take care of adding the fragment
      // in a transaction.  We also want to remove any currently showing
      // dialog, so make our own transaction and take care of that here.
      FragmentTransaction ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag("sortlistsdialog");
      if (prev != null) {
         ft.remove(prev);
      }
      ft.addToBackStack(null);

      // Create and show the dialog.
      DialogFragment newFragment = SortListDialog.newInstance(itemFieldKey, listKey);
      newFragment.show(ft, "sortlistsdialog");
   }
}
