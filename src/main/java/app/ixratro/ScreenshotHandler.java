/*
 * Answers transaction 16416 by capturing a display and returning the image. It reads a display id
 * and looks the display up through the manager's DisplayManager. If the display is found, it
 * captures the frame rectangle from PanelInfo with ScreenshotUtil when HapticsVariant is enabled,
 * or with ScreenshotFallback when it is not. The reply is a no-exception header, then a state int,
 * then either the Bitmap as a Parcelable or an error string. Every other code returns false.
 */
package app.ixratro;

import screenshot.ScreenshotFallback;
import screenshot.ScreenshotUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.util.Pair;
import android.util.Range;
import android.view.Display;

import com.ro.settings.external.CommandHandler;
import com.ro.settings.external.ExternalControlManager;

import system.HapticsVariant;

import panel.PanelInfo;

import java.util.function.Consumer;

public class ScreenshotHandler implements CommandHandler {

    private static void writeBitmap(Bitmap bitmap, Parcel out) {
        out.writeParcelable(bitmap, 0);
    }

    private static void writeInvalidDisplayError(Parcel out) {
        out.writeString("invalid displayId, please confirm ...");
    }

    @Override
    public Pair<Boolean, ControlTask> dispatch(Context context, int code, Parcel in, Parcel out, Range<Integer> range) {
        if (code != 16416) {
            return Pair.create(false, null);
        }
        int displayId = in.readInt();
        int state = -1;
        // The payload writer is chosen first but run last, so the state int always comes before
        // the bitmap or error text.
        Consumer<Parcel> writeOutput;
        Display display = ExternalControlManager.getInstance().displayManager.getDisplay(displayId);
        if (display != null) {
            Rect frame = PanelInfo.getDisplayRect(context, displayId, 2);

            Bitmap bitmap = HapticsVariant.isEnabled() ?
                    ScreenshotUtil.capture(display, frame) :
                    ScreenshotFallback.capture(display, frame);

            // State 1 marks that the display was found; an unknown display leaves it at -1.
            state = 1;
            writeOutput = sink -> writeBitmap(bitmap, sink);
        } else {
            writeOutput = ScreenshotHandler::writeInvalidDisplayError;
        }

        out.writeNoException();
        out.writeInt(state);
        writeOutput.accept(out);
        // No follow-up task is needed because the reply is complete.
        return Pair.create(true, null);
    }

}
