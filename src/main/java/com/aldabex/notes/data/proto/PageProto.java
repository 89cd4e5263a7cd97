/*
 * Immutable Wire protobuf message for a page that pairs an optional BackgroundProto at tag 1 with
 * an optional LayerProto at tag 3. Builder collects the two fields plus any unknown fields, and
 * build() hands them to the constructor. The adapter in ADAPTER turns messages into bytes and back
 * by delegating each field to BackgroundProto.ADAPTER or LayerProto.ADAPTER. No field uses tag 2,
 * so bytes carrying tag 2 are kept in the unknown fields like any other unlisted tag and are
 * written back out on encode.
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

public final class PageProto extends Message<PageProto, PageProto.Builder> {
  public static final ProtoAdapter<PageProto> ADAPTER = new ProtoAdapter_PageProto();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.aldabex.notes.data.proto.BackgroundProto#ADAPTER"
  )
  public final BackgroundProto background;

  @WireField(
      tag = 3,
      adapter = "com.aldabex.notes.data.proto.LayerProto#ADAPTER"
  )
  public final LayerProto layer;

  public PageProto(BackgroundProto background, LayerProto layer) {
    this(background, layer, ByteString.EMPTY);
  }

  /**
   * Either field may be null, meaning absent; encode, encodedSize, toString and hashCode each
   * check for null before using it.
   */
  public PageProto(BackgroundProto background, LayerProto layer, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.background = background;
    this.layer = layer;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder holds the same nested message references, and assigning new ones in the builder
    // does not change this page.
    builder.background = background;
    builder.layer = layer;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PageProto)) return false;
    PageProto o = (PageProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(background, o.background)
        && Internal.equals(layer, o.layer);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, where 0 means not computed, so a hash
    // of exactly 0 is recomputed each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (background != null ? background.hashCode() : 0);
      result = result * 37 + (layer != null ? layer.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field adds a ", " prefix that the replace below turns into "PageProto{"; with
    // only a layer set the result is "PageProto{layer=...}", and with neither set it is
    // "PageProto{}".
    if (background != null) builder.append(", background=").append(background);
    if (layer != null) builder.append(", layer=").append(layer);
    return builder.replace(0, 2, "PageProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<PageProto, Builder> {
    public BackgroundProto background;

    public LayerProto layer;

    public Builder() {
    }

    public Builder background(BackgroundProto background) {
      this.background = background;
      return this;
    }

    public Builder layer(LayerProto layer) {
      this.layer = layer;
      return this;
    }

    @Override
    public PageProto build() {
      return new PageProto(background, layer, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PageProto extends ProtoAdapter<PageProto> {
    ProtoAdapter_PageProto() {
      super(FieldEncoding.LENGTH_DELIMITED, PageProto.class);
    }

    @Override
    public int encodedSize(PageProto value) {
      // Must equal exactly what encode writes: each non-null field with its tag and length prefix,
      // plus the raw unknown bytes, while a null field contributes 0.
      return (value.background != null ? BackgroundProto.ADAPTER.encodedSizeWithTag(1, value.background) : 0)
          + (value.layer != null ? LayerProto.ADAPTER.encodedSizeWithTag(3, value.layer) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PageProto value) throws IOException {
      if (value.background != null) BackgroundProto.ADAPTER.encodeWithTag(writer, 1, value.background);
      if (value.layer != null) LayerProto.ADAPTER.encodeWithTag(writer, 3, value.layer);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PageProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // If tag 1 or tag 3 appears more than once, the later value replaces the earlier one through
      // the builder setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.background(BackgroundProto.ADAPTER.decode(reader));
            break;
          }
          case 3: {
            builder.layer(LayerProto.ADAPTER.decode(reader));
            break;
          }
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // endMessage with the token from beginMessage closes this nested message so the reader
      // resumes at the enclosing level.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public PageProto redact(PageProto value) {
      Builder builder = value.newBuilder();
      // Redaction recurses into both nested messages when they are present, then drops this page's
      // own unknown fields.
      if (builder.background != null) builder.background = BackgroundProto.ADAPTER.redact(builder.background);
      if (builder.layer != null) builder.layer = LayerProto.ADAPTER.redact(builder.layer);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
