/*
 * Immutable Wire protobuf message for a layer: a repeated list of ItemProto entries at tag 1 and
 * an optional RectFProto bounds at tag 2. Values are assembled in Builder, whose build() passes
 * the fields and the collected unknown fields to the constructor. The nested adapter held in
 * ADAPTER converts messages to and from bytes. decode fills a Builder tag by tag, and encode
 * writes items, then bounds, then the preserved unknown bytes. encodedSize adds up the same three
 * parts, so its result matches what encode writes.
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
import java.util.List;

import okio.ByteString;

public final class LayerProto extends Message<LayerProto, LayerProto.Builder> {
  public static final ProtoAdapter<LayerProto> ADAPTER = new ProtoAdapter_LayerProto();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      label = WireField.Label.REPEATED,
      adapter = "com.aldabex.notes.data.proto.ItemProto#ADAPTER"
  )
  public final List<ItemProto> items;

  /**
   * Bounds of layer
   */
  @WireField(
      tag = 2,
      adapter = "com.aldabex.notes.data.proto.RectFProto#ADAPTER"
  )
  public final RectFProto bounds;

  public LayerProto(List<ItemProto> items, RectFProto bounds) {
    this(items, bounds, ByteString.EMPTY);
  }

  public LayerProto(List<ItemProto> items, RectFProto bounds, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Internal.immutableCopyOf gives the message its own unmodifiable list, so later changes to
    // the caller's or a builder's list do not alter this message.
    this.items = Internal.immutableCopyOf("items", items);
    this.bounds = bounds;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets a mutable copy of the list, so adding or removing items in it leaves this
    // message unchanged.
    builder.items = Internal.copyOf("items", items);
    builder.bounds = bounds;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LayerProto)) return false;
    LayerProto o = (LayerProto) other;
    // Unknown fields take part in equality, so two layers with the same items and bounds but
    // different unrecognised bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && items.equals(o.items)
        && Internal.equals(bounds, o.bounds);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a hash
    // that works out to exactly 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + items.hashCode();
      result = result * 37 + (bounds != null ? bounds.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field is prefixed with ", ", and the replace below swaps the first two
    // characters for "LayerProto{"; with only bounds set this yields "LayerProto{bounds=...}", and
    // with nothing set replace clamps its end to the empty length, giving "LayerProto{}".
    if (!items.isEmpty()) builder.append(", items=").append(items);
    if (bounds != null) builder.append(", bounds=").append(bounds);
    return builder.replace(0, 2, "LayerProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<LayerProto, Builder> {
    public List<ItemProto> items;

    /**
     * Bounds of layer
     */
    public RectFProto bounds;

    public Builder() {
      // Starts with a mutable list so that decode can append items one at a time through
      // builder.items without calling items(...).
      items = Internal.newMutableList();
    }

    public Builder items(List<ItemProto> items) {
      // Null elements are rejected here, but the list itself is stored by reference and only
      // copied when build() runs.
      Internal.checkElementsNotNull(items);
      this.items = items;
      return this;
    }

    /**
     * Bounds of layer
     */
    public Builder bounds(RectFProto bounds) {
      this.bounds = bounds;
      return this;
    }

    @Override
    public LayerProto build() {
      return new LayerProto(items, bounds, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_LayerProto extends ProtoAdapter<LayerProto> {
    ProtoAdapter_LayerProto() {
      super(FieldEncoding.LENGTH_DELIMITED, LayerProto.class);
    }

    @Override
    public int encodedSize(LayerProto value) {
      return ItemProto.ADAPTER.asRepeated().encodedSizeWithTag(1, value.items)
          + (value.bounds != null ? RectFProto.ADAPTER.encodedSizeWithTag(2, value.bounds) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, LayerProto value) throws IOException {
      ItemProto.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.items);
      if (value.bounds != null) RectFProto.ADAPTER.encodeWithTag(writer, 2, value.bounds);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public LayerProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes as bounded by beginMessage; each
      // tag-1 record appends one item, while a repeated tag 2 overwrites bounds so the last one
      // wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.items.add(ItemProto.ADAPTER.decode(reader));
            break;
          }
          case 2: {
            builder.bounds(RectFProto.ADAPTER.decode(reader));
            break;
          }
          default: {
            // Any other tag is read raw according to its wire encoding and kept as an unknown
            // field, so encoding the result writes those bytes back.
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
    public LayerProto redact(LayerProto value) {
      Builder builder = value.newBuilder();
      // Redacts each item in place through ItemProto's adapter and the bounds through
      // RectFProto's, then drops all unknown fields.
      Internal.redactElements(builder.items, ItemProto.ADAPTER);
      if (builder.bounds != null) builder.bounds = RectFProto.ADAPTER.redact(builder.bounds);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
