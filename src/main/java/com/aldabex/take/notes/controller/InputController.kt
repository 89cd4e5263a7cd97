/*
 * Routes each touch to tools or page navigation, choosing the path in onTouch by the tool type of
 * pointer index 0. Finger, unknown and mouse events go to FingerTouchHandler, and stylus or eraser
 * events go to StylusGestureHandler, but only while penEnabled is true; both are first shifted
 * into page view coordinates by applyMatrix. Each handler is a small integer state machine:
 * ACTION_DOWN picks a tool or a pan, and later phases turn samples into begin (dispatchTool),
 * continue (onToolTouch) and end (isToolEnabled or isToolAllowed) calls on ToolController, or into
 * pan, zoom and fling calls on the shared PageController. Finger eraser and selection modes hold
 * samples in pendingSamples until the touch outlasts the tap timeout, so a quick tap or a second
 * finger can discard them before any stroke begins. Settings are read at construction and again on
 * each PrefsChangedEvent, which EventBus delivers between activate and deactivate.
 */
package com.aldabex.take.notes.controller

import android.content.Context
import android.graphics.Matrix
import android.preference.PreferenceManager
import android.util.Log
import android.view.InputDevice
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import com.aldabex.take.notes.R
import com.aldabex.take.notes.ui.PageViewFragment
import com.aldabex.take.notes.ui.UiModeInterface
import com.aldabex.take.notes.ui.UiModeInterface.UiMode
import com.aldabex.take.notes.ui.utils.StylusUtils
import com.aldabex.take.notes.ui.widget.PageViewContainer
import com.aldabex.take.notes.utils.AppUtils
import com.aldabex.take.notes.utils.DebugFlags
import com.aldabex.take.notes.utils.GeometryUtils
import com.aldabex.take.notes.utils.PreferenceUtils
import events.PrefsChangedEvent
import events.ResetEvent
import events.ToolSwitchEvent
import it.unimi.dsi.fastutil.ints.IntArrayList
import de.greenrobot.event.EventBus
import java.util.ArrayDeque
import java.util.ArrayList
import kotlin.math.abs

/**
 * Routes raw [MotionEvent]s to the appropriate tool / navigation handler.
 *
 * ## Responsibilities
 *  - Detect the active input device (finger / mouse vs. stylus / eraser).
 *  - Map button states and configured modes to a [ToolType] decision.
 *  - Buffer ambiguous events until it is known whether they form a tap.
 *  - Resolve selection interaction modes (move / resize / pan / select).
 *  - Listen for preference changes and reconfigure button-mode mappings live.
 */
class InputController(
    private val pageViewFragment: PageViewFragment,
    pageViewContainer: PageViewContainer,
    private val toolController: ToolController,
    private val uiModeController: UiModeInterface
) : View.OnTouchListener {

    /**
     * Used only by StylusGestureHandler.onTouchEvent, before it reads the action; any action
     * outside 211–214 passes through unchanged.
     */
    private object StylusActionMapper {
        /**
         * Maps the alternate action codes 211–214 to the standard
         * down / up / move / cancel actions.
         */
        fun normalizeAction(event: MotionEvent) {
            // Assigning event.action changes the caller's event in place, so the velocity tracker
            // fed afterwards and every later read of actionMasked see the standard action.
            when (event.actionMasked) {
                211 -> event.action = MotionEvent.ACTION_DOWN
                212 -> event.action = MotionEvent.ACTION_UP
                213 -> event.action = MotionEvent.ACTION_MOVE
                214 -> event.action = MotionEvent.ACTION_CANCEL
            }
        }
    }

    // ── Dependencies ──────────────────────────────────────────────────────────
    private val stylusHandler: StylusGestureHandler = StylusGestureHandler()
    /**
     * This single instance is also handed to toolController in init, so pan, zoom, fling and the
     * page offsets read by applyMatrix all act on the same page state.
     */
    private val pageController = PageController(pageViewContainer)
    /**
     * Both handlers read ViewConfiguration and display density through context while they are
     * constructed, so InputController must be built while the fragment has a context;
     * requireContext throws if it does not.
     */
    private val fingerHandler = FingerTouchHandler()

    /**
     * Resolved on every access rather than cached, so it always reflects the fragment's current
     * context.
     */
    private val context: Context
        get() = pageViewFragment.requireContext()

    // ── Configuration (loaded from preferences) ───────────────────────────────
    private var singleFingerMode = FINGER_MODE_CURRENT_TOOL
    /**
     * The side-button and eraser-end modes are reloaded only while penEnabled is true; when the
     * pen is off they keep their last values, but stylus events then never reach the handler that
     * reads them.
     */
    private var primarySideBtnMode = BUTTON_MODE_LASSO
    private var secondarySideBtnMode = BUTTON_MODE_LASSO
    /**
     * Starts as 0, the same value as ERASER_MODE_STROKE, until loadPreferences replaces it.
     */
    private var penEraserMode = 0
    /**
     * Gates stylus dispatch in onTouch and interceptTouch, and the hold counting toward
     * ToolSwitchEvent in performButtonHold.
     */
    private var penEnabled = false

    /**
     * Translation matrix: content_coords = widget_coords − page offset.
     * Applied to every event before it is handed to a handler.
     */
    private val scrollMatrix = Matrix()

    // ── Initialisation ────────────────────────────────────────────────────────
    init {
        // toolController receives the same PageController that this class pans, zooms and reads
        // the page offsets from.
        toolController.attachEditor(pageController)
        // Reads settings once at construction; later changes arrive through onEvent, and only
        // after activate has registered this object.
        loadPreferences()
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Returns `true` when [e] should be intercepted; only considered while the
     * tool controller's selection is active.
     */
    fun interceptTouch(e: MotionEvent): Boolean {
        // With no selection nothing is intercepted, and every event takes the normal onTouch path.
        if (!toolController.selection.hasSelection()) return false
        // Only pointer index 0 decides the branch.
        return when (e.getToolType(0)) {
            MotionEvent.TOOL_TYPE_STYLUS,
            MotionEvent.TOOL_TYPE_ERASER      -> penEnabled && stylusHandler.handleHover(e)
            MotionEvent.TOOL_TYPE_FINGER,
            MotionEvent.TOOL_TYPE_UNKNOWN     -> fingerHandler.bufferEvent(e)
            MotionEvent.TOOL_TYPE_MOUSE       -> fingerHandler.bufferEvent(e)
            else                              -> false
        }
    }

    /**
     * Returns the instance shared with toolController.
     */
    fun getPageController(): PageController = pageController

    /**
     * Subscribes this object to PrefsChangedEvent through the default EventBus; deliveries stop
     * again in deactivate.
     */
    fun activate() {
        EventBus.getDefault().register(this)
    }

    /**
     * After this, preference changes are no longer picked up until activate is called again.
     */
    fun deactivate() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads every setting whatever changed; the event's contents are not read.
     */
    fun onEvent(event: PrefsChangedEvent) {
        loadPreferences()
    }

    // ── OnTouchListener ───────────────────────────────────────────────────────

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Classified by pointer index 0 only, so every pointer of a multi-touch event follows the
        // path of that one pointer's tool type.
        val mode = event.getToolType(0)

        // Finger and unknown events are shifted into page view coordinates and always consumed.
        if (mode == MotionEvent.TOOL_TYPE_FINGER || mode == MotionEvent.TOOL_TYPE_UNKNOWN) {
            event.applyMatrix()
            fingerHandler.onTouchEvent(event)
            return true
        } else if (
            mode == MotionEvent.TOOL_TYPE_MOUSE) {
            // Mouse events share the finger path; FingerTouchHandler tells them apart by
            // InputDevice.SOURCE_MOUSE at ACTION_DOWN and maps their buttons to modes.
            event.applyMatrix()
            fingerHandler.onTouchEvent(event)
            return true
        } else if (
            mode == MotionEvent.TOOL_TYPE_STYLUS ||
            mode == MotionEvent.TOOL_TYPE_ERASER) {
            // With the pen disabled, stylus events are still consumed (true is returned) but reach
            // no tool.
            if (penEnabled) {
                event.applyMatrix()
                stylusHandler.onTouchEvent(event)
                return true
            }
            // Only the down of a stylus touch posts ResetEvent; its moves and ups are swallowed
            // without any post.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                EventBus.getDefault().post(ResetEvent())
            }
            return true
        }

        // Reached only for tool types other than finger, unknown, mouse, stylus and eraser;
        // returning false leaves the event to the view's own touch handling.
        if (DebugFlags.TOUCH_LOG) {
            Log.d(TAG, event.toString())
        }
        return false
    }

    // ── FingerTouchHandler ────────────────────────────────────────────────────

    /**
     * Handles finger and mouse input: single-pointer tool use, two-finger pan
     * and pinch-zoom, and tools that track several pointers at once.
     */
    private inner class FingerTouchHandler {

        // Whether the page's recogniser was armed when the touch started
        private var gestureArmed = false

        /**
         * Chosen at ACTION_DOWN from the mouse buttons or singleFingerMode, then read by every
         * later phase of the same touch; ACTION_UP does not reset it.
         */
        private var buttonMode = FINGER_MODE_NONE

        // Velocity tracker for two-finger fling
        private var velocityTracker: VelocityTracker? = null
        /**
         * Scaled values in pixels per second, matching computeCurrentVelocity(1000, ...) in the
         * two-finger branch of ACTION_UP.
         */
        private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
        private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity

        // Pinch-zoom
        private var zooming = false

        // Active when we're waiting for a potential double-tap on a two-finger pan
        private var twoFingerPending = false

        // Timestamp of the last completed two-finger tap (for double-tap fit detection)
        private var lastTapTime = 0L

        // Pinch / fling shared state
        private var lastX2 = 0f
        /**
         * lastX2 and lastY2 hold the second tracked pointer's position; when the primary lifts
         * they are copied into lastX and lastY so the pinch continues from the surviving finger.
         */
        private var lastY2 = 0f
        /**
         * altX and altY hold the third pointer's latest position, kept so it can become the second
         * pointer when the primary or pointer 1 lifts.
         */
        private var altX = 0f
        private var altY = 0f
        /**
         * Finger distance when the pair landed or was last rebased; zooming starts once the span
         * moves more than zoomThreshold away from it.
         */
        private var spanAtDown = 0f
        /**
         * Span at the last applied scale step; each zoom step scales by span / lastSpan.
         */
        private var lastSpan = 0f
        /**
         * Midpoint of the two fingers on the previous sample; each step pans by the old midpoint
         * minus the new one, and the two-finger double tap fits the page around it.
         */
        private var centerX = 0f
        private var centerY = 0f

        // Tap slop (finger tolerance)
        private val tapSlop = dpToPx(8)
        /**
         * Compared with squared distances so no square root is needed; for example, at density 2
         * tapSlop is 16 px and this is 256.
         */
        private val tapSlopSquared = tapSlop * tapSlop

        /**
         * Touch phases: one finger drives a single tool stroke, two fingers pan and pinch, move
         * and resize drag the selection, gesture feeds a multi-pointer tool every pointer, and
         * three fingers or idle ignore moves.
         */
        private val stateIdle = 0
        private val stateOneFinger = 1
        private val stateTwoFinger = 2
        private val stateMove = 3
        private val stateThreeFinger = 4
        private val stateResize = 5
        private val stateGesture = 6

        // Span change needed before a pinch zoom starts
        private val zoomThreshold = dpToPx(50)

        /**
         * Used both to tell a tap from a hold when a finger lifts and to decide whether a second
         * finger turns the touch into a two-finger gesture.
         */
        private val tapTimeout = ViewConfiguration.getTapTimeout()

        /**
         * Two quick two-finger touches whose ups fall within doubleTapTimeout + tapTimeout of each
         * other fit the page.
         */
        private val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout()

        private val longPressTapTimeout = ViewConfiguration.getLongPressTimeout()

        /** Number of repeated presses tolerated before a tool switch event is posted. */
        private val maxPendingCount = 1
        /**
         * Counts consecutive hold releases in eraser or selection modes; the other outcomes in
         * performButtonHold set it back to 0.
         */
        private var pendingCount = 0

        private var state = stateIdle
        /**
         * Pointer ids in landing order: index 0 is the primary, index 1 its pinch partner and
         * index 2 the spare. ACTION_DOWN clears the list and ACTION_POINTER_UP removes the lifted
         * id.
         */
        private val pointerIds = IntArrayList()

        // Current / previous primary-pointer position
        private var lastX = 0f
        private var lastY = 0f
        /**
         * Touch-down position that isTapAt measures the slop from.
         */
        private var downX = 0f
        private var downY = 0f
        // Delayed dispatch for certain button modes
        private var buffering = false
        /**
         * Set at the start of every onTouchEvent; when a buffered stroke finally starts,
         * finishTool and queueOrDispatch pass it to dispatchTool, so the event given there is the
         * one that ended buffering, not the down.
         */
        private lateinit var currentEvent: MotionEvent
        /**
         * Holds copies made with MotionEvent.obtain; each copy is recycled on the next down, up or
         * cancel, or right after it is replayed.
         */
        private val pendingEvents = ArrayList<MotionEvent>()

        /**
         * Keeps copies of the current gesture's events. When a second pointer lands
         * within the tap timeout, replays them through [onTouchEvent] and returns `true`.
         */
        fun bufferEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked

            // A new gesture, or the end of one, drops the previous gesture's copies.
            if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
            ) {
                for (e in pendingEvents) e.recycle()
                pendingEvents.clear()
            }

            // Up and cancel are never stored, so the list is empty once a gesture ends.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                // A copy is kept because the framework may recycle the original after dispatch;
                // applyMatrix shifts only the copy, leaving the event in hand unchanged.
                val clone = MotionEvent.obtain(event)
                clone.applyMatrix()
                pendingEvents.add(clone)
            }

            // For example, with a 100 ms tap timeout, a down at 1000 ms and a second finger at
            // 1080 ms give 80 < 100, so the stored down and this pointer-down are replayed.
            val isTap = action == MotionEvent.ACTION_POINTER_DOWN
                    && event.eventTime - event.downTime < tapTimeout

            if (isTap) {
                // The pointer-down copy was stored above, so the replay runs the stored down first
                // (which sets buttonMode and state) and then this pointer-down through the same
                // state machine as onTouch.
                for (e in pendingEvents) {
                    onTouchEvent(e)
                    e.recycle()
                }
                pendingEvents.clear()
            }

            return isTap
        }

        /**
         * Ends a short touch. Modes that may have buffered end through commitTool, which also
         * drops the queued samples, while pen, highlighter and current-tool modes end through
         * isToolAllowed only. FINGER_MODE_NONE and FINGER_MODE_PAN match no branch.
         */
        private fun performButtonTap(buttonMode: Int) {
            when (buttonMode) {
                FINGER_MODE_STROKE_ERASER -> commitTool(ToolType.STROKE_ERASER)
                FINGER_MODE_PEN -> isToolAllowed(ToolType.PEN)
                FINGER_MODE_LASSO -> commitTool(ToolType.LASSO_SELECTION_CREATION)
                FINGER_MODE_CURRENT_TOOL -> isToolAllowed(toolController.currentToolType)
                FINGER_MODE_TRUE_ERASER -> commitTool(ToolType.TRUE_ERASER)
                FINGER_MODE_HIGHLIGHTER -> isToolAllowed(ToolType.HIGHLIGHTER)
                FINGER_MODE_RECT_SELECTION -> commitTool(ToolType.RECTANGULAR_SELECTION_CREATION)
            }
        }

        /**
         * Ends the tool through isToolAllowed, then clears any queued samples so that a later
         * finishTool or queueOrDispatch cannot replay them.
         */
        private fun commitTool(type: ToolType) {
            isToolAllowed(type)
            if (buffering) {
                buffering = false
                pendingSamples.clear()
            }
        }

        /**
         * True when the touch lasted under tapTimeout and ended within tapSlop of downX and downY;
         * with tapSlop 16 px, an up 10 px right and 10 px down gives 200 < 256, a tap.
         */
        private fun isTapAt(x: Float, y: Float, deltaTime: Float): Boolean =
            deltaTime < tapTimeout
                    && GeometryUtils.squaredDistance(x, y, downX, downY) < tapSlopSquared

        /**
         * Ends a single-finger touch as a hold. Buffered modes go through finishTool, which
         * replays the queue before ending the tool, while pen and highlighter end directly. The
         * when uses the parameter, and the counting block below reads the field through
         * this.buttonMode; every caller passes the field.
         */
        private fun performButtonHold(buttonMode: Int) {
            when (buttonMode) {
                FINGER_MODE_STROKE_ERASER -> finishTool(ToolType.STROKE_ERASER)
                FINGER_MODE_PEN -> isToolEnabled(ToolType.PEN)
                FINGER_MODE_LASSO -> finishTool(ToolType.LASSO_SELECTION_CREATION)
                FINGER_MODE_CURRENT_TOOL -> finishTool(toolController.currentToolType)
                FINGER_MODE_TRUE_ERASER -> finishTool(ToolType.TRUE_ERASER)
                FINGER_MODE_HIGHLIGHTER -> isToolEnabled(ToolType.HIGHLIGHTER)
                FINGER_MODE_RECT_SELECTION -> finishTool(ToolType.RECTANGULAR_SELECTION_CREATION)
            }
            // The hold counts toward a ToolSwitchEvent only with the pen enabled, with
            // stylusHandler never yet active, and on a page that had items at touch-down; every
            // other case resets the count.
            if (penEnabled && !stylusHandler.isActive() && gestureArmed) {
                when (this.buttonMode) {
                    FINGER_MODE_STROKE_ERASER -> countPendingPress(ToolType.STROKE_ERASER)
                    FINGER_MODE_RECT_SELECTION -> countPendingPress(ToolType.RECTANGULAR_SELECTION_CREATION)
                    FINGER_MODE_LASSO -> countPendingPress(ToolType.LASSO_SELECTION_CREATION)
                    FINGER_MODE_CURRENT_TOOL -> {
                        when (toolController.currentToolType) {
                            ToolType.STROKE_ERASER,
                            ToolType.TRUE_ERASER,
                            ToolType.LASSO_SELECTION_CREATION,
                            ToolType.RECTANGULAR_SELECTION_CREATION ->
                                countPendingPress(toolController.currentToolType)
                            else -> {}
                        }
                        pendingCount = 0
                    }
                    FINGER_MODE_TRUE_ERASER -> countPendingPress(ToolType.TRUE_ERASER)
                    else -> pendingCount = 0
                }
            } else {
                pendingCount = 0
            }
        }

        /**
         * If samples are queued, starts the tool at the oldest one with dispatchTool, feeds the
         * rest in order through onToolTouch, and then ends the tool; without buffering it only
         * ends the stroke already in progress.
         */
        private fun finishTool(type: ToolType) {
            if (buffering) {
                buffering = false
                val sample = pendingSamples.removeFirst()
                dispatchTool(type, sample.x, sample.y, sample.pressure, sample.time, currentEvent)
                while (!pendingSamples.isEmpty()) {
                    val s = pendingSamples.removeFirst()
                    onToolTouch(type, s.x, s.y, s.pressure, s.time)
                }
            }
            isToolEnabled(type)
        }

        // ── MOVE sub-handler ──────────────────────────────────────────────────

        private fun handleMoveSample(
            x1: Float, y1: Float, p1: Float,
            x2: Float, y2: Float, p2: Float,
            eventTime: Long, deltaTime: Long,
            mode: UiMode,
        ) {
            // Called once per historical sample and once for the current sample of a move event,
            // so state is checked again for each sample.
            when (state) {
                stateOneFinger -> {
                    // A one-finger drag that outlasts the tap timeout while a selection is being
                    // edited clears the selection; deselectAll is called again for every later
                    // sample of the same event, because mode is fixed per event.
                    if (mode == UiMode.EDIT_SELECTION
                        && deltaTime > tapTimeout
                    ) {
                        toolController.deselectAll()
                    }
                    // Pen and highlighter stream at once; the other modes go through
                    // queueOrDispatch, so their samples wait until the tap timeout has passed.
                    when (buttonMode) {
                        FINGER_MODE_STROKE_ERASER -> queueOrDispatch(ToolType.STROKE_ERASER, x1, y1, p1, eventTime, deltaTime)
                        FINGER_MODE_PEN -> onToolTouch(ToolType.PEN, x1, y1, p1, eventTime)
                        FINGER_MODE_LASSO -> queueOrDispatch(ToolType.LASSO_SELECTION_CREATION, x1, y1, p1, eventTime, deltaTime)
                        FINGER_MODE_CURRENT_TOOL -> queueOrDispatch(toolController.currentToolType, x1, y1, p1, eventTime, deltaTime)
                        FINGER_MODE_TRUE_ERASER -> queueOrDispatch(ToolType.TRUE_ERASER, x1, y1, p1, eventTime, deltaTime)
                        FINGER_MODE_HIGHLIGHTER -> onToolTouch(ToolType.HIGHLIGHTER, x1, y1, p1, eventTime)
                        FINGER_MODE_RECT_SELECTION -> queueOrDispatch(ToolType.RECTANGULAR_SELECTION_CREATION, x1, y1, p1, eventTime, deltaTime)
                    }
                }

                stateTwoFinger -> {
                    // A single pointer here (view-only mode, pan mode or a mouse without a
                    // recognised button) pans by the step since the last sample; moving from x =
                    // 200 to x = 190 passes dx = 10.
                    if (pointerIds.size == 1) {
                        pageController.applyZoom(lastX - x1, lastY - y1, 1f, 0f, 0f)
                    } else {
                        // Finger distance for this sample, compared with spanAtDown to decide when
                        // zooming starts.
                        val span = GeometryUtils.distance(x1, y1, x2, y2)
                        if (DebugFlags.GESTURE_LOG) Log.d(TAG, "Pointer span: $span")

                        when {
                            // A zero span stops zooming. Otherwise zooming starts once the span
                            // has changed by more than zoomThreshold since landing; at density 2
                            // that threshold is 100 px, so a span going from 300 to 410 starts it.
                            span == 0f -> zooming = false
                            !zooming && abs(span - spanAtDown) > zoomThreshold -> {
                                zooming = true
                                lastSpan = span
                            }
                        }

                        val focusX = (x1 + x2) / 2f
                        val focusY = (y1 + y2) / 2f
                        when {
                            zooming -> {
                                // Ratios within 1% of 1 are applied as 1 without moving lastSpan,
                                // so slow changes add up until they cross 1%. With lastSpan 400, a
                                // span of 402 gives 1.005 and no scaling, while 410 gives 1.025
                                // and lastSpan becomes 410.
                                val ratio = span / lastSpan
                                val adjusted = if (abs(1 - ratio) < 0.01f) 1f else {
                                    lastSpan = span; ratio
                                }
                                // Pan and scale are applied in one call about the current
                                // midpoint; the pan is the previous midpoint minus the current
                                // one.
                                pageController.applyZoom(
                                    centerX - focusX, centerY - focusY,
                                    adjusted, focusX, focusY
                                )
                            }
                            else -> pageController.applyZoom(centerX - focusX, centerY - focusY, 1f, 0f, 0f)
                        }
                        // Saved for the next sample's pan delta and for the two-finger double-tap
                        // fit on ACTION_UP.
                        centerX = focusX
                        centerY = focusY
                        lastX2 = x2
                        lastY2 = y2
                    }
                    // Kept for both the single-pointer pan step and the rebase on
                    // ACTION_POINTER_UP.
                    lastX = x1
                    lastY = y1
                }

                // Selection drags follow the primary pointer only; a second finger is ignored
                // here.
                stateMove -> onToolTouch(ToolType.SELECTION_MOVE, x1, y1, p1, eventTime)
                stateResize -> onToolTouch(ToolType.SELECTION_RESIZE, x1, y1, p1, eventTime)
            }
        }

        /**
         * Feeds one pointer's historical samples, oldest first, and then its current sample to the
         * current tool under that pointer's id; a pointer absent from this event (index -1) is
         * skipped.
         */
        private fun handlePointerMove(event: MotionEvent, pointerId: Int) {
            val idx = event.findPointerIndex(pointerId)
            if (idx == -1) return
            if (event.historySize > 0) {
                var h = 0
                while (h < event.historySize) {
                    onToolTouch(
                        toolController.currentToolType,
                        event.getHistoricalX(idx, h),
                        event.getHistoricalY(idx, h),
                        event.getHistoricalPressure(idx, h),
                        event.getHistoricalEventTime(h),
                        pointerId
                    )
                    h++
                }
            }
            onToolTouch(
                toolController.currentToolType,
                event.getX(idx), event.getY(idx), event.getPressure(idx),
                event.eventTime,
                pointerId
            )
        }

        /**
         * True for modes that create a selection; on a tap these first try selectAt before the
         * button's normal end is run.
         */
        private fun isDragTool(): Boolean =
            buttonMode == FINGER_MODE_LASSO ||
                    buttonMode == FINGER_MODE_RECT_SELECTION ||
                    (buttonMode == FINGER_MODE_CURRENT_TOOL && toolController.currentToolType.isSelectionCreation())

        // ── Delayed dispatch ──────────────────────────────────────────────────

        /**
         * While buffering, queues the sample until [deltaTime] exceeds [tapTimeout];
         * then replays the queued samples and dispatches this one.
         */
        private fun queueOrDispatch(
            tool: ToolType,
            x: Float, y: Float, pressure: Float,
            time: Long, deltaTime: Long
        ) {
            // The first sample past the timeout ends buffering: the oldest queued sample starts
            // the tool, the others follow and this one comes last. With a 100 ms timeout, the
            // queued down and samples at 30 and 70 ms are sent ahead of the one at 120 ms.
            // deltaTime is computed once per MotionEvent, so the historical samples of that event
            // share it.
            if (!buffering || deltaTime > tapTimeout) {
                if (buffering) {
                    buffering = false
                    val sample = pendingSamples.removeFirst()
                    dispatchTool(tool, sample.x, sample.y, sample.pressure, sample.time, currentEvent)
                    while (!pendingSamples.isEmpty()) {
                        val s = pendingSamples.removeFirst()
                        onToolTouch(tool, s.x, s.y, s.pressure, s.time)
                    }
                    onToolTouch(tool, x, y, pressure, time)
                } else {
                    onToolTouch(tool, x, y, pressure, time)
                }
            } else {
                // Still inside the tap timeout, so the sample waits; a tap, a second finger or a
                // cancel may yet drop it.
                pendingSamples.addLast(TouchSample(x, y, pressure, time))
            }
        }

        // ── Tool-switching mode-lock ───────────────────────────────────────────

        /** Counts consecutive hold-presses; posts a tool switch after [maxPendingCount]. */
        private fun countPendingPress(tool: ToolType) {
            // With maxPendingCount 1, the first hold only counts; the second consecutive one posts
            // ToolSwitchEvent, and the count starts again from 0.
            pendingCount++
            if (pendingCount > maxPendingCount) {
                EventBus.getDefault().post(ToolSwitchEvent(tool))
                pendingCount = 0
            }
        }

        /**
         * Frees the tracker at the end of a gesture; onTouchEvent obtains a fresh one on the next
         * event.
         */
        private fun recycleVelocityTracker() {
            velocityTracker?.recycle()
            velocityTracker = null
        }

        // ── Main event entry point ────────────────────────────────────────────

        fun onTouchEvent(event: MotionEvent) {
            // Stored before anything else so that buffered dispatch in any branch can pass this
            // event on.
            currentEvent = event

            // Every event, including ups, feeds the tracker before velocities are read.
            val vt = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
            vt.addMovement(event)

            // Read per event, so a mode change during a touch affects its later phases.
            val uiMode = uiModeController.getUiMode()

            when (event.actionMasked) {

                // ── ACTION_DOWN ──────────────────────────────────────────────
                MotionEvent.ACTION_DOWN -> {
                    if (DebugFlags.POINTER_LOG) Log.d(TAG, "Action Down")

                    val downX = event.getX(0)
                    val downY = event.getY(0)
                    val pressure = event.getPressure(0)
                    val eventTime = event.eventTime
                    val pointerId = event.getPointerId(0)

                    // A down starts a new touch, so any ids left over from an earlier one are
                    // dropped.
                    pointerIds.clear()
                    pointerIds.add(pointerId)

                    this@FingerTouchHandler.downX = downX
                    this@FingerTouchHandler.downY = downY

                    // Halts any running fling as soon as a finger lands.
                    pageController.stopFling()

                    // Sampled once at touch-down: presses are only counted on a page that has items,
                    // as it was at the start of the touch.
                    gestureArmed = !pageController.getPage().layer.isEmpty

                    // Default for a down; selection editing, view-only mode, mouse buttons and the
                    // mode checks below may replace it.
                    state = stateOneFinger

                    when {
                        // While editing a selection, a down on a handle resizes and a down inside
                        // moves; elsewhere the single-finger mode decides. View-only mode always
                        // pans.
                        uiMode == UiMode.EDIT_SELECTION -> {
                            when {
                                toolController.isOnSelectionHandle(downX, downY) ->
                                    state = stateResize

                                toolController.isPointInSelection(downX, downY) ->
                                    state = stateMove
                            }
                        }
                        uiMode == UiMode.VIEW_ONLY -> state = stateTwoFinger
                    }

                    // Mouse primary button uses the current tool and secondary uses lasso; with
                    // neither, the touch pans, even inside a selection, and buttonMode keeps its
                    // previous value.
                    val buttons = event.buttonState
                    if (event.source == InputDevice.SOURCE_MOUSE) {
                        when {
                            (buttons and MotionEvent.BUTTON_PRIMARY) == MotionEvent.BUTTON_PRIMARY ->
                                buttonMode = FINGER_MODE_CURRENT_TOOL

                            (buttons and MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY ->
                                buttonMode = FINGER_MODE_LASSO

                            else -> state = stateTwoFinger
                        }
                    } else {
                        // Touch input takes the configured single-finger mode.
                        buttonMode = singleFingerMode
                    }

                    when (state) {
                        stateOneFinger -> {
                            // Buffering is cleared for every one-finger down before a mode can
                            // turn it on again.
                            buffering = false
                            when (buttonMode) {
                                // FINGER_MODE_NONE ignores one-finger touches entirely.
                                FINGER_MODE_NONE -> state = stateIdle

                                FINGER_MODE_STROKE_ERASER,
                                FINGER_MODE_TRUE_ERASER -> {
                                    // Erasers always start buffered: the down sample waits until
                                    // the tap timeout passes, so a quick tap or a second finger
                                    // erases nothing.
                                    buffering = true
                                    pendingSamples.clear()
                                    pendingSamples.addLast(TouchSample(downX, downY, pressure, eventTime))
                                }

                                // The pen starts at once; nothing is buffered for it.
                                FINGER_MODE_PEN -> dispatchTool(ToolType.PEN, downX, downY, pressure, eventTime, event)

                                // Lasso buffers only while a selection is being edited, where a
                                // tap may select or deselect instead of drawing.
                                FINGER_MODE_LASSO -> {
                                    if (uiMode == UiMode.EDIT_SELECTION) {
                                        buffering = true
                                        pendingSamples.clear()
                                        pendingSamples.addLast(TouchSample(downX, downY, pressure, eventTime))
                                    } else {
                                        dispatchTool(ToolType.LASSO_SELECTION_CREATION, downX, downY, pressure, eventTime, event)
                                    }
                                }

                                FINGER_MODE_CURRENT_TOOL -> {
                                    val tool = toolController.currentToolType
                                    // Eraser tools, and selection-creation tools while a selection
                                    // is being edited, buffer like the dedicated modes; any other
                                    // tool starts at once.
                                    if (!tool.isEraser() && (uiMode != UiMode.EDIT_SELECTION || !tool.isSelectionCreation())) {
                                        // Multi-pointer tools outside selection editing switch to
                                        // stateGesture and track this pointer by id, so later
                                        // fingers become extra pointers rather than a pan.
                                        if (toolController.isMultiPointerTool(tool) && uiMode != UiMode.EDIT_SELECTION) {
                                            state = stateGesture
                                            dispatchTool(tool, downX, downY, pressure, eventTime, event, pointerId)
                                        } else {
                                            dispatchTool(tool, downX, downY, pressure, eventTime, event)
                                        }
                                    } else {
                                        buffering = true
                                        pendingSamples.clear()
                                        pendingSamples.addLast(TouchSample(downX, downY, pressure, eventTime))
                                    }
                                }

                                // Pan mode skips tools and goes straight to page scrolling.
                                FINGER_MODE_PAN -> state = stateTwoFinger

                                FINGER_MODE_HIGHLIGHTER -> dispatchTool(
                                    ToolType.HIGHLIGHTER,
                                    downX,
                                    downY,
                                    pressure,
                                    eventTime,
                                    event)

                                // Rectangle selection follows the same rule as lasso: buffered
                                // only while a selection is being edited.
                                FINGER_MODE_RECT_SELECTION -> {
                                    if (uiMode == UiMode.EDIT_SELECTION) {
                                        buffering = true
                                        pendingSamples.clear()
                                        pendingSamples.addLast(TouchSample(downX, downY, pressure, eventTime))
                                    } else {
                                        dispatchTool(ToolType.RECTANGULAR_SELECTION_CREATION, downX, downY, pressure, eventTime, event)
                                    }
                                }

                                else -> state = stateIdle
                            }
                        }
                        // Selection drags begin right at the down point.
                        stateMove ->
                            dispatchTool(ToolType.SELECTION_MOVE, downX, downY, pressure, eventTime, event)

                        stateResize ->
                            dispatchTool(ToolType.SELECTION_RESIZE, downX, downY, pressure, eventTime, event)
                    }

                    // Seeds lastX and lastY for the first single-pointer pan step and halts page
                    // motion through stopAll.
                    if (state == stateTwoFinger) {
                        lastX = downX
                        lastY = downY
                        pageController.stopAll()
                    }
                }

                // ── ACTION_UP ───────────────────────────────────────────────
                MotionEvent.ACTION_UP -> {
                    if (DebugFlags.POINTER_LOG) Log.d(TAG, "Action Up")

                    val upX = event.getX(0)
                    val upY = event.getY(0)
                    val pointerId = event.getPointerId(0)
                    val upTime = event.eventTime
                    // Measured from the first finger's down for the whole gesture, not from when
                    // this pointer landed.
                    val deltaTime = upTime - event.downTime

                    // Two-finger double-tap → fit page
                    if (twoFingerPending) {
                        // With 100 ms tap and 300 ms double-tap timeouts, a first quick two-finger
                        // touch ending at 2000 ms is recorded, and a second ending at 2350 ms lies
                        // within 400 ms and fits the page around the last midpoint.
                        if (deltaTime < tapTimeout) {
                            if (upTime - lastTapTime < doubleTapTimeout + tapTimeout) {
                                if (DebugFlags.GESTURE_LOG) Log.d(TAG, "two finger double tap detected")
                                pageController.fitPage(centerX, centerY)
                            } else {
                                lastTapTime = upTime
                            }
                        }
                        // Cleared whether or not a tap was recognised, so each two-finger touch
                        // gets one chance.
                        twoFingerPending = false
                    }

                    when (state) {
                        stateOneFinger -> {
                            // Selection-creation modes that end as a tap first try selectAt; the
                            // button handling below runs when the mode is not one of these, the
                            // touch was no tap, or selectAt returns false. A lasso tap that
                            // selects an item finishes no lasso.
                            if (!isDragTool()
                                || !isTapAt(upX, upY, deltaTime.toFloat())
                                || !toolController.selectAt(upX, upY)
                            ) {
                                // While a selection is being edited, a short touch ends as a tap
                                // and a longer one as a hold, and the selection is then cleared
                                // either way.
                                if (uiMode == UiMode.EDIT_SELECTION) {
                                    if (deltaTime < tapTimeout) {
                                        performButtonTap(buttonMode)
                                    } else {
                                        performButtonHold(buttonMode)
                                    }
                                    toolController.deselectAll()
                                } else {
                                    // Outside selection editing every one-finger end is a hold, so
                                    // any queued samples are replayed before the tool ends.
                                    performButtonHold(buttonMode)
                                }
                            }
                        }

                        stateTwoFinger -> {
                            // Velocity of the lifting pointer, capped at maxFlingVelocity; slower
                            // than minFlingVelocity on both axes only redraws the page, otherwise
                            // the page flings with the negated velocity.
                            vt.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                            val vx = vt.getXVelocity(pointerId).toInt()
                            val vy = vt.getYVelocity(pointerId).toInt()

                            when {
                                abs(vx) <= minFlingVelocity && abs(vy) <= minFlingVelocity ->
                                    pageController.invalidatePage()

                                else ->
                                    pageController.fling(-vx, -vy)
                            }
                        }

                        // Move, resize and gesture states end through isToolEnabled; in gesture
                        // state only the last pointer's id ends here, as the others ended on their
                        // own pointer-up.
                        stateMove      -> isToolEnabled(ToolType.SELECTION_MOVE)
                        stateResize    -> isToolEnabled(ToolType.SELECTION_RESIZE)
                        stateGesture   -> isToolEnabled(toolController.currentToolType, pointerId)
                    }

                    // The tracker is freed after every up.
                    recycleVelocityTracker()
                }

                // ── ACTION_MOVE ─────────────────────────────────────────────
                MotionEvent.ACTION_MOVE -> {
                    when (state) {
                        // Each tracked pointer of a multi-pointer tool is fed its own samples
                        // under its id.
                        stateGesture -> {
                            val count = pointerIds.size
                            var i = 0
                            while (i < count) {
                                handlePointerMove(event, pointerIds.getInt(i))
                                i++
                            }
                        }

                        stateIdle -> { /* no-op */ }

                        else -> {
                            // Same duration for all samples in this event, used by the
                            // selection-clearing and buffering checks.
                            val deltaTime = event.eventTime - event.downTime
                            // Pointers are found by id, since indices shift after earlier lifts;
                            // without a second tracked pointer, x2 and y2 are 0 and p2 is 1.
                            val mainIdx = event.findPointerIndex(pointerIds.getInt(0))
                            val altIdx = when {
                                pointerIds.size > 1 -> event.findPointerIndex(pointerIds.getInt(1))
                                else -> -1
                            }

                            // Historical samples come first, oldest to newest, then the current
                            // one, so tools and panning see every intermediate point in order.
                            var h = 0
                            while (h < event.historySize) {
                                handleMoveSample(
                                    x1 = event.getHistoricalX(mainIdx, h),
                                    y1 = event.getHistoricalY(mainIdx, h),
                                    p1 = event.getHistoricalPressure(mainIdx, h),
                                    x2 = if (altIdx != -1) event.getHistoricalX(altIdx, h) else 0f,
                                    y2 = if (altIdx != -1) event.getHistoricalY(altIdx, h) else 0f,
                                    p2 = if (altIdx != -1) event.getHistoricalPressure(altIdx, h) else 1f,
                                    eventTime = event.getHistoricalEventTime(h),
                                    deltaTime = deltaTime,
                                    mode = uiMode,
                                )
                                h++
                            }

                            handleMoveSample(
                                x1 = event.getX(mainIdx),
                                y1 = event.getY(mainIdx),
                                p1 = event.getPressure(mainIdx),
                                x2 = if (altIdx != -1) event.getX(altIdx) else 0f,
                                y2 = if (altIdx != -1) event.getY(altIdx) else 0f,
                                p2 = if (altIdx != -1) event.getPressure(altIdx) else 1f,
                                eventTime = event.eventTime,
                                deltaTime = deltaTime,
                                mode = uiMode,
                            )

                            // Keep the third pointer's position fresh so it can take over when a finger lifts
                            if (state == stateTwoFinger && pointerIds.size > 2) {
                                // Index looked up by id, because the spare's index changes when
                                // other pointers lift.
                                val idx = event.findPointerIndex(pointerIds.getInt(2))
                                altX = event.getX(idx)
                                altY = event.getY(idx)
                            }
                        }
                    }
                }

                // ── ACTION_CANCEL ───────────────────────────────────────────
                MotionEvent.ACTION_CANCEL -> {
                    // A cancel ends each phase through the same calls as a tap: performButtonTap
                    // for one finger and isToolAllowed for move, resize and every gesture pointer;
                    // a two-finger pan only redraws.
                    when (state) {
                        stateOneFinger -> {
                            performButtonTap(buttonMode)
                        }
                        stateTwoFinger -> pageController.invalidatePage()
                        stateMove -> isToolAllowed(ToolType.SELECTION_MOVE)
                        stateResize -> isToolAllowed(ToolType.SELECTION_RESIZE)
                        stateGesture -> {
                            val count = pointerIds.size
                            if (count > 0) {
                                var i = 0
                                while (i < count) {
                                    isToolAllowed(toolController.currentToolType, pointerIds.getInt(i))
                                    i++
                                }
                            }
                        }
                    }
                    recycleVelocityTracker()
                }

                // ── ACTION_POINTER_DOWN ─────────────────────────────────────
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // The new id is appended, so pointerIds keeps landing order.
                    val ptrIdx = event.actionIndex
                    val ptrId = event.getPointerId(ptrIdx)
                    pointerIds.add(ptrId)

                    if (DebugFlags.POINTER_LOG) Log.d(TAG, "Pointer Down (id: $ptrId, idx: $ptrIdx)")

                    when {
                        // In gesture state each extra finger starts its own stroke of the current
                        // tool, whenever it lands.
                        state == stateGesture -> {
                            dispatchTool(
                                toolController.currentToolType,
                                event.getX(ptrIdx), event.getY(ptrIdx), event.getPressure(ptrIdx),
                                event.eventTime, event, ptrId
                            )
                        }

                        // Only a finger landing within the tap timeout of the first down changes
                        // the state; a later finger leaves the state and any ongoing stroke
                        // untouched.
                        event.eventTime - event.downTime < tapTimeout -> {
                            when (state) {
                                // A stroke already started is ended through isToolAllowed; a
                                // buffered one is discarded without ever reaching the tool, so
                                // nothing is drawn.
                                stateOneFinger -> when (buttonMode) {
                                    FINGER_MODE_STROKE_ERASER -> {
                                        if (buffering) {
                                            buffering = false
                                            pendingSamples.clear()
                                        } else isToolAllowed(ToolType.STROKE_ERASER)
                                    }

                                    FINGER_MODE_PEN -> isToolAllowed(ToolType.PEN)

                                    FINGER_MODE_LASSO -> {
                                        if (buffering) {
                                            buffering = false
                                            pendingSamples.clear()
                                        } else isToolAllowed(ToolType.LASSO_SELECTION_CREATION)
                                    }

                                    FINGER_MODE_CURRENT_TOOL -> {
                                        if (buffering) {
                                            buffering = false
                                            pendingSamples.clear()
                                        } else isToolAllowed(toolController.currentToolType)
                                    }

                                    FINGER_MODE_TRUE_ERASER -> {
                                        if (buffering) {
                                            buffering = false
                                            pendingSamples.clear()
                                        } else isToolAllowed(ToolType.TRUE_ERASER)
                                    }

                                    FINGER_MODE_HIGHLIGHTER -> isToolAllowed(ToolType.HIGHLIGHTER)

                                    FINGER_MODE_RECT_SELECTION -> {
                                        if (buffering) {
                                            buffering = false
                                            pendingSamples.clear()
                                        } else isToolAllowed(ToolType.RECTANGULAR_SELECTION_CREATION)
                                    }
                                }

                                stateMove -> isToolAllowed(ToolType.SELECTION_MOVE)
                                stateResize -> isToolAllowed(ToolType.SELECTION_RESIZE)
                            }

                            // Two pointers pan and pinch and may become a two-finger tap; a third
                            // ends the pan and redraws, after which moves are ignored; four or
                            // more go idle.
                            state = when (pointerIds.size) {
                                2 -> {
                                    twoFingerPending = true
                                    stateTwoFinger
                                }

                                3 -> {
                                    if (state == stateTwoFinger) {
                                        pageController.invalidatePage()
                                        twoFingerPending = false
                                    }
                                    stateThreeFinger
                                }

                                else -> stateIdle
                            }
                            // Any page motion stops when the second finger turns the touch into a
                            // pan.
                            if (pointerIds.size == 2) {
                                pageController.stopAll()
                            }
                        }
                    }

                    // Initialise second-finger position for pinch tracking
                    if (state == stateTwoFinger) {
                        // Seeds the pinch from both fingers' current positions so the first move
                        // makes no jump; fingers at (100, 200) and (400, 600) give span 500 and
                        // midpoint (250, 400).
                        if (pointerIds.size == 2) {
                            val idx0 = event.findPointerIndex(pointerIds.getInt(0))
                            val x0 = event.getX(idx0)
                            val y0 = event.getY(idx0)
                            val x1 = event.getX(ptrIdx)
                            val y1 = event.getY(ptrIdx)

                            spanAtDown = GeometryUtils.distance(x0, y0, x1, y1)
                            lastSpan = spanAtDown
                            centerX = (x0 + x1) / 2f
                            centerY = (y0 + y1) / 2f
                            lastX = x0; lastY = y0
                            lastX2 = x1; lastY2 = y1
                            zooming = false
                        } else if (pointerIds.size == 3) {
                            // Reached when a third finger lands after the tap timeout, so the
                            // state stays two-finger; its position is stored as the spare.
                            altX = event.getX(ptrIdx)
                            altY = event.getY(ptrIdx)
                        }
                    }
                }

                // ── ACTION_POINTER_UP ───────────────────────────────────────
                MotionEvent.ACTION_POINTER_UP -> {
                    val ptrIdx = event.actionIndex
                    val ptrId = event.getPointerId(ptrIdx)
                    if (DebugFlags.POINTER_LOG) Log.d(TAG, "Pointer Up (id: $ptrId, idx: $ptrIdx)")

                    // Each lifting pointer of a multi-pointer tool ends its own stroke.
                    if (state == stateGesture) isToolEnabled(toolController.currentToolType, ptrId)

                    // Compared before the id is removed at the end of this branch.
                    val primaryLifted = ptrId == pointerIds.getInt(0)

                    if (primaryLifted) {
                        when (state) {
                            // Reached when the primary lifts while another finger stays down in
                            // one-finger state, which happens when that finger landed after the
                            // tap timeout; the stroke ends here and the state goes idle.
                            stateOneFinger -> {
                                val deltaTime = event.eventTime - event.downTime
                                if (uiMode == UiMode.EDIT_SELECTION && deltaTime < tapTimeout) {
                                    performButtonTap(buttonMode)
                                    toolController.deselectAll()
                                } else {
                                    performButtonHold(buttonMode)
                                }
                                state = stateIdle
                            }

                            stateMove -> {
                                // Ends the drag under pointer id 0 and goes idle, so the remaining
                                // finger moves nothing.
                                isToolEnabled(ToolType.SELECTION_MOVE, 0)
                                state = stateIdle
                            }

                            stateResize -> {
                                isToolEnabled(ToolType.SELECTION_RESIZE, 0)
                                state = stateIdle
                            }
                        }
                    }

                    // Rebase zoom span when a finger is lifted during two-finger mode
                    if (state == stateTwoFinger) {
                        // The pinch pair is rebuilt from the survivors: after a primary lift the
                        // old second pointer becomes primary and the spare, if any, becomes
                        // second; after pointer 1 lifts with a spare, the spare replaces it.
                        val rebase = when {
                            primaryLifted -> {
                                lastX = lastX2
                                lastY = lastY2
                                if (pointerIds.size > 2) {
                                    // The third finger becomes secondary
                                    lastX2 = altX; lastY2 = altY
                                }
                                true
                            }
                            pointerIds.size > 2 && ptrId == pointerIds.getInt(1) -> {
                                // Replace finger 1 with the tertiary finger
                                lastX2 = altX; lastY2 = altY
                                true
                            }
                            else -> false
                        }

                        if (rebase) {
                            // Span and midpoint are recomputed from the new pair so the next step
                            // has a ratio near 1 and a small pan; survivors at (0, 0) and (0, 300)
                            // give span 300 and midpoint (0, 150).
                            spanAtDown = GeometryUtils.distance(lastX, lastY, lastX2, lastY2)
                            lastSpan = spanAtDown
                            centerX = (lastX + lastX2) / 2f
                            centerY = (lastY + lastY2) / 2f
                        }
                    }

                    // Leaving three-finger state does not resume panning; the remaining fingers
                    // then do nothing on move.
                    if (state == stateThreeFinger) state = stateIdle
                    // Removal comes last so that every check above still sees the lifted id in its
                    // original position.
                    pointerIds.removeInt(pointerIds.indexOf(ptrId))
                }

                else -> {
                    if (DebugFlags.TOUCH_LOG) Log.d(TAG, event.toString())
                }
            }
        }

        /**
         * Queue of buffered finger samples, oldest first; although declared last, it is
         * initialised with the other properties in declaration order, before any event arrives.
         */
        private var pendingSamples = ArrayDeque<TouchSample>()
    }

    // ── StylusGestureHandler ──────────────────────────────────────────────────

    private inner class StylusGestureHandler {
        /**
         * Idle sends nothing to tools, tool streams samples to activeTool, and pan scrolls the
         * page by the pen's movement.
         */
        private val stateIdle = 0
        private val stateTool = 1
        private val statePan = 2

        private var state = stateIdle
        /**
         * Tool chosen at ACTION_DOWN and used for the rest of the stroke.
         */
        private var activeTool = ToolType.PEN
        /**
         * UI mode at the stroke's down; ACTION_UP decides tap handling from it, since the down
         * itself may change the mode by deselecting.
         */
        private lateinit var uiModeOnDown: UiMode

        private var velocityTracker: VelocityTracker? = null
        /**
         * Scaled values in pixels per second, used only for the pan fling; detectGesture computes
         * velocities without this cap.
         */
        private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
        private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity

        /** Longest stroke duration that can still be recognised as a gesture. */
        private val gestureTimeoutMs = 300L

        private val tapTimeout = ViewConfiguration.getTapTimeout()
        private val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout()
        private val longPressTapTimeout = ViewConfiguration.getLongPressTimeout()

        /**
         * At density 2, a flick needs 300 px/s, a tap must stay under 16 px, any axis reaching 600
         * px drops the gesture, and a flick may drift at most 70 px across its direction.
         */
        private val minVelocity = dpToPx(150)
        private val tapSlop = dpToPx(8)
        private val tapSlopSquared = tapSlop * tapSlop
        private val maxDistance = dpToPx(300)
        private val maxDrift = dpToPx(35)

        // Position of ACTION_DOWN
        private var downX = 0f
        private var downY = 0f

        /**
         * Set at down only for button modes that allow gestures; only then are maxDx and maxDy
         * tracked and the up classified as a gesture.
         */
        private var gestureEnabled = false
        /**
         * Largest distance from the down point reached on each axis during the stroke.
         */
        private var maxDx = 0f
        private var maxDy = 0f

        /**
         * Previous pen position, used as the anchor for each pan step.
         */
        private var lastX = 0f
        private var lastY = 0f

        /**
         * Set on the first stylus event and never cleared in this class; performButtonHold reads
         * it so finger holds stop counting toward tool switches once the pen has been used.
         */
        private var active = false

        /**
         * Never set true in this class, so the Log.d calls it guards stay off.
         */
        private var debugLog = false

        fun isActive(): Boolean = active

        /**
         * Same tap test as the finger handler: under tapTimeout and within tapSlop of the down
         * point.
         */
        private fun isTapAt(x: Float, y: Float, deltaTime: Float): Boolean =
            deltaTime < tapTimeout
                    && GeometryUtils.squaredDistance(x, y, downX, downY) < tapSlopSquared

        /**
         * Compares the whole stroke's duration with tapTimeout; called only when a stroke begun in
         * selection editing ends.
         */
        private fun isQuickTap(event: MotionEvent): Boolean {
            val deltaTime = event.eventTime - event.downTime
            if (debugLog) Log.d(TAG, "Down Time: $deltaTime")

            return if (deltaTime < tapTimeout) {
                if (debugLog) Log.d(TAG, "Tap")
                true
            } else {
                false
            }
        }

        // ── MOVE sub-handler ──────────────────────────────────────────────────

        private fun handleMove(du:Float,dv:Float,p:Float,time:Long){
            // Per sample, tool state streams to activeTool and pan state scrolls by the step since
            // the previous sample.
            when (state) {
                stateTool -> onToolTouch(activeTool, du, dv, p, time)
                statePan -> {
                    // A pen moving from (300, 500) to (290, 520) passes (10, -20), and the new
                    // point becomes the next anchor.
                    pageController.applyZoom(lastX - du, lastY - dv, 1f, 0f, 0f)
                    lastX = du; lastY = dv
                }
            }

            // Extents are updated only while gestures are enabled, since detectGesture is the only
            // reader.
            if (gestureEnabled) {
                val dx = abs(du - downX)
                if (dx > maxDx) maxDx = dx

                val dy = abs(dv - downY)
                if (dy > maxDy) maxDy = dy
            }
        }

        private fun recycleVelocityTracker() {
            velocityTracker?.recycle()
            velocityTracker = null
        }

        /**
         * Classifies the completed stylus stroke as one of the [Gesture] types
         * based on elapsed time, total displacement, and velocity.
         */
        private fun detectGesture(
            event: MotionEvent,
            idx: Int,
            tracker: VelocityTracker,
        ): Gesture {
            // The pointer's id is needed because VelocityTracker reports velocities by id, not by
            // index.
            val ptrId = event.getPointerId(idx)
            // Velocities come out in pixels per second, without the maxFlingVelocity cap the pan
            // fling uses.
            tracker.computeCurrentVelocity(1000)

            val velX = tracker.getXVelocity(ptrId).toInt()
            val velY = tracker.getYVelocity(ptrId).toInt()
            val absVelX = abs(velX)
            val absVelY = abs(velY)
            val deltaTime = event.eventTime - event.downTime

            if (debugLog) {
                Log.d(TAG, "Down Time: $deltaTime")
                Log.d(TAG, "Furthest Distance X: $maxDx")
                Log.d(TAG, "Furthest Distance Y: $maxDy")
                Log.d(TAG, "Velocity X: $velX")
                Log.d(TAG, "Velocity Y: $velY")
            }

            // Order matters: a short, slow, small stroke is a tap; any axis past maxDistance, or a
            // slow release, drops it; otherwise the faster axis picks the flick direction, which
            // also needs little drift on the other axis.
            if (deltaTime < gestureTimeoutMs) {
                when {
                    deltaTime < tapTimeout
                            && absVelX < minVelocity
                            && absVelY < minVelocity
                            && maxDx < tapSlop
                            && maxDy < tapSlop -> {
                        if (debugLog) Log.d(TAG, "Tap")
                        return Gesture.TAP
                    }

                    maxDx >= maxDistance || maxDy >= maxDistance -> {
                        if (debugLog) Log.d(TAG, "Dropped due to distance")
                    }

                    (absVelX < minVelocity && absVelY < minVelocity) -> {
                        if (debugLog) Log.d(TAG, "Dropped due to velocity")
                    }

                    // At density 2, velX -900, velY 200 and maxDy 40 (< 70) give FLICK_LEFT; the
                    // same stroke with maxDy 80 is dropped.
                    absVelX > absVelY -> {
                        if (maxDy < maxDrift) {
                            return if (velX > 0) {
                                if (debugLog) Log.d(TAG, "Flick Right")
                                Gesture.FLICK_RIGHT
                            } else {
                                if (debugLog) Log.d(TAG, "Flick Left")
                                Gesture.FLICK_LEFT
                            }
                        }
                        if (debugLog) Log.d(TAG, "Dropped due to vertical drift")
                    }

                    else -> {
                        if (maxDx < maxDrift) {
                            return if (velY > 0) {
                                if (debugLog) Log.d(TAG, "Flick Down")
                                Gesture.FLICK_DOWN
                            } else {
                                if (debugLog) Log.d(TAG, "Flick Up")
                                Gesture.FLICK_UP
                            }
                        }
                        if (debugLog) Log.d(TAG, "Dropped due to horizontal drift")
                    }
                }
            } else {
                if (debugLog) Log.d(TAG, "Dropped due to time")
            }
            // Every dropped case, including strokes of 300 ms or more, ends here.
            return Gesture.NONE
        }

        // ── Main event entry point ────────────────────────────────────────────

        fun onTouchEvent(event: MotionEvent) {
            // Marks the handler as used as soon as any stylus event arrives.
            active = true
            // Normalised first so that the tracker and the action switch below both see the
            // standard action.
            StylusActionMapper.normalizeAction(event)

            val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
            tracker.addMovement(event)

            // Only pointer 0 is read; stylus strokes are handled as a single pointer.
            val benchX = event.getX(0)
            val benchY = event.getY(0)
            val benchP = event.getPressure(0)
            val benchTime = event.eventTime

            val tool = event.getToolType(0)
            val buttons = event.buttonState
            val uiMode = uiModeController.getUiMode()

            when (event.actionMasked) {

                // ── ACTION_DOWN ──────────────────────────────────────────────
                MotionEvent.ACTION_DOWN -> {
                    // Each down resets the tool to PEN and the state to idle before the eraser
                    // end, the side buttons and the UI mode choose again.
                    gestureEnabled = false
                    uiModeOnDown = uiMode
                    state = stateIdle
                    activeTool = ToolType.PEN

                    // The eraser end takes precedence over any button flags.
                    if (tool == MotionEvent.TOOL_TYPE_ERASER) {
                        when (penEraserMode) {
                            ERASER_MODE_STROKE -> {
                                state = stateTool
                                activeTool = ToolType.STROKE_ERASER
                            }

                            ERASER_MODE_TRUE -> {
                                state = stateTool
                                activeTool = ToolType.TRUE_ERASER
                            }

                            else -> state = stateIdle
                        }
                    } else if ((StylusUtils.hasAllFlags(buttons, StylusUtils.stylusMainFlag))) {

                        // GESTURE leaves no tool running, so the stroke only feeds gesture
                        // detection; LASSO and RECT_SELECTION draw and also allow gestures; PAN
                        // scrolls; the erasers and highlighter draw without gestures.
                        when (primarySideBtnMode) {
                            BUTTON_MODE_GESTURE -> {
                                state = stateIdle
                                gestureEnabled = true
                            }

                            BUTTON_MODE_LASSO -> {
                                state = stateTool
                                activeTool = ToolType.LASSO_SELECTION_CREATION

                                gestureEnabled = true
                            }

                            BUTTON_MODE_STROKE_ERASER -> {
                                state = stateTool
                                activeTool = ToolType.STROKE_ERASER
                            }

                            BUTTON_MODE_TRUE_ERASER -> {
                                state = stateTool
                                activeTool = ToolType.TRUE_ERASER
                            }

                            BUTTON_MODE_PAN -> state = statePan

                            BUTTON_MODE_HIGHLIGHTER -> {
                                state = stateTool
                                activeTool = ToolType.HIGHLIGHTER
                            }

                            BUTTON_MODE_RECT_SELECTION -> {
                                state = stateTool
                                activeTool = ToolType.RECTANGULAR_SELECTION_CREATION

                                gestureEnabled = true
                            }

                            else -> state = stateIdle
                        }

                    } else if ((StylusUtils.hasAllFlags(buttons, StylusUtils.stylusAltFlag))) {

                        // Same mapping as the primary button, read from secondarySideBtnMode; when
                        // both flags are set, the primary check above wins.
                        when (secondarySideBtnMode) {
                            BUTTON_MODE_GESTURE -> {
                                state = stateIdle
                                gestureEnabled = true
                            }

                            BUTTON_MODE_LASSO -> {
                                state = stateTool
                                activeTool = ToolType.LASSO_SELECTION_CREATION

                                gestureEnabled = true
                            }

                            BUTTON_MODE_STROKE_ERASER -> {
                                state = stateTool
                                activeTool = ToolType.STROKE_ERASER
                            }

                            BUTTON_MODE_TRUE_ERASER -> {
                                state = stateTool
                                activeTool = ToolType.TRUE_ERASER
                            }

                            BUTTON_MODE_PAN -> state = statePan

                            BUTTON_MODE_HIGHLIGHTER -> {
                                state = stateTool
                                activeTool = ToolType.HIGHLIGHTER
                            }

                            BUTTON_MODE_RECT_SELECTION -> {
                                state = stateTool
                                activeTool = ToolType.RECTANGULAR_SELECTION_CREATION

                                gestureEnabled = true
                            }

                            else -> state = stateIdle
                        }
                    } else {
                        // With no button or eraser end, the pen uses whatever tool is current.
                        state = stateTool
                        activeTool = toolController.currentToolType
                    }

                    when {
                        // Selection editing overrides the button choice: a handle resizes and the
                        // inside moves, both turning gestures off; a down elsewhere clears the
                        // selection unless panning. View-only mode forces a pan.
                        uiMode == UiMode.EDIT_SELECTION -> {
                            when {
                                toolController.isOnSelectionHandle(benchX, benchY) -> {
                                    state = stateTool
                                    activeTool = ToolType.SELECTION_RESIZE
                                    gestureEnabled = false
                                }

                                toolController.isPointInSelection(benchX, benchY) -> {
                                    state = stateTool
                                    activeTool = ToolType.SELECTION_MOVE
                                    gestureEnabled = false
                                }

                                state != statePan -> {
                                    toolController.deselectAll()
                                }
                            }
                        }
                        uiMode == UiMode.VIEW_ONLY -> {
                            state = statePan
                            gestureEnabled = false
                        }
                    }

                    // The tool starts at the down point, while a pan only halts page motion; idle
                    // starts nothing.
                    when (state) {
                        stateTool -> dispatchTool(
                            activeTool,
                            benchX,
                            benchY,
                            benchP,
                            benchTime,
                            event
                        )

                        statePan -> pageController.stopAll()
                    }

                    // The down point serves as the reference for tap and gesture distances and as
                    // the first pan anchor.
                    downX = benchX
                    lastX = downX
                    downY = benchY
                    lastY = downY

                    // Extents are reset only when they will be read on up.
                    if (gestureEnabled) {
                        maxDy = 0f
                        maxDx = 0f
                    }
                }

                // ── ACTION_UP ───────────────────────────────────────────────
                MotionEvent.ACTION_UP -> {
                    // A recognised gesture ends a running stroke through isToolAllowed before
                    // acting, while an unrecognised one ends it through isToolEnabled.
                    if (gestureEnabled) {
                        when (val gesture = detectGesture(event, 0, tracker)) {
                            Gesture.NONE -> {
                                if (state == stateTool) isToolEnabled(activeTool)
                            }

                            else -> {
                                if (state == stateTool) isToolAllowed(activeTool)

                                when (gesture) {

                                    Gesture.TAP -> {
                                        // When selectAt returns false for a tap, the UI switches
                                        // to selection editing.
                                        if (!toolController.selectAt(benchX,benchY)) {
                                            uiModeController.setUiMode(UiMode.EDIT_SELECTION)
                                        }
                                    }

                                    // A left flick goes to the next page and a right flick to the
                                    // previous one.
                                    Gesture.FLICK_LEFT -> pageViewFragment.getViewModel().goToNextPage()

                                    Gesture.FLICK_RIGHT -> pageViewFragment.getViewModel().goToPreviousPage()

                                    // Up and down flicks post their events with the up position,
                                    // truncated to whole pixels.
                                    Gesture.FLICK_UP -> {
                                        pageViewFragment.postScrollEvent(event.x.toInt(), event.y.toInt())
                                    }

                                    Gesture.FLICK_DOWN -> {
                                        pageViewFragment.postResizeEvent(event.x.toInt(), event.y.toInt())
                                    }

                                    else -> {}
                                }
                            }
                        }
                    } else {
                        when (state) {
                            stateTool -> {
                                // Selection-creation tools first try selectAt on a tap; other
                                // tools, longer strokes, or taps where selectAt returns false fall
                                // through to ending the stroke.
                                if (!activeTool.isSelectionCreation()
                                    || !isTapAt(benchX, benchY, event.eventTime.toFloat() - event.downTime)
                                    || !toolController.selectAt(benchX, benchY)
                                ) {
                                    // For a stroke begun in selection editing, a quick tap with
                                    // anything but move or resize ends through isToolAllowed, and
                                    // everything else ends through isToolEnabled.
                                    if (uiModeOnDown == UiMode.EDIT_SELECTION) {
                                        // Quick taps with tools other than selection move / resize are not committed
                                        if (activeTool != ToolType.SELECTION_MOVE
                                            && activeTool != ToolType.SELECTION_RESIZE
                                            && isQuickTap(event)
                                        ) {
                                            isToolAllowed(activeTool)
                                        } else {
                                            isToolEnabled(activeTool)
                                        }
                                    } else {
                                        isToolEnabled(activeTool)
                                    }
                                }
                            }

                            statePan -> {
                                // Velocity for pointer id 0, capped at maxFlingVelocity; slower
                                // than minFlingVelocity on both axes only redraws, otherwise the
                                // page flings with the negated velocity.
                                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                                val vx = tracker.getXVelocity(0).toInt()
                                val vy = tracker.getYVelocity(0).toInt()

                                when {
                                    abs(vx) <= minFlingVelocity && abs(vy) <= minFlingVelocity ->
                                        pageController.invalidatePage()

                                    else ->
                                        pageController.fling(-vx, -vy)
                                }
                            }
                        }
                    }
                    recycleVelocityTracker()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Historical samples are replayed oldest first so that strokes, pans and the
                    // gesture extents see every intermediate point.
                    val count = event.historySize
                    if (count > 0) {
                        var i = 0
                        while (i < count) {
                            val du = event.getHistoricalX(0, i)
                            val dv = event.getHistoricalY(0, i)
                            val pres = event.getHistoricalPressure(0, i)
                            val time = event.getHistoricalEventTime(i)

                            handleMove(du, dv, pres, time)

                            i++
                        }
                    }

                    handleMove(benchX, benchY, benchP, benchTime)
                }

                // ── ACTION_CANCEL ───────────────────────────────────────────
                MotionEvent.ACTION_CANCEL -> {
                    when (state) {
                        stateTool -> {
                            // When AppUtils reports this kind of stylus device and the main button
                            // flag is still set, a cancelled stroke ends through isToolEnabled;
                            // otherwise it ends through isToolAllowed, as a quick tap does.
                            if (AppUtils.isSamsungStylusDevice()
                                && StylusUtils.hasAllFlags(buttons, StylusUtils.stylusMainFlag)
                            ) {
                                isToolEnabled(activeTool)
                            } else {
                                isToolAllowed(activeTool)
                            }
                        }

                        statePan -> pageController.invalidatePage()
                    }
                    recycleVelocityTracker()
                }

                else -> {
                    if (DebugFlags.TOUCH_LOG) Log.d(TAG, event.toString())
                }
            }
        }

        // Hover events are not handled
        fun handleHover(e: MotionEvent): Boolean {
            // Always false, which is what makes interceptTouch decline every stylus event.
            return false
        }
    }

    /**
     * NONE is returned for every stroke detectGesture drops, and the up then ends the stroke
     * normally.
     */
    private enum class Gesture { NONE, TAP, FLICK_LEFT, FLICK_RIGHT, FLICK_UP, FLICK_DOWN }

    /**
     * One buffered finger sample, already in page view coordinates because events are shifted
     * before they reach the handler.
     */
    class TouchSample(
        val x: Float,
        val y: Float,
        val pressure: Float,
        val time: Long
    )

    // ── Shared helpers ────────────────────────────────────────────────────────

    private fun dpToPx(dp: Int): Float = dp * context.resources.displayMetrics.density

    /** Starts [tool] at the given point; direct tools request unbuffered dispatch for [event]. */
    private fun dispatchTool(
        tool: ToolType,
        x: Float, y: Float, pressure: Float, eventTime: Long,
        event: MotionEvent,
        pointerId: Int = 0,
    ): Boolean {
        // For tools that ToolController.isSharpPenTool accepts, asks the page view container for
        // unbuffered dispatch of this event before the tool begins; pointerId defaults to 0 for
        // single-pointer callers.
        if (ToolController.isSharpPenTool(tool)) {
            pageViewFragment.pageViewContainer.requestUnbufferedDispatch(event)
        }
        return toolController.touchDownOnTool(tool, x, y, pressure, eventTime, pointerId)
    }

    /**
     * Delegates to toolController.finishTool; used for taps, cancels and recognised gestures.
     */
    private fun isToolAllowed(tool: ToolType,
                              pointerId: Int = 0
    ): Boolean {
        return toolController.finishTool(tool, pointerId)
    }

    /**
     * Delegates to toolController.completeToolAt; used where a stroke ends as a hold or an
     * ordinary release.
     */
    private fun isToolEnabled(tool: ToolType, pointerId: Int = 0): Boolean {
        return toolController.completeToolAt(tool,pointerId)
    }

    /** Passes a further sample of [tool]'s stroke to the tool controller. */
    private fun onToolTouch(
        tool: ToolType, x: Float, y: Float, p: Float, t: Long,
        pointerId: Int = 0
    ): Boolean {
        // Single-pointer paths rely on the default pointer id 0; only gesture state passes real
        // ids.
        return toolController.touchDown(tool, x, y, p, t, pointerId)
    }

    /**
     * Translates this event in-place by the page view's position in the container, so the handler
     * works in page view coordinates (the tool controller adds the scroll offset and zoom).
     */
    private fun MotionEvent.applyMatrix() {
        // The translation is rebuilt from the page view's position on every call. For example, with
        // the page view at (120, 40), container point (300, 500) becomes (180, 460). A page view
        // at the origin gives an identity matrix, and the transform is skipped.
        scrollMatrix.reset()
        scrollMatrix.setTranslate(-pageController.pageLeft.toFloat(), -pageController.pageTop.toFloat())
        if (!scrollMatrix.isIdentity) {
            this.transform(scrollMatrix)
        }
    }

    // ── Preference loading ────────────────────────────────────────────────────

    private fun loadPreferences() {
        // Read fresh on every load, so each PrefsChangedEvent sees the stored values.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        // Defaults to false, so without a stored value the pen stays disabled and stylus input is
        // swallowed.
        penEnabled = prefs.getBoolean(context.getString(R.string.pref_key_enable_active_pen), false)

        if (penEnabled) {
            // Each mode is read as an int with its default given as a string resource.
            singleFingerMode = PreferenceUtils.getIntPreference(
                prefs,
                context.getString(R.string.pref_key_single_finger_mode),
                context.getString(R.string.pref_single_finger_mode_default)
            )

            primarySideBtnMode = PreferenceUtils.getIntPreference(
                prefs,
                context.getString(R.string.pref_key_primary_side_btn_mode),
                context.getString(R.string.pref_primary_side_btn_mode_default)
            )

            secondarySideBtnMode = PreferenceUtils.getIntPreference(
                prefs,
                context.getString(R.string.pref_key_secondary_side_btn_mode),
                context.getString(R.string.pref_secondary_side_btn_mode_default)
            )

            penEraserMode = PreferenceUtils.getIntPreference(
                prefs,
                context.getString(R.string.pref_key_pen_eraser_mode),
                context.getString(R.string.pref_pen_eraser_mode_default)
            )
        } else {
            // With the pen disabled, fingers always use the current tool, whatever value is
            // stored.
            singleFingerMode = FINGER_MODE_CURRENT_TOOL
        }
    }

    // ── Companion object ──────────────────────────────────────────────────────

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = InputController::class.java.simpleName

        // Single-finger modes
        private const val FINGER_MODE_NONE = 0
        /**
         * Values read from the single-finger preference; NONE makes one-finger touches do nothing,
         * and a value with no branch at down goes idle the same way.
         */
        private const val FINGER_MODE_STROKE_ERASER = 1
        private const val FINGER_MODE_PEN = 2
        private const val FINGER_MODE_LASSO = 3
        private const val FINGER_MODE_CURRENT_TOOL = 4
        private const val FINGER_MODE_TRUE_ERASER = 5
        private const val FINGER_MODE_PAN = 6
        private const val FINGER_MODE_HIGHLIGHTER = 7
        private const val FINGER_MODE_RECT_SELECTION = 8

        // Stylus side-button modes
        private const val BUTTON_MODE_GESTURE = 0
        /**
         * Values read from the side-button preferences; any other value leaves the stylus idle
         * with gestures off.
         */
        private const val BUTTON_MODE_LASSO = 1
        private const val BUTTON_MODE_STROKE_ERASER = 2
        private const val BUTTON_MODE_TRUE_ERASER = 3
        private const val BUTTON_MODE_PAN = 4
        private const val BUTTON_MODE_HIGHLIGHTER = 5
        private const val BUTTON_MODE_RECT_SELECTION = 6

        // Pen eraser-end modes
        private const val ERASER_MODE_STROKE = 0
        /**
         * Eraser-end values; any other value leaves the eraser end idle unless selection editing
         * or view-only mode overrides the state.
         */
        private const val ERASER_MODE_TRUE = 1
    }
}
