/*
 * Immutable protobuf message for one point: x, y and pressure are nullable Floats on tags 1 to 3,
 * and null means the tag was absent. Instances come from the constructors or from Builder, and
 * newBuilder copies a message back into a Builder so an edited copy can be built. The nested
 * adapter, shared as ADAPTER, computes the size, encodes and decodes. Tags it does not know are
 * kept as unknownFields and written back after the known fields, so a decode and encode round trip
 * keeps them. equals and hashCode include those unknown fields.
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
 * One stroke point with its pen pressure.
 */
public final class PointProto extends Message<PointProto, PointProto.Builder> {
  /**
   * The one adapter instance; every message passes it to the superclass constructor, and callers
   * use it to encode and decode.
   */
  public static final ProtoAdapter<PointProto> ADAPTER = new ProtoAdapter_PointProto();

  private static final long serialVersionUID = 0L;

  public static final Float DEFAULT_X = 0.0f;

  public static final Float DEFAULT_Y = 0.0f;

  /**
   * Nothing in this class substitutes the DEFAULT_ values for a null field, so a reader of a
   * decoded point must apply them itself.
   */
  public static final Float DEFAULT_PRESSURE = 1.0f;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float x;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float y;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float pressure;

  public PointProto(Float x, Float y, Float pressure) {
    this(x, y, pressure, ByteString.EMPTY);
  }

  /**
   * The three-argument constructor passes ByteString.EMPTY here, so a point made in code carries
   * no unknown fields.
   */
  public PointProto(Float x, Float y, Float pressure, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.x = x;
    this.y = y;
    this.pressure = pressure;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.x = x;
    builder.y = y;
    builder.pressure = pressure;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PointProto)) return false;
    PointProto o = (PointProto) other;
    // Unknown fields take part in equality, so two points with the same coordinates but different
    // unknown bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(x, o.x)
        && Internal.equals(y, o.y)
        && Internal.equals(pressure, o.pressure);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the superclass field, and 0 means not yet computed. A hash that really
    // works out to 0 is therefore recomputed on every call, but the result is the same.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (x != null ? x.hashCode() : 0);
      result = result * 37 + (y != null ? y.hashCode() : 0);
      result = result * 37 + (pressure != null ? pressure.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (x != null) builder.append(", x=").append(x);
    if (y != null) builder.append(", y=").append(y);
    if (pressure != null) builder.append(", pressure=").append(pressure);
    // Every part starts with ", ", so replacing the first two characters swaps that separator for
    // the class name. With only x=1.0 set this gives "PointProto{x=1.0}". With all fields null the
    // buffer is empty, replace clamps its end to length 0, and the result is "PointProto{}".
    return builder.replace(0, 2, "PointProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<PointProto, Builder> {
    public Float x;

    public Float y;

    public Float pressure;

    public Builder() {
    }

    public Builder x(Float x) {
      this.x = x;
      return this;
    }

    public Builder y(Float y) {
      this.y = y;
      return this;
    }

    public Builder pressure(Float pressure) {
      this.pressure = pressure;
      return this;
    }

    @Override
    public PointProto build() {
      return new PointProto(x, y, pressure, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PointProto extends ProtoAdapter<PointProto> {
    ProtoAdapter_PointProto() {
      // LENGTH_DELIMITED because a nested message is written as a length-prefixed byte run.
      super(FieldEncoding.LENGTH_DELIMITED, PointProto.class);
    }

    @Override
    public int encodedSize(PointProto value) {
      // Each FLOAT field present costs one key byte plus four fixed bytes, so a point with all
      // three fields set is 15 bytes plus the raw unknown bytes. A field holding 0.0f still
      // counts, because only null is skipped.
      return (value.x != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.x) : 0)
          + (value.y != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.y) : 0)
          + (value.pressure != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.pressure) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PointProto value) throws IOException {
      if (value.x != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.x);
      if (value.y != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.y);
      if (value.pressure != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.pressure);
      // Unknown fields are written raw after the known ones, in the form they were read.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PointProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the message's bytes are used up, which ends the loop.
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.x(ProtoAdapter.FLOAT.decode(reader)); break;
          case 2: builder.y(ProtoAdapter.FLOAT.decode(reader)); break;
          case 3: builder.pressure(ProtoAdapter.FLOAT.decode(reader)); break;
          // An unrecognised tag is read with the raw adapter for its wire encoding and stored on
          // the builder, so build() attaches it as unknownFields.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Must be called with the token from beginMessage, closing this nested message before the
      // outer reader continues.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public PointProto redact(PointProto value) {
      // Only the unknown fields are dropped; x, y and pressure are all kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
