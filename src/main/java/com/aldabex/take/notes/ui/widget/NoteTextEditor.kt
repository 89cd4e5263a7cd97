/*
 * Places an EditText over a page so a text item can be typed in place, scaled and translated to
 * match the page's origin and zoom. Construction marks the item as being edited, adds and focuses
 * the field, and shows the soft keyboard either at once or after the first layout. Each layout of
 * the field writes the text back into the item, notifies the selection, narrows new items to the
 * visible area and pans the page to keep the caret visible. updateTransform keeps the field
 * aligned when the page moves. commitText ends editing and posts a commit or update event on the
 * default EventBus.
 */
package com.aldabex.take.notes.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.Layout
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import annotation.TextItem

import com.aldabex.take.notes.controller.ToolController
import com.aldabex.take.notes.ui.utils.DisplayUnits
import com.aldabex.take.notes.utils.AppUtils

import events.TextCommitEvent
import events.TextUpdateEvent

import com.aldabex.take.notes.utils.GeometryUtils

import de.greenrobot.event.EventBus

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Overlay hosting an inline text field for editing a text item on a page.
 */
@SuppressLint("ViewConstructor")
class NoteTextEditor(
    context: Context, private var originX: Float,
    private var originY: Float, private var zoom: Float,
    private val pageView: PageView, private val textItem: TextItem,
    private val touchX: Float, private val touchY: Float,
    private val toolController: ToolController
) : OverlayView(context) {

    /**
     * Fixed at construction from whether the item had any text. It decides which event commitText
     * posts, how width is handled, and whether each edit requests a new layout.
     */
    private val isNewItem = textItem.text.isNullOrEmpty()
    private val editor: InlineEditText

    init {
        editor = InlineEditText(context)
        textItem.startEditing()

        addView(editor)
        editor.requestFocus()

        // A field that is already laid out gets the keyboard now. Otherwise the request is
        // deferred to its first layout change.
        if (ViewCompat.isLaidOut(editor) && !editor.isLayoutRequested) {
            val imm = ContextCompat.getSystemService(context, InputMethodManager::class.java)
            imm?.showSoftInput(findFocus(), 0)
        } else {
            editor.addOnLayoutChangeListener(SoftInputOnLayoutListener(context, this))
        }
    }

    private class SoftInputOnLayoutListener(
        private val context: Context,
        private val noteEditor: NoteTextEditor
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // The listener removes itself, so the keyboard is requested only on the first layout
            // change.
            v.removeOnLayoutChangeListener(this)
            val imm = ContextCompat.getSystemService(context, InputMethodManager::class.java)
            imm?.showSoftInput(noteEditor.findFocus(), 0)
        }
    }

    private class InlineTextWatcher(
        private val noteEditor: NoteTextEditor,
        private val inlineEditor: InlineEditText
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * Every CharacterStyle span is stripped after each change, so the item only ever receives
         * plain text. New items then request a layout so onLayout measures their width again.
         */
        override fun afterTextChanged(s: Editable?) {
            if (s is android.text.Spannable) {
                for (span in s.getSpans(0, s.length, android.text.style.CharacterStyle::class.java)) {
                    s.removeSpan(span)
                }
            }
            if (noteEditor.isNewItem) {
                inlineEditor.requestLayout()
            }
        }
    }

    fun commitText() {
        textItem.stopEditing()
        toolController.selection.onTextEditingEnded()

        val text = editor.text.toString()
        val imm = ContextCompat.getSystemService(context, InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(editor.windowToken, 0)

        if (isNewItem) {
            // An empty new item posts TextCommitEvent(null) instead of an item.
            if (text == "") {
                EventBus.getDefault().post(TextCommitEvent(null))
            } else {
                // The layout width in pixels is converted to cm. For example, 200 px with
                // cmPerPixel 0.02 gives a 4 cm wide item.
                EventBus.getDefault().post(TextCommitEvent(TextItem(
                    text, textItem.color, textItem.weight,
                    textItem.bounds.left, textItem.bounds.top,
                    editor.layout.width * DisplayUnits.cmPerPixel
                )))
            }
        } else if (text != textItem.text) {
            // An existing item posts an update only when its text changed. Unchanged text posts
            // nothing.
            EventBus.getDefault().post(TextUpdateEvent(text))
        }
    }

    fun updateTransform(newOriginX: Float, newOriginY: Float, newZoom: Float) {
        // Nothing is reapplied when origin and zoom are all unchanged.
        if (originX != newOriginX || originY != newOriginY || zoom != newZoom) {
            originX = newOriginX
            originY = newOriginY
            zoom = newZoom

            editor.applyTransform()
        }
    }

    private inner class InlineEditText(context: Context) : EditText(context) {
        /**
         * Both paddings are dp converted to whole pixels; 32 dp at density 2.0 gives 64 px.
         * horizontalPadding insets the safe area on every side, and verticalPadding serves as the
         * extra minimum width of new items.
         */
        private val horizontalPadding: Int = ceil(32 * resources.displayMetrics.density).toInt()
        private val verticalPadding: Int = ceil(16 * resources.displayMetrics.density).toInt()
        /**
         * Existing items start clamped because setWidth fixes their width. New items clamp once,
         * when they first reach the right edge of the safe area.
         */
        private var widthClamped: Boolean = !isNewItem

        /**
         * Remembers the selection start, so scrollIntoView can tell whether the start or the end
         * of the selection moved.
         */
        private var lastSelectionStart: Int = selectionStart
        private var firstLayout = true

        init {
            // Hyphenation, complex break strategies, justification and fallback line spacing are
            // turned off where the platform supports them, so lines wrap in the simplest way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setJustificationMode(Layout.JUSTIFICATION_MODE_NONE)
            }
            if (Build.VERSION.SDK_INT >= 28) {
                setFallbackLineSpacing(false)
            }
            // On ChromeOS ARC, editor actions are routed to insertNewline.
            if (AppUtils.isChromeOsArc()) {
                setOnEditorActionListener { v, actionId, event ->
                    insertNewline(this, v, actionId, event)
                }
            }

            typeface = Typeface.DEFAULT
            inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE

            // The item weight is in points. For example, weight 12 with pixelsPerPoint 2 gives 24
            // px text.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textItem.weight * DisplayUnits.pixelsPerPoint)
            setText(textItem.text)
            setTextColor(textItem.color)
            setBackgroundColor(0)

            // New items get a minimum width of padding plus verticalPadding and grow as text is
            // typed. Existing items get their bounds width converted to pixels plus padding, e.g.
            // 5 cm at 40 px/cm gives 200 px plus padding.
            val extraWidth = paddingLeft + paddingRight
            if (isNewItem) {
                minWidth = extraWidth + verticalPadding
            } else {
                setWidth(extraWidth + ceil(textItem.bounds.width() * DisplayUnits.pixelsPerCm).toInt())
            }

            applyTransform()
            // The watcher is added after setText, so loading the initial text neither strips spans
            // nor requests a layout through it.
            addTextChangedListener(InlineTextWatcher(this@NoteTextEditor, this))
        }

        /**
         * Only actions without a KeyEvent are handled. The selection, with its ends ordered and
         * negative offsets raised to 0, is replaced by a newline. Returning false leaves key
         * events to default handling.
         */
        private fun insertNewline(editText: EditText, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            var handled = false
            if (event == null) {
                val start = max(editText.selectionStart, 0)
                val end = max(editText.selectionEnd, 0)
                editText.text.replace(
                    min(start, end), max(start, end),
                    "\n", 0, 1
                )
                handled = true
            }
            return handled
        }

        /**
         * Returns a zero-width caret rectangle relative to the text layout. It is scaled by the
         * view scale, and applyTransform sets scaleX and scaleY to the same zoom.
         */
        private fun getCharRect(offset: Int): RectF {
            val rect = RectF()
            val line = layout.getLineForOffset(offset)
            rect.top = layout.getLineTop(line) * scaleX
            rect.bottom = layout.getLineBottom(line) * scaleX
            rect.left = layout.getPrimaryHorizontal(offset) * scaleY
            rect.right = rect.left
            return rect
        }

        private fun scrollIntoView(selStart: Int, selEnd: Int) {
            // If the start moved, the caret at the start is tracked. Otherwise the end is tracked,
            // as when only the selection end is dragged.
            val charRect = if (lastSelectionStart != selStart) {
                lastSelectionStart = selStart
                getCharRect(selStart)
            } else {
                getCharRect(selEnd)
            }

            // Check if we need to scroll to the character
            val globalRect = GeometryUtils.getRelativeBounds(this@NoteTextEditor, rootView, Rect())
            // The safe area is the visible window frame intersected with the overlay's bounds in
            // root coordinates, then inset by horizontalPadding on all sides.
            val safeRect = Rect()
            getWindowVisibleDisplayFrame(safeRect)
            safeRect.intersect(globalRect)
            safeRect.inset(horizontalPadding, horizontalPadding)

            // The caret is placed in root coordinates: overlay offset, plus this view's position
            // (which includes its translation), plus scaled padding, plus the caret offset within
            // the layout.
            val cursorLeft = globalRect.left + x + paddingLeft * scaleX + charRect.left
            val cursorTop = globalRect.top + y + paddingTop * scaleY + charRect.top
            val cursorBottom = globalRect.top + y + paddingTop * scaleY + charRect.bottom

            var dx = 0f
            var dy = 0f
            // dx is the caret's overshoot past the safe area. For example, a caret at 1100 against
            // a right edge of 1000 gives dx = 100, and a caret left of the area gives a negative
            // dx.
            if (cursorLeft < safeRect.left) {
                dx = cursorLeft - safeRect.left
            } else if (cursorLeft > safeRect.right) {
                dx = cursorLeft - safeRect.right
            }
            var newOriginX = originX + dx
            // The pan is limited so the new origin stays at or above 0. When the page scrolls that
            // way, it also stays at or below the page's excess size.
            if (newOriginX < 0) {
                dx = -originX
            } else if (pageView.isHorizontalScrollable && newOriginX > pageView.excessWidth) {
                dx = pageView.excessWidth - originX
            }

            if (cursorTop < safeRect.top) {
                dy = cursorTop - safeRect.top
            } else if (cursorBottom > safeRect.bottom) {
                dy = cursorBottom - safeRect.bottom
            }
            var newOriginY = originY + dy
            if (newOriginY < 0) {
                dy = -originY
            } else if (pageView.isVerticalScrollable && newOriginY > pageView.excessHeight) {
                dy = pageView.excessHeight - originY
            }

            // The page is shifted by (dx, dy) at scale 1. The field's translation is reduced by
            // the same amount so it stays over the item.
            if (dx != 0f || dy != 0f) {
                pageView.suspendLayout()
                pageView.scaleAround(dx, dy, 1f, 0f, 0f)
                pageView.resetScaleToState()
                setTranslationX(translationX - dx)
                setTranslationY(translationY - dy)
            }
        }

        fun applyTransform() {
            // The item's cm position is converted to screen pixels for the current origin and
            // zoom. Items with version below 3 have their top moved by fontSpacing + top - bottom,
            // scaled by zoom.
            val left = DisplayUnits.offsetCmToPixels(textItem.bounds.left, originX, zoom)
            var top = DisplayUnits.offsetCmToPixels(textItem.bounds.top, originY, zoom)

            if (textItem.version < 3) {
                val metrics = paint.fontMetrics
                top += (paint.fontSpacing.toInt() + metrics.top - metrics.bottom) * zoom
            }

            // Padding is subtracted at zoom scale so the text, not the padding, lands on the item
            // position. Pivot 0,0 makes scaling grow from that top-left corner.
            setTranslationX(left - paddingLeft * zoom)
            setTranslationY(top - paddingTop * zoom)
            setPivotX(0f)
            setPivotY(0f)
            setScaleX(zoom)
            setScaleY(zoom)
        }

        override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
            // Tab with any modifier is consumed and dropped. A plain Tab is passed on as a copy of
            // the event with META_SYM_ON added to its meta state.
            if (keyCode == KeyEvent.KEYCODE_TAB) {
                if (!event.hasNoModifiers()) {
                    return true
                }
                return super.onKeyDown(keyCode, KeyEvent(event.downTime, event.eventTime,
                    event.action, event.keyCode, event.repeatCount,
                    event.metaState or KeyEvent.META_SYM_ON, event.deviceId,
                    event.scanCode, event.flags, event.source
                ))
            }
            return super.onKeyDown(keyCode, event)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            // Nothing can be measured until the text has a layout.
            if (layout == null) return

            if (firstLayout) {
                firstLayout = false
                // touchX and touchY are multiplied by pixelsPerCm, so the caret is placed at the
                // character nearest the touch, once, on the first layout.
                val touchLine = layout.getLineForVertical((touchY * DisplayUnits.pixelsPerCm).toInt())
                setSelection(layout.getOffsetForHorizontal(touchLine, touchX * DisplayUnits.pixelsPerCm))
            }
            // Every layout copies the text into the item. New items also take the current layout
            // width as their width.
            if (isNewItem) {
                textItem.setTextWithWidth(text.toString(), layout.width * DisplayUnits.cmPerPixel)
            } else {
                textItem.setText(text.toString())
            }
            toolController.selection.onTextItemChanged()

            var requestingLayout = false
            // Only for a new item that is not yet clamped: if its right edge passes the safe area,
            // maxWidth becomes the distance from its left edge to the safe right edge in unscaled
            // pixels. For example, 1000 - 400 at scale 2 gives 300. Returning false skips that one
            // draw.
            if (!widthClamped) {
                val globalRect = GeometryUtils.getRelativeBounds(this@NoteTextEditor, rootView, Rect())
                val safeRect = Rect()
                getWindowVisibleDisplayFrame(safeRect)
                safeRect.intersect(globalRect)
                safeRect.inset(horizontalPadding, horizontalPadding)

                val rect = GeometryUtils.getRelativeBounds(this, rootView, Rect())
                if (rect.right > safeRect.right) {
                    widthClamped = true
                    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            viewTreeObserver.removeOnPreDrawListener(this)
                            maxWidth = ceil((safeRect.right - rect.left) / scaleX).toInt()
                            return false
                        }
                    })
                    requestingLayout = true
                }
            }

            // Scrolling waits while a width clamp is pending, because positions will change on the
            // next layout.
            if (!requestingLayout) {
                // Keep the caret inside the visible area
                scrollIntoView(selectionStart, selectionEnd)
            }
        }

        override fun onSelectionChanged(selStart: Int, selEnd: Int) {
            super.onSelectionChanged(selStart, selEnd)
            // When the layout is missing or pending, scrolling is left to onLayout, which always
            // scrolls unless a clamp is pending.
            if (layout != null && !isLayoutRequested) {
                scrollIntoView(selStart, selEnd)
            }
        }
    }
}
