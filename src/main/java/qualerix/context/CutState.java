package qualerix.context;

import qualerix.context.utils.StateUtils;

/**
 * A CutState handles a short interaction. It is destroyed when the task stops, and a
 *  scene state stored beneath it is resumed afterwards.
 */
public abstract class CutState extends QualerixState {

	@Override
	public final int getStateType() {
		return StateUtils.TYPE_CUT_STATE;
	}
	
}
