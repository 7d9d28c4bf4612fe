package qualerix.context;

/**
 * A CutState handles a short interaction. It is destroyed when the task stops, and a
 *  scene state stored beneath it is resumed afterwards.
 */
public abstract class CutState extends QualerixState {

	@Override
	public final int getStateType() {
		return 0; /* cut type */
	}
	
}
