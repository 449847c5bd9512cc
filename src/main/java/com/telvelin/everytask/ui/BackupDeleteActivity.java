/*
 * Screen for exporting and importing the app's data to the SD card or to Dropbox. Each button gets
 * a click listener that holds this activity, and onCreateDialog builds the confirm and progress
 * dialogs by numeric id. registerTask lets a backup or restore start only when TaskManager reports
 * no EveryTask sync running. The Dropbox rows appear only when the account manager has a linked
 * account. The link button starts linking with request code 0, and onActivityResult refreshes the
 * rows when that link returns RESULT_OK.
 */
package com.telvelin.everytask.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.dropbox.sync.android.DbxAccountManager;
import com.telvelin.everytask.R;
import com.telvelin.everytask.util.DropboxAccountProvider;
import com.telvelin.everytask.util.TaskManager;

public class BackupDeleteActivity extends BaseThemedActivity {

    /**
     * Created by onCreateDialog for ids 3 and 4 and kept in fields so the dialog instances can be
     * reached after creation; null until then.
     */
    ProgressDialog backupProgress;

    ProgressDialog importProgress;

    LocalImportTask importTask;

    LocalBackupTask backupTask;

    /**
     * Obtained in onCreate from DropboxAccountProvider; updateDropboxViews and the link button
     * both use it.
     */
    DbxAccountManager accountManager;

    private Button exportSdButton;
    private Button importSdButton;
    private Button exportDropboxButton;
    private Button importDropboxButton;
    private Button linkToDropboxButton;
    private LinearLayout dropboxExportRow;
    private LinearLayout dropboxImportRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.backup));
        ab.setDisplayShowTitleEnabled(true);

        dropboxExportRow = (LinearLayout) findViewById(R.id.DropboxExportRow);
        dropboxImportRow = (LinearLayout) findViewById(R.id.DropboxImportRow);
        linkToDropboxButton = (Button) findViewById(R.id.LinkToDropbox);
        exportSdButton = (Button) findViewById(R.id.ButtonExportDBtoSD);
        exportSdButton.setOnClickListener(new BackupToSdClickListener(this));
        exportDropboxButton = (Button) findViewById(R.id.ButtonExportDBtoDropbox);
        exportDropboxButton
                .setOnClickListener(new BackupToDropboxClickListener(this));
        importSdButton = (Button) findViewById(R.id.ButtonImportDBfromSD);
        importSdButton.setOnClickListener(new ImportFromSdClickListener(this));
        importDropboxButton = (Button) findViewById(R.id.ButtonImportDBfromDropbox);
        importDropboxButton.setOnClickListener(new ImportFromDropboxClickListener(this));

        // Shown below the backup_path label as the external storage root plus /EveryTask, after a
        // newline and a space.
        String backupDir = Environment.getExternalStorageDirectory()
                + "/EveryTask";

        TextView pathText = (TextView) findViewById(R.id.backuppath);
        pathText.setText(new StringBuilder(getString(R.string.backup_path))
                .append("\n ")
                .append(backupDir).toString());

        // Must be set before updateDropboxViews, which calls hasLinkedAccount on it.
        accountManager = DropboxAccountProvider.getAccountManager(this);
        updateDropboxViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests cancellation of any running import or backup as the activity goes away.
        cancelTasks();
    }

    /**
     * Returns false and shows a toast when TaskManager already has an EveryTask sync running; otherwise
     * hands the task to TaskManager.
     */
    boolean registerTask(AsyncTask task) {
        boolean success = false;
        TaskManager taskManager = TaskManager.getInstance(this);
        if (taskManager.isEverytaskSyncTaskRunning()) {
            Toast.makeText(this,
                    getString(R.string.sync_everytask_running),
                    Toast.LENGTH_SHORT).show();
        } else {
            taskManager.setBackupRestoreTask(task);
            success = true;
        }
        return success;
    }

    /**
     * Only tasks in RUNNING state are cancelled, with interruption allowed, and their field is
     * then cleared; a PENDING or FINISHED task is left as is, and so is its field.
     */
    private void cancelTasks() {
        if (importTask != null
                && importTask.getStatus() == AsyncTask.Status.RUNNING) {
            importTask.cancel(true);
            importTask = null;
        }
        if (backupTask != null
                && backupTask.getStatus() == AsyncTask.Status.RUNNING) {
            backupTask.cancel(true);
            backupTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id not listed, such as 2, falls through and returns null.
        Dialog dialog = null;
        switch (id) {
            case 0:
                // In each confirm dialog the negative button has a null listener, so it only
                // dismisses; the positive listener receives this activity.
                dialog = new AlertDialog.Builder(BackupDeleteActivity.this)
                        .setMessage(getString(R.string.backup_question))
                        .setPositiveButton(
                                getString(R.string.backup_yes),
                                new BackupConfirmListener(this))
                        .setNegativeButton(
                                getString(R.string.backup_no),
                                null)
                        .create();
                break;
            case 1:
                dialog = new AlertDialog.Builder(BackupDeleteActivity.this)
                        .setMessage(getString(R.string.import_question))
                        .setPositiveButton(
                                getString(R.string.import_yes),
                                new ImportConfirmListener(this))
                        .setNegativeButton(
                                getString(R.string.import_no),
                                null)
                        .create();
                break;
            case 3:
                // For managed dialogs, onCreateDialog runs once per id, so later showDialog calls
                // reuse this same instance.
                backupProgress = new ProgressDialog(BackupDeleteActivity.this);
                backupProgress
                        .setMessage(getString(R.string.backup_inprogress));
                dialog = backupProgress;
                break;
            case 4:
                importProgress = new ProgressDialog(BackupDeleteActivity.this);
                importProgress.setMessage(getString(R.string.import_inprogress));
                dialog = importProgress;
                break;
            case 5:
                dialog = new AlertDialog.Builder(BackupDeleteActivity.this)
                        .setMessage(getString(R.string.backup_question_dropbox))
                        .setPositiveButton(
                                getString(R.string.backup_yes),
                                new DropboxBackupConfirmListener(this))
                        .setNegativeButton(
                                getString(R.string.backup_no),
                                null)
                        .create();
                break;
            case 6:
                dialog = new AlertDialog.Builder(BackupDeleteActivity.this)
                        .setMessage(getString(R.string.import_question_dropbox))
                        .setPositiveButton(
                                getString(R.string.import_yes),
                                new DropboxImportConfirmListener(this))
                        .setNegativeButton(
                                getString(R.string.import_no),
                                null)
                        .create();
                break;
        }
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the Dropbox link request
        if (requestCode == 0) {
            // A cancelled or failed link leaves the views unchanged.
            if (resultCode == Activity.RESULT_OK) {
                onDropboxLinked();
            }
        } else {
            // Other request codes go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateDropboxViews() {
        // Linked shows both Dropbox rows and hides the link button; unlinked does the reverse, so
        // after each call the rows and the button are not visible together.
        if (accountManager.hasLinkedAccount()) {
            dropboxExportRow.setVisibility(View.VISIBLE);
            dropboxImportRow.setVisibility(View.VISIBLE);
            linkToDropboxButton.setVisibility(View.GONE);
        } else {
            dropboxExportRow.setVisibility(View.GONE);
            dropboxImportRow.setVisibility(View.GONE);
            linkToDropboxButton.setVisibility(View.VISIBLE);
        }
    }

    private void onDropboxLinked() {
        updateDropboxViews();
    }

    public void onLinkToDropboxButtonClicked(View view) {
        // Request code 0 here must match the check in onActivityResult.
        accountManager.startLink(this, 0);
    }

}
