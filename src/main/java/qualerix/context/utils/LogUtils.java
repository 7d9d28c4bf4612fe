package qualerix.context.utils;

import android.util.Log;

import java.util.HashSet;

/**
 * Static logging front end: every message goes to all registered listeners first, then to the
 * Android log only while isDebug is true.
 */
public class LogUtils {
    public static interface LogListener {
        void onLog(String tag, String msg);
    }

    /**
     * Guarded by its own monitor for add and remove, but the log methods iterate it without that
     * lock, so registering during logging can throw ConcurrentModificationException.
     */
    private static HashSet<LogListener> listeners = new HashSet<LogListener>();

    public static void addLogListener (LogListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public static void removeLogListener (LogListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    private static boolean isDebug = true;

    public static void d(String tag, String msg) {
        // Listeners are notified even when isDebug is false, so they still see every message.
        for (LogListener l : listeners) {
            l.onLog(tag, msg);
        }
        if (!isDebug)
            return;
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        for (LogListener l : listeners) {
            l.onLog(tag, msg);
        }
        if (!isDebug)
            return;
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        for (LogListener l : listeners) {
            l.onLog(tag, msg);
        }
        if (!isDebug)
            return;
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        for (LogListener l : listeners) {
            l.onLog(tag, msg);
        }
        if (!isDebug)
            return;
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        for (LogListener l : listeners) {
            l.onLog(tag, msg);
        }
        if (!isDebug)
            return;
        Log.w(tag, msg);
    }

}
