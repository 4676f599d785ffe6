/*
 * Shows the device's services-framework android_id so the user can copy it or open the
 * uncertified-device registration page. loadAndroidId fills idText in onCreate. For GSF version
 * codes below 35 it reads a content provider, and otherwise it reads a copied gservices.db.
 * copyButton is made visible only when a value was read. Both the copy and check actions treat the
 * text "not available" as having no ID.
 */
package com.ro.settings.activity;

import app.tweaks.PackageHelper;
import app.tweaks.ServiceBridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ro.settings.R;

import java.io.File;

public class GmsRegisterActivity extends SettingsActivityBase {
    private TextView idText;
    private ImageButton copyButton;
    private ClipboardManager clipboard;

    private void copyIdToClipboard() {
        if ("not available".equals(idText.getText().toString()))
            return;
        clipboard.setPrimaryClip(ClipData.newPlainText("text", idText.getText()));
        Toast.makeText(GmsRegisterActivity.this, R.string.id_copied, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("all")
    private void loadAndroidId() {
        // The provider is queried with the key as the only selection argument. The second column
        // (index 1) of the first row holds the value, so an empty cursor or fewer than two columns
        // counts as no result.
        if (PackageHelper.getVersionCode(this, "com.google.android.gsf") < 35) {
            Uri uri = Uri.parse("content://com.google.android.gsf.gservices");
            String idKey = "android_id";
            try (Cursor cursor = getContentResolver().query(uri, null, null, new String[]{idKey}, null)) {
                if (cursor == null) {
                    copyButton.setVisibility(View.INVISIBLE);
                    return;
                }
                if (!cursor.moveToFirst() || cursor.getColumnCount() < 2) {
                    copyButton.setVisibility(View.INVISIBLE);
                    return;
                }
                try {
                    // The value is parsed as a decimal long and shown in hex. For example, "255"
                    // becomes "ff" and "-1" becomes "ffffffffffffffff". A non-numeric value leaves
                    // idText and the button as they were.
                    idText.setText(Long.toHexString(Long.parseLong(cursor.getString(1))));
                    copyButton.setVisibility(View.VISIBLE);
                } catch (NumberFormatException ignored) {
                }
            }
        } else {
            // Newer versions read from a copy placed in the app's external "temp" files directory,
            // which is created if it is absent.
            File dir = getExternalFilesDir("temp");
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            File db = new File(dir, "gservices.db");
            // Newer GSF versions: copy the GMS database to a readable location first
            ServiceBridge.callServiceSimple("cp /data/data/com.google.android.gms/databases/gservices.db " + db.getPath());
            if (!db.exists())
                return;
            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                 Cursor cursor = database.rawQuery("select * from main where name = ?", new String[]{"android_id"})) {
                cursor.moveToFirst();
                idText.setText(cursor.getString(cursor.getColumnIndex("value")));
                copyButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                copyButton.setVisibility(View.INVISIBLE);
            } finally {
                // The copy is deleted whether or not the read succeeded, so it does not stay in
                // external storage.
                db.delete();
            }
        }
    }

    private void openCertificationPage() {
        // Without an ID the page is not opened, and a toast explains why.
        if ("not available".equals(idText.getText().toString())) {
            Toast.makeText(this, R.string.no_id, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse("https://www.google.com/android/uncertified/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("android.support.customtabs.extra.SESSION", getPackageName());
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.gms_register_activity;
    }

    @SuppressWarnings("unused")
    private void onCheckClick(View v) {
        openCertificationPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        idText = findViewById(R.id.id);
        final Button checkButton = findViewById(R.id.button_check);
        checkButton.setOnClickListener(this::onCheckClick);
        copyButton = findViewById(R.id.button_copy);
        copyButton.setOnClickListener(this::onCopyClick);
        // Called last because it updates idText and copyButton, which must already be assigned.
        loadAndroidId();
    }

    @SuppressWarnings("unused")
    private void onCopyClick(View v) {
        copyIdToClipboard();
    }
}
