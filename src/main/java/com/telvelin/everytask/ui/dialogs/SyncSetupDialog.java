/*
 * Lets the user view and change the stored sync username and password. onCreateView inflates the
 * form, wires cancel, save and new-user handlers, and fills both fields from SyncEngine. Saving
 * compares the fields with the stored values and writes both together when either changed. The
 * static show replaces any open instance before displaying a new one.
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
import com.telvelin.everytask.util.SyncEngine;

public class SyncSetupDialog extends DialogFragment {
    
    private EditText notesInput;
    /**
     * Set in onAttach; SyncSaveClickListener calls its onRefresh after saving.
     */
    RefreshListener listener;
    private EditText usernameInput;
    private EditText passwordInput;

    /**
     * Takes no options; the arguments bundle is empty.
     */
    public static SyncSetupDialog newInstance() {
        final SyncSetupDialog frag = new SyncSetupDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.GTDAppTheme_Dialog);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement RefreshListener, or attaching fails with a
            // ClassCastException.
            listener = (RefreshListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditDialogListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        View v = inflater.inflate(R.layout.sync_everytask_edit_dialog, container, true);
        notesInput = (EditText) v.findViewById(R.id.notes);
        TextView textTitle = (TextView) v.findViewById(R.id.title);
        TextView newUserLink = (TextView) v.findViewById(R.id.new_user_link);
        usernameInput = (EditText) v.findViewById(R.id.username);
        passwordInput = (EditText) v.findViewById(R.id.password);

        Button back = (Button) v.findViewById(R.id.buttonNegative);
        back.setText(android.R.string.cancel);
        back.setOnClickListener(new SyncSetupCancelListener(this));

        Button save = (Button) v.findViewById(R.id.buttonPositive);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new SyncSaveClickListener(this));

        // The new-user link closes this dialog and opens the account-creation dialog.
        newUserLink.setOnClickListener(new SyncSignupClickListener(this));
        
        textTitle.setText(getActivity().getString(R.string.sync_configure_user));
        // Prefills from stored settings, so saving without edits leaves the stored values
        // unchanged.
        usernameInput.setText(SyncEngine.getUsername(getActivity()));
        passwordInput.setText(SyncEngine.getPassword(getActivity()));
        
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    final void saveCredentials() {
        String currentPass = SyncEngine.getPassword(getActivity());
        String currentUser = SyncEngine.getUsername(getActivity());
        String newPass = passwordInput.getText().toString();
        String newUser = usernameInput.getText().toString();
        // Example: stored user "a", field "b", password unchanged; the usernames differ, so both
        // values are written again.
        if (!currentPass.equals(newPass) || !currentUser.equals(newUser)) {
            SyncEngine.setUsername(getActivity(), newUser);
            SyncEngine.setPassword(getActivity(), newPass);
        }
    }

    /**
     * Removes any earlier "syncsetupdialog" fragment in the same transaction and adds that
     * transaction to the back stack.
     */
    public static void show(final FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("syncsetupdialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = newInstance();
        newFragment.show(ft, "syncsetupdialog");
    }
}
