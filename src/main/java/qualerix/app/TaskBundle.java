/*
 * Parcelable wrapper around a single Android Bundle, so a task bundle can cross a binder call;
 * writing and reading both go through that bundle alone.
 */
package qualerix.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TaskBundle implements Parcelable{

	public Bundle androidBundle;

	public TaskBundle(){
		androidBundle = new Bundle();
	}

	/**
	 * Reads back exactly what writeToParcel wrote.
	 */
	public TaskBundle(Parcel source){
		androidBundle = source.readBundle();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(androidBundle);
	}

	/**
	 * Parcelable needs this public static CREATOR to rebuild instances on the receiving side.
	 */
	public static final Parcelable.Creator<TaskBundle> CREATOR =
			new Parcelable.Creator<TaskBundle>() {
        @Override
        public TaskBundle createFromParcel(Parcel source) {
			return new TaskBundle(source);
        }

        @Override
        public TaskBundle[] newArray(int size) {
             return new TaskBundle[size];
        }
    };
}
