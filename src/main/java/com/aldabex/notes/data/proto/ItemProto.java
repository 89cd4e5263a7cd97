/*
 * Holds one drawable item as a protobuf message: a required Type under tag 1 and optional stroke,
 * shape, text and image payloads under tags 1000 to 1003. The shown code does not tie the payload
 * to the Type, so a message may carry any combination of payloads or none. Builder.build() rejects
 * a missing type, and decode goes through it, so reading bytes with no usable tag 1 fails instead
 * of producing an item. As in the image message, unrecognised tags are kept as unknown bytes and
 * re-encoded, and an unrecognised type number is kept the same way.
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

import okio.ByteString;

public final class ItemProto extends Message<ItemProto, ItemProto.Builder> {
  public static final ProtoAdapter<ItemProto> ADAPTER = new ProtoAdapter_ItemProto();

  private static final long serialVersionUID = 0L;

  /**
   * build() does not fall back to this default; a missing type is an error, not Stroke.
   */
  public static final Type DEFAULT_TYPE = Type.Stroke;

  /**
   * Required, so equals, hashCode, toString, encodedSize and encode all use it without a null
   * check.
   */
  @WireField(
      tag = 1,
      adapter = "com.aldabex.notes.data.proto.ItemProto$Type#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Type type;

  /**
   * Payload tags are large, so each key needs two bytes on the wire: (1000 << 3) | 2 = 8002, a
   * two-byte varint, while tag 1 takes one byte.
   */
  @WireField(
      tag = 1000,
      adapter = "com.aldabex.notes.data.proto.StrokeProto#ADAPTER"
  )
  public final StrokeProto stroke;

  @WireField(
      tag = 1001,
      adapter = "com.aldabex.notes.data.proto.ShapeProto#ADAPTER"
  )
  public final ShapeProto shape;

  @WireField(
      tag = 1002,
      adapter = "com.aldabex.notes.data.proto.TextProto#ADAPTER"
  )
  public final TextProto text;

  @WireField(
      tag = 1003,
      adapter = "com.aldabex.notes.data.proto.ImageProto#ADAPTER"
  )
  public final ImageProto image;

  public ItemProto(Type type, StrokeProto stroke, ShapeProto shape, TextProto text,
      ImageProto image) {
    this(type, stroke, shape, text, image, ByteString.EMPTY);
  }

  public ItemProto(Type type, StrokeProto stroke, ShapeProto shape, TextProto text,
      ImageProto image, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.type = type;
    this.stroke = stroke;
    this.shape = shape;
    this.text = text;
    this.image = image;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.type = type;
    builder.stroke = stroke;
    builder.shape = shape;
    builder.text = text;
    builder.image = image;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ItemProto)) return false;
    ItemProto o = (ItemProto) other;
    // type is compared directly because build() guarantees it is set.
    return unknownFields().equals(o.unknownFields())
        && type.equals(o.type)
        && Internal.equals(stroke, o.stroke)
        && Internal.equals(shape, o.shape)
        && Internal.equals(text, o.text)
        && Internal.equals(image, o.image);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + type.hashCode();
      result = result * 37 + (stroke != null ? stroke.hashCode() : 0);
      result = result * 37 + (shape != null ? shape.hashCode() : 0);
      result = result * 37 + (text != null ? text.hashCode() : 0);
      result = result * 37 + (image != null ? image.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // type is appended unconditionally, so an item with no payload prints as
    // "ItemProto{type=Stroke}".
    builder.append(", type=").append(type);
    if (stroke != null) builder.append(", stroke=").append(stroke);
    if (shape != null) builder.append(", shape=").append(shape);
    if (text != null) builder.append(", text=").append(text);
    if (image != null) builder.append(", image=").append(image);
    return builder.replace(0, 2, "ItemProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ItemProto, Builder> {
    public Type type;

    public StrokeProto stroke;

    public ShapeProto shape;

    public TextProto text;

    public ImageProto image;

    public Builder() {
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder stroke(StrokeProto stroke) {
      this.stroke = stroke;
      return this;
    }

    public Builder shape(ShapeProto shape) {
      this.shape = shape;
      return this;
    }

    public Builder text(TextProto text) {
      this.text = text;
      return this;
    }

    public Builder image(ImageProto image) {
      this.image = image;
      return this;
    }

    @Override
    public ItemProto build() {
      if (type == null) {
        // Reached both when a caller never sets type and when decode saw no usable tag 1.
        throw Internal.missingRequiredFields(type, "type");
      }
      return new ItemProto(type, stroke, shape, text, image, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ItemProto extends ProtoAdapter<ItemProto> {
    ProtoAdapter_ItemProto() {
      super(FieldEncoding.LENGTH_DELIMITED, ItemProto.class);
    }

    @Override
    public int encodedSize(ItemProto value) {
      // type is always counted here and written in encode; the two must stay in step for a
      // parent's length prefix to be right.
      return Type.ADAPTER.encodedSizeWithTag(1, value.type)
          + (value.stroke != null ? StrokeProto.ADAPTER.encodedSizeWithTag(1000, value.stroke) : 0)
          + (value.shape != null ? ShapeProto.ADAPTER.encodedSizeWithTag(1001, value.shape) : 0)
          + (value.text != null ? TextProto.ADAPTER.encodedSizeWithTag(1002, value.text) : 0)
          + (value.image != null ? ImageProto.ADAPTER.encodedSizeWithTag(1003, value.image) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ItemProto value) throws IOException {
      Type.ADAPTER.encodeWithTag(writer, 1, value.type);
      if (value.stroke != null) StrokeProto.ADAPTER.encodeWithTag(writer, 1000, value.stroke);
      if (value.shape != null) ShapeProto.ADAPTER.encodeWithTag(writer, 1001, value.shape);
      if (value.text != null) TextProto.ADAPTER.encodeWithTag(writer, 1002, value.text);
      if (value.image != null) ImageProto.ADAPTER.encodeWithTag(writer, 1003, value.image);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ItemProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // A number with no Type constant, say 5, is kept as an unknown varint under tag 1
            // instead of aborting the read; type then stays null unless an earlier tag 1 set it,
            // and build() throws.
            try {
              builder.type(Type.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 1000: builder.stroke(StrokeProto.ADAPTER.decode(reader)); break;
          case 1001: builder.shape(ShapeProto.ADAPTER.decode(reader)); break;
          case 1002: builder.text(TextProto.ADAPTER.decode(reader)); break;
          case 1003: builder.image(ImageProto.ADAPTER.decode(reader)); break;
          default: {
            // Other unrecognised tags are read by their wire encoding and kept unchanged.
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
    public ItemProto redact(ItemProto value) {
      // Each present payload is redacted by its own adapter, and unknown fields are dropped; type
      // is copied as is.
      Builder builder = value.newBuilder();
      if (builder.stroke != null) builder.stroke = StrokeProto.ADAPTER.redact(builder.stroke);
      if (builder.shape != null) builder.shape = ShapeProto.ADAPTER.redact(builder.shape);
      if (builder.text != null) builder.text = TextProto.ADAPTER.redact(builder.text);
      if (builder.image != null) builder.image = ImageProto.ADAPTER.redact(builder.image);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * The numbers in parentheses are the values written on the wire; renumbering a constant changes
   * how stored items decode.
   */
  public enum Type implements WireEnum {
    Stroke(1),

    Shape(2),

    Text(3),

    Image(4);

    public static final ProtoAdapter<Type> ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);

    private final int value;

    Type(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static Type fromValue(int value) {
      // Maps a wire number back to a constant; any number outside 1 to 4, such as 0, gives null.
      switch (value) {
        case 1: return Stroke;
        case 2: return Shape;
        case 3: return Text;
        case 4: return Image;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      // Returns the wire number given in the constant's declaration, for example 4 for Image.
      return value;
    }
  }
}
