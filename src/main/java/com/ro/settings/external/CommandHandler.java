/*
 * Handlers answer codes within a given range, report whether they took the call, and may return a
 * task tagged with that range.
 */
package com.ro.settings.external;

import android.content.Context;
import android.os.Parcel;
import android.util.Pair;
import android.util.Range;

public interface CommandHandler {
    Pair<Boolean, ControlTask> dispatch(Context context, int code, Parcel data, Parcel reply, Range<Integer> range);

    interface ControlTask extends Runnable {
        Range<Integer> range();
    }
}
