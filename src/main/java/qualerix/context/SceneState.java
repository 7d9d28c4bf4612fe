package qualerix.context;

import qualerix.context.utils.StateUtils;

/**
 * A SceneState stays the current state across a series of voice commands. When a
 * CutState is started over it, the SceneState is stored and resumed once the
 * CutState is done.
 *
 */
public abstract class SceneState extends QualerixState {

	@Override
	public final int getStateType() {
		return StateUtils.TYPE_SCENE_STATE;
	}
	
}
