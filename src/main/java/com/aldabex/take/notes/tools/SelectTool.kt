/*
 * Base for selection tools, which have zero size; findItemAt returns null when the page, its layer
 * or its items are null.
 */
package com.aldabex.take.notes.tools

import annotation.BaseItem
import com.aldabex.take.notes.controller.ToolType
import com.aldabex.takenotes.data.Page2

abstract class SelectTool(toolType: ToolType) : BaseTool(toolType) {
    override fun getSize(): Float {
        return 0f
    }

    companion object {
        @JvmStatic
        fun findItemAt(x: Float, y: Float, page: Page2?): BaseItem? {
            return page?.layer?.items?.findItemAt(x, y)
        }
    }
}
