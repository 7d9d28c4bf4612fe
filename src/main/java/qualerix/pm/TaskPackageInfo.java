/*
 * Parcelable record of a task package's metadata: package and task names, SDK version strings,
 * affinity, version, app ID, integer type and mode codes, and three boolean markers. All fields
 * are public and mutable, so callers fill them in directly. The Parcel constructor mirrors
 * writeToParcel field for field. Booleans travel as the int 1 or 0.
 */
package qualerix.pm;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskPackageInfo implements Parcelable {
    public static final int TASK_TYPE_INVALID = -1;

    public static final int TASK_TYPE_IDLE = 0;

    /**
     * The types count up from IDLE in a chain: IDLE 0, LITE 1, STANDARD 2, FULL_BACKGROUND 3,
     * DIALOG 4, CLOUD 5. Inserting a constant mid-chain renumbers every type after it.
     */
    public static final int TASK_TYPE_LITE = TASK_TYPE_IDLE + 1;

    public static final int TASK_TYPE_STANDARD = TASK_TYPE_LITE + 1;

    public static final int TASK_TYPE_FULL_BACKGROUND = TASK_TYPE_STANDARD + 1;

    public static final int TASK_TYPE_DIALOG = TASK_TYPE_FULL_BACKGROUND + 1;

    public static final int TASK_TYPE_CLOUD = TASK_TYPE_DIALOG + 1;

    /**
     * Mode codes; only TASK_MO_STANDARD (0) is defined besides the invalid marker.
     */
    public static final int TASK_MODE_INVALID = -1;

    public static final int TASK_MO_STANDARD = 0;

    /**
     * The name of the application package.
     */
    public String mPackageName;

    /**
     * Minimum sdk version that can be used.
     */
    public String mMinAndroidSDKVersion;

    public String mTargetAndroidSDKVersion;

    public String mMinFalconSDKVersion;

    public String mPackageAffinity;
    /**
     * The name of the task.
     */
    public String mTaskName;
    /**
     * The version number of the task.
     */
    public String mVersion;

    /**
     * If never assigned, this is 0, which equals TASK_TYPE_IDLE, not TASK_TYPE_INVALID.
     */
    public int mType;

    /**
     * If never assigned, this is 0, which equals TASK_MO_STANDARD, not TASK_MODE_INVALID.
     */
    public int mMode;
    /**
     * The unique application ID
     */
    public String mAppId;

    public boolean mIgnoreCDomain;

    /**
     * Whether the task is a system task.
     */
    public boolean mIsSystem;

    /**
     * Whether the task is a legacy task.
     */
    public boolean mLegacy;

    public TaskPackageInfo() {
    }

    /**
     * Reads eight strings, then three booleans encoded as ints, then type and mode, in exactly
     * writeToParcel's order. Reordering one method without the other garbles every later field.
     */
    public TaskPackageInfo(Parcel source) {
        this();
        mPackageName = source.readString();
        mMinAndroidSDKVersion = source.readString();
        mTargetAndroidSDKVersion = source.readString();
        mMinFalconSDKVersion = source.readString();
        mPackageAffinity = source.readString();
        mTaskName = source.readString();
        mVersion = source.readString();
        mAppId = source.readString();
        // Any int other than 1 decodes as false.
        mIgnoreCDomain = source.readInt() == 1;
        mIsSystem = source.readInt() == 1;
        mLegacy = source.readInt() == 1;
        mType = source.readInt();
        mMode = source.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mMinAndroidSDKVersion);
        dest.writeString(mTargetAndroidSDKVersion);
        dest.writeString(mMinFalconSDKVersion);
        dest.writeString(mPackageAffinity);
        dest.writeString(mTaskName);
        dest.writeString(mVersion);
        dest.writeString(mAppId);
        dest.writeInt(mIgnoreCDomain ? 1 : 0);
        dest.writeInt(mIsSystem ? 1 : 0);
        dest.writeInt(mLegacy ? 1 : 0);
        dest.writeInt(mType);
        dest.writeInt(mMode);
    }

    /**
     * Used by Parcel to rebuild instances through the Parcel constructor and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator<TaskPackageInfo> CREATOR = new Parcelable.Creator<TaskPackageInfo>() {
        @Override
        public TaskPackageInfo createFromParcel(Parcel source) {
            return new TaskPackageInfo(source);
        }

        @Override
        public TaskPackageInfo[] newArray(int size) {
            return new TaskPackageInfo[size];
        }
    };
}
