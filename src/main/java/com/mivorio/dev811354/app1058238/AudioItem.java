/*
 * A Parcelable that carries no data: writeToParcel writes nothing and CREATOR returns a new
 * instance without reading, so each unparceled copy is the same as a fresh one.
 */
package com.mivorio.dev811354.app1058238;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem();
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	/**
	 * Private, so outside this class instances come only from CREATOR.
	 */
	private AudioItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
}
