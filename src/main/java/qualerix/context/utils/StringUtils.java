/*
 * Treats null, empty and whitespace-only strings as empty, by trimming first.
 */
package qualerix.context.utils;

public class StringUtils {

    public static boolean isEmpty(String src) {
        return src == null || src.trim().length() == 0;
    }
}
