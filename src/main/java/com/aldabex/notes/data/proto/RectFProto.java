/*
 * Immutable protobuf message for a float rectangle: left, right, top and bottom are nullable FLOAT
 * fields on tags 1 to 4, in that order and not in left, top, right, bottom order. Values come in
 * through the constructors or Builder, and newBuilder copies a message back into a Builder so one
 * side can be changed. The nested adapter, shared as ADAPTER, computes the size, encodes and
 * decodes, and keeps unrecognised tags as unknownFields that are written back after the known
 * fields. Nothing here requires left to be at most right or top at most bottom.
 */
package com.aldabex.notes.data.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * A rectangle in float coordinates (page units); fields mirror RectProto's tags.
 */
public final class RectFProto extends Message<RectFProto, RectFProto.Builder> {
  /**
   * Shared adapter used by every instance's superclass constructor and by callers for encoding and
   * decoding.
   */
  public static final ProtoAdapter<RectFProto> ADAPTER = new ProtoAdapter_RectFProto();

  private static final long serialVersionUID = 0L;

  /**
   * Not applied automatically: an absent field decodes to null, not to 0.0f.
   */
  public static final Float DEFAULT_LEFT = 0.0f;

  public static final Float DEFAULT_RIGHT = 0.0f;

  public static final Float DEFAULT_TOP = 0.0f;

  public static final Float DEFAULT_BOTTOM = 0.0f;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float left;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float right;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float top;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float bottom;

  /**
   * Arguments go in tag order (left, right, top, bottom), so passing them as left, top, right,
   * bottom silently swaps two sides.
   */
  public RectFProto(Float left, Float right, Float top, Float bottom) {
    this(left, right, top, bottom, ByteString.EMPTY);
  }

  public RectFProto(Float left, Float right, Float top, Float bottom, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.left = left;
    builder.right = right;
    builder.top = top;
    builder.bottom = bottom;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RectFProto)) return false;
    RectFProto o = (RectFProto) other;
    // Unknown fields are part of equality, so equal sides alone are not enough.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(left, o.left)
        && Internal.equals(right, o.right)
        && Internal.equals(top, o.top)
        && Internal.equals(bottom, o.bottom);
  }

  @Override
  public int hashCode() {
    // Cached in the superclass field; 0 stands for not computed, so a real hash of 0 is computed
    // again on each call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (left != null ? left.hashCode() : 0);
      result = result * 37 + (right != null ? right.hashCode() : 0);
      result = result * 37 + (top != null ? top.hashCode() : 0);
      result = result * 37 + (bottom != null ? bottom.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (left != null) builder.append(", left=").append(left);
    if (right != null) builder.append(", right=").append(right);
    if (top != null) builder.append(", top=").append(top);
    if (bottom != null) builder.append(", bottom=").append(bottom);
    // Each present side adds ", name=value", and the leading ", " is swapped for the class name.
    // With left=0.0 and bottom=5.0 this gives "RectFProto{left=0.0, bottom=5.0}", and with no
    // sides set it gives "RectFProto{}".
    return builder.replace(0, 2, "RectFProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RectFProto, Builder> {
    public Float left;

    public Float right;

    public Float top;

    public Float bottom;

    public Builder() {
    }

    public Builder left(Float left) {
      this.left = left;
      return this;
    }

    public Builder right(Float right) {
      this.right = right;
      return this;
    }

    public Builder top(Float top) {
      this.top = top;
      return this;
    }

    public Builder bottom(Float bottom) {
      this.bottom = bottom;
      return this;
    }

    @Override
    public RectFProto build() {
      return new RectFProto(left, right, top, bottom, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RectFProto extends ProtoAdapter<RectFProto> {
    ProtoAdapter_RectFProto() {
      // LENGTH_DELIMITED, so a nested rectangle is written as a length-prefixed run of its fields.
      super(FieldEncoding.LENGTH_DELIMITED, RectFProto.class);
    }

    @Override
    public int encodedSize(RectFProto value) {
      // Each non-null side is one key byte plus four fixed bytes. A rectangle with all four sides
      // set is 20 bytes plus unknown bytes, even when the sides are 0.0f, because only null is
      // skipped.
      return (value.left != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.left) : 0)
          + (value.right != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.right) : 0)
          + (value.top != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.top) : 0)
          + (value.bottom != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.bottom) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RectFProto value) throws IOException {
      if (value.left != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.left);
      if (value.right != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.right);
      if (value.top != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.top);
      if (value.bottom != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.bottom);
      // Unknown fields are appended after the four sides, byte for byte as they were read.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RectFProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag reports -1, the end of this message.
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.left(ProtoAdapter.FLOAT.decode(reader)); break;
          case 2: builder.right(ProtoAdapter.FLOAT.decode(reader)); break;
          case 3: builder.top(ProtoAdapter.FLOAT.decode(reader)); break;
          case 4: builder.bottom(ProtoAdapter.FLOAT.decode(reader)); break;
          // Any other tag is decoded raw by its wire encoding and stored, so encoding the built
          // message writes it back.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Must receive the token that beginMessage returned, so the reader resumes the enclosing
      // message correctly.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public RectFProto redact(RectFProto value) {
      // Keeps all four sides and drops only the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
