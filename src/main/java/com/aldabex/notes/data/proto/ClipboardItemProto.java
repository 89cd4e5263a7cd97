/*
 * Holds a clipboard entry as an immutable protobuf message made of an id string, a list of
 * ItemProto elements and a RectFProto rectangle, plus any tags this schema does not know. Messages
 * come from the constructors, from Builder.build(), or from the nested adapter's decode, which
 * reads tagged fields into a Builder. encode and encodedSize walk the same fields in tag order
 * under the same null checks, so the computed size matches the bytes written. newBuilder turns a
 * message back into a Builder, and redact relies on it to redact the nested messages and drop
 * unknown fields.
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

public final class ClipboardItemProto extends Message<ClipboardItemProto, ClipboardItemProto.Builder> {
  /**
   * Single shared adapter passed to the superclass; every instance is encoded, decoded and
   * redacted through it.
   */
  public static final ProtoAdapter<ClipboardItemProto> ADAPTER = new ProtoAdapter_ClipboardItemProto();

  private static final long serialVersionUID = 0L;

  /**
   * uuid stays null rather than taking this value when tag 1 is absent from the wire.
   */
  public static final String DEFAULT_UUID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String uuid;

  @WireField(
      tag = 2,
      adapter = "com.aldabex.notes.data.proto.ItemProto#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ItemProto> items;

  @WireField(
      tag = 3,
      adapter = "com.aldabex.notes.data.proto.RectFProto#ADAPTER"
  )
  public final RectFProto bounds;

  public ClipboardItemProto(String uuid, List<ItemProto> items, RectFProto bounds) {
    this(uuid, items, bounds, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the raw bytes of unrecognised tags, so a decode-then-encode round trip
   * keeps them.
   */
  public ClipboardItemProto(String uuid, List<ItemProto> items, RectFProto bounds,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.uuid = uuid;
    this.items = Internal.immutableCopyOf("items", items);
    this.bounds = bounds;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.uuid = uuid;
    builder.items = Internal.copyOf("items", items);
    builder.bounds = bounds;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClipboardItemProto)) return false;
    ClipboardItemProto o = (ClipboardItemProto) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(uuid, o.uuid)
        && items.equals(o.items)
        && Internal.equals(bounds, o.bounds);
  }

  @Override
  public int hashCode() {
    // hashCode is the superclass cache, where 0 means not yet computed; a message whose hash
    // really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
      result = result * 37 + items.hashCode();
      result = result * 37 + (bounds != null ? bounds.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (uuid != null) builder.append(", uuid=").append(uuid);
    if (!items.isEmpty()) builder.append(", items=").append(items);
    if (bounds != null) builder.append(", bounds=").append(bounds);
    // Each present field is written with a leading ", ", and the first two characters are then
    // replaced by the class name; with nothing set the buffer is empty and the result is
    // ClipboardItemProto{}.
    return builder.replace(0, 2, "ClipboardItemProto{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ClipboardItemProto, Builder> {
    public String uuid;

    public List<ItemProto> items;

    public RectFProto bounds;

    /**
     * items starts as an empty mutable list so that decode can append to it directly.
     */
    public Builder() {
      items = Internal.newMutableList();
    }

    public Builder uuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    /**
     * Stores the caller's list itself after checking that no element is null, so changes the
     * caller makes before build() still reach the built message.
     */
    public Builder items(List<ItemProto> items) {
      Internal.checkElementsNotNull(items);
      this.items = items;
      return this;
    }

    public Builder bounds(RectFProto bounds) {
      this.bounds = bounds;
      return this;
    }

    @Override
    public ClipboardItemProto build() {
      return new ClipboardItemProto(uuid, items, bounds, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ClipboardItemProto extends ProtoAdapter<ClipboardItemProto> {
    ProtoAdapter_ClipboardItemProto() {
      super(FieldEncoding.LENGTH_DELIMITED, ClipboardItemProto.class);
    }

    @Override
    public int encodedSize(ClipboardItemProto value) {
      // Adds up the same fields as encode: uuid only when non-null, every item under its own tag,
      // bounds only when non-null, then the unknown bytes as they are.
      return (value.uuid != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.uuid) : 0)
          + ItemProto.ADAPTER.asRepeated().encodedSizeWithTag(2, value.items)
          + (value.bounds != null ? RectFProto.ADAPTER.encodedSizeWithTag(3, value.bounds) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ClipboardItemProto value) throws IOException {
      if (value.uuid != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uuid);
      }
      ItemProto.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.items);
      if (value.bounds != null) {
        RectFProto.ADAPTER.encodeWithTag(writer, 3, value.bounds);
      }
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ClipboardItemProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes; beginMessage and endMessage bracket
      // the loop with the matching token.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // If tag 1 appears twice, the later value overwrites the earlier one.
            builder.uuid(ProtoAdapter.STRING.decode(reader)); break;
          }
          case 2: {
            // Each tag 2 on the wire carries one element, so items grows by one per occurrence and
            // keeps wire order.
            builder.items.add(ItemProto.ADAPTER.decode(reader)); break;
          }
          case 3: {
            builder.bounds(RectFProto.ADAPTER.decode(reader)); break;
          }
          default: {
            // Unrecognised tags are read with the adapter for their wire encoding and kept as
            // unknown fields, which encode writes back at the end.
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
    public ClipboardItemProto redact(ClipboardItemProto value) {
      // uuid is kept unchanged; only the nested messages are redacted and the unknown fields
      // dropped.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.items, ItemProto.ADAPTER);
      if (builder.bounds != null) builder.bounds = RectFProto.ADAPTER.redact(builder.bounds);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
