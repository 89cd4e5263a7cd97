/*
 * Holds the settings for a ruled paper background: line spacing, margin and line weight as floats
 * and a show-margin flag as a boolean, under tags 1 to 4 of an immutable Wire protobuf message.
 * The Builder collects the values. build wraps them, together with any unknown-field bytes, into
 * the message, and the private adapter turns the message into protobuf bytes and back. Every field
 * is optional: null means absent and is skipped when sizing and encoding. Decoding keeps
 * unrecognized tags, and re-encoding writes them after the known fields, so data added by other
 * writers survives a round trip.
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
 * Ruled paper as a background
 */
public final class RuledPaperBackgroundProto
        extends Message<RuledPaperBackgroundProto, RuledPaperBackgroundProto.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<RuledPaperBackgroundProto> ADAPTER = new ProtoAdapter_RuledPaperBackgroundProto();

    /**
     * None of these defaults is applied by the constructors, Builder or decode. A caller that
     * needs a value for an absent field has to pick the constant itself.
     */
    public static final Float DEFAULT_LINE_SPACING = 0.71F;

    public static final Float DEFAULT_MARGIN = 3.175F;

    public static final Boolean DEFAULT_SHOW_MARGIN = Boolean.FALSE;

    public static final Float DEFAULT_LINE_WEIGHT = 0.03F;

    /**
     * FLOAT fields are written as fixed 32-bit values, so each present float costs 4 bytes plus
     * its tag byte, whatever its magnitude.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float line_spacing;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float margin;

    /**
     * BOOL is written as a one-byte varint, so a present flag costs 2 bytes with its tag.
     * Boolean.FALSE is still written when it is set explicitly, because only null is skipped.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean show_margin;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float line_weight;

    /**
     * Delegates with an empty unknown-field set. Use the five-argument form when unknown bytes
     * from an earlier decode must be carried along.
     */
    public RuledPaperBackgroundProto(Float line_spacing, Float margin, Boolean show_margin,
                                     Float line_weight) {
        this(line_spacing, margin, show_margin, line_weight, ByteString.EMPTY);
    }

    public RuledPaperBackgroundProto(Float line_spacing, Float margin, Boolean show_margin,
                                     Float line_weight, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.line_spacing = line_spacing;
        this.margin = margin;
        this.show_margin = show_margin;
        this.line_weight = line_weight;
    }

    /**
     * Copies the four fields and the unknown bytes so that a modified copy can be built without
     * changing this instance.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.line_spacing = line_spacing;
        builder.margin = margin;
        builder.show_margin = show_margin;
        builder.line_weight = line_weight;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RuledPaperBackgroundProto)) return false;
        RuledPaperBackgroundProto o = (RuledPaperBackgroundProto) other;
        // Floats are compared with Float.equals, which compares bit patterns. Two NaN values
        // therefore count as equal, while 0.0f and -0.0f do not. The unknown bytes must also
        // match.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(line_spacing, o.line_spacing)
                && Internal.equals(margin, o.margin)
                && Internal.equals(show_margin, o.show_margin)
                && Internal.equals(line_weight, o.line_weight);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Seeds the hash with the unknown bytes and folds in each field with multiplier 37,
            // using 0 for null. This keeps the result consistent with equals.
            result = unknownFields().hashCode();
            result = result * 37 + (line_spacing != null ? line_spacing.hashCode() : 0);
            result = result * 37 + (margin != null ? margin.hashCode() : 0);
            result = result * 37 + (show_margin != null ? show_margin.hashCode() : 0);
            result = result * 37 + (line_weight != null ? line_weight.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (line_spacing != null) builder.append(", line_spacing=").append(line_spacing);
        if (margin != null) builder.append(", margin=").append(margin);
        if (show_margin != null) builder.append(", show_margin=").append(show_margin);
        if (line_weight != null) builder.append(", line_weight=").append(line_weight);
        // The first two characters, a leading ", ", are swapped for the prefix. For example,
        // margin=1.5 alone gives "RuledPaperBackgroundProto{margin=1.5}".
        return builder.replace(0, 2, "RuledPaperBackgroundProto{").append('}').toString();
    }

    /**
     * No field is required, so build never throws. It passes the public fields through as they
     * are, nulls included.
     */
    public static final class Builder
            extends Message.Builder<RuledPaperBackgroundProto, Builder> {
        public Float line_spacing;

        public Float margin;

        public Boolean show_margin;

        public Float line_weight;

        public Builder() {
        }

        public Builder line_spacing(Float line_spacing) {
            this.line_spacing = line_spacing;
            return this;
        }

        public Builder margin(Float margin) {
            this.margin = margin;
            return this;
        }

        public Builder show_margin(Boolean show_margin) {
            this.show_margin = show_margin;
            return this;
        }

        public Builder line_weight(Float line_weight) {
            this.line_weight = line_weight;
            return this;
        }

        @Override
        public RuledPaperBackgroundProto build() {
            return new RuledPaperBackgroundProto(line_spacing, margin, show_margin, line_weight,
                    super.buildUnknownFields());
        }
    }

    /**
     * The adapter is created once for the static ADAPTER. Its methods read the message's public
     * fields directly.
     */
    private static final class ProtoAdapter_RuledPaperBackgroundProto extends ProtoAdapter<RuledPaperBackgroundProto> {
        ProtoAdapter_RuledPaperBackgroundProto() {
            super(FieldEncoding.LENGTH_DELIMITED, RuledPaperBackgroundProto.class);
        }

        @Override
        public int encodedSize(RuledPaperBackgroundProto value) {
            // The size must match what encode writes. With all four fields set it is 5 + 5 + 2 + 5
            // = 17 bytes, plus the length of the unknown bytes.
            return (value.line_spacing != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.line_spacing) : 0)
                    + (value.margin != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.margin) : 0)
                    + (value.show_margin != null ? ProtoAdapter.BOOL.encodedSizeWithTag(3, value.show_margin) : 0)
                    + (value.line_weight != null ? ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.line_weight) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RuledPaperBackgroundProto value) throws IOException {
            // Known fields go out in tag order, and the preserved unknown bytes are appended last.
            if (value.line_spacing != null)
                ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.line_spacing);
            if (value.margin != null) ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.margin);
            if (value.show_margin != null)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.show_margin);
            if (value.line_weight != null)
                ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.line_weight);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RuledPaperBackgroundProto decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads tags until nextTag reports -1 at the message end. If a tag is repeated, the
            // setter keeps the last value read.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.line_spacing(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 2:
                        builder.margin(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 3:
                        builder.show_margin(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 4:
                        builder.line_weight(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    // An unknown tag is decoded with the raw adapter that matches its wire
                    // encoding and saved, so encode can write it back.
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
        public RuledPaperBackgroundProto redact(RuledPaperBackgroundProto value) {
            // Only the unknown bytes are removed. All four known fields are kept exactly as they
            // are.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
