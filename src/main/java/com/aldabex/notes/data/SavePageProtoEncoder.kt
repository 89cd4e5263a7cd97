/*
 * Wraps one PageProto as a (BufferedSink) -> Unit so it can be handed to writeImage, encoding
 * through PageProto.ADAPTER.
 */
package com.aldabex.notes.data

import com.aldabex.notes.data.proto.PageProto
import okio.BufferedSink

internal class SavePageProtoEncoder(private val page: PageProto) : (BufferedSink) -> Unit {
    override fun invoke(it: BufferedSink) {
        encodePage(it)
    }

    fun encodePage(it: BufferedSink) = PageProto.ADAPTER.encode(it, page)
}
