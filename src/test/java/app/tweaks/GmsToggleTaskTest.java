package app.tweaks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GmsToggleTaskTest {
    @Test
    public void theShownProgressDialogIsToldOnTheMainThreadWhatTheBackgroundWorkDoes() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(screen.getPackageManager()).installPackage(gms);

        GmsToggleTask task = new GmsToggleTask(screen, true);
        task.execute(false);
        TextView message = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mMessageView");
        List<Thread> writers = new ArrayList<>();
        message.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                writers.add(Thread.currentThread());
            }
        });
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                screen.getPackageManager().getApplicationEnabledSetting("com.google.android.gms"));
        assertEquals("Disabling Google Play services…", message.getText().toString());
        assertEquals(List.of(Looper.getMainLooper().getThread()), writers);
    }
}
