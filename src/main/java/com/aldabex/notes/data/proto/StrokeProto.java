/*
 * Holds one drawn stroke as an immutable protobuf message and converts it to and from the wire
 * format through the shared ADAPTER. Instances come from the constructors, from Builder.build, or
 * from ProtoAdapter_StrokeProto.decode, which fills a Builder tag by tag. newBuilder copies a
 * message back into a Builder for edits. Nested points and rectangles go through
 * PointProto.ADAPTER and RectFProto.ADAPTER, and fields with numbers this class does not know are
 * kept as unknown bytes, so a decode followed by an encode writes them back. Every scalar or
 * nested field may be null, meaning absent, while points is never null, only empty.
 */
package com.aldabex.notes.data.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class StrokeProto extends Message<StrokeProto, StrokeProto.Builder> {
  /**
   * Shared reader and writer for this message; each instance passes it to the Message superclass.
   */
  public static final ProtoAdapter<StrokeProto> ADAPTER = new ProtoAdapter_StrokeProto();

  private static final long serialVersionUID = 0L;

  /**
   * Neither the constructor nor decode applies this or the next two defaults: decode leaves color,
   * weight and strokeType null when their tags are absent, so readers must fall back to these
   * constants themselves.
   */
  public static final Integer DEFAULT_COLOR = -16777216;

  public static final Float DEFAULT_WEIGHT = 1.0f;

  public static final StrokeType DEFAULT_STROKETYPE = StrokeType.NORMAL;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer color;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float weight;

  @WireField(
      tag = 3,
      adapter = "com.aldabex.notes.data.proto.PointProto#ADAPTER"
  )
  public final PointProto reference_point;

  /**
   * Repeated field: each tag-4 entry on the wire is one point, and the list keeps wire order.
   */
  @WireField(
      tag = 4,
      adapter = "com.aldabex.notes.data.proto.PointProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<PointProto> points;

  @WireField(
      tag = 5,
      adapter = "com.aldabex.notes.data.proto.RectFProto#ADAPTER"
  )
  public final RectFProto bounds;

  @WireField(
      tag = 6,
      adapter = "com.aldabex.notes.data.proto.StrokeProto$StrokeType#ADAPTER"
  )
  public final StrokeType strokeType;

  @WireField(
      tag = 7,
      adapter = "com.aldabex.notes.data.proto.RectFProto#ADAPTER"
  )
  public final RectFProto fitted_bounds;

  /**
   * For messages built in code, which have no preserved unknown bytes.
   */
  public StrokeProto(Integer color, Float weight, PointProto reference_point, List<PointProto> points, RectFProto bounds, StrokeType strokeType, RectFProto fitted_bounds) {
    this(color, weight, reference_point, points, bounds, strokeType, fitted_bounds, ByteString.EMPTY);
  }

  public StrokeProto(Integer color, Float weight, PointProto reference_point, List<PointProto> points, RectFProto bounds, StrokeType strokeType, RectFProto fitted_bounds, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.color = color;
    this.weight = weight;
    this.reference_point = reference_point;
    // Stores an immutable copy, so later edits to the list passed in, such as a Builder's own
    // list, do not change this message.
    this.points = Internal.immutableCopyOf("points", points);
    this.bounds = bounds;
    this.strokeType = strokeType;
    this.fitted_bounds = fitted_bounds;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.color = color;
    builder.weight = weight;
    builder.reference_point = reference_point;
    // The builder gets its own mutable copy, so appending to it or redacting its elements leaves
    // this message's list intact.
    builder.points = Internal.copyOf("points", points);
    builder.bounds = bounds;
    builder.strokeType = strokeType;
    builder.fitted_bounds = fitted_bounds;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof StrokeProto)) return false;
    StrokeProto o = (StrokeProto) other;
    // Unknown fields take part, so two strokes with the same known values but different preserved
    // bytes are not equal; points are compared element by element in order.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(color, o.color)
        && Internal.equals(weight, o.weight)
        && Internal.equals(reference_point, o.reference_point)
        && points.equals(o.points)
        && Internal.equals(bounds, o.bounds)
        && Internal.equals(strokeType, o.strokeType)
        && Internal.equals(fitted_bounds, o.fitted_bounds);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the superclass field, where zero means not yet computed, so a hash
    // that works out to zero is recomputed on every call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (color != null ? color.hashCode() : 0);
      result = result * 37 + (weight != null ? weight.hashCode() : 0);
      result = result * 37 + (reference_point != null ? reference_point.hashCode() : 0);
      // points is never null, so it is hashed directly; an empty list still adds its own hash.
      result = result * 37 + points.hashCode();
      result = result * 37 + (bounds != null ? bounds.hashCode() : 0);
      result = result * 37 + (strokeType != null ? strokeType.hashCode() : 0);
      result = result * 37 + (fitted_bounds != null ? fitted_bounds.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (color != null) builder.append(", color=").append(color);
    if (weight != null) builder.append(", weight=").append(weight);
    if (reference_point != null) builder.append(", reference_point=").append(reference_point);
    if (!points.isEmpty()) builder.append(", points=").append(points);
    if (bounds != null) builder.append(", bounds=").append(bounds);
    if (strokeType != null) builder.append(", strokeType=").append(strokeType);
    if (fitted_bounds != null) builder.append(", fitted_bounds=").append(fitted_bounds);
    // Each present field was prefixed with ", ", and this replace turns the first prefix into
    // "StrokeProto{", so a stroke whose first present field is weight prints as
    // StrokeProto{weight=...}. With nothing present the buffer is empty and becomes just
    // "StrokeProto{}".
    return builder.replace(0, 2, "StrokeProto{").append('}').toString();
  }

  /**
   * Mutable staging object whose fields are public, so decode and redact set them directly; build
   * does not check that any field is present.
   */
  public static final class Builder extends Message.Builder<StrokeProto, Builder> {
    public Integer color;

    public Float weight;

    public PointProto reference_point;

    public List<PointProto> points;

    public RectFProto bounds;

    public StrokeType strokeType;

    public RectFProto fitted_bounds;

    public Builder() {
      // Starts points as a mutable empty list so decode can append to it without calling points()
      // first.
      points = Internal.newMutableList();
    }

    public Builder color(Integer color) {
      this.color = color;
      return this;
    }

    public Builder weight(Float weight) {
      this.weight = weight;
      return this;
    }

    public Builder reference_point(PointProto reference_point) {
      this.reference_point = reference_point;
      return this;
    }

    public Builder points(List<PointProto> points) {
      // Rejects lists containing null entries, then keeps the caller's list itself, so changes to
      // that list show up here until build copies it.
      Internal.checkElementsNotNull(points);
      this.points = points;
      return this;
    }

    public Builder bounds(RectFProto bounds) {
      this.bounds = bounds;
      return this;
    }

    public Builder strokeType(StrokeType strokeType) {
      this.strokeType = strokeType;
      return this;
    }

    public Builder fitted_bounds(RectFProto fitted_bounds) {
      this.fitted_bounds = fitted_bounds;
      return this;
    }

    @Override
    public StrokeProto build() {
      // buildUnknownFields gathers the bytes added through addUnknownField, including stroke type
      // numbers the enum could not map.
      return new StrokeProto(color, weight, reference_point, points, bounds, strokeType, fitted_bounds, super.buildUnknownFields());
    }
  }

  public enum StrokeType implements WireEnum {
    NORMAL(1),

    LINE(2),

    HIGHLIGHT(3),

    SMOOTH(4);

    /**
     * Numbers with no matching constant make this adapter throw EnumConstantNotFoundException,
     * which decode catches for tag 6.
     */
    public static final ProtoAdapter<StrokeType> ADAPTER = ProtoAdapter.newEnumAdapter(StrokeType.class);

    private final int value;

    StrokeType(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }

    /**
     * Maps a wire number to its constant and returns null for any number outside 1 to 4; for
     * example, 7 gives null.
     */
    public static StrokeType fromValue(int value) {
      switch (value) {
        case 1: return NORMAL;
        case 2: return LINE;
        case 3: return HIGHLIGHT;
        case 4: return SMOOTH;
        default: return null;
      }
    }
  }

  private static final class ProtoAdapter_StrokeProto extends ProtoAdapter<StrokeProto> {
    ProtoAdapter_StrokeProto() {
      // Length-delimited because this message is nested inside others behind a byte-length prefix.
      super(FieldEncoding.LENGTH_DELIMITED, StrokeProto.class);
    }

    @Override
    public int encodedSize(StrokeProto value) {
      // Must equal exactly the bytes encode writes: absent fields cost nothing, each point costs
      // its own tag, length and body, and the preserved unknown bytes count as they are.
      return (value.color != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.color) : 0)
          + (value.weight != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.weight) : 0)
          + (value.reference_point != null ? PointProto.ADAPTER.encodedSizeWithTag(3, value.reference_point) : 0)
          + PointProto.ADAPTER.asRepeated().encodedSizeWithTag(4, value.points)
          + (value.bounds != null ? RectFProto.ADAPTER.encodedSizeWithTag(5, value.bounds) : 0)
          + (value.strokeType != null ? StrokeType.ADAPTER.encodedSizeWithTag(6, value.strokeType) : 0)
          + (value.fitted_bounds != null ? RectFProto.ADAPTER.encodedSizeWithTag(7, value.fitted_bounds) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, StrokeProto value) throws IOException {
      // Fields go out in tag order and null fields are skipped; unknown bytes are appended last,
      // so a decoded message re-encodes them after the known fields.
      if (value.color != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.color);
      if (value.weight != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.weight);
      if (value.reference_point != null) PointProto.ADAPTER.encodeWithTag(writer, 3, value.reference_point);
      PointProto.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.points);
      if (value.bounds != null) RectFProto.ADAPTER.encodeWithTag(writer, 5, value.bounds);
      if (value.strokeType != null) StrokeType.ADAPTER.encodeWithTag(writer, 6, value.strokeType);
      if (value.fitted_bounds != null) RectFProto.ADAPTER.encodeWithTag(writer, 7, value.fitted_bounds);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public StrokeProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes are used up, which ends the loop; a scalar
      // tag seen twice keeps its last value because each case overwrites the builder field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.color(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.weight(ProtoAdapter.FLOAT.decode(reader)); break;
          case 3: builder.reference_point(PointProto.ADAPTER.decode(reader)); break;
          // Each occurrence appends one point, so repeated tag-4 entries build the list in wire
          // order.
          case 4: builder.points.add(PointProto.ADAPTER.decode(reader)); break;
          case 5: builder.bounds(RectFProto.ADAPTER.decode(reader)); break;
          case 6: {
            try {
              builder.strokeType(StrokeType.ADAPTER.decode(reader));
            } catch (EnumConstantNotFoundException e) {
              // An unmapped stroke type such as 9 leaves strokeType null but keeps 9 as an unknown
              // varint under tag 6, so re-encoding writes it back.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 7: builder.fitted_bounds(RectFProto.ADAPTER.decode(reader)); break;
          default: {
            // Any other tag is read raw with the encoding found on the wire and kept, so fields
            // this class does not define are not lost.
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
    public StrokeProto redact(StrokeProto value) {
      Builder builder = value.newBuilder();
      // Nested messages are redacted through their own adapters, while color, weight and
      // strokeType pass through unchanged.
      if (builder.reference_point != null) builder.reference_point = PointProto.ADAPTER.redact(builder.reference_point);
      // Replaces elements inside the builder's copied list, not the original message's list.
      Internal.redactElements(builder.points, PointProto.ADAPTER);
      if (builder.bounds != null) builder.bounds = RectFProto.ADAPTER.redact(builder.bounds);
      if (builder.fitted_bounds != null) builder.fitted_bounds = RectFProto.ADAPTER.redact(builder.fitted_bounds);
      // Redaction also drops the preserved unknown bytes, including any unmapped stroke type
      // numbers.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
