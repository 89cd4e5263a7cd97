/*
 * Stores four optional int32 values, left, right, top and bottom, as an immutable Wire protobuf
 * message under field tags 1 to 4. It is built through the mutable Builder and converted to and
 * from bytes by the private adapter held in ADAPTER. A null field means the field is absent, so it
 * is neither written nor counted in the encoded size. On decode, fields with tags the adapter does
 * not recognize are kept in unknownFields. newBuilder and build carry them along, and encode
 * writes them back after the known fields, so a decode and re-encode round trip keeps them.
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

public final class RectProto extends Message<RectProto, RectProto.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<RectProto> ADAPTER = new ProtoAdapter_RectProto();

    /**
     * The constructors and decode never substitute these defaults, so an absent field stays null
     * on the message rather than becoming 0.
     */
    public static final Integer DEFAULT_LEFT = 0;

    public static final Integer DEFAULT_RIGHT = 0;

    public static final Integer DEFAULT_TOP = 0;

    public static final Integer DEFAULT_BOTTOM = 0;

    /**
     * Each annotation ties a field to its tag and to the INT32 adapter, which writes a varint.
     * Under the protobuf standard, a negative value takes ten bytes.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer left;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer right;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer top;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer bottom;

    /**
     * Starts with no unknown fields, so messages built directly and messages decoded from bytes
     * without extra tags compare equal.
     */
    public RectProto(Integer left, Integer right, Integer top, Integer bottom) {
        this(left, right, top, bottom, ByteString.EMPTY);
    }

    public RectProto(Integer left, Integer right, Integer top, Integer bottom,
                     ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Copies every field and the unknown bytes into a fresh Builder, so edits made to the builder
     * never touch this immutable instance.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.left = left;
        builder.right = right;
        builder.top = top;
        builder.bottom = bottom;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Two messages are equal only if their unknown bytes also match. Internal.equals treats two
     * nulls as equal, so two messages that both omit a field still match.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RectProto)) return false;
        RectProto o = (RectProto) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(left, o.left)
                && Internal.equals(right, o.right)
                && Internal.equals(top, o.top)
                && Internal.equals(bottom, o.bottom);
    }

    /**
     * The hash is cached in the inherited hashCode field. A computed value of 0 cannot be told
     * apart from not yet computed, so in that case it is recomputed on every call.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (left != null ? left.hashCode() : 0);
            result = result * 37 + (right != null ? right.hashCode() : 0);
            result = result * 37 + (top != null ? top.hashCode() : 0);
            result = result * 37 + (bottom != null ? bottom.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Each present field adds a ", name=value" piece. Replacing the first two characters then
     * turns the leading separator into the class prefix.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (left != null) builder.append(", left=").append(left);
        if (right != null) builder.append(", right=").append(right);
        if (top != null) builder.append(", top=").append(top);
        if (bottom != null) builder.append(", bottom=").append(bottom);
        // With left=1 and all other fields null, ", left=1" becomes "RectProto{left=1}". With
        // every field null the builder is empty, replace clamps its end to the length, and the
        // result is "RectProto{}".
        return builder.replace(0, 2, "RectProto{").append('}').toString();
    }

    /**
     * Public fields and chainable setters allow partial filling. None of the four fields is
     * required, so build succeeds even when all of them are null.
     */
    public static final class Builder extends Message.Builder<RectProto, Builder> {
        public Integer left;

        public Integer right;

        public Integer top;

        public Integer bottom;

        public Builder() {
        }

        public Builder left(Integer left) {
            this.left = left;
            return this;
        }

        public Builder right(Integer right) {
            this.right = right;
            return this;
        }

        public Builder top(Integer top) {
            this.top = top;
            return this;
        }

        public Builder bottom(Integer bottom) {
            this.bottom = bottom;
            return this;
        }

        @Override
        public RectProto build() {
            return new RectProto(left, right, top, bottom, super.buildUnknownFields());
        }
    }

    /**
     * Declares LENGTH_DELIMITED because, when this message is nested in another, it is written as
     * a length prefix followed by its bytes.
     */
    private static final class ProtoAdapter_RectProto extends ProtoAdapter<RectProto> {
        ProtoAdapter_RectProto() {
            super(FieldEncoding.LENGTH_DELIMITED, RectProto.class);
        }

        @Override
        public int encodedSize(RectProto value) {
            // Must agree byte for byte with encode. For example, left=5 costs 1 tag byte plus 1
            // value byte, 2 in total, while left=-1 costs 1 plus 10, 11 in total.
            return (value.left != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.left) : 0)
                    + (value.right != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.right) : 0)
                    + (value.top != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.top) : 0)
                    + (value.bottom != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.bottom) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RectProto value) throws IOException {
            if (value.left != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.left);
            if (value.right != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.right);
            if (value.top != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.top);
            if (value.bottom != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.bottom);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RectProto decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be passed to endMessage, which closes this
            // message's bounds in the reader.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message. If a tag appears twice, the later
            // value overwrites the earlier one through the setter.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.left(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.right(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.top(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.bottom(ProtoAdapter.INT32.decode(reader));
                        break;
                    // Unrecognized tags are decoded with the raw adapter for their wire encoding
                    // and stored, so no bytes are lost.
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
        public RectProto redact(RectProto value) {
            // Redacting here only drops the unknown bytes, because none of the four known fields
            // is treated specially.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
