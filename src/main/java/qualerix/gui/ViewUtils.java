/*
 * Declares a class whose only member is an empty public constructor.
 */
package qualerix.gui;

public class ViewUtils {

    public ViewUtils() {
    }

}
