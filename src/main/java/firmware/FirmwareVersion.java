package firmware;

/**
 * Firmware version checks against a minimum major version: "6.1.2" has major 6. The cloud-storage order needs
 * major 6 or newer.
 */
public class FirmwareVersion {
    public static int versionType = 6;
    public static int pattern = 6;
    public static int featureVersion = 6;
    public static int supportedVersion = 6;

    private static int major(String version) {
        if (version == null) {
            return -1;
        }
        String head = version.trim().split("\\.")[0].replaceAll("\\D", "");
        try {
            return head.isEmpty() ? -1 : Integer.parseInt(head);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whether the version's major number is at least the minimum. */
    public static boolean checkVersion(int minMajor, String version) {
        return major(version) >= minMajor;
    }

    public static boolean check(int minMajor, String version) {
        return checkVersion(minMajor, version);
    }

    public static boolean isSupported(int minMajor, String version) {
        return checkVersion(minMajor, version);
    }
}
