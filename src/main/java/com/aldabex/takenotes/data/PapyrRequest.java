/*
 * Parcelable request for a PaperSource document that adds no fields to DocRequest, so its parcel
 * holds only the source string. CREATOR rebuilds it through the protected Parcel constructor,
 * which Android's Parcelable machinery needs to restore the type.
 */
package com.aldabex.takenotes.data;

import android.os.Parcel;
import android.os.Parcelable;

import annotation.PaperSource;

public class PapyrRequest extends DocRequest<PaperSource> {
  public PapyrRequest(String source) {
    super(source);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel, i);
  }

  protected PapyrRequest(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<PapyrRequest> CREATOR = new Parcelable.Creator<PapyrRequest>() {
    public PapyrRequest createFromParcel(Parcel source) {
      return new PapyrRequest(source);
    }

    public PapyrRequest[] newArray(int size) {
      return new PapyrRequest[size];
    }
  };
}
