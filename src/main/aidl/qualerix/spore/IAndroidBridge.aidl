package qualerix.spore;

/** The Android bridge, which launches task services and activities for Hypha. */
interface IAndroidBridge {
    boolean launchService(String packageName, String className);
    void launchActivity(String packageName, String className);
}
