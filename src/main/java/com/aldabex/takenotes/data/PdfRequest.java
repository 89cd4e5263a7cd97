/*
 * Parcelable request for a PdfDocument whose password is optional: the one-argument constructor
 * passes null. Its parcel holds the source and then the password as written by
 * PasswordableDocRequest, and CREATOR reads them back through the protected Parcel constructor.
 */
package com.aldabex.takenotes.data;

import android.os.Parcel;
import android.os.Parcelable;

import annotation.PdfDocument;

public class PdfRequest extends PasswordableDocRequest<PdfDocument> {
  public PdfRequest(String source) {
    this(source, null);
  }

  public PdfRequest(String source, String password) {
    super(source, password);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel, i);
  }

  protected PdfRequest(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<PdfRequest> CREATOR = new Parcelable.Creator<PdfRequest>() {
    public PdfRequest createFromParcel(Parcel source) {
      return new PdfRequest(source);
    }

    public PdfRequest[] newArray(int size) {
      return new PdfRequest[size];
    }
  };
}
