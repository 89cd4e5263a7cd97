/*
 * Immutable protobuf message, in the Wire library's form, describing a page background: a required
 * Type, optional width, height and color, and one nested message field per background kind under
 * tags 1000 to 1004. Instances come from the Builder, whose build() rejects a missing type, and
 * newBuilder() goes the other way so a message can be copied and changed. The nested adapter
 * writes fields in ascending tag order, skips nulls and appends unknown fields, so tags this class
 * does not know survive a round trip. decode feeds each tag into a Builder and then calls build(),
 * so the required-type rule applies to parsed input too.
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

public final class BackgroundProto extends Message<BackgroundProto, BackgroundProto.Builder> {
  public static final ProtoAdapter<BackgroundProto> ADAPTER = new ProtoAdapter_BackgroundProto();

  private static final long serialVersionUID = 0L;

  /**
   * Nothing in decode or build applies this default, so a message with no type still fails
   * build().
   */
  public static final Type DEFAULT_TYPE = Type.RuledPaper;

  /**
   * Absent width and height stay null after decode rather than taking these zero defaults;
   * DEFAULT_HEIGHT reuses the same boxed 0.0f.
   */
  public static final Float DEFAULT_WIDTH = 0.0f;

  public static final Float DEFAULT_HEIGHT = DEFAULT_WIDTH;

  /**
   * Exposed only as a constant; an absent color stays null.
   */
  public static final Integer DEFAULT_COLOR = -1;

  /**
   * Tag 1 is the one required field: build() throws when it is null, and encode writes it without
   * a null check.
   */
  @WireField(
      tag = 1,
      adapter = "com.aldabex.notes.data.proto.BackgroundProto$Type#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Type type;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float width;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float height;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer color;

  /**
   * Each of tags 1000 to 1004 holds one background-specific sub-message, and each may be null
   * independently of the others.
   */
  @WireField(
      tag = 1000,
      adapter = "com.aldabex.notes.data.proto.RuledPaperBackgroundProto#ADAPTER"
  )
  public final RuledPaperBackgroundProto ruled_paper;

  @WireField(
      tag = 1001,
      adapter = "com.aldabex.notes.data.proto.QuadPaperBackgroundProto#ADAPTER"
  )
  public final QuadPaperBackgroundProto quad_paper;

  @WireField(
      tag = 1002,
      adapter = "com.aldabex.notes.data.proto.BlankBackgroundProto#ADAPTER"
  )
  public final BlankBackgroundProto blank;

  @WireField(
      tag = 1003,
      adapter = "com.aldabex.notes.data.proto.PdfBackgroundProto#ADAPTER"
  )
  public final PdfBackgroundProto pdf;

  @WireField(
      tag = 1004,
      adapter = "com.aldabex.notes.data.proto.PapyrBackgroundProto#ADAPTER"
  )
  public final PapyrBackgroundProto papyr;

  public BackgroundProto(Type type, Float width, Float height, Integer color,
      RuledPaperBackgroundProto ruled_paper, QuadPaperBackgroundProto quad_paper,
      BlankBackgroundProto blank, PdfBackgroundProto pdf, PapyrBackgroundProto papyr) {
    this(type, width, height, color, ruled_paper, quad_paper, blank, pdf, papyr, ByteString.EMPTY);
  }

  /**
   * Constructor used by build(); unknownFields holds the raw bytes of tags this class does not
   * know, so encode can write them back.
   */
  public BackgroundProto(Type type, Float width, Float height, Integer color,
      RuledPaperBackgroundProto ruled_paper, QuadPaperBackgroundProto quad_paper,
      BlankBackgroundProto blank, PdfBackgroundProto pdf, PapyrBackgroundProto papyr,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.type = type;
    this.width = width;
    this.height = height;
    this.color = color;
    this.ruled_paper = ruled_paper;
    this.quad_paper = quad_paper;
    this.blank = blank;
    this.pdf = pdf;
    this.papyr = papyr;
  }

  /**
   * Copies field references rather than deep copies, plus the unknown bytes; editing the builder
   * and rebuilding leaves this instance unchanged because the fields here are final.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.type = type;
    builder.width = width;
    builder.height = height;
    builder.color = color;
    builder.ruled_paper = ruled_paper;
    builder.quad_paper = quad_paper;
    builder.blank = blank;
    builder.pdf = pdf;
    builder.papyr = papyr;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    // Unknown bytes take part in equality, so two messages that differ only in unrecognized tags
    // are unequal; type is compared with a direct equals because build() keeps it non-null.
    if (other == this) return true;
    if (!(other instanceof BackgroundProto)) return false;
    BackgroundProto o = (BackgroundProto) other;
    return unknownFields().equals(o.unknownFields())
        && type.equals(o.type)
        && Internal.equals(width, o.width)
        && Internal.equals(height, o.height)
        && Internal.equals(color, o.color)
        && Internal.equals(ruled_paper, o.ruled_paper)
        && Internal.equals(quad_paper, o.quad_paper)
        && Internal.equals(blank, o.blank)
        && Internal.equals(pdf, o.pdf)
        && Internal.equals(papyr, o.papyr);
  }

  @Override
  public int hashCode() {
    // Caches in the inherited hashCode field with 0 meaning not yet computed; a message whose hash
    // really is 0 is recomputed on each call and gives the same value.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + type.hashCode();
      result = result * 37 + (width != null ? width.hashCode() : 0);
      result = result * 37 + (height != null ? height.hashCode() : 0);
      result = result * 37 + (color != null ? color.hashCode() : 0);
      result = result * 37 + (ruled_paper != null ? ruled_paper.hashCode() : 0);
      result = result * 37 + (quad_paper != null ? quad_paper.hashCode() : 0);
      result = result * 37 + (blank != null ? blank.hashCode() : 0);
      result = result * 37 + (pdf != null ? pdf.hashCode() : 0);
      result = result * 37 + (papyr != null ? papyr.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each part starts with ", " and type is always appended first, so replace(0, 2, ...) swaps
    // that leading separator for the class prefix; type Blank with width 2.0 gives
    // BackgroundProto{type=Blank, width=2.0}.
    StringBuilder builder = new StringBuilder();
    builder.append(", type=").append(type);
    if (width != null) builder.append(", width=").append(width);
    if (height != null) builder.append(", height=").append(height);
    if (color != null) builder.append(", color=").append(color);
    if (ruled_paper != null) builder.append(", ruled_paper=").append(ruled_paper);
    if (quad_paper != null) builder.append(", quad_paper=").append(quad_paper);
    if (blank != null) builder.append(", blank=").append(blank);
    if (pdf != null) builder.append(", pdf=").append(pdf);
    if (papyr != null) builder.append(", papyr=").append(papyr);
    return builder.replace(0, 2, "BackgroundProto{").append('}').toString();
  }

  /**
   * The numbers passed to each constant, not the Java ordinals, are what is written on the wire.
   */
  public enum Type implements WireEnum {
    RuledPaper(1),

    QuadPaper(2),

    Blank(3),

    PDF(4),

    Papyr(5);

    /**
     * Decoding a number that fromValue does not map raises EnumConstantNotFoundException, which
     * decode below catches.
     */
    public static final ProtoAdapter<Type> ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);

    private final int value;

    private Type(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }

    /**
     * Returns null for any number outside 1 to 5, such as 0 or 6.
     */
    public static Type fromValue(int value) {
      switch (value) {
        case 1: return RuledPaper;
        case 2: return QuadPaper;
        case 3: return Blank;
        case 4: return PDF;
        case 5: return Papyr;
        default: return null;
      }
    }
  }

  /**
   * Mutable staging object with public fields and chaining setters; build() copies its values into
   * a new immutable message.
   */
  public static final class Builder extends Message.Builder<BackgroundProto, Builder> {
    public Type type;

    public Float width;

    public Float height;

    public Integer color;

    public RuledPaperBackgroundProto ruled_paper;

    public QuadPaperBackgroundProto quad_paper;

    public BlankBackgroundProto blank;

    public PdfBackgroundProto pdf;

    public PapyrBackgroundProto papyr;

    public Builder() {
    }

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder width(Float width) {
      this.width = width;
      return this;
    }

    public Builder height(Float height) {
      this.height = height;
      return this;
    }

    public Builder color(Integer color) {
      this.color = color;
      return this;
    }

    public Builder ruled_paper(RuledPaperBackgroundProto ruled_paper) {
      this.ruled_paper = ruled_paper;
      return this;
    }

    public Builder quad_paper(QuadPaperBackgroundProto quad_paper) {
      this.quad_paper = quad_paper;
      return this;
    }

    public Builder blank(BlankBackgroundProto blank) {
      this.blank = blank;
      return this;
    }

    public Builder pdf(PdfBackgroundProto pdf) {
      this.pdf = pdf;
      return this;
    }

    public Builder papyr(PapyrBackgroundProto papyr) {
      this.papyr = papyr;
      return this;
    }

    @Override
    public BackgroundProto build() {
      // Throws an IllegalStateException naming the missing field, so no message is built without a
      // type.
      if (type == null) {
        throw Internal.missingRequiredFields(type, "type");
      }
      return new BackgroundProto(type, width, height, color, ruled_paper, quad_paper, blank, pdf, papyr, super.buildUnknownFields());
    }
  }

  /**
   * LENGTH_DELIMITED means that, when nested in another message, this one is written as a byte
   * length followed by its bytes.
   */
  private static final class ProtoAdapter_BackgroundProto extends ProtoAdapter<BackgroundProto> {
    ProtoAdapter_BackgroundProto() {
      super(FieldEncoding.LENGTH_DELIMITED, BackgroundProto.class);
    }

    @Override
    public int encodedSize(BackgroundProto value) {
      // Must add up exactly what encode writes, with the same null checks field by field, because
      // the length prefix for nested use comes from this sum.
      return Type.ADAPTER.encodedSizeWithTag(1, value.type)
          + (value.width != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.width) : 0)
          + (value.height != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(5, value.height) : 0)
          + (value.color != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.color) : 0)
          + (value.ruled_paper != null ? RuledPaperBackgroundProto.ADAPTER.encodedSizeWithTag(1000, value.ruled_paper) : 0)
          + (value.quad_paper != null ? QuadPaperBackgroundProto.ADAPTER.encodedSizeWithTag(1001, value.quad_paper) : 0)
          + (value.blank != null ? BlankBackgroundProto.ADAPTER.encodedSizeWithTag(1002, value.blank) : 0)
          + (value.pdf != null ? PdfBackgroundProto.ADAPTER.encodedSizeWithTag(1003, value.pdf) : 0)
          + (value.papyr != null ? PapyrBackgroundProto.ADAPTER.encodedSizeWithTag(1004, value.papyr) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BackgroundProto value) throws IOException {
      // Fields go out in ascending tag order with null ones skipped; unknown bytes go last,
      // unchanged.
      Type.ADAPTER.encodeWithTag(writer, 1, value.type);
      if (value.width != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.width);
      }
      if (value.height != null) {
        ProtoAdapter.FLOAT.encodeWithTag(writer, 5, value.height);
      }
      if (value.color != null) {
        ProtoAdapter.INT32.encodeWithTag(writer, 6, value.color);
      }
      if (value.ruled_paper != null) {
        RuledPaperBackgroundProto.ADAPTER.encodeWithTag(writer, 1000, value.ruled_paper);
      }
      if (value.quad_paper != null) {
        QuadPaperBackgroundProto.ADAPTER.encodeWithTag(writer, 1001, value.quad_paper);
      }
      if (value.blank != null) {
        BlankBackgroundProto.ADAPTER.encodeWithTag(writer, 1002, value.blank);
      }
      if (value.pdf != null) {
        PdfBackgroundProto.ADAPTER.encodeWithTag(writer, 1003, value.pdf);
      }
      if (value.papyr != null) {
        PapyrBackgroundProto.ADAPTER.encodeWithTag(writer, 1004, value.papyr);
      }
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BackgroundProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the read so that nextTag returns -1 at the end of this
      // message rather than at the end of the stream.
      long token = reader.beginMessage();
      // A tag that appears twice overwrites the builder field, so the last value read wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // A type number the enum does not map is kept as a VARINT unknown field so re-encoding
            // preserves it, but builder.type stays null; a lone type of 9, for example, makes
            // build() throw below.
            try {
              builder.type(Type.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: builder.width(ProtoAdapter.FLOAT.decode(reader)); break;
          case 5: builder.height(ProtoAdapter.FLOAT.decode(reader)); break;
          case 6: builder.color(ProtoAdapter.INT32.decode(reader)); break;
          case 1000: builder.ruled_paper(RuledPaperBackgroundProto.ADAPTER.decode(reader)); break;
          case 1001: builder.quad_paper(QuadPaperBackgroundProto.ADAPTER.decode(reader)); break;
          case 1002: builder.blank(BlankBackgroundProto.ADAPTER.decode(reader)); break;
          case 1003: builder.pdf(PdfBackgroundProto.ADAPTER.decode(reader)); break;
          case 1004: builder.papyr(PapyrBackgroundProto.ADAPTER.decode(reader)); break;
          // Any other tag is read with its own wire encoding and stored raw, which keeps the
          // reader positioned at the next tag and lets encode write it back after the known
          // fields.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build() applies the required-type check, so input without a usable tag 1 fails here.
      return builder.build();
    }

    @Override
    public BackgroundProto redact(BackgroundProto value) {
      // Redacts each present sub-message through its own adapter and drops all unknown bytes;
      // type, width, height and color are kept unchanged.
      Builder builder = value.newBuilder();
      if (builder.ruled_paper != null) builder.ruled_paper = RuledPaperBackgroundProto.ADAPTER.redact(builder.ruled_paper);
      if (builder.quad_paper != null) builder.quad_paper = QuadPaperBackgroundProto.ADAPTER.redact(builder.quad_paper);
      if (builder.blank != null) builder.blank = BlankBackgroundProto.ADAPTER.redact(builder.blank);
      if (builder.pdf != null) builder.pdf = PdfBackgroundProto.ADAPTER.redact(builder.pdf);
      if (builder.papyr != null) builder.papyr = PapyrBackgroundProto.ADAPTER.redact(builder.papyr);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
