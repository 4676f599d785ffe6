package light;

import android.os.Binder;

/**
 * The "LightProvider" binder that ExternalControlManager hands to other apps.
 */
public class LightServiceStub extends Binder {
}
