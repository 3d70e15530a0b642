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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;

/** The helpers the engine calls back, once Main is set up. */
@RunWith(RobolectricTestRunner.class)
public class jzEntryControllerTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private Main main;

    @Before
    public void launch() {
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @Test
    public void deviceIdIsStableAndStored() {
        // The ANDROID_ID that many devices share, and no telephony id: the id is a random one.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String id = jzEntryController.getDeviceID();
        assertNotNull(id);
        assertEquals(id, jzEntryController.getDeviceID());
        assertEquals(id, main.getSharedPreferences("device_id.xml", 0).getString("device_id", null));
    }
}
