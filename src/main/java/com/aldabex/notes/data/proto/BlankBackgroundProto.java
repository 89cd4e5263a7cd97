/*
 * Wire protobuf message for a blank page background that declares no fields, so everything it
 * carries is unknown-field bytes. The builder, adapter and equality all work on those bytes alone:
 * decode stores every tag raw, encode writes them back unchanged, and redact empties them. Two
 * instances are equal exactly when their unknown bytes match.
 */
package com.aldabex.notes.data.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class BlankBackgroundProto extends Message<BlankBackgroundProto, BlankBackgroundProto.Builder> {
  public static final ProtoAdapter<BlankBackgroundProto> ADAPTER = new ProtoAdapter_BlankBackgroundProto();

  private static final long serialVersionUID = 0L;

  /**
   * Creates an instance with no unknown bytes, which encodes to zero bytes.
   */
  public BlankBackgroundProto() {
    this(ByteString.EMPTY);
  }

  public BlankBackgroundProto(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BlankBackgroundProto)) return false;
    return unknownFields().equals(((BlankBackgroundProto) other).unknownFields());
  }

  @Override
  public int hashCode() {
    // Caches the hash of the unknown bytes, with 0 meaning not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Nothing is appended first, and replace on an empty builder clamps its end to the length, so
    // the result is always BlankBackgroundProto{}.
    return builder.replace(0, 2, "BlankBackgroundProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<BlankBackgroundProto, Builder> {
    public Builder() {
    }

    @Override
    public BlankBackgroundProto build() {
      return new BlankBackgroundProto(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_BlankBackgroundProto extends ProtoAdapter<BlankBackgroundProto> {
    ProtoAdapter_BlankBackgroundProto() {
      super(FieldEncoding.LENGTH_DELIMITED, BlankBackgroundProto.class);
    }

    @Override
    public int encodedSize(BlankBackgroundProto value) {
      // The size is just the unknown bytes, because there are no declared fields to add.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BlankBackgroundProto value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BlankBackgroundProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Every tag falls to default and is read through its own wire encoding, which keeps the
      // reader positioned correctly for the next tag.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public BlankBackgroundProto redact(BlankBackgroundProto value) {
      // Clearing the unknown bytes leaves an instance equal to new BlankBackgroundProto().
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
