package qualerix.context;

/**
 * The dispatch code compares plain numbers and does not use this enum.
 */
public enum StateEnum { CUT, SCENE }
