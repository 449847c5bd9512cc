/*
 * Robolectric tests of BackupDeleteActivity: local and Dropbox backups restored, a Dropbox export
 * whose file cannot be written, an export with no external storage, and a restore cancelled by
 * destroying the screen. setUp inserts one task; each restore test renames it after the backup and
 * expects the first title back. Actions are run by clicking a button, confirming its alert dialog
 * and idling the main looper until the activity finishes, as the import runs as an AsyncTask that
 * reports back through the looper.
 */
package com.telvelin.everytask.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.telvelin.everytask.R;
import com.telvelin.everytask.provider.GtdItemsContract;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupDeleteActivityTest {

    private ContentResolver resolver;
    /**
     * Uri of the one task; rename and column write and read it.
     */
    private Uri task;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", "Call the plumber");
        // Only a title is set, so notes stays NULL.
        task = resolver.insert(GtdItemsContract.gtdItemsUri, values);
    }

    @Test
    public void localBackupThenRestoreBringsBackTheTask() throws Exception {
        // Mounted storage so the local export can go ahead; backupWithoutStorageSaysSo sets the
        // opposite.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh activity per action, since confirm waits until each one finishes.
        confirm(open(), R.id.ButtonExportDBtoSD);
        assertToast(R.string.backup_success);

        // Changed after the backup so the restore has something to undo.
        rename("Changed after the backup");
        confirm(open(), R.id.ButtonImportDBfromSD);
        assertToast(R.string.import_success);
        assertEquals("Call the plumber", title());
        // The restored row still has no notes: NULL, not an empty string.
        assertNull(column("notes"));
    }

    @Test
    public void dropboxBackupThenRestoreBringsBackTheTask() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackupDeleteActivity activity = open();
        // Until the link is clicked the Dropbox export row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.DropboxExportRow).getVisibility());
        activity.findViewById(R.id.LinkToDropbox).performClick();
        // The link takes effect once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.DropboxExportRow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LinkToDropbox).getVisibility());

        // The export runs on the linked activity; the restore then uses a new one.
        confirm(activity, R.id.ButtonExportDBtoDropbox);
        assertToast(R.string.backup_success);

        rename("Changed after the backup");
        confirm(open(), R.id.ButtonImportDBfromDropbox);
        assertToast(R.string.import_success);
        assertEquals("Call the plumber", title());
    }

    @Test
    public void dropboxBackupThatCannotWriteSaysSo() throws Exception {
        BackupDeleteActivity activity = open();
        activity.findViewById(R.id.LinkToDropbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test puts a file named EveryTaskBackup in a dropbox folder under the app's files
        // directory, where the Dropbox export writes it.
        File folder = new File(activity.getFilesDir(), "dropbox");
        folder.mkdirs();
        // a file whose writes fail, even for root
        Files.createSymbolicLink(new File(folder, "EveryTaskBackup").toPath(), Paths.get("/proc/version"));

        confirm(activity, R.id.ButtonExportDBtoDropbox);
        // Matched by its start, as the toast may add detail after the failure text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.backup_failed)));
    }

    @Test
    public void backupWithoutStorageSaysSo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        BackupDeleteActivity activity = open();
        activity.findViewById(R.id.ButtonExportDBtoSD).performClick();
        // Clicked by hand instead of through confirm, which would also require the activity to
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertToast(R.string.backup_failed_nosd);
    }

    @Test
    public void restoreCancelledByLeavingTheScreenLeavesTheNextRestoreWorking() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A backup for the restores below.
        confirm(open(), R.id.ButtonExportDBtoSD);

        // Kept as a controller so the activity can be taken through pause, stop and destroy.
        ActivityController<BackupDeleteActivity> controller =
                Robolectric.buildActivity(BackupDeleteActivity.class).setup();
        controller.get().findViewById(R.id.ButtonImportDBfromSD).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The running import is taken from the activity before the screen goes away.
        LocalImportTask cancelled = controller.get().importTask;
        controller.pause().stop().destroy();
        // Waits with no limit until the cancelled task is FINISHED, so the next restore does not
        // overlap it; a task that never finishes hangs the test.
        while (cancelled.getStatus() != AsyncTask.Status.FINISHED) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        rename("Changed after the backup");
        // A new screen must still restore after the cancelled one.
        confirm(open(), R.id.ButtonImportDBfromSD);
        assertToast(R.string.import_success);
        assertEquals("Call the plumber", title());
    }

    private BackupDeleteActivity open() {
        return Robolectric.buildActivity(BackupDeleteActivity.class).setup().get();
    }

    /** Clicks the button, confirms its dialog and waits until the task has finished the screen. */
    private void confirm(Activity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 500 rounds of 20 ms, about 10 s, idling the looper each round so results posted by
        // background work are delivered.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails when the activity did not finish in that time.
        assertTrue(activity.isFinishing());
    }

    private void assertToast(int text) {
        // Only the latest toast is compared, so an earlier one does not count.
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    private void rename(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // With no selection the task's own Uri picks the row.
        resolver.update(task, values, null, null);
        // Checks the rename took, so a later original title can only come from the restore.
        assertEquals(title, title());
    }

    private String title() {
        return column("title");
    }

    private String column(String name) {
        // The task's Uri picks the row; getString gives null for a NULL value.
        Cursor cursor = resolver.query(task, new String[] { name }, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
