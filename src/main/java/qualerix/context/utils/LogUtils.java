/*
 * Static logging facade with one entry point per level: d, e, i, v and w. Each call first hands
 * the tag and message to every registered listener, then writes to the matching android.util.Log
 * level only while isDebug is true. Listeners live in one static set shared by the whole process,
 * so they receive messages even when platform logging is off.
 */
package qualerix.context.utils;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

public class LogUtils {
    public static interface LogListener {
        void onLog(String tag, String msg);
    }

    /**
     * Copied on each add and remove under the set's own lock, so the log methods iterate a snapshot
     * and a listener may be registered or removed while another thread logs.
     */
    private static CopyOnWriteArraySet<LogListener> listeners = new CopyOnWriteArraySet<LogListener>();

    public static void addLogListener (LogListener l) {
        // Registering the same listener twice keeps a single entry, because the set ignores
        // duplicates.
        listeners.add(l);
    }

    public static void removeLogListener (LogListener l) {
        listeners.remove(l);
    }

    /**
     * Gates only the android.util.Log call; listeners still get every message when this is false.
     */
    private static boolean isDebug = true;

    public static void d(String tag, String msg) {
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
