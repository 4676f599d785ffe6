package detection;

import java.io.File;

import app.tweaks.ServiceBridge;

/**
 * The display panel's static image detection, started through its node; a panel without the node
 * has none.
 */
public final class StaticImageDetector {
    private static final String NODE = "/sys/class/graphics/fb0/static_image_detection";

    private static final StaticImageDetector instance = new StaticImageDetector();

    public static boolean isAvailable() {
        // Checked on every call; nothing is cached.
        return new File(NODE).exists();
    }

    public static StaticImageDetector getInstance() {
        return instance;
    }

    /**
     * Starts one detection run.
     */
    public void run() {
        // Runs as a shell command through the service and writes whether or not the node exists,
        // so check isAvailable first.
        ServiceBridge.callServiceSimple("echo 1 > " + NODE);
    }
}
