/*
 * Wire protobuf message that declares no fields, so its whole content is the unknown-field bytes
 * carried through decode, the Builder and encode. Equality, hashing, encoded size and encoding all
 * depend only on those bytes, and redact empties them.
 */
package com.aldabex.notes.data.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class PapyrBackgroundProto extends Message<PapyrBackgroundProto, PapyrBackgroundProto.Builder> {
  public static final ProtoAdapter<PapyrBackgroundProto> ADAPTER = new ProtoAdapter_PapyrBackgroundProto();

  private static final long serialVersionUID = 0L;

  public PapyrBackgroundProto() {
    this(ByteString.EMPTY);
  }

  public PapyrBackgroundProto(ByteString unknownFields) {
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
    if (!(other instanceof PapyrBackgroundProto)) return false;
    // Two instances are equal exactly when their unknown-field bytes match, so any two built
    // without unknown fields are equal.
    return unknownFields().equals(((PapyrBackgroundProto) other).unknownFields());
  }

  @Override
  public int hashCode() {
    // Unlike the messages with fields, the hash is not cached and is taken from the unknown bytes
    // on every call.
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The builder is empty and replace clamps its end to that length, so this always returns
    // "PapyrBackgroundProto{}" whatever unknown fields are held.
    return builder.replace(0, 2, "PapyrBackgroundProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<PapyrBackgroundProto, Builder> {
    @Override
    public PapyrBackgroundProto build() {
      return new PapyrBackgroundProto(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PapyrBackgroundProto extends ProtoAdapter<PapyrBackgroundProto> {
    ProtoAdapter_PapyrBackgroundProto() {
      super(FieldEncoding.LENGTH_DELIMITED, PapyrBackgroundProto.class);
    }

    @Override
    public int encodedSize(PapyrBackgroundProto value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PapyrBackgroundProto value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PapyrBackgroundProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Every tag is unknown here; each one is read raw by its wire encoding and stored, so
      // re-encoding reproduces it.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
        builder.addUnknownField(tag, fieldEncoding, value);
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public PapyrBackgroundProto redact(PapyrBackgroundProto value) {
      Builder builder = value.newBuilder();
      // With no declared fields, clearing the unknown fields leaves an empty message.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
