package qualerix.app;

import qualerix.pm.TaskPackageInfo;

/** The device's app manager, registered in ServiceManager as "falcon_ams". */
interface IAppManager {
    void attachTask(IBinder task, String fullName);
    void killTask(in TaskPackageInfo info, boolean paused, boolean force);
}
