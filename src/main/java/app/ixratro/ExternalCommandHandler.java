/*
 * Decodes Parcel transactions for display and haptics control and writes replies into the out
 * Parcel. Code 16386 sets a display value, 16387 resets it, 16388 reads the current value, and
 * 16389 sets the haptics level. Any other code returns false and reads or writes nothing. Set and
 * reset wrap the work in a PendingApply, which applies at once and, when sync is asked for, queues
 * itself on the worker thread. The returned task carries the caller's range.
 */
package app.ixratro;

import android.content.Context;
import android.os.Parcel;
import android.util.Pair;
import android.util.Range;

import display.DisplaySettings;

import config.SettingKeys;

import com.ro.settings.external.CommandHandler;
import com.ro.settings.external.ExternalControlManager;

import threading.MainHandler;

public class ExternalCommandHandler implements CommandHandler {
    @Override
    public Pair<Boolean, ControlTask> dispatch(Context context,
                                               int code,
                                               Parcel in,
                                               Parcel out,
                                               Range<Integer> extRange) {
        switch (code) {
            // The request is read as value, display id, sync flag in that order, and the reply
            // echoes the display id.
            case 16386: {
                int value = in.readInt();
                int displayId = in.readInt();
                boolean sync = in.readBoolean();
                PendingApply pa = new PendingApply(
                        16386,
                        displayId,
                        extRange,
                        value);
                pa.apply(sync);
                out.writeNoException();
                out.writeInt(displayId);
                return Pair.create(true, pa);
            }

            // Same layout as 16386 without the leading value, so the task is built with value -1.
            case 16387: {
                int displayId = in.readInt();
                boolean sync = in.readBoolean();
                PendingApply pa = new PendingApply(
                        16387,
                        displayId,
                        extRange);
                pa.apply(sync);
                out.writeNoException();
                out.writeInt(displayId);
                return Pair.create(true, pa);
            }

            case 16388: {
                int displayId = in.readInt();
                int current = DisplaySettings.getValue(ExternalControlManager.getInstance().displayManager, displayId);
                out.writeNoException();
                out.writeInt(current);
                return Pair.create(true, null);
            }

            case 16389: {
                // Range bounds are inclusive: 0, 1 and 2 are stored and echoed back, while 3
                // leaves the setting unchanged and replies -1.
                Range<Integer> hapticsRange = Range.create(0, 2);
                int value = in.readInt();

                out.writeNoException();
                if (hapticsRange.contains(value)){
                    SettingKeys.hapticsLevel.set(value);
                    out.writeInt(value);
                }else {
                    out.writeInt(-1);
                }

                return Pair.create(true, null);
            }

            default:
                return Pair.create(false, null);
        }
    }

    static class PendingApply implements ControlTask {

        int mode;
        int value;
        int displayId;
        Range<Integer> range;

        /**
         * The value is optional as varargs: only the first element is kept, and with none it
         * becomes -1.
         */
        PendingApply(int mode, int displayId, Range<Integer> range, int ...value) {
            this.mode = mode;
            this.displayId = displayId;
            this.range = range;
            if (value.length > 0) {
                this.value = value[0];
            } else {
                this.value = -1;
            }
        }

        @Override
        public Range<Integer> range() {
            return range;
        }

        PendingApply apply(boolean sync) {
            // A reset first writes 0 and then the first element of the manager's status pair to
            // the same display.
            boolean isReset = mode == 16387;
            DisplaySettings.setValue(
                    ExternalControlManager.getInstance().displayManager,
                    isReset ? 0 : this.value,
                    displayId,
                    sync);
            if (isReset)
                DisplaySettings.setValue(
                        ExternalControlManager.getInstance().displayManager,
                        ExternalControlManager.getInstance().status.first,
                        displayId,
                        sync);

            // re-apply once without sync after a short delay
            if (sync) {
                MainHandler.getWorker().postDelayed(this, 500L);
            }

            return this;
        }

        @Override
        public void run() {
            // Passing false means this delayed run does not queue itself again.
            this.apply(false);
        }
    }
}
