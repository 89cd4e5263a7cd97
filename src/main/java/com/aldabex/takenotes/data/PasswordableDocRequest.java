/*
 * Extends DocRequest with a mutable password that travels in the parcel right after the source
 * string. writeToParcel writes and the Parcel constructor reads in the same order, and that order
 * must hold or the fields come back swapped.
 */
package com.aldabex.takenotes.data;

import android.os.Parcel;

import annotation.Document2;

public abstract class PasswordableDocRequest<T extends Document2> extends DocRequest<T> {
  private String password;

  public PasswordableDocRequest(String source, String password) {
    super(source);
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel, i);
    parcel.writeString(this.password);
  }

  protected PasswordableDocRequest(Parcel in) {
    super(in);
    this.password = in.readString();
  }
}
