/*
 * Checks Hypha's launch bookkeeping against the Android bridge class from the stubs. The bridge
 * creates services and reports each binder back to Hypha, and calls records what reaches this
 * test's own connection. The tests cover a launch made with no bridge or no connection, one the
 * bridge refuses, a second launch for the same service, and an activity launch.
 */
package qualerix.spore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import qualerix.example.ExampleHost;

/** Hypha launching task services through the Android bridge stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class HyphaTest {
    private static final String PACKAGE = ExampleHost.PACKAGE;
    private final ExampleHost host = new ExampleHost();
    /**
     * The host's own Hypha, so tests that call host.launch and tests that drive Hypha directly
     * share one instance and one bridge.
     */
    private final Hypha hypha = host.hypha;
    private final List<String> calls = new ArrayList<>();
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            calls.add("connected " + name.getClassName());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            calls.add("disconnected " + name.getClassName());
        }
    };

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void launchedTaskAnswersThroughTheConnectionsBinder() throws Exception {
        assertNotNull(host.launch(".ExampleTask"));
        host.task.onCreate(ExampleHost.bundle("user", "Ada"));
        host.say("home");
        assertTrue(host.log.contains("HomeScene -- onStateCreate"));
    }

    @Test
    public void launchNeedsABridgeAndAConnection() {
        // One launch before setBridge and one with a null connection; neither creates a service or
        // reaches a connection.
        hypha.launchService(PACKAGE, ".ExampleTask", connection);
        hypha.setBridge(host.bridge);
        hypha.launchService(PACKAGE, ".ExampleTask", null);
        assertTrue(host.bridge.services.isEmpty());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void launchRefusedByTheBridgeIsNotTracked() {
        hypha.setBridge(host.bridge);
        hypha.launchService(PACKAGE, ".Missing", connection);
        // The bridge refused .Missing, so a later connect under that name reaches no connection.
        hypha.onServiceConnected(new ComponentName(PACKAGE, ".Missing"), new Binder());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void secondLaunchReplacesTheConnectionAndDisconnectForgetsIt() {
        host.launch(".ExampleTask");
        // The second launch makes a second service and reports the connect to the new connection,
        // under the relative class name.
        hypha.launchService(PACKAGE, ".ExampleTask", connection);
        ComponentName name = new ComponentName(PACKAGE, PACKAGE + ".ExampleTask");
        // The disconnect reaches the new connection under the full class name, though the launch
        // used the relative one. The connect after it reaches no connection. The host's replaced
        // connection is never told, so its task stays set.
        hypha.onServiceDisconnected(name);
        hypha.onServiceConnected(name, new Binder());
        assertEquals(Arrays.asList("connected .ExampleTask", "disconnected " + name.getClassName()),
                calls);
        assertEquals(2, host.bridge.services.size());
        assertNotNull(host.task);
    }

    @Test
    public void launchActivityReachesTheBridge() {
        hypha.setBridge(host.bridge);
        hypha.launchActivity(PACKAGE, ".Main");
        assertEquals(Arrays.asList(PACKAGE + "/.Main"), host.bridge.activities);
    }
}
