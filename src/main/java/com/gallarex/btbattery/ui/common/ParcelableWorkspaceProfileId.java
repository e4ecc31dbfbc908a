/*
 * Carries a WorkspaceProfileId through a Parcel by writing its single long value and rebuilding
 * the id with WorkspaceProfileId.of when it is read back.
 */
package com.gallarex.btbattery.ui.common;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

import app.profile.WorkspaceProfileId;

@Keep
@EqualsAndHashCode
@ToString
public final class ParcelableWorkspaceProfileId implements Parcelable {

	@NonNull
	private final WorkspaceProfileId iId;

	public static ParcelableWorkspaceProfileId from(@NonNull final WorkspaceProfileId id) {
		// Lombok's @NonNull on the parameter makes a null id throw NullPointerException.
		return new ParcelableWorkspaceProfileId(id);
	}

	/**
	 * Android looks up this public static CREATOR field to unparcel the type.
	 */
	public static final Creator<ParcelableWorkspaceProfileId> CREATOR = new Creator<ParcelableWorkspaceProfileId>() {

		@Override
		public ParcelableWorkspaceProfileId createFromParcel(final Parcel in) {
			return new ParcelableWorkspaceProfileId(in);
		}

		@Override
		public ParcelableWorkspaceProfileId[] newArray(final int size) {
			return new ParcelableWorkspaceProfileId[size];
		}

	};

	private ParcelableWorkspaceProfileId(@NonNull final WorkspaceProfileId id) {
		iId = id;
	}

	@NonNull
	public WorkspaceProfileId getId() {
		return iId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Only the long is written, so the Parcel constructor must read exactly one long for the
		// round trip to match.
		dest.writeLong(iId.getIId());
	}

	private ParcelableWorkspaceProfileId(final Parcel in) {
		iId = WorkspaceProfileId.of(in.readLong());
	}

}
