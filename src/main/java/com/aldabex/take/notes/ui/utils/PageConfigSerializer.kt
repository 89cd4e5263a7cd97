/*
 * Converts PageConfig to and from a flat PageConfigSurrogate holding the type id, width, height
 * and color, and reuses the surrogate's descriptor so both share one schema.
 */
package com.aldabex.take.notes.ui.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import com.aldabex.takenotes.data.Background

@Suppress("NON_SERIALIZED_PROPERTY")
internal object PageConfigSerializer : KSerializer<PageConfig> {
    override val descriptor: SerialDescriptor = PageConfigSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: PageConfig) {
        // A null options color is encoded as 0xFFFFFFFF, so decoding never gives back null for it.
        encoder.encodeSerializableValue(PageConfigSurrogate.serializer(),
                PageConfigSurrogate(
                        type = value.type.id,
                        width = value.options.width,
                        height = value.options.height,
                        color = value.options.color ?: 0xFFFFFFFF.toInt()
                ))
    }

    override fun deserialize(decoder: Decoder): PageConfig {
        val s = decoder.decodeSerializableValue(PageConfigSurrogate.serializer())
        // Resolves the id through Type.fromId; an id found in neither enum throws instead of
        // producing a config.
        val type = PageConfig.Type.fromId(s.type)
                ?: throw IllegalArgumentException("Unknown page type")
        return PageConfig(type, Background.Options(
                s.width,
                s.height,
                s.color
        ))
    }
}
