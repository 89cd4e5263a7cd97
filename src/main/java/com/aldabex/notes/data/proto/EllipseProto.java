/*
 * Holds one ellipse or elliptical arc as an immutable protobuf message: an int colour, a stroke
 * weight, centre and radius floats, two nested RectFProto rectangles, and start and sweep angles,
 * plus any unknown tags. Every field is nullable, and null means the tag was absent from the wire;
 * fields stay null in that case rather than taking a DEFAULT_ value. The nested adapter decodes
 * tags into a Builder and builds the result. encode and encodedSize emit the set fields in tag
 * order under identical null checks, so the reported size matches the bytes written. redact goes
 * through newBuilder, keeps every scalar and redacts only the two rectangles.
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

public final class EllipseProto extends Message<EllipseProto, EllipseProto.Builder> {
  /**
   * Shared adapter handed to the superclass; all encoding, decoding and redaction go through it.
   */
  public static final ProtoAdapter<EllipseProto> ADAPTER = new ProtoAdapter_EllipseProto();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_COLOR = -16777216;

  public static final Float DEFAULT_WEIGHT = 0.1f;

  public static final Float DEFAULT_CENTER_X = 0.0f;

  public static final Float DEFAULT_CENTER_Y = 0.0f;

  public static final Float DEFAULT_RADIUS_X = 0.0f;

  public static final Float DEFAULT_RADIUS_Y = 0.0f;

  public static final Float DEFAULT_START_ANGLE = 0.0f;

  public static final Float DEFAULT_SWEEP_ANGLE = 360.0f;

  /**
   * Written as a protobuf int32 varint. A negative value such as DEFAULT_COLOR is sign-extended to
   * 64 bits and takes 10 bytes plus a 1-byte tag, while values from 0 to 127 take a single byte.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer color;

  /**
   * Float fields use fixed 32-bit encoding, so each set field costs exactly 5 bytes: a 1-byte tag
   * plus 4 data bytes.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float weight;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float center_x;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float center_y;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float radius_x;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float radius_y;

  /**
   * Nested messages are length-delimited: a tag byte, a varint length, then RectFProto's own
   * encoding.
   */
  @WireField(
      tag = 7,
      adapter = "com.aldabex.notes.data.proto.RectFProto#ADAPTER"
  )
  public final RectFProto bounds;

  @WireField(
      tag = 8,
      adapter = "com.aldabex.notes.data.proto.RectFProto#ADAPTER"
  )
  public final RectFProto oval;

  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float start_angle;

  /**
   * Tag 10 with the fixed32 wire type gives the key (10 << 3) | 5 = 85, which still fits in one
   * byte, so this field also costs 5 bytes.
   */
  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float sweep_angle;

  public EllipseProto(Integer color, Float weight, Float center_x, Float center_y,
      Float radius_x, Float radius_y, RectFProto bounds, RectFProto oval, Float start_angle,
      Float sweep_angle) {
    this(color, weight, center_x, center_y, radius_x, radius_y, bounds, oval, start_angle, sweep_angle, ByteString.EMPTY);
  }

  /**
   * build() and decode both end here; values are stored as given with no range checks, so negative
   * radii or NaN angles are kept.
   */
  public EllipseProto(Integer color, Float weight, Float center_x, Float center_y,
      Float radius_x, Float radius_y, RectFProto bounds, RectFProto oval, Float start_angle,
      Float sweep_angle, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.color = color;
    this.weight = weight;
    this.center_x = center_x;
    this.center_y = center_y;
    this.radius_x = radius_x;
    this.radius_y = radius_y;
    this.bounds = bounds;
    this.oval = oval;
    this.start_angle = start_angle;
    this.sweep_angle = sweep_angle;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.color = color;
    builder.weight = weight;
    builder.center_x = center_x;
    builder.center_y = center_y;
    builder.radius_x = radius_x;
    builder.radius_y = radius_y;
    builder.bounds = bounds;
    builder.oval = oval;
    builder.start_angle = start_angle;
    builder.sweep_angle = sweep_angle;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof EllipseProto)) return false;
    EllipseProto o = (EllipseProto) other;
    // Unknown fields take part in the comparison, so two ellipses with identical known fields but
    // different unrecognised tags are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(color, o.color)
        && Internal.equals(weight, o.weight)
        && Internal.equals(center_x, o.center_x)
        && Internal.equals(center_y, o.center_y)
        && Internal.equals(radius_x, o.radius_x)
        && Internal.equals(radius_y, o.radius_y)
        && Internal.equals(bounds, o.bounds)
        && Internal.equals(oval, o.oval)
        && Internal.equals(start_angle, o.start_angle)
        && Internal.equals(sweep_angle, o.sweep_angle);
  }

  @Override
  public int hashCode() {
    // Cached in the superclass hashCode field, where 0 means not computed yet. Float.hashCode
    // hashes the float's bits, so a weight of 0.0f and one of -0.0f give different hashes.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (color != null ? color.hashCode() : 0);
      result = result * 37 + (weight != null ? weight.hashCode() : 0);
      result = result * 37 + (center_x != null ? center_x.hashCode() : 0);
      result = result * 37 + (center_y != null ? center_y.hashCode() : 0);
      result = result * 37 + (radius_x != null ? radius_x.hashCode() : 0);
      result = result * 37 + (radius_y != null ? radius_y.hashCode() : 0);
      result = result * 37 + (bounds != null ? bounds.hashCode() : 0);
      result = result * 37 + (oval != null ? oval.hashCode() : 0);
      result = result * 37 + (start_angle != null ? start_angle.hashCode() : 0);
      result = result * 37 + (sweep_angle != null ? sweep_angle.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (color != null) builder.append(", color=").append(color);
    if (weight != null) builder.append(", weight=").append(weight);
    if (center_x != null) builder.append(", center_x=").append(center_x);
    if (center_y != null) builder.append(", center_y=").append(center_y);
    if (radius_x != null) builder.append(", radius_x=").append(radius_x);
    if (radius_y != null) builder.append(", radius_y=").append(radius_y);
    if (bounds != null) builder.append(", bounds=").append(bounds);
    if (oval != null) builder.append(", oval=").append(oval);
    if (start_angle != null) builder.append(", start_angle=").append(start_angle);
    if (sweep_angle != null) builder.append(", sweep_angle=").append(sweep_angle);
    // Only non-null fields appear, and the leading ", " of the first is replaced by the class
    // name; for example, color 5 and weight 1.0 alone give EllipseProto{color=5, weight=1.0}.
    return builder.replace(0, 2, "EllipseProto{").append('}').toString();
  }

  /**
   * newBuilder fills the public fields directly; the chaining setters do no validation, and
   * build() accepts any subset of fields left null.
   */
  public static final class Builder extends Message.Builder<EllipseProto, Builder> {
    public Integer color;

    public Float weight;

    public Float center_x;

    public Float center_y;

    public Float radius_x;

    public Float radius_y;

    public RectFProto bounds;

    public RectFProto oval;

    public Float start_angle;

    public Float sweep_angle;

    /**
     * Leaves every field null, so a message built without calling any setter writes no known
     * fields when encoded.
     */
    public Builder() {
    }

    public Builder color(Integer color) {
      this.color = color;
      return this;
    }

    public Builder weight(Float weight) {
      this.weight = weight;
      return this;
    }

    public Builder center_x(Float center_x) {
      this.center_x = center_x;
      return this;
    }

    public Builder center_y(Float center_y) {
      this.center_y = center_y;
      return this;
    }

    public Builder radius_x(Float radius_x) {
      this.radius_x = radius_x;
      return this;
    }

    public Builder radius_y(Float radius_y) {
      this.radius_y = radius_y;
      return this;
    }

    public Builder bounds(RectFProto bounds) {
      this.bounds = bounds;
      return this;
    }

    public Builder oval(RectFProto oval) {
      this.oval = oval;
      return this;
    }

    public Builder start_angle(Float start_angle) {
      this.start_angle = start_angle;
      return this;
    }

    public Builder sweep_angle(Float sweep_angle) {
      this.sweep_angle = sweep_angle;
      return this;
    }

    @Override
    public EllipseProto build() {
      return new EllipseProto(color, weight, center_x, center_y, radius_x, radius_y, bounds, oval, start_angle, sweep_angle, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_EllipseProto extends ProtoAdapter<EllipseProto> {
    ProtoAdapter_EllipseProto() {
      super(FieldEncoding.LENGTH_DELIMITED, EllipseProto.class);
    }

    @Override
    public int encodedSize(EllipseProto value) {
      // Example: with only weight and sweep_angle set, this gives 5 + 5 = 10 bytes, and adding
      // color = -16777216 adds 11 more.
      return (value.color != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.color) : 0)
          + (value.weight != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.weight) : 0)
          + (value.center_x != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.center_x) : 0)
          + (value.center_y != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.center_y) : 0)
          + (value.radius_x != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(5, value.radius_x) : 0)
          + (value.radius_y != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(6, value.radius_y) : 0)
          + (value.bounds != null ? RectFProto.ADAPTER.encodedSizeWithTag(7, value.bounds) : 0)
          + (value.oval != null ? RectFProto.ADAPTER.encodedSizeWithTag(8, value.oval) : 0)
          + (value.start_angle != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(9, value.start_angle) : 0)
          + (value.sweep_angle != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(10, value.sweep_angle) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, EllipseProto value) throws IOException {
      // Fields go out in ascending tag order. The total has to equal encodedSize, because a
      // length-delimited nested write puts that size in front as the length prefix.
      if (value.color != null) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.color);
      }
      if (value.weight != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.weight);
      }
      if (value.center_x != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.center_x);
      }
      if (value.center_y != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.center_y);
      }
      if (value.radius_x != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 5, value.radius_x);
      }
      if (value.radius_y != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 6, value.radius_y);
      }
      if (value.bounds != null) {
        RectFProto.ADAPTER.encodeWithTag(writer, 7, value.bounds);
      }
      if (value.oval != null) {
        RectFProto.ADAPTER.encodeWithTag(writer, 8, value.oval);
      }
      if (value.start_angle != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 9, value.start_angle);
      }
      if (value.sweep_angle != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 10, value.sweep_angle);
      }
      // Unknown fields are appended last as raw bytes, after all known tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public EllipseProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop ends when nextTag returns -1; each case only calls the setter, so a scalar tag
      // that appears twice keeps its later value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.color(ProtoAdapter.INT32.decode(reader)); break;
          }
          case 2: {
            builder.weight(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 3: {
            builder.center_x(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 4: {
            builder.center_y(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 5: {
            builder.radius_x(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 6: {
            builder.radius_y(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 7: {
            builder.bounds(RectFProto.ADAPTER.decode(reader)); break;
          }
          // A rectangle arriving twice under the same tag replaces the first one rather than being
          // combined with it.
          case 8: {
            builder.oval(RectFProto.ADAPTER.decode(reader)); break;
          }
          case 9: {
            builder.start_angle(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 10: {
            builder.sweep_angle(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          default: {
            // Unrecognised tags are decoded by their wire encoding and stored on the builder, so
            // encode writes them back out.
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
    public EllipseProto redact(EllipseProto value) {
      // Colour, position, radii and angles are kept unchanged; only the two nested rectangles go
      // through RectFProto's redaction, and clearing unknown fields can leave the result smaller
      // than the input.
      Builder builder = value.newBuilder();
      if (builder.bounds != null) builder.bounds = RectFProto.ADAPTER.redact(builder.bounds);
      if (builder.oval != null) builder.oval = RectFProto.ADAPTER.redact(builder.oval);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
