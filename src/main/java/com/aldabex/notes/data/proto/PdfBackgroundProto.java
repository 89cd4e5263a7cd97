/*
 * Wire protobuf message holding one optional int32, pdf_page_num, at tag 3. Builder collects the
 * value and any unknown fields, and build() passes both to the constructor. The adapter in ADAPTER
 * writes the number only when it is non-null, reads it back from tag 3, and keeps every other tag,
 * including 1 and 2, as raw unknown bytes. Redaction keeps the page number and drops the unknown
 * bytes.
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

public final class PdfBackgroundProto extends Message<PdfBackgroundProto, PdfBackgroundProto.Builder> {
  public static final ProtoAdapter<PdfBackgroundProto> ADAPTER = new ProtoAdapter_PdfBackgroundProto();

  private static final long serialVersionUID = 0L;

  /**
   * Neither the constructor nor decode applies this value; a message read without tag 3 keeps
   * pdf_page_num null.
   */
  public static final Integer DEFAULT_PDF_PAGE_NUM = 0;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer pdf_page_num;

  public PdfBackgroundProto(Integer pdf_page_num) {
    this(pdf_page_num, ByteString.EMPTY);
  }

  public PdfBackgroundProto(Integer pdf_page_num, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.pdf_page_num = pdf_page_num;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.pdf_page_num = pdf_page_num;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PdfBackgroundProto)) return false;
    PdfBackgroundProto o = (PdfBackgroundProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(pdf_page_num, o.pdf_page_num);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, and 0 means not yet computed, so a
    // hash of exactly 0 is recomputed each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (pdf_page_num != null ? pdf_page_num.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // With pdf_page_num 5 this gives ", pdf_page_num=5", which the replace turns into
    // "PdfBackgroundProto{pdf_page_num=5}"; with null it returns "PdfBackgroundProto{}".
    if (pdf_page_num != null) builder.append(", pdf_page_num=").append(pdf_page_num);
    return builder.replace(0, 2, "PdfBackgroundProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<PdfBackgroundProto, Builder> {
    public Integer pdf_page_num;

    public Builder() {
    }

    public Builder pdf_page_num(Integer pdf_page_num) {
      this.pdf_page_num = pdf_page_num;
      return this;
    }

    @Override
    public PdfBackgroundProto build() {
      return new PdfBackgroundProto(pdf_page_num, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PdfBackgroundProto extends ProtoAdapter<PdfBackgroundProto> {
    ProtoAdapter_PdfBackgroundProto() {
      super(FieldEncoding.LENGTH_DELIMITED, PdfBackgroundProto.class);
    }

    @Override
    public int encodedSize(PdfBackgroundProto value) {
      // For 5 this is 2 bytes, one for the tag key of field 3 and one for the varint; a negative
      // int32 is sign-extended to a 10-byte varint, making 11.
      return (value.pdf_page_num != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.pdf_page_num) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PdfBackgroundProto value) throws IOException {
      if (value.pdf_page_num != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.pdf_page_num);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PdfBackgroundProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // A repeated tag 3 overwrites the earlier value, so the last one wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 3: {
            builder.pdf_page_num(ProtoAdapter.INT32.decode(reader));
            break;
          }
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
    public PdfBackgroundProto redact(PdfBackgroundProto value) {
      Builder builder = value.newBuilder();
      // pdf_page_num is kept as it is, and only the unknown fields are dropped.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
