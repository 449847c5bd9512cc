/*
 * Registers a new sync account off the UI thread while a progress dialog is shown. onPreExecute
 * creates that dialog and stores it on the signup fragment. doInBackground reads the form fields
 * and calls the API client. It returns null on success or the exception text on failure.
 * onPostExecute passes that result to showResult, which either completes the signup or reports the
 * error.
 */
package com.telvelin.everytask.ui.dialogs;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvelin.everytask.R;
import com.telvelin.everytask.network.api.ApiClient;

class RegisterUserTask extends AsyncTask<Void, Void, String> {
    final SyncCreateUserDialog fragment;
    String error;
    RegisterUserTask(final SyncCreateUserDialog fragment) {
        this.fragment = fragment;
    }
    
    @Override
    protected void onPreExecute() {
        // Stored on the fragment so showResult can find and dismiss it afterwards.
        fragment.progressDialog = new ProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage(fragment.getString(R.string.sync_register_user_progress));
        fragment.progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        error = null;
        // A cancelled task skips the registration; AsyncTask then calls onCancelled, not
        // onPostExecute, so showResult does not run.
        if (!isCancelled()) {
            final String name = fragment.nameField.getText().toString();
            final String username = fragment.usernameField.getText().toString();
            final String password = fragment.passwordField.getText().toString();
            ApiClient client = new ApiClient(fragment.getActivity());
            try {
                client.register(name, username, password);
            } catch (final Exception e) {
                // The exception text becomes the task result, and a non-null result is treated as
                // failure.
                this.error = e.toString();
                com.errorreporting.core.ErrorReporter.report(e);
                e.printStackTrace();
            }
            result = error;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(final String result) {
        // Dismisses the progress dialog on both outcomes, and only if it is still showing.
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (result == null) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.sync_create_user_succcess),
                    Toast.LENGTH_SHORT).show();
            // On success the order matters: store the user, let the host refresh, and only then
            // close the signup dialog.
            fragment.saveNewUser();
            fragment.listener.onRefresh();
            fragment.dismiss();
        } else {
            // On failure the signup dialog stays open with its fields filled in; the long toast
            // adds the error text after " - ".
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.sync_create_user_failure) + " - " + result,
                    Toast.LENGTH_LONG).show();
        }
    }
    
}
