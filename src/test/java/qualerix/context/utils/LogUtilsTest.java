package qualerix.context.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LogUtils handing each message to its listeners. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void listenersComeAndGoWhileAMessageIsLogged() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Does nothing; only adding and removing it matters.
        LogUtils.LogListener other = (tag, msg) -> { };
        // Each of the two waits in onLog while another thread registers and removes a listener,
        // so the first one reached is not the last one in the set.
        LogUtils.LogListener[] waiting = new LogUtils.LogListener[2];
        for (int i = 0; i < waiting.length; i++) {
            waiting[i] = (tag, msg) -> {
                seen.add(msg);
                // Changes the listener set from another thread while the dispatch is still inside
                // onLog; the 10 s join bounds the wait.
                Thread thread = new Thread(() -> {
                    LogUtils.addLogListener(other);
                    LogUtils.removeLogListener(other);
                });
                thread.start();
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            };
            LogUtils.addLogListener(waiting[i]);
        }
        try {
            LogUtils.i("LogUtilsTest", "hello");
        } finally {
            for (LogUtils.LogListener l : waiting) {
                LogUtils.removeLogListener(l);
            }
        }
        // Both listeners got the message once, although the set changed during dispatch.
        assertEquals(2, seen.size());
    }
}
