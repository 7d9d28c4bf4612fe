package qualerix.app;

import android.view.View;

import qualerix.event.VoiceCommand;

/**
 * Lifecycle callbacks for a task. When driven through BaseApplication, each one runs on the
 * handler thread while the remote caller is blocked waiting.
 */
public interface ITask {

	/**
	 * this method will be called only at the first time it been created
	 * @param intent
	 */
	void onCreate(TaskBundle intent);
	
	/**
	 * this method will be called every time app started
	 * @param intent
	 */
	void onRestart(TaskBundle intent);
	
	/**
	 * this method will be called every time app revived
	 * @param intent
	 */
	void onRevival(TaskBundle intent);
	
	/**
	 * this method will be called every time app resumed
	 */
	void onResume();
	
	/**
	 * this method will be called every time app paused
	 */
	void onPause();
	
	/**
	 * this method will be called every time app stopped
	 */
	void onStop();
	
	/**
	 * this method will be called when app destroyed
	 */
	void onDestroy();
	
	/**
	 * BaseApplication dispatches this the same way as onDestroy, with the caller blocked until it
	 * returns.
	 */
	void onRapture();
	
	/**
	 * this method will be called every time low memory
	 */
	void onLowMemory();
	
	/**
     * This method will called on voice command
     */
	void onVoiceCommand(VoiceCommand voiceCommand);
	
	/** set content view
	 * 
	 * @param view
	 */
	void setContentView(View view);
	
	/**
	 * receives a task result
	 * 
	 * @param result
	 */
	void onTaskResult(TaskBundle result);
	
}
