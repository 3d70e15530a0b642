/*
 * Connects an Android activity to a native library, which the static block loads before the class
 * is first used. The hosting activity sets the shared static sContext, constructs the controller
 * (which stores itself in sInstance) and forwards its lifecycle, permission-result and sensor
 * callbacks here, and those handlers call the native methods. onCreate loads config, copies the
 * bundled asset, fixes orientation, installs the GL view in sGLWindow and passes screen constants
 * to native code. The static helpers work on files under the app's external files folder, the
 * device id, the locale, text input, storage permissions and URLs. All of them need sContext set
 * first, and inputText also needs sGLWindow from onCreate.
 */
package com.talderix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.R;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class jzEntryController {
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Holds the most recently constructed controller, because the constructor overwrites it each
     * time.
     */
    public static jzEntryController sInstance = null;
    private static jzGLWindow sGLWindow = null;
    /**
     * Must be assigned by the hosting activity before any helper or callback that reads it runs.
     */
    public static Activity sContext = null;
    /**
     * Used both for the settings-screen launch on API 30+ and for the runtime permission request
     * below it, so both result callbacks match on this one code.
     */
    private static final int REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES = 1;

    public jzEntryController() {
        sInstance = this;
    }

    /**
     * Empty marker whose only role is to head the group of static helpers that follows.
     */
    private final void ______Action__________________________________() { }
    /**
     * Returns true only when the whole stream was written, and false on any exception. Takes
     * ownership of in and closes it. FileOutputStream without append truncates, so an existing
     * destination is overwritten.
     */
    public static boolean copyFile(InputStream in, String dstFilepath) {
        FileOutputStream out = null;
        try {
            File outFile = new File(dstFilepath);
            out = new FileOutputStream(outFile);
            // Copies in 10240-byte chunks until read returns 0 or -1; both streams are closed by the
            // finally block, on failure as well (closing out twice on success does nothing).
            byte[] buf = new byte[10240];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * The asset name is relative to the assets root. copyFile's result is ignored, and an
     * IOException from open is printed and swallowed, so a missing asset leaves the destination
     * untouched.
     */
    public static void copyFileFromAssets(Context context, String assetsFilename, String dstFilepath) {
        try {
            AssetManager asm = context.getAssets();
            InputStream in = asm.open(assetsFilename);
            copyFile(in, dstFilepath);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * mkdirs also creates missing parents, but it returns false when the folder already exists, so
     * false does not by itself mean failure.
     */
    public static final boolean createFolder(String filepath) {
        File dstFile = new File(filepath);
        return dstFile.mkdirs();
    }
    /**
     * A directory is removed recursively through deleteFolder and reported as true whatever that
     * outcome is. A plain file returns File.delete's own result.
     */
    public static final boolean deleteFile_(String filepath) {
        File file = new File(filepath);
        if(file.isDirectory()) {
            deleteFolder(filepath);
            return true;
        }
        return new File(filepath).delete();
    }
    /**
     * Works depth-first, removing the contents before the folder itself, because File.delete
     * refuses a non-empty directory. A missing path or a plain file returns without doing
     * anything.
     */
    public static void deleteFolder(String folderPath) {
        File folder = new File(folderPath);
        if(folder.isFile() || !folder.exists()) {
            return;
        }
        String[] sourceFiles = folder.list();
        File temp = null;
        for (int i = 0; i < sourceFiles.length; i++) {
            if (folderPath.endsWith(File.separator)) { temp = new File(folderPath + sourceFiles[i]); }
            else { temp = new File(folderPath + File.separator + sourceFiles[i]); }
            if (temp.isFile()) {
                deleteFile_(folderPath + "/" + temp.getName());
            }
            if (temp.isDirectory()) {
                deleteFolder(folderPath + "/" + sourceFiles[i]);
            }
        }
        folder.delete();
    }
    /**
     * Builds the external files folder, a single slash, then system_config.dat. onCreate hands
     * this path to jniLoadConfig.
     */
    public static String getConfigFilepath() {
        String filepath = sContext.getExternalFilesDir(null).getAbsolutePath();
        if(!filepath.endsWith("/")) {
            filepath += "/";
        }
        filepath += "system_config.dat";
        return filepath;
    }
    /**
     * The first successful call derives an id and caches it in device_id.xml, and later calls
     * return the cached string. That keeps even the random-UUID fallback stable across launches.
     * If derivation throws before deviceID is set, null is returned and nothing is cached.
     */
    public final static String getDeviceID() {
        String deviceID = null;
        final String prefsFile = "device_id.xml";
        {
            final SharedPreferences prefs = sContext.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
            deviceID = prefs.getString("device_id", null);
            if (deviceID != null)
                return deviceID;
        }
        try {
            final String androidID = Settings.Secure.getString(
                    sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID uuid;
            // this value is shared by many devices, so fall back to the telephony id
            if (!androidID.equalsIgnoreCase("9774d56d682e549c")) {
                // nameUUIDFromBytes yields a name-based (MD5) UUID, so the same source id always
                // maps to the same UUID.
                uuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
            } else {
                final String telephonyID = ((TelephonyManager) sContext
                        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                uuid = (telephonyID != null ? UUID.nameUUIDFromBytes(telephonyID.getBytes("utf8")) :
                        UUID.randomUUID());
            }
            deviceID = uuid.toString();
            sContext.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit().putString("device_id", deviceID).apply();
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceID;
    }
    /**
     * Sorting uses String natural order, which is case-sensitive: "B" sorts before "a".
     */
    private static final ArrayList<String> getFileArrayList(String filepath) {
        ArrayList<String> list = new ArrayList<String>();
        String[] fileList = new File(filepath).list();
        for(int i = 0; i < fileList.length; i++) {
            // Hidden entries are skipped; the list is then sorted so getFileList and
            // getFileListIsFolder see the same order, index for index.
            if(fileList[i].charAt(0) != '.')
                list.add(fileList[i]);
        }
        Collections.sort(list);
        return list;
    }
    /**
     * Returns 1 only for an existing directory, and 0 for files and missing paths.
     */
    public static final int getFileIsFolder(String filepath) {
        File f = new File(filepath);
        if(f.exists() && f.isDirectory()) {
            return 1;
        }
        return 0;
    }
    /**
     * Returns null when the path is not a directory, which differs from the empty array returned
     * for an empty folder.
     */
    public static final String[] getFileList(String filepath) {
        File f = new File(filepath);
        if(!f.exists() || !f.isDirectory()) {
            return null;
        }
        ArrayList<String> fileArrayList = getFileArrayList(filepath);
        int count = fileArrayList.size();
        String filenameArray[] = new String[count];
        for(int i = 0; i < count; i++) {
            filenameArray[i] = fileArrayList.get(i);
        }
        return filenameArray;
    }
    /**
     * Flags line up by index with getFileList, because both use getFileArrayList. The folder is
     * listed again here, so entries that change between the two calls can misalign them.
     */
    public static final int[] getFileListIsFolder(String filepath) {
        File f = new File(filepath);
        if(!f.exists() || !f.isDirectory()) {
            return null;
        }
        ArrayList<String> fileArrayList = getFileArrayList(filepath);
        int isFolderArray[] = new int[fileArrayList.size()];
        for(int i = 0; i < fileArrayList.size(); i++) {
            File sub = new File(f.getPath() + "/" + fileArrayList.get(i));
            isFolderArray[i] = sub.isDirectory() ? 1 : 0;
        }
        return isFolderArray;
    }
    /**
     * Matches the length of getFileList for a directory, and is 0 for anything else.
     */
    public static final int getFileListLength(String filepath) {
        File f = new File(filepath);
        if(!f.exists() || !f.isDirectory()) {
            return 0;
        }
        ArrayList<String> fileArrayList = getFileArrayList(filepath);
        return fileArrayList.size();
    }
    /**
     * The trailing slash lets callers append a name directly, as onCreate does with game.rom.
     */
    public static String getRootPath() {
        String filepath = sContext.getExternalFilesDir(null).getAbsolutePath();
        if(!filepath.endsWith("/")) {
            filepath += "/";
        }
        return filepath;
    }
    /**
     * Both branches give 0 for any zh locale, so zh-TW returns 0, while en-US or any other
     * language returns 1.
     */
    public static int getSystemLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (language.equalsIgnoreCase("zh")) {
            if (country.equalsIgnoreCase("CN")) return 0;
            else return 0;
        }
        return 1;
    }
    /**
     * The dialog is built on sGLWindow's message queue, so onCreate must have set sGLWindow first.
     * "Yes" sends the edited text to native code through jniEndedInput. "No" only hides the
     * keyboard, and native code is not told.
     */
    public static final void inputText(String text) {
        sGLWindow.post(new Runnable() {
            public final void run() {
                AlertDialog alertDlg = new AlertDialog.Builder(sContext, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
                EditText editText = new EditText(sContext);
                editText.setText(text);
                editText.selectAll();
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();

                final InputMethodManager inputManager = (InputMethodManager)
                        sContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is requested after 100 ms so the dialog's window exists when
                // showSoftInput runs.
                editText.postDelayed(new Runnable() {
                    public void run() {
                        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    }
                }, 100L);

                alertDlg.setView(editText);
                alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This local shadows the text parameter and holds what the user typed.
                        String text = editText.getText().toString();
                        jzGLWindow.getInstance(sContext).jniEndedInput(text);
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                });
                alertDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                });
                alertDlg.show();
            }
        });
    }
    /**
     * Below API 23 nothing happens. On API 23–29 only the missing permissions are requested, and
     * the answer comes back through onRequestPermissionsResult. When everything is already granted
     * nothing is launched, so no callback follows.
     */
    public static void jumpToGrandPermission() {
        // From API 30 all-files access is granted on a settings screen, whose outcome returns
        // through onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {  //android 11
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + sContext.getPackageName());
                intent.setData(uri);
                sContext.startActivityForResult(intent, REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // android 6~10
            List<String> reqPermissions = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   // android 6~10
                if (sContext.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    reqPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (sContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    reqPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            // An empty list means both permissions are already granted, so no dialog is shown.
            if (reqPermissions.size() > 0) {
                String[] reqPermissionArray = new String[reqPermissions.size()];
                reqPermissions.toArray(reqPermissionArray);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(sContext, reqPermissionArray, REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES);
                }
            }
        }
    }
    /**
     * Runs the same checks as jumpToGrandPermission and returns true exactly when that method
     * would launch a request. The result callbacks negate it to report the actual granted state.
     */
    public static boolean needJumpToGrandPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {  //android 11
            if (!Environment.isExternalStorageManager()) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // android 6~10
            List<String> reqPermissions = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   // android 6~10
                if (sContext.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    reqPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (sContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    reqPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (reqPermissions.size() > 0) {
                return true;
            }
        }
        return false;
    }
    public static final void openURL(final String url) {
        try {
            String url_ = url;
            if(!url.contains("https://") && !url.contains("http://")) {
                url_ = "https://" + url;
            }
            Uri uri = Uri.parse(url_);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            sContext.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private final void ______JNI__________________________________() {}
    /**
     * These are instance methods implemented in native-lib, so callers need a controller object
     * such as sInstance.
     */
    public native int jniGetOrientation(String path);
    public native int jniGetProjectLocation();
    public native void jniInitConst(int screenInit, String rootFolder);
    public native void jniLoadConfig(int language, String configFileFullPath);
    public native void jniOnGrandPermissionResult(boolean allow);
    public native void jniOnPause();
    public native void jniOnResume();
    public native void jniSetToken(String token);
    public native void jniUpdateAcceleration(float x, float y, float z);

    private final void ______Override_Activity__________________________________() {}
    /**
     * resultCode is ignored. The current permission state is re-read instead, because the settings
     * screen does not report a grant through it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES) {
            jniOnGrandPermissionResult(!needJumpToGrandPermission());
        }
    }
    public void onBackPressed() {
    }
    /**
     * The order matters: config is loaded, then the asset is copied, then orientation is checked,
     * and only then are the window and native constants set up.
     */
    public void onCreate(Bundle savedInstanceState) {
        jniLoadConfig(getSystemLanguage(), getConfigFilepath());

        String rootFolder = getRootPath();
        // The root folder must exist before the asset copy opens its output stream there.
        new File(rootFolder).mkdirs();
        String assets[] = { "game.rom" };
        // The asset is copied on every creation, which overwrites any existing copy.
        copyFileFromAssets(sContext, assets[0], rootFolder+assets[0]);

        // portrait project shown in landscape: switch orientation and wait for recreation
        if(jniGetOrientation(getRootPath()) == 1
                && sContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Returning here skips window setup and jniInitConst. The activity is recreated in
            // portrait and onCreate runs again, this time passing the check.
            return;
        }
        sContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView, or Android throws.
        sContext.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sGLWindow = jzGLWindow.getInstance(sContext);
        sContext.setContentView(sGLWindow);

        DisplayMetrics dm = new DisplayMetrics();
        sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Screen height maps to a bucket from 0 to 5: 480 gives 0, 1080 gives 2, 1440 gives 3 and
        // 2400 gives 5. heightPixels follows the current orientation.
        jniInitConst(height <= 480 ? 0 : height <= 720 ? 1 : height <= 1080 ? 2 : height <= 1440 ? 3 : height <= 2160 ? 4 : 5, getRootPath());
    }
    public void onPause() {
        jniOnPause();
    }
    /**
     * grantResults is ignored, and the permissions are queried again to get the final state.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if(requestCode == REQUEST_CODE_ALLOW_ACCESS_TO_MANAGE_ALL_FILES) {
            jniOnGrandPermissionResult(!needJumpToGrandPermission());
        }
    }
    public void onResume() {
        jniOnResume();
    }

    private final void ______Override_SensorEventListener__________________________________() {}
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    public void onSensorChanged(SensorEvent event) {
        // Every sensor but the accelerometer is ignored.
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;
        // accelerometer values in units of g
        float values[] = event.values;
        // The division writes back into event.values in place. A device lying flat reads about 9.8
        // on z, which becomes 1.0.
        for(int i = 0; i < 3; i++)
            values[i] = values[i] / 9.8F;
        jniUpdateAcceleration(values[0], values[1], values[2]);
    }
}
