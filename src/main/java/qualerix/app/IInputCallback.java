package qualerix.app;

import qualerix.event.CVInputEvent;
import qualerix.event.KeyInputEvent;
import qualerix.event.SensorInputEvent;
import qualerix.event.TouchInputEvent;
import qualerix.event.VoiceInputEvent;

/**
 * BaseApplication delivers these callbacks on its handler thread. The senders do not wait for them
 * to return.
 */
public interface IInputCallback {
	public void onKeyInputEvent(KeyInputEvent inputEvent);

	public void onTouchInputEvent(TouchInputEvent inputEvent);

	public void onCVInputEvent(CVInputEvent inputEvent);

	/**
	 * This method will call when sensor input event arrives
	 * 
	 * @param inputEvent
	 */
	public void onSensorInputEvent(SensorInputEvent inputEvent);

	/**
	 * This method will call when voice input event arrives
	 * 
	 * @param inputEvent
	 */
	public void onVoiceInputEvent(VoiceInputEvent inputEvent);
}
