/*
 * Describes a shape as an immutable Wire protobuf message with a required enum type under tag 1
 * and an optional nested EllipseProto under tag 1000. ShapeType has one constant, Ellipse, with
 * wire number 1. The Builder refuses to build without a type. The private adapter encodes type
 * unconditionally, writes the ellipse only when present, and keeps unrecognized tags as unknown
 * fields. redact also redacts the nested ellipse through its own adapter.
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

public final class ShapeProto extends Message<ShapeProto, ShapeProto.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<ShapeProto> ADAPTER = new ProtoAdapter_ShapeProto();

    /**
     * Constructors and decode do not fall back to this default. type must be supplied explicitly,
     * and the Builder enforces this.
     */
    public static final ShapeType DEFAULT_TYPE = ShapeType.Ellipse;

    /**
     * REQUIRED means the adapter encodes this field on every call, and Builder.build throws when
     * it is null.
     */
    @WireField(
            tag = 1,
            adapter = "com.aldabex.notes.data.proto.ShapeProto$ShapeType#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final ShapeType type;

    /**
     * The nested message is written length-delimited under tag 1000. Its key, (1000 << 3) | 2 =
     * 8002, needs a two-byte varint.
     */
    @WireField(
            tag = 1000,
            adapter = "com.aldabex.notes.data.proto.EllipseProto#ADAPTER"
    )
    public final EllipseProto ellipse;

    public ShapeProto(ShapeType type, EllipseProto ellipse) {
        this(type, ellipse, ByteString.EMPTY);
    }

    /**
     * The constructors do not check type for null, while equals, hashCode and encode call into
     * type without a null guard. Going through Builder.build ensures it is set.
     */
    public ShapeProto(ShapeType type, EllipseProto ellipse, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.type = type;
        this.ellipse = ellipse;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.type = type;
        builder.ellipse = ellipse;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ShapeProto)) return false;
        ShapeProto o = (ShapeProto) other;
        // type is compared with equals directly because a message built through the Builder always
        // has it. ellipse is optional, so it goes through the null-tolerant Internal.equals.
        return unknownFields().equals(o.unknownFields())
                && type.equals(o.type)
                && Internal.equals(ellipse, o.ellipse);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + type.hashCode();
            result = result * 37 + (ellipse != null ? ellipse.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // type is appended without a null check because it is required. With no ellipse, the
        // result is "ShapeProto{type=Ellipse}".
        builder.append(", type=").append(type);
        if (ellipse != null) builder.append(", ellipse=").append(ellipse);
        return builder.replace(0, 2, "ShapeProto{").append('}').toString();
    }

    /**
     * Maps each constant to its protobuf wire number through getValue. The adapter built by
     * newEnumAdapter converts between the numbers and these constants.
     */
    public enum ShapeType implements WireEnum {
        Ellipse(1);

        public static final ProtoAdapter<ShapeType> ADAPTER = ProtoAdapter.newEnumAdapter(ShapeType.class);

        private final int value;

        ShapeType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Returns null for any number other than 1. For example, fromValue(2) gives null.
         */
        public static ShapeType fromValue(int value) {
            switch (value) {
                case 1:
                    return Ellipse;
                default:
                    return null;
            }
        }
    }

    public static final class Builder extends Message.Builder<ShapeProto, Builder> {
        public ShapeType type;

        public EllipseProto ellipse;

        public Builder() {
        }

        public Builder type(ShapeType type) {
            this.type = type;
            return this;
        }

        public Builder ellipse(EllipseProto ellipse) {
            this.ellipse = ellipse;
            return this;
        }

        @Override
        public ShapeProto build() {
            // Internal.missingRequiredFields reports the missing field by name. This is also
            // reached from decode when tag 1 was absent or held only an unrecognized number.
            if (type == null) {
                throw Internal.missingRequiredFields(type, "type");
            }
            return new ShapeProto(type, ellipse, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ShapeProto extends ProtoAdapter<ShapeProto> {
        ProtoAdapter_ShapeProto() {
            super(FieldEncoding.LENGTH_DELIMITED, ShapeProto.class);
        }

        @Override
        public int encodedSize(ShapeProto value) {
            // Must match encode. type=Ellipse costs 1 tag byte plus 1 value byte, and an ellipse
            // adds 2 key bytes, a length prefix and the nested size.
            return ShapeType.ADAPTER.encodedSizeWithTag(1, value.type)
                    + (value.ellipse != null ? EllipseProto.ADAPTER.encodedSizeWithTag(1000, value.ellipse) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ShapeProto value) throws IOException {
            ShapeType.ADAPTER.encodeWithTag(writer, 1, value.type);
            if (value.ellipse != null) EllipseProto.ADAPTER.encodeWithTag(writer, 1000, value.ellipse);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ShapeProto decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // A number with no matching constant makes the enum adapter throw
                        // EnumConstantNotFoundException. The raw number is then kept as a VARINT
                        // unknown field, and type stays unset.
                        try {
                            builder.type(ShapeType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 1000:
                        builder.ellipse(EllipseProto.ADAPTER.decode(reader));
                        break;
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
        public ShapeProto redact(ShapeProto value) {
            Builder builder = value.newBuilder();
            // The nested ellipse is redacted before unknown fields are cleared, so redaction also
            // reaches inside the embedded message. type is kept, which lets build succeed.
            if (builder.ellipse != null) builder.ellipse = EllipseProto.ADAPTER.redact(builder.ellipse);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
