/*
 * Robolectric tests for the static helpers in jzEntryController. Each test runs against a freshly
 * launched Main activity, because the helpers are called without being handed an activity. The
 * tests check values the helpers return, and activities, dialogs and files they leave behind.
 * Calls into the engine are checked through the text that engineLines captures from standard
 * output while an action runs.
 */
package com.talderix.core;

import static com.talderix.id1723432871092.MainTest.engineLines;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;

import com.talderix.id1723432871092.Main;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;

/** The helpers the engine calls back, once Main is set up. */
@RunWith(RobolectricTestRunner.class)
public class jzEntryControllerTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so the file tests stay
     * out of the app's real storage.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private Main main;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so every test starts with Main fully resumed and
        // ready for the static helpers.
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void deviceIdIsStableAndStored() {
        // The ANDROID_ID that many devices share, and no telephony id: the id is a random one.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The second call must return the same id, so the first one is kept rather than a fresh
        // random id being made each time.
        String id = jzEntryController.getDeviceID();
        assertNotNull(id);
        assertEquals(id, jzEntryController.getDeviceID());
        // The id is stored in the shared preferences named device_id.xml under the key device_id,
        // so it outlasts the process.
        assertEquals(id, main.getSharedPreferences("device_id.xml", 0).getString("device_id", null));
    }

    @Test
    public void storageAccessOpensTheSettingsScreenOnlyWhileMissing() {
        ShadowActivity activity = shadowOf(main);
        // Registers an external storage directory in the shadow environment before the storage
        // checks run.
        ShadowEnvironment.addExternalDir("storage");
        ShadowAppOpsManager appOps = shadowOf(main.getSystemService(AppOpsManager.class));
        // MODE_IGNORED marks all-files access as not granted for this app's uid and package, which
        // is the state in which a jump is needed.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), main.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertTrue(jzEntryController.needJumpToGrandPermission());
        jzEntryController.jumpToGrandPermission();
        // The settings screen is started for a result, with the app's package given as a package:
        // URI and request code 1.
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals("package:" + main.getPackageName(), started.intent.getDataString());
        assertEquals(1, started.requestCode);

        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), main.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // With the mode set to MODE_ALLOWED, no jump is needed, and the null next activity shows
        // that jumpToGrandPermission starts nothing.
        assertFalse(jzEntryController.needJumpToGrandPermission());
        jzEntryController.jumpToGrandPermission();
        assertNull(activity.getNextStartedActivityForResult());
        // Result code 0 is RESULT_CANCELED, yet the engine is told true, because access is allowed
        // at this point.
        String lines = engineLines(() -> activity.receiveResult(started.intent, 0, null));
        assertTrue(lines, lines.contains("jniOnGrandPermissionResult(true)"));

        // Android 11 and 12 grant all-files access on the same settings screen, not by a runtime request.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // At API 30 with access still allowed, no jump is needed; once the mode is switched to
        // ignored, the same settings action is started.
        assertFalse(jzEntryController.needJumpToGrandPermission());
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), main.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        jzEntryController.jumpToGrandPermission();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                activity.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void textInputSendsTheEditedTextOnlyOnYes() {
        jzEntryController.inputText("name");
        // Idling the main looper runs any posted work, including showing the dialog, before the
        // latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the EditText, filled in advance with the text passed to
        // inputText.
        EditText editText = (EditText) shadowOf(dialog).getView();
        assertEquals("name", editText.getText().toString());
        // A selection 4 characters long is the length of "name", so the whole initial text is
        // selected and typing replaces it.
        assertEquals(4, editText.getSelectionEnd() - editText.getSelectionStart());
        editText.setText("new name");
        // Only the positive button sends the text, and it sends the edited "new name", not the
        // text first passed in.
        String lines = engineLines(() -> click(dialog, DialogInterface.BUTTON_POSITIVE));
        assertTrue(lines, lines.contains("jniEndedInput(\"new name\")"));

        jzEntryController.inputText("name");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button sends nothing to the engine, and the dialog ends up dismissed.
        lines = engineLines(() -> click(second, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(lines.contains("jniEndedInput"));
        assertFalse(second.isShowing());
    }

    /**
     * Clicks a button, then idles the main looper so the click handler and any posted dismissal
     * finish before the test checks the outcome.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openUrlAddsHttpsOnlyWithoutAScheme() {
        jzEntryController.openURL("example.org");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org", intent.getDataString());
        jzEntryController.openURL("http://example.org/a");
        assertEquals("http://example.org/a", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void filesAreCopiedListedAndDeleted() throws Exception {
        String root = temp.getRoot().getPath() + "/";
        // A single call creates both saves and saves/b, since saves did not exist before and b
        // shows up in its listing.
        assertTrue(jzEntryController.createFolder(root + "saves/b"));
        assertTrue(jzEntryController.copyFile(new ByteArrayInputStream("data".getBytes()), root + "saves/a.sav"));
        // The hidden file is made directly, to check that it is left out of the listings below.
        assertTrue(new File(root + "saves/.hidden").createNewFile());
        // Copies game.rom from the app's assets, with the activity as context; the size check
        // below shows that bytes arrived.
        jzEntryController.copyFileFromAssets(main, "game.rom", root + "saves/c.rom");

        // The flags array lines up with the names by index: 0, 1, 0 marks only b as a folder, and
        // the length of 3 leaves .hidden out.
        assertArrayEquals(new String[] {"a.sav", "b", "c.rom"}, jzEntryController.getFileList(root + "saves"));
        assertArrayEquals(new int[] {0, 1, 0}, jzEntryController.getFileListIsFolder(root + "saves"));
        assertEquals(3, jzEntryController.getFileListLength(root + "saves"));
        assertEquals(1, jzEntryController.getFileIsFolder(root + "saves/b"));
        assertEquals(0, jzEntryController.getFileIsFolder(root + "saves/a.sav"));
        assertTrue(new File(root + "saves/c.rom").length() > 0);

        // Deleting saves succeeds even though b and c.rom are still inside it, so a folder is
        // removed together with its contents.
        assertTrue(jzEntryController.deleteFile_(root + "saves/a.sav"));
        assertTrue(jzEntryController.deleteFile_(root + "saves"));
        assertFalse(new File(root + "saves").exists());
        // For a missing folder, both list calls return null and the length call returns 0 instead
        // of throwing.
        assertNull(jzEntryController.getFileList(root + "saves"));
        assertNull(jzEntryController.getFileListIsFolder(root + "saves"));
        assertEquals(0, jzEntryController.getFileListLength(root + "saves"));
    }

    @Test
    public void pathsLieInTheRootFolder() {
        // The root is the external files directory plus a trailing slash, so file names are joined
        // by plain concatenation, as the config path shows.
        String root = jzEntryController.getRootPath();
        assertTrue(root.endsWith("/"));
        assertEquals(main.getExternalFilesDir(null).getAbsolutePath() + "/", root);
        assertEquals(root + "system_config.dat", jzEntryController.getConfigFilepath());
    }

    @Test
    public void systemLanguageIsZeroForChineseOnly() {
        Locale locale = Locale.getDefault();
        try {
            // Traditional Chinese for Taiwan gives 0 and English gives 1; the finally block
            // restores the default locale so other tests keep theirs.
            Locale.setDefault(Locale.TAIWAN);
            assertEquals(0, jzEntryController.getSystemLanguage());
            Locale.setDefault(Locale.ENGLISH);
            assertEquals(1, jzEntryController.getSystemLanguage());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
