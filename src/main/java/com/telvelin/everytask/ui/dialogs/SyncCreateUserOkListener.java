/*
 * Validates the signup form when its OK button is clicked. If a check fails it shows a
 * non-cancelable alert with one message. If all checks pass it starts a RegisterUserTask for the
 * fragment.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.AlertDialog;
import android.util.Patterns;
import android.view.View;

import com.telvelin.everytask.R;

class SyncCreateUserOkListener implements View.OnClickListener {
    final SyncCreateUserDialog fragment;
    SyncCreateUserOkListener(final SyncCreateUserDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        final String name = fragment.nameField.getText().toString();
        final String username = fragment.usernameField.getText().toString();
        final String password = fragment.passwordField.getText().toString();
        final String repeatPassword = fragment.repeatPasswordField.getText().toString();
        // An empty message after all checks means every check passed.
        String msg = "";
        // Each failing check overwrites msg, so only the last failure is reported; an empty name
        // plus mismatched passwords shows only the mismatch message.
        if (name.length() < 1) {
            msg = fragment.getActivity().getString(R.string.sync_user_name_invalid);
        }
        // The username must be an email address by the platform's EMAIL_ADDRESS pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            msg = fragment.getActivity().getString(R.string.sync_email_invalid);
            
        }
        if (password.length() < 1) {
            msg = fragment.getActivity().getString(R.string.sync_password_invalid);
        }
        if (!password.equals(repeatPassword)) {
            msg = fragment.getActivity().getString(R.string.sync_password_no_match);
        }

        if (msg.length() > 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setMessage(msg);
            // Not cancelable, so the alert can only be closed with its OK button.
            builder.setCancelable(false);
            builder.setPositiveButton(fragment.getString(R.string.dialog_ok), new OkDialogListener(this));
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Only valid input reaches the network task, which reads the same fields again itself.
            new RegisterUserTask(fragment).execute();
        }
    }
}
