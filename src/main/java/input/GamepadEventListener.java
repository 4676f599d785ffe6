package input;

import android.os.RemoteException;

import com.ro.mapping.base.protocol.InputEvent;

/**
 * Gets the gamepad inputs whose ids it was added for (GamepadManager.addListener).
 */
public interface GamepadEventListener {
    /**
     * Returning true consumes the input: later listeners and the system do not get it.
     */
    boolean onInputEvent(InputEvent event) throws RemoteException;

    /**
     * The base class that the app's listeners extend.
     */
    abstract class GamepadEventAdapter implements GamepadEventListener {
    }
}
