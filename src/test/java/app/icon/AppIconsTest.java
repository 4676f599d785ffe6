/*
 * Checks the icon each row of the auto launch list shows: the icon the package manager gives for
 * an app, loaded by Glide, and the platform's default activity icon for an app removed between
 * creating and starting the screen.
 */
package app.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ro.settings.R;
import com.ro.settings.activity.AppAutoLaunchManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.tweaks.Apps;

@RunWith(RobolectricTestRunner.class)
public class AppIconsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Rx io and computation work runs in place, so the list loads without waiting on
        // background schedulers.
        Apps.start();
    }

    @After
    public void tearDown() {
        // Resets the Rx plugins and Glide so that neither carries over into the next test.
        Apps.stop();
    }

    /** The second app is removed while the list loads: its row keeps the default icon. */
    @Test
    public void rowsShowTheAppsIconOrTheDefaultIconForAMissingApp() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Apps.install(app, "pkg.icon", "Icon", false);
        shadowOf(app.getPackageManager()).setApplicationIcon("pkg.icon", new BitmapDrawable(app.getResources(), bitmap));
        Apps.install(app, "pkg.removed", "Removed", false);
        // Only created here, so the package deletion below falls between onCreate and the rest of
        // the lifecycle.
        ActivityController<AppAutoLaunchManagerActivity> controller = Robolectric.buildActivity(AppAutoLaunchManagerActivity.class).create();
        shadowOf(app.getPackageManager()).deletePackage("pkg.removed");
        controller.start().resume().visible();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // The removed app still gets a row, so the wait is for two.
        Apps.idleUntil(() -> list.getChildCount() == 2);
        ImageView icon = list.getChildAt(0).findViewById(R.id.appIconImageView);
        ImageView removed = list.getChildAt(1).findViewById(R.id.appIconImageView);
        // The loaded icon is shown through a TransitionDrawable, and its layer 1 is the drawable
        // being faded in.
        Apps.idleUntil(() -> icon.getDrawable() instanceof TransitionDrawable);
        Drawable shown = ((TransitionDrawable) icon.getDrawable()).getDrawable(1);
        // assertSame proves that the row shows the very bitmap set for the package.
        assertSame(bitmap, ((BitmapDrawable) shown).getBitmap());
        // Drawables are new instances, so the default icon is matched by the resource id it was
        // made from.
        assertEquals(shadowOf(app.getPackageManager().getDefaultActivityIcon()).getCreatedFromResId(),
                shadowOf(removed.getDrawable()).getCreatedFromResId());
    }
}
