/*
 * Holds one image as an immutable protobuf message: an id, an image hash, float bounds, horizontal
 * and vertical flip flags, integer crop bounds and a rotation, each optional and kept as a
 * nullable boxed value. Instances come from Builder, whose public fields build() passes to the
 * full constructor, or from ADAPTER.decode, which fills a Builder tag by tag. The fields are
 * final, so an edit goes through newBuilder(), which copies every field and the unknown bytes back
 * into a Builder for a new instance. ADAPTER writes only non-null fields in tag order, then
 * appends unknown fields kept from decoding, so those bytes survive a round trip.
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

public final class ImageProto extends Message<ImageProto, ImageProto.Builder> {
  public static final ProtoAdapter<ImageProto> ADAPTER = new ProtoAdapter_ImageProto();

  private static final long serialVersionUID = 0L;

  /**
   * Nothing in this class applies these defaults: neither the constructor nor build() substitutes
   * them, so an unset field stays null and is left out of the encoding.
   */
  public static final String DEFAULT_ID = "";

  public static final String DEFAULT_IMAGE_HASH = "";

  public static final Boolean DEFAULT_FLIP_X = false;

  public static final Boolean DEFAULT_FLIP_Y = false;

  public static final Integer DEFAULT_ROTATION = 0;

  /**
   * Tag numbers identify fields in stored bytes, so changing one makes previously written data
   * decode into the wrong field or into unknown fields.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String image_hash;

  /**
   * bounds uses the float rectangle type while crop_bounds at tag 6 uses the integer one; the
   * adapter string names the static ADAPTER field that serves each.
   */
  @WireField(
      tag = 3,
      adapter = "com.aldabex.notes.data.proto.RectFProto#ADAPTER"
  )
  public final RectFProto bounds;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean flip_x;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean flip_y;

  @WireField(
      tag = 6,
      adapter = "com.aldabex.notes.data.proto.RectProto#ADAPTER"
  )
  public final RectProto crop_bounds;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer rotation;

  public ImageProto(String id, String image_hash, RectFProto bounds, Boolean flip_x,
      Boolean flip_y, RectProto crop_bounds, Integer rotation) {
    // Starts with no unknown fields, so a message made this way encodes exactly the seven known
    // fields.
    this(id, image_hash, bounds, flip_x, flip_y, crop_bounds, rotation, ByteString.EMPTY);
  }

  public ImageProto(String id, String image_hash, RectFProto bounds, Boolean flip_x,
      Boolean flip_y, RectProto crop_bounds, Integer rotation, ByteString unknownFields) {
    // The superclass keeps the unknown bytes that unknownFields() returns to equals, hashCode,
    // encode and newBuilder.
    super(ADAPTER, unknownFields);
    this.id = id;
    this.image_hash = image_hash;
    this.bounds = bounds;
    this.flip_x = flip_x;
    this.flip_y = flip_y;
    this.crop_bounds = crop_bounds;
    this.rotation = rotation;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.id = id;
    builder.image_hash = image_hash;
    builder.bounds = bounds;
    builder.flip_x = flip_x;
    builder.flip_y = flip_y;
    builder.crop_bounds = crop_bounds;
    builder.rotation = rotation;
    // Copying the unknown bytes means a message rebuilt from this builder still re-encodes fields
    // this class does not recognise.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ImageProto)) return false;
    ImageProto o = (ImageProto) other;
    // Unknown bytes take part in equality, so two images with the same known fields but different
    // unrecognised data are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(id, o.id)
        && Internal.equals(image_hash, o.image_hash)
        && Internal.equals(bounds, o.bounds)
        && Internal.equals(flip_x, o.flip_x)
        && Internal.equals(flip_y, o.flip_y)
        && Internal.equals(crop_bounds, o.crop_bounds)
        && Internal.equals(rotation, o.rotation);
  }

  @Override
  public int hashCode() {
    // The hash is cached in an inherited field where 0 means not yet computed; a hash that really
    // is 0 is recomputed on each call but stays correct.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step folds in one field as result * 37 + fieldHash, with 0 for a null field, so field
      // order matters to the value.
      result = result * 37 + (id != null ? id.hashCode() : 0);
      result = result * 37 + (image_hash != null ? image_hash.hashCode() : 0);
      result = result * 37 + (bounds != null ? bounds.hashCode() : 0);
      result = result * 37 + (flip_x != null ? flip_x.hashCode() : 0);
      result = result * 37 + (flip_y != null ? flip_y.hashCode() : 0);
      result = result * 37 + (crop_bounds != null ? crop_bounds.hashCode() : 0);
      result = result * 37 + (rotation != null ? rotation.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (id != null) builder.append(", id=").append(id);
    if (image_hash != null) builder.append(", image_hash=").append(image_hash);
    if (bounds != null) builder.append(", bounds=").append(bounds);
    if (flip_x != null) builder.append(", flip_x=").append(flip_x);
    if (flip_y != null) builder.append(", flip_y=").append(flip_y);
    if (crop_bounds != null) builder.append(", crop_bounds=").append(crop_bounds);
    if (rotation != null) builder.append(", rotation=").append(rotation);
    // Each part starts with ", ", and replace swaps the first two characters for the prefix: id
    // "a" alone gives "ImageProto{id=a}", and with every field null the empty builder becomes
    // "ImageProto{}".
    return builder.replace(0, 2, "ImageProto{").append('}').toString();
  }

  /**
   * Mutable and unchecked: build() accepts any mix of null fields, since none of them is required.
   */
  public static final class Builder extends Message.Builder<ImageProto, Builder> {
    public String id;

    public String image_hash;

    public RectFProto bounds;

    public Boolean flip_x;

    public Boolean flip_y;

    public RectProto crop_bounds;

    public Integer rotation;

    public Builder() {
    }

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder image_hash(String image_hash) {
      this.image_hash = image_hash;
      return this;
    }

    public Builder bounds(RectFProto bounds) {
      this.bounds = bounds;
      return this;
    }

    public Builder flip_x(Boolean flip_x) {
      this.flip_x = flip_x;
      return this;
    }

    public Builder flip_y(Boolean flip_y) {
      this.flip_y = flip_y;
      return this;
    }

    public Builder crop_bounds(RectProto crop_bounds) {
      this.crop_bounds = crop_bounds;
      return this;
    }

    public Builder rotation(Integer rotation) {
      this.rotation = rotation;
      return this;
    }

    @Override
    public ImageProto build() {
      // buildUnknownFields gathers whatever addUnknownField or addUnknownFields added, including
      // bytes kept by decode.
      return new ImageProto(id, image_hash, bounds, flip_x, flip_y, crop_bounds, rotation, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ImageProto extends ProtoAdapter<ImageProto> {
    ProtoAdapter_ImageProto() {
      // Embedded messages are length-delimited, which is how ItemProto stores this one under its
      // own tag.
      super(FieldEncoding.LENGTH_DELIMITED, ImageProto.class);
    }

    @Override
    public int encodedSize(ImageProto value) {
      // Must count exactly what encode writes, with the same null checks, because a parent message
      // uses this size as the length prefix it writes before these bytes.
      return (value.id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.id) : 0)
          + (value.image_hash != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.image_hash) : 0)
          + (value.bounds != null ? RectFProto.ADAPTER.encodedSizeWithTag(3, value.bounds) : 0)
          + (value.flip_x != null ? ProtoAdapter.BOOL.encodedSizeWithTag(4, value.flip_x) : 0)
          + (value.flip_y != null ? ProtoAdapter.BOOL.encodedSizeWithTag(5, value.flip_y) : 0)
          + (value.crop_bounds != null ? RectProto.ADAPTER.encodedSizeWithTag(6, value.crop_bounds) : 0)
          + (value.rotation != null ? ProtoAdapter.INT32.encodedSizeWithTag(7, value.rotation) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ImageProto value) throws IOException {
      if (value.id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id);
      if (value.image_hash != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.image_hash);
      if (value.bounds != null) RectFProto.ADAPTER.encodeWithTag(writer, 3, value.bounds);
      if (value.flip_x != null) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.flip_x);
      if (value.flip_y != null) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.flip_y);
      if (value.crop_bounds != null) RectProto.ADAPTER.encodeWithTag(writer, 6, value.crop_bounds);
      if (value.rotation != null) ProtoAdapter.INT32.encodeWithTag(writer, 7, value.rotation);
      // Unknown bytes are already tag-encoded, so they are copied raw after the known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ImageProto decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token marks this message's end within the stream; nextTag returns -1 at that end, and
      // endMessage(token) closes the nested read.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats, the later value overwrites the earlier one through the builder
          // setter.
          case 1: builder.id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.image_hash(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.bounds(RectFProto.ADAPTER.decode(reader)); break;
          case 4: builder.flip_x(ProtoAdapter.BOOL.decode(reader)); break;
          case 5: builder.flip_y(ProtoAdapter.BOOL.decode(reader)); break;
          case 6: builder.crop_bounds(RectProto.ADAPTER.decode(reader)); break;
          case 7: builder.rotation(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // An unrecognised tag is read by its wire encoding alone and kept, so data from a
            // newer schema is not lost.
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
    public ImageProto redact(ImageProto value) {
      // Only the two nested rectangles are passed to their own redact, and unknown fields are
      // dropped; the string, flag and rotation fields are copied unchanged.
      Builder builder = value.newBuilder();
      if (builder.bounds != null) builder.bounds = RectFProto.ADAPTER.redact(builder.bounds);
      if (builder.crop_bounds != null) builder.crop_bounds = RectProto.ADAPTER.redact(builder.crop_bounds);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
