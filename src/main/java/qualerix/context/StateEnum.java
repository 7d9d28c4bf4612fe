package qualerix.context;

/**
 * The dispatch code compares the StateUtils TYPE_ constants and does not use this enum.
 */
public enum StateEnum { CUT, SCENE }
