/*
 * Immutable protobuf message for a graph-paper background: line_spacing and line_weight are FLOAT
 * fields on tags 1 and 3, and bold_line is an INT32 field on tag 2. Every field is nullable, and
 * null means the tag was absent on the wire. Messages are built through the constructors or
 * Builder, and newBuilder turns a message back into a Builder for edited copies. The nested
 * adapter, shared as ADAPTER, sizes, encodes and decodes the fields. Tags it does not know are
 * preserved as unknownFields and appended after the known fields on encode. equals and hashCode
 * cover the unknown fields too.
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
 * Graph paper: line spacing and weight in cm, and every how many lines one is drawn bold (0 = none).
 */
public final class QuadPaperBackgroundProto extends Message<QuadPaperBackgroundProto, QuadPaperBackgroundProto.Builder> {
  /**
   * The single adapter, passed to the superclass by every constructor call and used by callers to
   * read and write this message.
   */
  public static final ProtoAdapter<QuadPaperBackgroundProto> ADAPTER = new ProtoAdapter_QuadPaperBackgroundProto();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are never applied by this class; a decoded message with an absent field holds
   * null, and the caller has to use the default itself.
   */
  public static final Float DEFAULT_LINE_SPACING = 0.635f;

  public static final Integer DEFAULT_BOLD_LINE = 0;

  public static final Float DEFAULT_LINE_WEIGHT = 0.025f;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float line_spacing;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer bold_line;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float line_weight;

  public QuadPaperBackgroundProto(Float line_spacing, Integer bold_line, Float line_weight) {
    this(line_spacing, bold_line, line_weight, ByteString.EMPTY);
  }

  /**
   * Called with ByteString.EMPTY by the three-argument constructor and with the builder's
   * collected unknown fields by build().
   */
  public QuadPaperBackgroundProto(Float line_spacing, Integer bold_line, Float line_weight, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.line_spacing = line_spacing;
    this.bold_line = bold_line;
    this.line_weight = line_weight;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.line_spacing = line_spacing;
    builder.bold_line = bold_line;
    builder.line_weight = line_weight;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof QuadPaperBackgroundProto)) return false;
    QuadPaperBackgroundProto o = (QuadPaperBackgroundProto) other;
    // Two backgrounds with equal values but different unknown bytes compare unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(line_spacing, o.line_spacing)
        && Internal.equals(bold_line, o.bold_line)
        && Internal.equals(line_weight, o.line_weight);
  }

  @Override
  public int hashCode() {
    // Cached after the first call in the superclass field, with 0 meaning not yet computed, so a
    // true hash of 0 is recomputed each time.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (line_spacing != null ? line_spacing.hashCode() : 0);
      result = result * 37 + (bold_line != null ? bold_line.hashCode() : 0);
      result = result * 37 + (line_weight != null ? line_weight.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (line_spacing != null) builder.append(", line_spacing=").append(line_spacing);
    if (bold_line != null) builder.append(", bold_line=").append(bold_line);
    if (line_weight != null) builder.append(", line_weight=").append(line_weight);
    // Each present field adds ", name=value", and the first two characters are replaced by the
    // class name. With bold_line=4 alone this gives "QuadPaperBackgroundProto{bold_line=4}", and
    // with nothing set it gives "QuadPaperBackgroundProto{}".
    return builder.replace(0, 2, "QuadPaperBackgroundProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<QuadPaperBackgroundProto, Builder> {
    public Float line_spacing;

    public Integer bold_line;

    public Float line_weight;

    public Builder() {
    }

    public Builder line_spacing(Float line_spacing) {
      this.line_spacing = line_spacing;
      return this;
    }

    public Builder bold_line(Integer bold_line) {
      this.bold_line = bold_line;
      return this;
    }

    public Builder line_weight(Float line_weight) {
      this.line_weight = line_weight;
      return this;
    }

    @Override
    public QuadPaperBackgroundProto build() {
      return new QuadPaperBackgroundProto(line_spacing, bold_line, line_weight, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_QuadPaperBackgroundProto extends ProtoAdapter<QuadPaperBackgroundProto> {
    ProtoAdapter_QuadPaperBackgroundProto() {
      // LENGTH_DELIMITED, so when nested this message is written as a length-prefixed byte run.
      super(FieldEncoding.LENGTH_DELIMITED, QuadPaperBackgroundProto.class);
    }

    @Override
    public int encodedSize(QuadPaperBackgroundProto value) {
      // A float field costs 5 bytes: one key byte plus four fixed bytes. An INT32 field costs a
      // key byte plus a varint, so bold_line 4 takes 2 bytes and a negative value takes 11, since
      // negative INT32 values are sign-extended to ten varint bytes. All three fields with
      // bold_line 4 come to 12 bytes plus any unknown bytes.
      return (value.line_spacing != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.line_spacing) : 0)
          + (value.bold_line != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.bold_line) : 0)
          + (value.line_weight != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.line_weight) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, QuadPaperBackgroundProto value) throws IOException {
      if (value.line_spacing != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.line_spacing);
      if (value.bold_line != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.bold_line);
      if (value.line_weight != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.line_weight);
      // Unknown fields are written last, unchanged.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public QuadPaperBackgroundProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop ends when nextTag returns -1 at the end of this message's bytes.
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.line_spacing(ProtoAdapter.FLOAT.decode(reader)); break;
          case 2: builder.bold_line(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.line_weight(ProtoAdapter.FLOAT.decode(reader)); break;
          // Unrecognised tags are decoded by their wire encoding and kept, so fields this class
          // does not declare survive a decode and encode round trip.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the nested message opened by beginMessage; the token must be the one it returned.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public QuadPaperBackgroundProto redact(QuadPaperBackgroundProto value) {
      // No field is redacted; only the unknown fields are cleared.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
