/*
 * Stand-in for the device's package manager ("falcon_pm"), a system service of the device that
 * this SDK only talks to: it answers from the task package entries that the host gave it.
 */
package qualerix.stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qualerix.pm.IPackageManager;
import qualerix.pm.TaskPackageInfo;

public class PackageManagerStandIn extends IPackageManager.Stub {
    private final Map<String, TaskPackageInfo> infos = new ConcurrentHashMap<>();

    public void add(TaskPackageInfo info) {
        infos.put(info.mPackageName, info);
    }

    @Override
    public TaskPackageInfo getTaskPackageInfoByPackageName(String packageName) {
        return infos.get(packageName);
    }
}
