/*
 * An abstract Android service that hosts one task and runs its lifecycle and input callbacks on
 * one handler thread. When bound, it looks up the app manager and package manager services,
 * resolves this package's task info and full task name, schedules an attach to the app manager,
 * and returns a binder. Lifecycle calls arriving through that binder reach the handleX methods,
 * which post a message and block under a lock until the handler has run the matching callback and
 * cleared a pending flag, so the caller returns only after the callback is done. Input events go
 * through a separate callback object and are posted without waiting. onBind must run before any
 * handleX call, because it creates the condition those calls wait on.
 */
package qualerix.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import qualerix.context.QualerixStateInfo;
import qualerix.event.CVInputEvent;
import qualerix.event.KeyInputEvent;
import qualerix.event.SensorInputEvent;
import qualerix.event.TouchInputEvent;
import qualerix.event.VoiceCommand;
import qualerix.event.VoiceInputEvent;
import qualerix.pm.IPackageManager;
import qualerix.pm.TaskPackageInfo;

public abstract class BaseApplication extends Service implements ITask,
		IInputCallback {
	private final static String TAG = "BaseApplication";
	private IAppManager mAppManager;
	private IPackageManager mPackageManager;
	/**
	 * The binder returned from onBind; it forwards each remote lifecycle call to the matching
	 * handleX method below.
	 */
	private BaseApplicationBinder mBinder = new BaseApplicationBinder(this);
	/**
	 * Built in a field initializer through the no-argument Handler constructor, so it runs
	 * messages on the looper of the thread that constructs the service; every task callback
	 * dispatched below runs there.
	 */
	private BaseApplicationHandler mBaseApplicationHandler = new BaseApplicationHandler(
			this);
	/**
	 * Holds the bundle of the latest create, restart or revival call; onBind starts it as an empty
	 * bundle.
	 */
	private TaskBundle extra;
	/**
	 * mLock, mSyncCond and mContextPending form the handshake between a blocked handleX caller and
	 * the handler thread; the flag is only read or written while this lock is held.
	 */
	private ReentrantLock mLock = new ReentrantLock();
	/**
	 * Null until onBind creates it from mLock; a handleX call before binding still posts its
	 * message, then fails at await with a NullPointerException, which the catch prints, and
	 * returns without waiting.
	 */
	private Condition mSyncCond = null;
	/**
	 * True from the moment a handleX call posts its message until the handler has run the
	 * callback; the caller loops on it, so a spurious wakeup does not end the wait early.
	 */
	private boolean mContextPending = false;
	private String mPackageName = null;
	private String mFullName = null;
	private TaskPackageInfo mPackageInfo = null;
	/**
	 * Each MSG_ value selects one case in handleMessage; only the cases reached from a handleX
	 * call clear the pending flag and signal, while the input and attach cases do not.
	 */
	private static final int MSG_HANDLE_ON_CREATE = 0;
	private static final int MSG_HANDLE_ON_RESTART = 1;
	private static final int MSG_HANDLE_ON_REVIVAL = 2;
	private static final int MSG_HANDLE_ON_RESUME = 3;
	private static final int MSG_HANDLE_ON_PAUSE = 4;
	private static final int MSG_HANDLE_ON_STOP = 5;
	private static final int MSG_HANDLE_ON_DESTROY = 6;
	private static final int MSG_HANDLE_ON_RAPTURE = 7;
	private static final int MSG_HANDLE_ON_LOW_MEMORY = 8;
	private static final int MSG_HANDLE_ON_VOICE_COMMAND = 9;
	private static final int MSG_HANDLE_ON_RESULT = 10;
	private static final int MSG_HANDLE_ON_KEY_INPUT = 11;
	private static final int MSG_HANDLE_ON_TOUCH_INPUT = 12;
	private static final int MSG_HANDLE_ON_CV_INPUT = 13;
	private static final int MSG_HANDLE_ON_SENSOR_INPUT = 14;
	private static final int MSG_HANDLE_ON_VOICE_INPUT = 15;
	private static final int MSG_HANDLE_ATTACH = 16;

	/**
	 * Called from onBind with the binding intent, after the attach has been scheduled and before
	 * the binder is returned, on the thread running onBind.
	 */
	protected abstract void handleOnBindIntent(Intent intent);

	/**
	 * Holds the service only weakly, so queued messages do not keep it alive; if it has been
	 * collected, a message is dropped and no callback runs.
	 */
	static class BaseApplicationHandler extends Handler {
		private final WeakReference<BaseApplication> thiz;

		public BaseApplicationHandler(BaseApplication thiz) {
			this.thiz = new WeakReference<BaseApplication>(thiz);
		}

		@Override
		public void handleMessage(Message msg) {
			// Lifecycle cases run the callback first and only then take the lock, clear the flag
			// and signal, so the blocked caller resumes after the callback returns. The handler
			// cannot get the lock until the caller is parked in await, because the caller holds it
			// from before sending until await releases it, so the signal is never lost.
			switch (msg.what) {
			case MSG_HANDLE_ON_CREATE: {
				// The same bundle the caller has already stored in extra.
				TaskBundle intent = (TaskBundle) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onCreate");
					target.onCreate(intent);
					Log.v(TAG, "after call onCreate");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_REVIVAL: {
				TaskBundle intent = (TaskBundle) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onRevival");
					target.onRevival(intent);
					Log.v(TAG, "after call onRevival");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_RESTART: {
				TaskBundle intent = (TaskBundle) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onRestart");
					target.onRestart(intent);
					Log.v(TAG, "after call onRestart");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_RESUME: {
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onResume");
					target.onResume();
					Log.v(TAG, "after call onResume");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_PAUSE: {
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onPause");
					target.onPause();
					Log.v(TAG, "after call onPause");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_STOP: {
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onStop");
					target.onStop();
					Log.v(TAG, "after call onStop");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_DESTROY: {
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onDestroy");
					target.onDestroy();
					Log.v(TAG, "after call onDestroy");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_RAPTURE: {
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onRapture");
					target.onRapture();
					Log.v(TAG, "after call onRapture");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_LOW_MEMORY: {
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onLowMemory");
					target.onLowMemory();
					Log.v(TAG, "after call onLowMemory");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_VOICE_COMMAND: {
				BaseApplication target = null;
				VoiceCommand voiceCommand = (VoiceCommand) msg.obj;
				if ((target = thiz.get()) != null) {
					Log.v(TAG, "before call onVoiceCommand");
					target.onVoiceCommand(voiceCommand);
					Log.v(TAG, "after call onVoiceCommand");
					try {
						target.mLock.lock();
						target.mContextPending = false;
						target.mSyncCond.signal();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						target.mLock.unlock();
					}
				}
				break;
			}
			case MSG_HANDLE_ON_RESULT:
				break;
			// Input cases call the task with no lock or signal, since whoever sent them is not
			// waiting.
			case MSG_HANDLE_ON_KEY_INPUT: {
				KeyInputEvent keyInputEvent = (KeyInputEvent) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					target.onKeyInputEvent(keyInputEvent);
				}
				break;
			}
			case MSG_HANDLE_ON_TOUCH_INPUT: {
				TouchInputEvent touchInputEvent = (TouchInputEvent) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					target.onTouchInputEvent(touchInputEvent);
				}
				break;
			}
			case MSG_HANDLE_ON_CV_INPUT: {
				CVInputEvent cvInputEvent = (CVInputEvent) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					target.onCVInputEvent(cvInputEvent);

				}
				break;
			}
			case MSG_HANDLE_ON_SENSOR_INPUT: {
				SensorInputEvent sensorInputEvent = (SensorInputEvent) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					target.onSensorInputEvent(sensorInputEvent);
				}
				break;
			}
			case MSG_HANDLE_ON_VOICE_INPUT: {
				VoiceInputEvent voiceInputEvent = (VoiceInputEvent) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					target.onVoiceInputEvent(voiceInputEvent);
				}
				break;
			}
			// Runs on the handler thread at least 50 ms after onBind posted it; registers this
			// service's binder under the full task name with the app manager, and only prints a
			// failure.
			case MSG_HANDLE_ATTACH: {
				IBinder self = (IBinder) msg.obj;
				BaseApplication target = null;
				if ((target = thiz.get()) != null) {
					try {
						target.mAppManager.attachTask(self, target.mFullName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			// Unknown codes are only logged; no callback runs and no waiter is released.
			default: {
				Log.e(TAG, "unknown msg " + msg.what);
			}
			}
		}
	}

	/**
	 * Null until onBind has found the app manager.
	 */
	protected final IAppManager getAppManager() {
		return mAppManager;
	}

	/**
	 * Null until onBind has resolved it; finishTask passes it to the app manager.
	 */
	protected final TaskPackageInfo getTaskInfo() {
		return mPackageInfo;
	}

	/**
	 * Null before onBind; after it, an empty bundle until a create, restart or revival call
	 * replaces it.
	 */
	public final TaskBundle getExtra() {
		return extra;
	}

	/**
	 * The sender's way in for input events, which reach this task on its handler thread.
	 */
	public final IInputCallback getInputCallback() {
		return callback;
	}

	/**
	 * Any failed lookup, of either service or of the package info, logs, kills the whole process
	 * and returns null.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		// Created here, so every handleX wait depends on binding having happened first.
		mSyncCond = mLock.newCondition();
		mAppManager = IAppManager.Stub.asInterface(ServiceManager
				.getService("falcon_ams"));
		if (mAppManager == null) {
			Log.e(TAG, "cannot get ams");
			android.os.Process.killProcess(android.os.Process.myPid());
			return null;
		}
		mPackageManager = IPackageManager.Stub.asInterface(ServiceManager
				.getService("falcon_pm"));
		if (mPackageManager == null) {
			Log.e(TAG, "cannot get pms");
			android.os.Process.killProcess(android.os.Process.myPid());
			return null;
		}
		mPackageName = this.getPackageName();
		// A lookup that throws is printed and leaves mPackageInfo null, which the next check
		// treats the same as a missing entry.
		try {
			mPackageInfo = mPackageManager
					.getTaskPackageInfoByPackageName(mPackageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mPackageInfo == null) {

			Log.e(TAG, "package info not found");
			android.os.Process.killProcess(android.os.Process.myPid());
			return null;
		}
		// A task name starting with a dot is relative to the package: package com.example.demo
		// with task .Main gives com.example.demo.Main, while a name without the leading dot is
		// used as it is.
		mFullName = mPackageInfo.mTaskName.startsWith(".") ? (mPackageInfo.mPackageName + mPackageInfo.mTaskName)
				: mPackageInfo.mTaskName;
		// Resets extra, so each bind starts from an empty bundle.
		extra = new TaskBundle();
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ATTACH);
		message.obj = mBinder.asBinder();
		// The attach happens later on the handler thread; its outcome does not change what onBind
		// returns.
		mBaseApplicationHandler.sendMessageDelayed(message, 50);
		handleOnBindIntent(intent);
		return mBinder.asBinder();
	}

	/**
	 * Runs on the caller's thread and blocks until onCreate has run on the handler thread. It must
	 * not be called from the handler's own thread, since the wait ends only when that thread runs
	 * the callback.
	 */
	public final void handleCreate(TaskBundle intent) {
		Log.i(TAG, "handleCreate");
		// Stored before posting, so getExtra inside onCreate already returns the new bundle.
		extra = intent;
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_CREATE);
		message.obj = intent;
		try {
			// Setting the flag and sending while holding the lock keeps the handler from clearing
			// the flag before this thread is waiting.
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				// await releases the lock while parked; an interrupt throws, is printed, and the
				// method returns with the flag possibly still set.
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Same handshake as handleCreate, dispatching to onRestart and replacing extra first.
	 */
	public final void handleRestart(TaskBundle intent) {
		Log.i(TAG, "handleRestart");
		extra = intent;
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_RESTART);
		message.obj = intent;
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Same handshake, dispatching to onRevival and replacing extra first.
	 */
	public final void handleRevival(TaskBundle intent) {
		Log.i(TAG, "handleRevival");
		extra = intent;
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_REVIVAL);
		message.obj = intent;
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * This and the following argument-free handlers post a message with no payload and leave extra
	 * unchanged.
	 */
	public final void handleResume() {
		Log.i(TAG, "handleResume");
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_RESUME);
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	public final void handlePause() {
		Log.i(TAG, "handlePause");
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_PAUSE);
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	public final void handleStop() {
		Log.i(TAG, "handleStop");
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_STOP);
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	public final void handleRapture() {
		Log.i(TAG, "handleRapture");
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_RAPTURE);
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Same handshake; the command travels as the message object and extra is not touched.
	 */
	public final void handleVoiceCommand(VoiceCommand voiceCommand) {
		Log.i(TAG, "handleVoiceCommand");
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_VOICE_COMMAND);
		message.obj = voiceCommand;
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Blocks until onDestroy has returned on the handler thread.
	 */
	public final void handleDestroy() {
		Log.i(TAG, "handleDestroy");
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_DESTROY);
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	public final void handleLowMemory() {
		Log.i(TAG, "handleLowMemory");
		Message message = mBaseApplicationHandler
				.obtainMessage(MSG_HANDLE_ON_LOW_MEMORY);
		try {
			mLock.lock();
			mContextPending = true;
			mBaseApplicationHandler.sendMessage(message);
			while (mContextPending) {
				mSyncCond.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Default only logs.
	 */
	public void onHomelessVoiceCommand(VoiceCommand vcmd) {
		Log.i(TAG, "onHomelessVoiceCommand");
	}

	/**
	 * Default returns false for every topic and candidate set.
	 */
	public boolean onTopicConfused(String topic,
			HashSet<QualerixStateInfo> candidates) {
		return false;
	}

	/**
	 * Returns the application context, not this service instance.
	 */
	public final Context getTaskContext() {
		return getApplicationContext();
	}

	/**
	 * Input path that moves events onto the handler thread without waiting; calling the service's
	 * own input methods directly would run them on the caller's thread instead.
	 */
	private IInputCallback callback = new IInputCallback() {
		@Override
		public void onKeyInputEvent(KeyInputEvent inputEvent) {
			Message message = mBaseApplicationHandler.obtainMessage(
					MSG_HANDLE_ON_KEY_INPUT, inputEvent);
			mBaseApplicationHandler.sendMessage(message);

		}

		@Override
		public void onTouchInputEvent(TouchInputEvent inputEvent) {
			Message message = mBaseApplicationHandler.obtainMessage(
					MSG_HANDLE_ON_TOUCH_INPUT, inputEvent);
			mBaseApplicationHandler.sendMessage(message);

		}

		@Override
		public void onCVInputEvent(CVInputEvent inputEvent) {
			Message message = mBaseApplicationHandler.obtainMessage(
					MSG_HANDLE_ON_CV_INPUT, inputEvent);
			mBaseApplicationHandler.sendMessage(message);
		}

		@Override
		public void onSensorInputEvent(SensorInputEvent inputEvent) {
			Message message = mBaseApplicationHandler.obtainMessage(
					MSG_HANDLE_ON_SENSOR_INPUT, inputEvent);
			mBaseApplicationHandler.sendMessage(message);
		}

		@Override
		public void onVoiceInputEvent(VoiceInputEvent inputEvent) {
			Message message = mBaseApplicationHandler.obtainMessage(
					MSG_HANDLE_ON_VOICE_INPUT, inputEvent);
			mBaseApplicationHandler.sendMessage(message);
		}

	};

	/**
	 * Asks the app manager to kill this task by its package info, passing paused through and false
	 * as the third argument; any failure, including a null app manager before binding, is printed
	 * and ignored.
	 */
	public final void finishTask(boolean paused) {
		try {
			getAppManager().killTask(getTaskInfo(), paused, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
