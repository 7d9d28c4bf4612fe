/*
 * A concrete task whose every lifecycle, input, view and result callback does nothing, so a
 * subclass overrides only the ones it needs; binding, attach and dispatch all come from
 * BaseApplication.
 */
package qualerix.app;

import android.content.Intent;
import android.view.View;

import qualerix.event.CVInputEvent;
import qualerix.event.KeyInputEvent;
import qualerix.event.SensorInputEvent;
import qualerix.event.TouchInputEvent;
import qualerix.event.VoiceCommand;
import qualerix.event.VoiceInputEvent;

public class BaseTask extends BaseApplication{
	private final static String TAG = "Task";
	
	@Override
	public void onKeyInputEvent(KeyInputEvent inputEvent) {
	}
	
	@Override
	public void onTouchInputEvent(TouchInputEvent inputEvent) {
	}
	
	@Override
	public void onCVInputEvent(CVInputEvent inputEvent) {
	}
	
	@Override
	public void onSensorInputEvent(SensorInputEvent inputEvent) {
	}
	
	@Override
	public void onVoiceInputEvent(VoiceInputEvent inputEvent) {
	}
	
	/**
	 * Runs on the handler thread while the remote create call waits, so long work here holds that
	 * caller.
	 */
	@Override
	public void onCreate(TaskBundle intent) {
	}



	@Override
	public void onRestart(TaskBundle intent) {
	}

	@Override
	public void onRevival(TaskBundle intent) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRapture() {
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void onVoiceCommand(VoiceCommand voiceCommand) {
	}

	@Override
	protected void handleOnBindIntent(Intent intent) {
	}

	/**
	 * The view is ignored; nothing is shown.
	 */
	@Override
	public void setContentView(View view) {
	}

	/**
	 * Result bundles are dropped.
	 */
	@Override
	public void onTaskResult(TaskBundle result) {		
	}
}
