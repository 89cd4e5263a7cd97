/*
 * Holds a block of text with its color, weight, bounds and version as an immutable protobuf
 * message, converted through the shared ADAPTER. ProtoAdapter_TextProto.decode fills a Builder tag
 * by tag and build produces the message, while newBuilder goes the other way for edits. Bounds go
 * through RectFProto.ADAPTER, and fields with unknown numbers are kept as bytes so they survive a
 * decode and re-encode. Every field may be null, meaning absent on the wire.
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

public final class TextProto extends Message<TextProto, TextProto.Builder> {
  public static final ProtoAdapter<TextProto> ADAPTER = new ProtoAdapter_TextProto();

  private static final long serialVersionUID = 0L;

  /**
   * The constructor and the decoder apply none of these defaults: a field missing from the input
   * stays null, so readers must choose the fallback themselves.
   */
  public static final String DEFAULT_TEXT = "";

  public static final Integer DEFAULT_COLOR = -16777216;

  public static final Float DEFAULT_WEIGHT = 14.0f;

  public static final Integer DEFAULT_VERSION = 1;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String text;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer color;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float weight;

  @WireField(
      tag = 4,
      adapter = "com.aldabex.notes.data.proto.RectFProto#ADAPTER"
  )
  public final RectFProto bounds;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer version;

  /**
   * For messages built in code, which have no preserved unknown bytes.
   */
  public TextProto(String text, Integer color, Float weight, RectFProto bounds, Integer version) {
    this(text, color, weight, bounds, version, ByteString.EMPTY);
  }

  public TextProto(String text, Integer color, Float weight, RectFProto bounds, Integer version, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.text = text;
    this.color = color;
    this.weight = weight;
    this.bounds = bounds;
    this.version = version;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.text = text;
    builder.color = color;
    builder.weight = weight;
    builder.bounds = bounds;
    builder.version = version;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TextProto)) return false;
    TextProto o = (TextProto) other;
    // Unknown fields take part in equality, so the same known values with different preserved
    // bytes compare unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(text, o.text)
        && Internal.equals(color, o.color)
        && Internal.equals(weight, o.weight)
        && Internal.equals(bounds, o.bounds)
        && Internal.equals(version, o.version);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the superclass field after first use; a result of zero is not kept and
    // is recomputed on every call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (text != null ? text.hashCode() : 0);
      result = result * 37 + (color != null ? color.hashCode() : 0);
      result = result * 37 + (weight != null ? weight.hashCode() : 0);
      result = result * 37 + (bounds != null ? bounds.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (text != null) builder.append(", text=").append(text);
    if (color != null) builder.append(", color=").append(color);
    if (weight != null) builder.append(", weight=").append(weight);
    if (bounds != null) builder.append(", bounds=").append(bounds);
    if (version != null) builder.append(", version=").append(version);
    // The first ", " prefix is replaced by "TextProto{", so a message holding only text "hi"
    // prints TextProto{text=hi}, with the text shown without quotes.
    return builder.replace(0, 2, "TextProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<TextProto, Builder> {
    public String text;

    public Integer color;

    public Float weight;

    public RectFProto bounds;

    public Integer version;

    /**
     * No list fields need setting up, so every field starts null.
     */
    public Builder() {
    }

    public Builder text(String text) {
      this.text = text;
      return this;
    }

    public Builder color(Integer color) {
      this.color = color;
      return this;
    }

    public Builder weight(Float weight) {
      this.weight = weight;
      return this;
    }

    public Builder bounds(RectFProto bounds) {
      this.bounds = bounds;
      return this;
    }

    public Builder version(Integer version) {
      this.version = version;
      return this;
    }

    @Override
    public TextProto build() {
      // Checks no fields, so an empty builder yields a message whose fields are all null.
      return new TextProto(text, color, weight, bounds, version, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_TextProto extends ProtoAdapter<TextProto> {
    ProtoAdapter_TextProto() {
      super(FieldEncoding.LENGTH_DELIMITED, TextProto.class);
    }

    @Override
    public int encodedSize(TextProto value) {
      // Must match encode byte for byte: a null field adds nothing, while an empty text is
      // non-null and still costs its tag and a zero length.
      return (value.text != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.text) : 0)
          + (value.color != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.color) : 0)
          + (value.weight != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.weight) : 0)
          + (value.bounds != null ? RectFProto.ADAPTER.encodedSizeWithTag(4, value.bounds) : 0)
          + (value.version != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.version) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, TextProto value) throws IOException {
      // Only null is skipped, so text "" is still written as tag 1 with length 0 and decodes back
      // as "" rather than null.
      if (value.text != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.text);
      if (value.color != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.color);
      if (value.weight != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.weight);
      if (value.bounds != null) RectFProto.ADAPTER.encodeWithTag(writer, 4, value.bounds);
      if (value.version != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.version);
      // Preserved unknown bytes follow the known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public TextProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag gives -1 once this message's bytes are used up; a tag seen twice keeps the last
      // value, since each case just overwrites the builder field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.text(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.color(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.weight(ProtoAdapter.FLOAT.decode(reader)); break;
          case 4: builder.bounds(RectFProto.ADAPTER.decode(reader)); break;
          case 5: builder.version(ProtoAdapter.INT32.decode(reader)); break;
          // Unrecognised tags are read raw with their wire encoding and kept as unknown fields for
          // re-encoding.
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
    public TextProto redact(TextProto value) {
      Builder builder = value.newBuilder();
      // bounds is the only nested message, so it alone goes through a redacting adapter; text,
      // color, weight and version are copied unchanged, and the unknown bytes are dropped.
      if (builder.bounds != null) builder.bounds = RectFProto.ADAPTER.redact(builder.bounds);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
