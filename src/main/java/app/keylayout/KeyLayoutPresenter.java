/*
 * Edits the key layout (.kl) file for one input device, named from its vendor, product and version
 * ids. Loading copies the device's current layout into the app's data directory through
 * ServiceBridge, parses its key lines into KeyEntry objects by key name, and keeps the whole text
 * in a buffer. saveKeyChange rewrites lines in that buffer, and saveKeyLayoutAsync writes it back
 * and copies it to /data/devices/keylayout. File reads and writes run on RxJava's io scheduler.
 * The presenter also finishes the activity when its device is removed.
 */
package app.keylayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.tweaks.ServiceBridge;

import android.hardware.input.InputManager;
import android.os.Environment;
import android.os.FileUtils;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;

import com.ro.settings.activity.InputDeviceCustomKeyActivity;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class KeyLayoutPresenter implements
        InputManager.InputDeviceListener {
    private InputDeviceCustomKeyActivity mActivity;
    private int mDeviceId;
    /**
     * A template until the three-argument constructor formats it; for example, ids 0x045e, 0x028e
     * and 0x0114 give Vendor_045e_Product_028e_Version_0114.kl.
     */
    public String mKlFileName = "Vendor_%1$s_Product_%2$s_Version_%3$s.kl";
    /**
     * Parsed layout lines keyed by key name, such as BUTTON_A; a later line with the same name
     * replaces the earlier one.
     */
    private Map<String,KeyEntry> mKeyEntries;
    /**
     * Full text of the copied layout, comment lines included, so a save can rewrite the file with
     * only the edited lines changed.
     */
    private StringBuffer mStringBuffer;
    private File mKLFileOwnDataDirFile;
    private File mKlFileInSys;

    // Maps button view ids to the key codes they stand for.
    public static final SparseIntArray keyCodeMaps = new SparseIntArray();
    static {
        keyCodeMaps.put(2131296280, KeyEvent.KEYCODE_BUTTON_X);
        keyCodeMaps.put(2131296281, KeyEvent.KEYCODE_BUTTON_Y);
        keyCodeMaps.put(2131296282, KeyEvent.KEYCODE_BUTTON_Z);
        keyCodeMaps.put(2131296256, KeyEvent.KEYCODE_BUTTON_A);
        keyCodeMaps.put(2131296258, KeyEvent.KEYCODE_BUTTON_B);
        keyCodeMaps.put(2131296261, KeyEvent.KEYCODE_BUTTON_C);

        keyCodeMaps.put(2131296269, KeyEvent.KEYCODE_BUTTON_L1);
        keyCodeMaps.put(2131296270, KeyEvent.KEYCODE_BUTTON_L2);
        keyCodeMaps.put(2131296272, KeyEvent.KEYCODE_BUTTON_R1);
        keyCodeMaps.put(2131296273, KeyEvent.KEYCODE_BUTTON_R2);
        // HOME and each D-pad direction below are mapped from two view ids each.
        keyCodeMaps.put(2131296491, KeyEvent.KEYCODE_HOME);
        keyCodeMaps.put(2131296268, KeyEvent.KEYCODE_HOME);
        keyCodeMaps.put(2131296276, KeyEvent.KEYCODE_BUTTON_START);
        keyCodeMaps.put(2131296274, KeyEvent.KEYCODE_BUTTON_SELECT);
        keyCodeMaps.put(2131296485, KeyEvent.KEYCODE_BUTTON_THUMBL);
        keyCodeMaps.put(2131296486, KeyEvent.KEYCODE_BUTTON_THUMBR);
        keyCodeMaps.put(2131296438, KeyEvent.KEYCODE_DPAD_UP);
        keyCodeMaps.put(2131296266, KeyEvent.KEYCODE_DPAD_UP);
        keyCodeMaps.put(2131296435, KeyEvent.KEYCODE_DPAD_DOWN);
        keyCodeMaps.put(2131296263, KeyEvent.KEYCODE_DPAD_DOWN);
        keyCodeMaps.put(2131296436, KeyEvent.KEYCODE_DPAD_LEFT);
        keyCodeMaps.put(2131296264, KeyEvent.KEYCODE_DPAD_LEFT);
        keyCodeMaps.put(2131296437, KeyEvent.KEYCODE_DPAD_RIGHT);
        keyCodeMaps.put(2131296265, KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /**
     * Formats the file name first, then starts the asynchronous read, so the activity must be
     * ready to receive setViewListener when loading ends. The device listener stays registered
     * until unregisterDeviceListener is called.
     */
    public KeyLayoutPresenter(int deviceId, int vendorID, int productID, int versionId, InputDeviceCustomKeyActivity activity) {
        this(vendorID, productID, versionId);
        mDeviceId =deviceId;
        mActivity = activity;
        mKeyEntries = new HashMap<>();
        mKLFileOwnDataDirFile = new File(activity.getDataDir(), "keylayout");
        loadKeyLayoutAsync();
        InputManager.getInstance().registerInputDeviceListener(this, null);
    }

    /**
     * Only sets the file name. The buffer, entry map and own data directory stay null, so this
     * form supports name lookups such as getKlFilePrefix but not reading or saving.
     */
    public KeyLayoutPresenter(int vendorID, int productID, int versionId) {
        mKlFileName = String.format(mKlFileName, toHex4(vendorID), toHex4(productID), toHex4(versionId));
        Log.d("CustomInputEvent", "CustomInputEventPresenter: mKlFileName = "+mKlFileName);
    }

    /**
     * Walks up through parent directories, stopping below /data/devices, then chmods each path:
     * 755 for directories, 644 for files. For a file, only the file itself is changed. For
     * example, the parent of /data/devices/keylayout is the stop directory, so only that directory
     * is set to 755.
     */
    private void makeWorldReadable(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File parent = dir.getParentFile();
                if (parent != null && !parent.getPath().equals(new File(Environment.getDataDirectory(), "devices").getPath())) {
                    makeWorldReadable(parent);
                }
            }
           ServiceBridge.callServiceSimple((dir.isDirectory() ? "chmod 755 " : "chmod 644 ") + dir.getPath());
        }
    }

    /**
     * Permissions are changed only when the directory is created here; an existing directory is
     * returned as is.
     */
    private File ensureDirectory(String path) {
        File klDir = new File(path);
        if (!klDir.exists()) {
            klDir.mkdirs();
            makeWorldReadable(klDir);
        }
        return klDir;
    }

    /**
     * Picks the layout to copy in this order: the device-specific file in klFile, then
     * mKlFileInSys if it is set and present, then /system/usr/keylayout/<prefix>.kl, then
     * Generic.kl there. Returns an empty string only when /system/usr/keylayout is missing.
     */
    private String resolveKlPath(File klFile) {
        File keyLayoutsDir = new File("/system/usr/keylayout");

        String targetPath;
        if (klFile.exists()) {
            targetPath = klFile.getPath();
        } else if (mKlFileInSys != null && mKlFileInSys.exists()) {
            targetPath =mKlFileInSys.getPath();
        } else {
            if (!keyLayoutsDir.exists()) return "";
            File defaultKl = new File(keyLayoutsDir, String.format("%1$s.kl", getKlFilePrefix()));
            Log.d("CustomInputEvent", "findKlFilePath: ------" + defaultKl.getPath());
            if (!defaultKl.exists()) {
                defaultKl = new File(keyLayoutsDir, "Generic.kl");
            }
            targetPath = defaultKl.getPath();
        }
        return targetPath;
    }

    /**
     * Zero-pads to four lowercase hex digits by setting bit 16 and dropping the leading 1: 0x45e
     * becomes 1045e, then 045e.
     */
    private String toHex4(int value) {
        return Integer.toHexString(0x10000 | value).substring(1, 5);
    }

    /**
     * Needs mStringBuffer freshly created. The chosen layout is copied over the app's own copy,
     * which is then set to 666 so it can be read here and rewritten by writeKeyLayout. If no
     * source is found, the own copy is read as it stands.
     */
    private void readKeyLayout(ObservableEmitter<Long> emitter) throws Throwable {
        File klDir = ensureDirectory("/data/devices/keylayout");
        Log.d("CustomInputEvent", "readKlFile: +++++++ klDir = "+klDir.getPath());


        if (!mKLFileOwnDataDirFile.exists()) {
            mKLFileOwnDataDirFile.mkdirs();
        }
        File klFile = new File(klDir, mKlFileName);
        File ownKlFile = new File(mKLFileOwnDataDirFile, mKlFileName);

        String ownKlFilePath = ownKlFile.getPath();

        String targetKlPath = resolveKlPath(klFile);
        Log.d("CustomInputEvent", "readKlFile: ownKlFilePath = "+ownKlFilePath+",,targetKlPath = "+targetKlPath+",,mKLFileOwnDataDirFile = " + mKLFileOwnDataDirFile.getPath());
        if (!TextUtils.isEmpty(targetKlPath)) {
           ServiceBridge.callServiceSimple(String.format("cp -r %1$s  %2$s", targetKlPath, ownKlFilePath));
        }

        ServiceBridge.callServiceSimple("chmod 666 " + ownKlFilePath);

        try (FileReader fileReader = new FileReader(ownKlFile); BufferedReader reader = new BufferedReader(fileReader)) {
            String readLine;
            while ((readLine = reader.readLine()) != null) {
                // A key line needs at least three tokens and a scan code of three or more
                // characters that does not start with a letter. So 'key 304 BUTTON_A' gives entry
                // BUTTON_A with code 304, and 'key 0x130 BUTTON_A' is read as hex, also 304.
                // Shorter codes are not parsed.
                if (!readLine.startsWith("#") && readLine.length() > 0) {
                    String[] keyLine = readLine.split("[\\s]+");
                    if (keyLine.length > 2 && keyLine[1].length() > 2 && !Character.isLetter(keyLine[1].charAt(0))) {
                        boolean isHex = keyLine[1].startsWith("0x");
                        Integer keycode = Integer.valueOf(keyLine[1].replace("0x", ""),
                                isHex ? 16 : 10);
                        mKeyEntries.put(keyLine[2], new KeyEntry(keycode, keyLine[2], readLine, ownKlFilePath));
                    }
                }
                // Every line is kept, parsed or not, so the saved file keeps comments and
                // unrecognised lines.
                mStringBuffer.append(readLine).append(System.lineSeparator());
            }
            Log.d("CustomInputEvent", "readKlFile: -------- read KL file end........");
            emitter.onComplete();
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            emitter.onError(fileNotFoundException);
        } catch (IOException e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    /**
     * Writes the buffer over the app's own copy, then copies it into /data/devices/keylayout and
     * sets it to 644. Errors are only printed, and the emitter is never completed.
     */
    private void writeKeyLayout(ObservableEmitter<Long> emitter) throws Throwable {
        File klFile = new File(mKLFileOwnDataDirFile, mKlFileName);
        File toKlFile = new File("/data/devices/keylayout", mKlFileName);

        Log.d("CustomInputEvent", "writeKlFile: mKlFileName = " + mKlFileName + ",,klFilePath = " + klFile.getPath() + ",, toKlFile = " + toKlFile.getPath());

        try (FileOutputStream fstream = new FileOutputStream(klFile);
             DataOutputStream out = new DataOutputStream(fstream)) {
            out.writeBytes(mStringBuffer.toString());
            out.flush();
            SystemClock.sleep(200);
            // The copy reads the own file by path, so it runs only after the write has been
            // flushed.
            ServiceBridge.callServiceSimple(String.format("cp %1$s/%2$s  %3$s", mKLFileOwnDataDirFile.getPath(), mKlFileName, toKlFile.getPath()));
            SystemClock.sleep(100);
            makeWorldReadable(toKlFile);

            Log.d("CustomInputEvent", "writKlFile: -------- write KL file end........");
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the buffer before subscribing, so the read starts from empty text. The result is
     * delivered on the main thread.
     */
    private void loadKeyLayoutAsync() {
        Log.d("CustomInputEvent", "readKlFile: --------------");
        mStringBuffer = new StringBuffer();
        Observable.<Long>create(this::readKeyLayout)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A layout that could not be read still leaves the screen's buttons working.
                        mActivity.setViewListener(null);
                    }

                    @Override
                    public void onComplete() {

                        mActivity.setViewListener(null);
                    }
                });
    }

    /**
     * Deleting both the device copy and the app's own copy makes the next load fall back to the
     * system layout through resolveKlPath. Entries already in mKeyEntries stay until the new read
     * replaces those with the same key name.
     */
    public void resetKeyLayout() {
        mStringBuffer = new StringBuffer();
        new File("/data/devices/keylayout", mKlFileName).delete();
        new File(mKLFileOwnDataDirFile, mKlFileName).delete();
        loadKeyLayoutAsync();
    }


    /**
     * Returns null for a name the layout did not define.
     */
    public KeyEntry getKeyEntry(String key) {
        if (mKeyEntries.containsKey(key))
            return mKeyEntries.get(key);
        return null;
    }

    /**
     * The first 24 characters cover vendor and product, as in Vendor_045e_Product_028e, which
     * resolveKlPath uses to find the system layout.
     */
    public String getKlFilePrefix(){
        return mKlFileName.substring(0, 24);
    }

    /**
     * Drops the 8-character KEYCODE_ prefix so the result matches the names used as keys in
     * mKeyEntries; for example, KEYCODE_BUTTON_A gives BUTTON_A. Views not in keyCodeMaps give
     * null.
     */
    public String getKeyNameForView(View view) {
        if (view != null && keyCodeMaps.indexOfKey(view.getId()) >= 0) {
            String keyString = KeyEvent.keyCodeToString(keyCodeMaps.get(view.getId()));
            if (!TextUtils.isEmpty(keyString) && keyString.startsWith("KEYCODE_")) {
                return keyString.substring(8);
            }
        }
        return null;
    }

    public String getKeyName(int keyCode) {
        String keyName = KeyEvent.keyCodeToString(keyCode);
        if (keyName.startsWith("KEYCODE_")) {
            keyName = keyName.substring(8);
        }
        return keyName;
    }

    /**
     * Changes only the in-memory text. The first occurrence of the entry's original line is
     * replaced by its new line, and the entry then records the new line so a later edit can find
     * it. If the original text is not found, nothing changes. Only saveKeyLayoutAsync writes the
     * result to disk.
     */
    public void saveKeyChange(KeyEntry entry){
        if (entry != null) {
            int oldLineIndex = mStringBuffer.indexOf(entry.getOriginalLine());
            Log.d("CustomInputEvent", "saveKeyChangeState: oldLineIndex = "+oldLineIndex+",,ReadLine = "+entry.getOriginalLine());
            if (oldLineIndex != -1) {
                mStringBuffer.replace(oldLineIndex, oldLineIndex + entry.getOriginalLine().length(), entry.getNewLine());
                entry.setOriginalLine(entry.getNewLine());
            }
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {

    }

    /**
     * Closes the screen once the device being edited is removed; other devices are ignored.
     */
    @Override
    public void onInputDeviceRemoved(int deviceId) {
        if (deviceId == mDeviceId) {
            mActivity.finish();
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    public void unregisterDeviceListener() {
        InputManager.getInstance().unregisterInputDeviceListener(this);
    }

    /**
     * Nothing observes the result, so the activity is not told when the write ends.
     */
    public void saveKeyLayoutAsync() {
        Observable.<Long>create(this::writeKeyLayout)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Moves this device's layout between /data/devices/keylayout and /data/devices/keylayout_back:
     * true moves it into the backup directory, false moves it back. The source is copied and then
     * deleted. With no source file nothing happens, and an IO error is only printed.
     */
    public void swapKlBackup(boolean swapBack) {
        String backupKlDirPath = "/data/devices/keylayout_back";
        String srcDirPath = "/data/devices/keylayout";
        File srcKlFile, targetKlFile;
        String targetDirPath;
        if (swapBack) {
            targetDirPath = backupKlDirPath;
        } else {
            targetDirPath = srcDirPath;
            srcDirPath = backupKlDirPath;
        }
        try {
            File klDir = ensureDirectory(targetDirPath);
            srcKlFile = new File(srcDirPath, mKlFileName);
            targetKlFile = new File(klDir, mKlFileName);
            if (srcKlFile.exists()) {
                FileUtils.copy(srcKlFile, targetKlFile);
                srcKlFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
