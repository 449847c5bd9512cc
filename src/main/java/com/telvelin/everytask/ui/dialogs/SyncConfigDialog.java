/*
 * Edits the stored sync username and password. onCreateView fills the fields from ToodledoSync's
 * stored values. The OK listener calls saveSyncConfig, refreshes the host and dismisses, while
 * cancel only dismisses. The host activity must implement RefreshListener, or onAttach throws.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelin.everytask.R;
import com.telvelin.everytask.callbacks.RefreshListener;
import com.telvelin.everytask.sync.toodledosync.ToodledoApi;
import com.telvelin.everytask.util.ToodledoSync;

public class SyncConfigDialog extends DialogFragment {

   private EditText notesField;

   /**
    * Package-private so SyncConfigOkListener can call onRefresh after saving.
    */
   RefreshListener listener;
   private EditText usernameField;
   private EditText passwordField;

   /**
    * Create a new instance of SyncConfigDialog.
    */
   public static SyncConfigDialog newInstance() {
      SyncConfigDialog f = new SyncConfigDialog();

      Bundle args = new Bundle();

      f.setArguments(args);

      return f;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setStyle(DialogFragment.STYLE_NORMAL, R.style.GTDAppTheme_Dialog);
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
      // Inflates the edit layout and keeps the username and password fields that saveSyncConfig
      // reads later.
      View view = inflater.inflate(R.layout.sync_details_edit_dialog,
            container, true);

      notesField = (EditText)view.findViewById(R.id.notes);
      TextView title = (TextView)view.findViewById(R.id.title);
      usernameField = (EditText)view.findViewById(R.id.username);
      passwordField = (EditText)view.findViewById(R.id.password);
      Button buttonNegative = (Button)view.findViewById(R.id.buttonNegative);
      buttonNegative.setText(android.R.string.cancel);
      buttonNegative.setOnClickListener(new SyncConfigCancelListener(this));
      Button buttonPositive = (Button)view.findViewById(R.id.buttonPositive);
      buttonPositive.setText(android.R.string.ok);
      buttonPositive.setOnClickListener(new SyncConfigOkListener(this));


      //set the title of the dialog window
      title.setText(getActivity().getString(R.string.sync_configure));

      // Prefills both fields with the stored values, so saving without edits is recognised as
      // unchanged.
      usernameField.setText(ToodledoSync.getUsername(getActivity()));
      passwordField.setText(ToodledoSync.getPassword(getActivity()));

      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onStart() {
      super.onStart();

   }


   /**
    * Compares the typed username and password with the stored ones and writes only when they
    * differ.
    */
   final void saveSyncConfig() {
      String oldPassword = ToodledoSync.getPassword(getActivity());
      String oldUsername = ToodledoSync.getUsername(getActivity());
      String newPassword = passwordField.getText().toString();
      String newUsername = usernameField.getText().toString();
      // A change in either field counts; when both match, nothing is written and the stored
      // session values remain.
      if (!oldPassword.equals(newPassword) || !oldUsername.equals(newUsername)) {
         // credentials changed: clear the stored session values
         ToodledoApi toodledo = new ToodledoApi(getActivity());
         // Both session values are emptied before the new credentials are stored.
         toodledo.setSessionToken("");
         toodledo.setSessionKey("");
         ToodledoSync.setUsername(getActivity(), newUsername);
         ToodledoSync.setPassword(getActivity(), newPassword);
      }

   }

   /**
    * Removes any dialog already shown under the same tag, adds the transaction to the back stack,
    * and lets show() add and commit the new dialog.
    */
   public static void showSyncConfigDialog(FragmentManager fm) {
      // DialogFragment.show() will take care of adding the fragment
      // in a transaction.  We also want to remove any currently showing
      // dialog, so make our own transaction and take care of that here.
      FragmentTransaction ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag("syncconfiguredialog");
      if (prev != null) {
         ft.remove(prev);
      }
      ft.addToBackStack(null);

      // Create and show the dialog.
      DialogFragment newFragment = SyncConfigDialog.newInstance();
      newFragment.show(ft, "syncconfiguredialog");
   }
}
