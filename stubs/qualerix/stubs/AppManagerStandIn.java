/*
 * Stand-in for the device's app manager ("falcon_ams"), a system service of the device that this
 * SDK only talks to: it keeps each attached task binder under its full name and records the kills
 * it is asked for. It drives nothing by itself; the host does that.
 */
package qualerix.stubs;

import android.os.IBinder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import qualerix.app.IAppManager;
import qualerix.pm.TaskPackageInfo;

public class AppManagerStandIn extends IAppManager.Stub {
    public final Map<String, IBinder> tasks = new ConcurrentHashMap<>();
    public final List<String> kills = new CopyOnWriteArrayList<>();

    @Override
    public void attachTask(IBinder task, String fullName) {
        System.out.println("app manager: attachTask " + fullName);
        tasks.put(fullName, task);
    }

    @Override
    public void killTask(TaskPackageInfo info, boolean paused, boolean force) {
        String kill = info.mPackageName + " paused=" + paused;
        System.out.println("app manager: killTask " + kill);
        kills.add(kill);
    }
}
