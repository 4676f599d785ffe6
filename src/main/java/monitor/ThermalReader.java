package monitor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the device's thermal zones: each zone folder (thermal_zoneN) holds its "type", such as
 * cpu-0-0 or gpuss-0, and its "temp" in millidegrees Celsius.
 */
public final class ThermalReader {
    private static final String THERMAL_DIR = "/sys/devices/virtual/thermal/";
    private static final Sampler sampler = new Sampler();

    /**
     * The cpu and gpu temperatures, in degrees Celsius, read at one time from the zones of label.
     */
    public static final class ThermalSample {
        public final String label;
        public final float cpuTemp;
        public final float gpuTemp;

        public ThermalSample(String label, float cpuTemp, float gpuTemp) {
            this.label = label;
            this.cpuTemp = cpuTemp;
            this.gpuTemp = gpuTemp;
        }
    }

    public static final class Sampler {
        /**
         * The temperatures now, or null where no cpu or gpu zone can be read.
         */
        public ThermalSample latest() {
            double cpu = readTemp(THERMAL_DIR, "cpu", null);
            double gpu = readTemp(THERMAL_DIR, "gpu", null);
            // Null only when both are missing; one of the two may still be NaN in the sample.
            if (Double.isNaN(cpu) && Double.isNaN(gpu)) return null;
            // The label is the directory that was read.
            return new ThermalSample(THERMAL_DIR, (float) cpu, (float) gpu);
        }
    }

    public static Sampler getSampler() {
        return sampler;
    }

    /**
     * The highest temperature, in degrees Celsius, of the zones under dir whose type contains
     * part, or of the zone folder named zone alone when it is given; NaN where none can be read.
     */
    public static double readTemp(String dir, String part, String zone) {
        // With zone given, only that folder is listed; otherwise every thermal_zone folder.
        File[] zones = new File(dir).listFiles((d, name) -> zone == null ? name.startsWith("thermal_zone") : name.equals(zone));
        double max = Double.NaN;
        // listFiles gives null when the directory is missing or cannot be read.
        if (zones == null) return max;
        for (File file : zones) {
            try {
                String type = new String(Files.readAllBytes(new File(file, "type").toPath())).trim();
                // The type is lower-cased before matching, so part must be lower case; "cpu" also
                // matches "CPU-0-0".
                if (!type.toLowerCase().contains(part)) continue;
                // Millidegrees to degrees: "45000" gives 45.0.
                double temp = Integer.parseInt(new String(Files.readAllBytes(new File(file, "temp").toPath())).trim()) / 1000.0;
                // The highest over all matching zones; NaN until the first one is read.
                if (Double.isNaN(max) || temp > max) max = temp;
            } catch (IOException | NumberFormatException e) {
                // A zone that cannot be read is left out.
            }
        }
        return max;
    }
}
