/*
 * Launches ExampleTask through ExampleHost and checks what the binder side sees: the key the app
 * manager stores the task under, the result without a package entry, that onCreate and key events
 * have run by the time the test looks, and the kill a finishing state asks for. JUnit makes a new
 * instance for each test, so each test gets a fresh host.
 */
package qualerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowProcess;

import qualerix.context.utils.LogUtils;
import qualerix.event.KeyInputEvent;
import qualerix.example.ExampleHost;

/** A task bound and driven through its binder, set up as the example host does. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class TaskHostTest {
    private final ExampleHost host = new ExampleHost();

    @After
    public void stop() {
        // Removes the host's listener from LogUtils, so its log stops collecting messages from
        // later tests.
        host.stop();
    }

    @Test
    public void bindingAttachesTheTaskUnderItsFullName() {
        IBaseApplicationBinder task = host.launch(".ExampleTask");
        assertSame(task.asBinder(), host.appManager.tasks.get("qualerix.example.ExampleTask"));

        // A relative task name in the package entry is joined to the package, while an absolute
        // one is kept as it is. This host still launches ExampleTask, so the key follows the
        // entry's task name, not the service class. It is stopped at once because @After only
        // stops the first host.
        ExampleHost absolute = new ExampleHost();
        absolute.launch("qualerix.example.Main");
        absolute.stop();
        assertTrue(absolute.appManager.tasks.containsKey("qualerix.example.Main"));
    }

    @Test
    public void bindingWithoutAPackageEntryGivesNoBinder() {
        assertNull(host.launch(null));
        // Robolectric's ShadowProcess records the kill of this process instead of ending it, so
        // the test can check it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(host.appManager.tasks.isEmpty());
    }

    @Test
    public void onCreateReturnsAfterTheTaskSawItsBundle() throws Exception {
        host.launch(".ExampleTask").onCreate(ExampleHost.bundle("user", "Ada"));
        // Exactly one line: the task has logged its bundle before the binder call returns, and
        // nothing else was logged.
        assertEquals(Collections.singletonList("ExampleTask -- onCreate for Ada"), host.log);
    }

    @Test
    public void keyEventReachesTheCurrentStateOnTheMainThread() throws Exception {
        host.launch(".ExampleTask").onCreate(new TaskBundle());
        host.say("home");
        Looper[] looper = new Looper[1];
        // Keeps the looper of whichever thread logged last. A one-element array is used because a
        // lambda cannot assign a local variable.
        LogUtils.LogListener listener = (tag, msg) -> looper[0] = Looper.myLooper();
        LogUtils.addLogListener(listener);
        host.service().getInputCallback().onKeyInputEvent(new KeyInputEvent());
        shadowOf(Looper.getMainLooper()).idle();
        LogUtils.removeLogListener(listener);
        assertEquals("HomeScene -- onKeyInputEvent", host.log.get(host.log.size() - 1));
        assertSame(Looper.getMainLooper(), looper[0]);
    }

    @Test
    public void finishFromAStateKillsTheTaskWithItsPausedValue() throws Exception {
        host.launch(".ExampleTask").onCreate(new TaskBundle());
        host.say("home");
        host.say("bye");
        assertEquals(Arrays.asList("qualerix.example paused=true"), host.appManager.kills);
    }
}
