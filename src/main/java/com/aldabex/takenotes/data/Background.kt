/*
 * Base type for page backgrounds, holding the size and color and converting to protos and Options.
 * A dirty flag is set whenever the size or color actually changes and is cleared after loading or
 * persisting. Mutating methods are synchronized on the instance. fromProto dispatches on the proto
 * type to each subclass factory, then copies the base fields from the proto.
 */
package com.aldabex.takenotes.data

import android.graphics.Color
import annotation.PdfBackground
import com.aldabex.notes.data.RepoAccess.PageEntry
import com.aldabex.notes.data.proto.BackgroundProto
import com.aldabex.notes.data.proto.BackgroundProto.Type
import com.aldabex.take.notes.ui.utils.PageConfigUtils.Direction
import com.aldabex.take.notes.ui.utils.PageConfigUtils.Size
import com.aldabex.take.notes.utils.InvalidProtoException
import com.squareup.wire.get as wireGet
import java.io.Closeable
import java.io.Serializable

abstract class Background @JvmOverloads protected constructor(
    /**
     * The type of this background.
     */
    val type: Type,

    options: Options? = null,
) : Closeable {
    /**
     * Zero means the width is unset, which is what hasWidth tests for; height follows the same
     * rule.
     */
    var width: Float = options?.width ?: 0f
        private set
    fun hasWidth(): Boolean = this.width > 0f

    var height: Float = options?.height ?: 0f
        private set
    fun hasHeight(): Boolean = this.height > 0f

    /**
     * Falls back to white when there are no options or their color is null.
     */
    private var color: Int = options?.color ?: Color.WHITE

    /**
     * Dirty is only raised when the value really differs, so setting the same color again does not
     * force a save.
     */
    @Synchronized open fun setColor(color: Int) {
        if (this.color != color) {
            this.color = color
            this.dirty = true
        }
    }
    fun getColor(): Int {
        return this.color
    }

    @Synchronized open fun setWidthAndHeight(
        width: Float,
        height: Float,
    ) {
        if (this.width != width || this.height != height) {
            this.width = width
            this.height = height
            this.dirty = true
        }
    }

    /**
     * For example, a size with shortSide 210 and longSide 297 gives width 210 and height 297 in
     * portrait, and the two values swapped in landscape.
     */
    @Synchronized fun setSizeWithDirection(
        size: Size,
        direction: Direction,
    ) {
        if (direction == Direction.PORTRAIT) {
            setWidthAndHeight(size.shortSide, size.longSide)
        } else {
            setWidthAndHeight(size.longSide, size.shortSide)
        }
    }

    fun getSize2(): Size {
        return Size.fromDimensions(width, height)
    }


    /**
     * Serializes the background to Proto form
     */
    abstract fun toProto(): BackgroundProto

    /**
     * Subclasses may override this to report that they cannot be drawn.
     */
    open val isRenderable: Boolean
        get() = true

    /**
     * Serializes the background to Options form
     */
    fun toOptions(): Options = Options(
        width = width,
        height = height,
        color = color,
    )

    /**
     * Creates a [BackgroundProto] Builder that can be used to serialize the background. Please note
     * that not all fields will be set, only the base fields.
     */
    fun toBuilder(): BackgroundProto.Builder = BackgroundProto.Builder()
        .type(type)
        .width(width)
        .height(height)
        .color(color)

    /**
     * This fields indicates whether the background has changed since it was last loaded or the
     * last time it was persisted.
     */
    @JvmField
    protected var dirty: Boolean = true

    @Synchronized fun clearDirty() {
        this.dirty = false
    }

    open fun isCustomizable(): Boolean = false

    /**
     * Only the PDF type counts as a document background, and only Papyr counts as an image
     * background.
     */
    fun isDocumentBackground(): Boolean = type == Type.PDF

    fun isImageBackground(): Boolean = type == Type.Papyr

    /**
     * The base class holds nothing to release.
     */
    override fun close() = Unit

    /**
     * Data class to contain parameters for the [Background] class.
     */
    data class Options @JvmOverloads constructor(
        @JvmField val width: Float,
        @JvmField val height: Float,
        @JvmField val color: Int? = null,
    ): Serializable

    companion object {

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun fromProto(
            document: NoteDocument?,
            pageDetails: PageEntry?,
            proto: BackgroundProto,
        ): Background = when (proto.type) {
            // Each subclass factory parses only its own sub-message, and the shared fields are
            // applied afterwards in apply.
            Type.Blank -> BlankBackground.fromProto(proto.blank)
            Type.QuadPaper -> QuadPaperBackground.fromProto(proto.quad_paper)
            Type.PDF -> PdfBackground.fromEntry(document, pageDetails, proto.pdf)
            Type.Papyr -> PapyrBackground.fromProto(document, pageDetails, proto.papyr)
            Type.RuledPaper -> RuledPaperBackground.fromProto(proto.ruled_paper)
            else -> throw InvalidProtoException("Invalid BackgroundProto Type")
        }.apply {
            // Wire's get returns the declared default when the optional proto field is null.
            width = wireGet(proto.width, BackgroundProto.DEFAULT_WIDTH)
            height = wireGet(proto.height, BackgroundProto.DEFAULT_HEIGHT)
            color = wireGet(proto.color, BackgroundProto.DEFAULT_COLOR)
            // The direct assignments bypass the setters, but the field initializer left dirty
            // true, so it is cleared here; otherwise a freshly loaded background would look
            // modified.
            dirty = false
        }
    }
}
