package app.tweaks;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The shell commands that ServiceBridge sent to the device's root service, read from its log.
 */
public final class Commands {
    public static List<String> sent() {
        List<String> commands = new ArrayList<>();
        // For example, "Send code=0, data=[ls -l, true]" gives "ls -l". The +6 skips "data=[", and
        // lastIndexOf leaves any comma inside the command in place.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PServiceBridgeV2")) {
            // "Send code=0, data=[<command>, <root flag>]"
            commands.add(item.msg.substring(item.msg.indexOf("data=[") + 6, item.msg.lastIndexOf(", ")));
        }
        return commands;
    }
}
