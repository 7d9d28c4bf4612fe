/*
 * Binder stub through which a task's lifecycle is driven; each method forwards to the matching
 * handleX method of the wrapped service, so a call returns only after the task's callback has run
 * on that service's handler thread.
 */
package qualerix.app;

import android.os.RemoteException;

import qualerix.event.VoiceCommand;

public class BaseApplicationBinder extends IBaseApplicationBinder.Stub{

	/**
	 * Strong reference to the service, set once in the constructor.
	 */
	private BaseApplication base;


	public BaseApplicationBinder(BaseApplication base) {
		this.base = base;
	}


	/**
	 * The remote create call, not the service's own lifecycle method.
	 */
	@Override
	public void onCreate(TaskBundle intent) throws RemoteException {
		base.handleCreate(intent);
	}

	@Override
	public void onRestart(TaskBundle intent) throws RemoteException {
		base.handleRestart(intent);
	}

	@Override
	public void onRevival(TaskBundle intent) throws RemoteException {
		base.handleRevival(intent);
	}

	@Override
	public void onResume() throws RemoteException {
		base.handleResume();
	}

	@Override
	public void onPause() throws RemoteException {
		base.handlePause();
	}

	@Override
	public void onStop() throws RemoteException {
		base.handleStop();
	}

	@Override
	public void onDestroy() throws RemoteException {
		base.handleDestroy();
	}

	@Override
	public void onRapture() throws RemoteException {
		base.handleRapture();
	}

	@Override
	public void onLowMemory() throws RemoteException {
		base.handleLowMemory();
	}

	@Override
	public void onVoiceCommand(VoiceCommand voiceCommand) throws RemoteException {
		base.handleVoiceCommand(voiceCommand);
	}

}
