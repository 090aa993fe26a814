package jp.co.weltalin.android.tracker.endpoint;

/**
 * Environment holds the entrypoint that selects the target endpoint of the service.
 */
public class Environment {

    private static String entrypoint = "production";

    /**
     * @param entrypoint entrypoint of the service we will communicate.
     */
    public static synchronized void selectEntrypoint(String entrypoint) {
        if (entrypoint == null || entrypoint.equals("production")) {
            setEntrypoint("production");
        } else if (entrypoint.equals("test")) {
            setEntrypoint("test");
        } else if (entrypoint.equals("dev")) {
            setEntrypoint("dev");
        } else if (entrypoint.equals("devbox")) {
            setEntrypoint("devbox");
        } else {
            throw new IllegalArgumentException("Invalid entrypoint: " + entrypoint);
        }
    }

    public static synchronized String getEntrypoint() {
        return entrypoint;
    }

    /**
     * Stores the value without checking it; selectEntrypoint is the checked path.
     */
    public static synchronized void setEntrypoint(String entrypoint) {
        Environment.entrypoint = entrypoint;
    }
}
