/*
 * Checks that TaskBundle, VoiceCommand and TaskPackageInfo come back from a Parcel with the field
 * values set before writing. One helper writes a value, rewinds the parcel and reads it back
 * through the type's CREATOR. The single test fills each type and compares the copy field by
 * field.
 */
package qualerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qualerix.event.VoiceCommand;
import qualerix.pm.TaskPackageInfo;

/** What crosses the binder keeps its fields through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    /**
     * Writes with flags 0, then reads back from the same parcel; without setDataPosition(0) the
     * creator would start reading at the end of the written data.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The copy has been read in full by now, so the parcel can go back to the pool.
        parcel.recycle();
        return copy;
    }

    @Test
    public void taskBundleVoiceCommandAndPackageInfoKeepTheirFields() {
        TaskBundle bundle = new TaskBundle();
        bundle.androidBundle.putString("user", "Ada");
        bundle.androidBundle.putInt("count", 3);
        TaskBundle bundleCopy = roundTrip(bundle, TaskBundle.CREATOR);
        assertEquals("Ada", bundleCopy.androidBundle.getString("user"));
        assertEquals(3, bundleCopy.androidBundle.getInt("count"));

        VoiceCommand command = new VoiceCommand();
        command.setAction("act");
        command.setNLP("{\"intent\": \"home\"}");
        command.setASR("go home");
        VoiceCommand commandCopy = roundTrip(command, VoiceCommand.CREATOR);
        assertEquals("act", commandCopy.getAction());
        assertEquals("{\"intent\": \"home\"}", commandCopy.getNLP());
        assertEquals("go home", commandCopy.getASR());

        TaskPackageInfo info = new TaskPackageInfo();
        // Eight different strings, so a value read into another field's slot changes the joined
        // comparison below.
        String[] strings = {"pkg", "21", "35", "2", "affinity", ".Main", "1.0", "app"};
        info.mPackageName = strings[0];
        info.mMinAndroidSDKVersion = strings[1];
        info.mTargetAndroidSDKVersion = strings[2];
        info.mMinFalconSDKVersion = strings[3];
        info.mPackageAffinity = strings[4];
        info.mTaskName = strings[5];
        info.mVersion = strings[6];
        info.mAppId = strings[7];
        info.mIgnoreCDomain = true;
        info.mIsSystem = false;
        info.mLegacy = true;
        info.mType = TaskPackageInfo.TASK_TYPE_DIALOG;
        info.mMode = TaskPackageInfo.TASK_MODE_INVALID;
        TaskPackageInfo c = roundTrip(info, TaskPackageInfo.CREATOR);
        String[] copied = {c.mPackageName, c.mMinAndroidSDKVersion, c.mTargetAndroidSDKVersion,
                c.mMinFalconSDKVersion, c.mPackageAffinity, c.mTaskName, c.mVersion, c.mAppId};
        // One assertion over all eight: joined with commas, the copy must read
        // pkg,21,35,2,affinity,.Main,1.0,app, in the same order.
        assertEquals(String.join(",", strings), String.join(",", copied));
        assertTrue(c.mIgnoreCDomain);
        assertFalse(c.mIsSystem);
        assertTrue(c.mLegacy);
        assertEquals(TaskPackageInfo.TASK_TYPE_DIALOG, c.mType);
        assertEquals(TaskPackageInfo.TASK_MODE_INVALID, c.mMode);
    }
}
