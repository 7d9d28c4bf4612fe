package qualerix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowServiceManager;

import qualerix.app.IAPPZygote;
import qualerix.app.IAppManager;
import qualerix.app.IBaseApplicationBinder;
import qualerix.app.TaskBundle;
import qualerix.context.utils.LogUtils;
import qualerix.event.KeyInputEvent;
import qualerix.event.VoiceCommand;
import qualerix.pm.IPackageManager;
import qualerix.pm.TaskPackageInfo;
import qualerix.spore.Hypha;
import qualerix.stubs.AndroidBridgeStandIn;
import qualerix.stubs.AppManagerStandIn;
import qualerix.stubs.PackageManagerStandIn;

/**
 * The device's side of the example, run under Robolectric: it registers the stand-ins for the
 * device's app manager and package manager, launches ExampleTask through Hypha and the Android
 * bridge stand-in, and drives the task through its binder as the app manager does, printing each
 * step and what the states log. Start it with: mvn -B test -Dtest=ExampleHost
 *
 * The task's callbacks run on the main looper, which runs beside the host's thread in this mode.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ExampleHost implements LogUtils.LogListener, ServiceConnection {
    /**
     * Used both as the package entry's name and as the package that launch() hands to Hypha.
     */
    public static final String PACKAGE = "qualerix.example";
    public final AppManagerStandIn appManager = new AppManagerStandIn();
    public final PackageManagerStandIn packageManager = new PackageManagerStandIn();
    public final Hypha hypha = new Hypha(new IAPPZygote.Stub() {}, packageManager);
    public final AndroidBridgeStandIn bridge = new AndroidBridgeStandIn(hypha);
    /** What the states and the task log, without the asr and action parts. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public IBaseApplicationBinder task;
    private boolean print;

    /**
     * Registers the stand-ins, with the example's package entry under taskName unless it is null,
     * and launches ExampleTask through Hypha. Returns the task's binder, attached by then.
     */
    public IBaseApplicationBinder launch(String taskName) {
        // Registered before Hypha starts so that the launched task can reach both managers under
        // these names.
        ShadowServiceManager.addBinderService("falcon_ams", IAppManager.class, appManager);
        ShadowServiceManager.addBinderService("falcon_pm", IPackageManager.class, packageManager);
        // With null no entry is added; TaskHostTest shows the launch then returns a null binder
        // and the process is marked killed.
        if (taskName != null) {
            TaskPackageInfo info = new TaskPackageInfo();
            info.mPackageName = PACKAGE;
            info.mTaskName = taskName;
            packageManager.add(info);
        }
        // LogUtils keeps its listeners statically, so stop() must remove this one or later tests
        // would still feed this log.
        LogUtils.addLogListener(this);
        hypha.start();
        // What the Android bridge answers once it has started.
        hypha.setBridge(bridge);
        hypha.launchService(PACKAGE, ".ExampleTask", this);
        // Past the 50 ms after which the task attaches itself to the app manager.
        SystemClock.sleep(60);
        // Runs what the task posted to the main looper so far. task is whatever onServiceConnected
        // last set, null if no binder came back.
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    public ExampleTask service() {
        // Always the first service the bridge created, even after a second launch.
        return (ExampleTask) bridge.services.get(0);
    }

    public static TaskBundle bundle(String key, String value) {
        TaskBundle bundle = new TaskBundle();
        bundle.androidBundle.putString(key, value);
        return bundle;
    }

    public void say(String intent) throws RemoteException {
        VoiceCommand command = new VoiceCommand();
        // States match the quoted intent, e.g. say("bye") sends {"intent": "bye"} and HomeScene
        // looks for "bye" with its quotes.
        command.setNLP("{\"intent\": \"" + intent + "\"}");
        task.onVoiceCommand(command);
    }

    @Override
    public void onLog(String tag, String msg) {
        // Keeps the text before the first " | ", e.g. "a | b | c" gives "a".
        String line = msg.split(" \\| ")[0];
        // onLog runs on the main looper and on test threads while tests read the list, hence the
        // copy-on-write list.
        log.add(line);
        if (print) {
            System.out.println("    " + line);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        System.out.println("host: connected to " + name.getClassName());
        task = IBaseApplicationBinder.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        task = null;
    }

    @After
    public void stop() {
        LogUtils.removeLogListener(this);
    }

    private interface Step {
        void run() throws Exception;
    }

    private void step(String what, Step step) throws Exception {
        System.out.println("host: " + what);
        step.run();
    }

    @Test
    public void run() throws Exception {
        // Only this walkthrough prints; the other tests reuse launch() quietly.
        print = true;
        step("launch " + PACKAGE + "/.ExampleTask through Hypha", () -> launch(".ExampleTask"));
        step("onCreate", () -> task.onCreate(bundle("user", "Ada")));
        step("onResume", () -> task.onResume());
        step("voice: home (the scene)", () -> say("home"));
        step("voice: weather (a cut over the scene)", () -> say("weather"));
        step("voice: thanks (the cut finishes, the scene returns)", () -> say("thanks"));
        step("voice: music (a back stage)", () -> say("music"));
        step("key event", () -> {
            service().getInputCallback().onKeyInputEvent(new KeyInputEvent());
            // The key event is handled on the main looper, so it is idled here before the next
            // step.
            shadowOf(Looper.getMainLooper()).idle();
        });
        step("voice: bye (the scene finishes the task)", () -> say("bye"));
        step("onPause", () -> task.onPause());
        step("onStop", () -> task.onStop());
        step("onDestroy", () -> task.onDestroy());
    }
}
