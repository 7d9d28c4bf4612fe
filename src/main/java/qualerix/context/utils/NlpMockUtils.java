/*
 * Holds one process-wide static flag, false until setMockNlp changes it, which callers read
 * through isMockedNlp.
 */
package qualerix.context.utils;

public class NlpMockUtils {
    private static boolean isMockedNlp = false;

    public static void setMockNlp(boolean isMock) {
        isMockedNlp = isMock;
    }

    public static boolean isMockedNlp() {
        return isMockedNlp;
    }
}
