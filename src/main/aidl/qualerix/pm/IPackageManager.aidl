package qualerix.pm;

import qualerix.pm.TaskPackageInfo;

/** The device's package manager, registered in ServiceManager as "falcon_pm". */
interface IPackageManager {
    TaskPackageInfo getTaskPackageInfoByPackageName(String packageName);
}
