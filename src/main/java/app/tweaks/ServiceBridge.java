/*
 * Sends shell commands to the binder service registered as "PServerBinder" and returns its reply
 * as a string. The binder is looked up through ServiceManager by reflection and cached until it
 * dies. Each call writes the command and a "1" or "0" root flag as a string array under
 * transaction code 0, then reads a byte array reply. Any failure, including a missing service,
 * whose IllegalStateException is caught in transactRaw, gives an empty string.
 */
package app.tweaks;

import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import java.util.Arrays;

public class ServiceBridge {

    private static IBinder serviceBinder = null;

    private static byte[] transactRaw(int code, String... datas) {
        byte[] resultData = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The request and reply layout, a string array in and a byte array out, has to match
            // what the service reads and writes.
            data.writeStringArray(datas);
            Log.i("PServiceBridgeV2", "Send code=" + code + ", data=" + Arrays.toString(datas));
            getBinder().transact(code, data, reply, 0);
            resultData = reply.createByteArray();
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return resultData;
    }

    private static IBinder getBinder() {
        // A new lookup happens only when nothing is cached or the cached binder has died.
        if (serviceBinder == null || !serviceBinder.isBinderAlive()) {
            Class<?> serviceManagerClass = ReflectUtils.forName("android.os.ServiceManager");
            serviceBinder = (IBinder) ReflectUtils.invokeStaticMethod(serviceManagerClass, "getService",
                    new Class[]{String.class}, new Object[]{"PServerBinder"});
            if (serviceBinder == null || !serviceBinder.isBinderAlive()) {
                throw new IllegalStateException("Cannot bind to service!");
            }
        }
        return serviceBinder;
    }

    public static String callService(String command, boolean root) {
        final byte[] data = transactRaw(0, command, String.valueOf(root ? 1 : 0));
        // Decoded with the platform default charset.
        return data == null ? "" : new String(data);
    }

    public static void callServiceSimple(String command) {
        callService(command, false);
    }
}
