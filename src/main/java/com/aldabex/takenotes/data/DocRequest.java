/*
 * Base for Parcelable document requests that carry a source string. Subclasses write their own
 * fields after calling writeToParcel here and read them after this Parcel constructor, keeping the
 * same order.
 */
package com.aldabex.takenotes.data;

import android.os.Parcel;
import android.os.Parcelable;

import annotation.Document2;

public abstract class DocRequest<T extends Document2> implements Parcelable {

  private String source;

  public DocRequest(String source) {
    this.source = source;
  }

  public String getSource() {
    return source;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(this.source);
  }

  protected DocRequest(Parcel in) {
    this.source = in.readString();
  }
}
