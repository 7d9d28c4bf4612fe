/*
 * Abstract listener for speech requests: each callback is keyed by an int handle, and onError
 * receives one of these three codes.
 */
package qualerix.tts;

public abstract class TtsCallback {
    public static final int ERROR_SERVER_UNAVAILABLE = 1;
    public static final int ERROR_REQUEST_TIMEOUT = 2;
    public static final int ERROR_SERVER_FAILED = 3;

    public abstract void onStart(int handle);
  
    public abstract void onCancel(int handle);

    public abstract void onComplete(int handle);

    public abstract void onError(int handle, int error);
}
