/*
 * Exposes the device's fan from FanController through the IFanService binder stub, forwarding each
 * call to the shared instance. While mute is set, setEnabled, setSpeed and setLevel return without
 * effect, but the getters still answer.
 */
package app.fan;

import android.os.RemoteException;

import aidl.IFanService;

public class FanServiceStub extends IFanService.Stub {
    private boolean mute;

    @Override
    public void setEnabled(boolean enabled) throws RemoteException {
        if (mute) return;
        FanController.getInstance()
                .setEnabled(enabled, null);
    }

    @Override
    public void setSpeed(int value) throws RemoteException {
        if (mute) return;
        // A manual speed first stops the smart loop so its next pass cannot overwrite the value.
        FanController.getInstance().stopSmartLoop();
        FanController.getInstance().setSpeed(value);
    }

    @Override
    public int getMediumSpeed() throws RemoteException {
        return FanController.getInstance().getMediumSpeed();
    }

    @Override
    public void setLevel(int value) throws RemoteException {
        if (mute) return;
        FanController.getInstance()
                .setLevel(value, null);
    }

    @Override
    public int getNominalSpeed() throws RemoteException {
        return FanController.getInstance().getNominalSpeed();
    }

    @Override
    public int getCurrentSpeed() throws RemoteException {
        return FanController.getInstance().getCurrentSpeed();
    }

    @Override
    public float getSpeedRatio() throws RemoteException {
        return FanController.getInstance().getSpeedRatio();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
