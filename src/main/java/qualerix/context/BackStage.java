package qualerix.context;

import qualerix.context.utils.StateUtils;

/**
 * A BackStage runs beside the current state and keeps receiving the voice commands
 *  for its topics until it is finished.
 */
public abstract class BackStage extends QualerixState {
    private static final String TAG = "BackStage";

    /**
     * Fixed at TYPE_BACK_STAGE so the task puts this state in its back stage set instead of making
     * it the current state.
     */
    public final int getStateType() {
        return StateUtils.TYPE_BACK_STAGE;
    }
	
}
