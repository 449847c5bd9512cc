/*
 * Collects a username, password, repeated password and name in a dialog. saveNewUser stores the
 * username and password through SyncEngine when either differs from the stored value. The cancel
 * listener only dismisses. The host activity must implement RefreshListener, or onAttach throws.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.telvelin.everytask.util.SyncEngine;

public class SyncCreateUserDialog extends DialogFragment {

   private EditText notesField;

   /**
    * These fields are package-private, so other classes in this package can reach the listener,
    * the inputs and the progress dialog.
    */
   RefreshListener listener;
   EditText usernameField;
   EditText passwordField;
   EditText repeatPasswordField;
   EditText nameField;
   ProgressDialog progressDialog;

   /**
    * Create a new instance of SyncCreateUserDialog.
    */
   public static SyncCreateUserDialog newInstance() {
      SyncCreateUserDialog f = new SyncCreateUserDialog();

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
      // Looks up every input and wires the cancel and OK buttons to their listener classes in this
      // package.
      View view = inflater.inflate(R.layout.sync_create_user_dialog,
            container, true);

      notesField = (EditText)view.findViewById(R.id.notes);
      TextView title = (TextView)view.findViewById(R.id.title);
      usernameField = (EditText)view.findViewById(R.id.username);
      passwordField = (EditText)view.findViewById(R.id.password);
      repeatPasswordField = (EditText)view.findViewById(R.id.repeat_password);
      nameField = (EditText)view.findViewById(R.id.name);
      Button buttonNegative = (Button)view.findViewById(R.id.buttonNegative);
      buttonNegative.setText(android.R.string.cancel);
      buttonNegative.setOnClickListener(new SyncCreateUserCancelListener(this));
      Button buttonPositive = (Button)view.findViewById(R.id.buttonPositive);
      buttonPositive.setText(android.R.string.ok);
      buttonPositive.setOnClickListener(new SyncCreateUserOkListener(this));


      //set the title of the dialog window
      title.setText(getActivity().getString(R.string.sync_new_user));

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
    * Reads only the username and password fields. If either differs from SyncEngine's stored
    * value, both are written back, and otherwise nothing is written.
    */
   final void saveNewUser() {
      String oldPassword = SyncEngine.getPassword(getActivity());
      String oldUsername = SyncEngine.getUsername(getActivity());
      String newPassword = passwordField.getText().toString();
      String newUsername = usernameField.getText().toString();
      // A change in either field counts. For example, the same username with a new password still
      // rewrites both.
      if (!oldPassword.equals(newPassword) || !oldUsername.equals(newUsername)) {
         SyncEngine.setUsername(getActivity(), newUsername);
         SyncEngine.setPassword(getActivity(), newPassword);
      }

   }

   /**
    * Removes any dialog already shown under the same tag, adds the transaction to the back stack,
    * and lets show() add and commit the new dialog.
    */
   public static void showSyncCreateUserDialog(FragmentManager fm) {
      // DialogFragment.show() will take care of adding the fragment
      // in a transaction.  We also want to remove any currently showing
      // dialog, so make our own transaction and take care of that here.
      FragmentTransaction ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag("synccreateuserdialog");
      if (prev != null) {
         ft.remove(prev);
      }
      ft.addToBackStack(null);

      // Create and show the dialog.
      DialogFragment newFragment = SyncCreateUserDialog.newInstance();
      newFragment.show(ft, "synccreateuserdialog");
   }
}
