/*
 * Erases parts of items rather than whole items: at each touch sample, strokes and ellipses under
 * the eraser are replaced on the page's layer by the fragments outside it, or removed when the
 * eraser covers them entirely. eraseAt runs a pass with the square at the newest point and, when
 * the eraser moved far enough, a pass with the quadrilateral swept from the previous point; each
 * pass collects ReplacementEntry objects in pendingEntries, and replaceItems queues them on the
 * layer and counts them. insertReplacement folds each entry into finalEntries, tracking where
 * every pre-gesture item sat, so commit can swap the many step-by-step replacements for one action
 * per pre-gesture item, while cancel undoes them one by one. Highlighter strokes and items that
 * are neither strokes nor ellipses are left untouched.
 */
package com.aldabex.take.notes.tools;

import static com.aldabex.take.notes.intersections.IntersectionFinder.countQuadrilateralIntersections;
import static com.aldabex.take.notes.intersections.IntersectionFinder.countRectIntersections;
import static com.aldabex.take.notes.intersections.IntersectionFinder.getQuadrilateralIntersectionPoints;
import static com.aldabex.take.notes.intersections.IntersectionFinder.getRectIntersectionPoints;
import static com.aldabex.take.notes.utils.DebugFlags.DEBUG_ERASER;
import static com.aldabex.take.notes.utils.DebugFlags.DEBUG_REPLACEMENTS;
import static com.aldabex.take.notes.utils.GeometryUtils.squaredDistance;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import com.aldabex.take.notes.controller.ToolType;
import com.aldabex.take.notes.intersections.Quadrilateral;
import com.aldabex.take.notes.ui.drawers.EraserDrawer;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.utils.GeometryUtils;
import com.aldabex.takenotes.data.Page2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import editor.undo.ReplaceElementAction;
import editor.undo.UndoableAction;
import annotation.BaseItem;
import annotation.Ellipse;
import annotation.HighlighterStroke;
import annotation.Item;
import annotation.Point;
import annotation.SmoothStroke;
import annotation.Stroke;
import annotation.Weighted;

/**
 * Replacement Eraser
 * <p/>
 * Replaces items with smaller fragments of them.
 */

public class TrueEraserTool extends AbstractEraserTool {

    private static final String TAG = "TrueEraserTool";

    private static Comparator<ReplacementEntry> ENTRY_ORDER =
            (ReplacementEntry lhs, ReplacementEntry rhs) -> {
                return compareEntries(lhs, rhs);
            };

    /**
     * One replacement: item is swapped for children (an empty list deletes it) and bounds is the
     * area to redraw. initialLocation is the item's index before the gesture, currentLocation its
     * index when the replacement was queued, refreshed by insertReplacement.
     */
    private class ReplacementEntry {
        public int initialLocation, currentLocation;
        public BaseItem item;
        public List<BaseItem> children;
        public RectF bounds;

        public ReplacementEntry(BaseItem item, List<BaseItem> children, RectF bounds) {
            this.item = item;
            this.children = children;
            this.bounds = bounds;
            if (DEBUG_ERASER) Log.d(TAG, "New ReplacementEntry, children.length = " + children.size());
        }
    }

    /**
     * CURRENT_ERASER tests against the square at the newest point, TRAVEL_QUAD against the
     * quadrilateral joining it to the square at the previous point.
     */
    private enum EraserStrategy {
        CURRENT_ERASER,
        TRAVEL_QUAD
    }


    private final EraserDrawer eraserDrawer;

    /**
     * pendingEntries holds one pass's entries until replaceItems queues them; finalEntries keeps
     * one merged entry per pre-gesture item for the whole gesture, in location order.
     */
    private final List<ReplacementEntry> pendingEntries = new LinkedList<>(), finalEntries = new LinkedList<>();

    /**
     * Replacements queued on the layer since onStart; cancel undoes exactly this many and commit
     * passes this count to the layer.
     */
    private int replacementCount;


    public TrueEraserTool(Context context) {
        super(ToolType.TRUE_ERASER);
        eraserDrawer = new EraserDrawer(context);
    }

    /*
     * Merges 'newEntry' into the final entry whose children contain its item, or otherwise
     * inserts it into the final list ordered by location.
     */
    private void insertReplacement(ReplacementEntry newEntry) {

        // insertionIndex stays -1 until newEntry's slot is found; rootPriorInsertion is the entry
        // just before that slot, or null at the head.
        int i = 0, insertionIndex = -1;
        ReplacementEntry rootPriorInsertion = null, priorEntry = null;
        for (ReplacementEntry currentEntry : finalEntries) {

            if (insertionIndex == -1) {        // IE, insertionIndex has not been found yet
                if (priorEntry != null) {
                    // Recomputes this entry's index from the one before: its index, plus the gap
                    // in pre-gesture indices, plus its net growth (children minus the one item
                    // removed). E.g. prior initial 2, current 2, 3 children, and this entry
                    // initial 5 give 2 + 3 + 2 = 7.
                    currentEntry.currentLocation = priorEntry.currentLocation +
                            (currentEntry.initialLocation - priorEntry.initialLocation) +
                            (priorEntry.children.size() - 1);
                }
                // The first entry lying after newEntry marks its slot; later entries are no longer
                // refreshed, but the merge check below still scans them all.
                if (newEntry.currentLocation < currentEntry.currentLocation) {
                    rootPriorInsertion = priorEntry;
                    insertionIndex = i;
                }
            }


            // If the erased item is a fragment that an earlier entry produced, its fragments take
            // its place inside that entry's children, so the entry still describes a single
            // replacement of the pre-gesture item.
            int location = currentEntry.children.indexOf(newEntry.item);
            if (location == -1) { // item not among this entry's children
                i++;
                priorEntry = currentEntry;
                continue;
            }

            currentEntry.children.remove(location);
            currentEntry.children.addAll(location, newEntry.children);
            currentEntry.bounds.union(newEntry.bounds);

            return; // merged into an existing entry
        }

        // No entry lies after newEntry, so it goes at the end, after the last entry seen.
        if (insertionIndex == -1) {
            rootPriorInsertion = priorEntry;
            insertionIndex = i;
        }

        // Inverts the refresh formula, e.g. prior initial 2, current 2, 3 children, and newEntry
        // current 9 give 2 + 7 - 2 = 7, which the forward formula maps back to 2 + 5 + 2 = 9.
        newEntry.initialLocation = insertionIndex == 0 ?
                newEntry.currentLocation :      // IE, nothing is ordered before it
                rootPriorInsertion.initialLocation + (newEntry.currentLocation - rootPriorInsertion.currentLocation)
                        - (rootPriorInsertion.children.size() - 1); // subtract the net gain from previous insertions

        if (DEBUG_REPLACEMENTS) {
            Log.d(TAG, "newEntry.initialLocation = " + newEntry.initialLocation);
            Log.d(TAG, "newEntry.currentLocation = " + newEntry.currentLocation);
            if (rootPriorInsertion != null) {
                Log.d(TAG, "rootPriorInsersion.initialLocation = " + rootPriorInsertion.initialLocation);
                Log.d(TAG, "rootPriorInsertion.currentLocation = " + rootPriorInsertion.currentLocation);
                Log.d(TAG, "rootPriorInsertion.children.size() = " + rootPriorInsertion.children.size());
            }
        }

        finalEntries.add(insertionIndex, newEntry);
    }


    private boolean eraseAt(float x, float y) {
        /* 1. Check the current eraser and the travel area against all items
         * 2. Split all affected items into replacement fragments
         * 3. Execute changes
         */

        currentPoint.set(startPoint);

        // The previous sample becomes currentPoint before startPoint moves, and the old square is
        // invalidated before it moves, so both old and new squares get redrawn.
        invalidate(currentEraserRect);

        startPoint.setX(x);
        startPoint.setY(y);

        updateEraserRects();
        setRectAround(travelEraserRect, currentPoint, eraserRadius);

        // travelBounds must be refreshed here because the travel pass filters items by it.
        updateTravelBounds();

        invalidate(currentEraserRect);

        // __________________________________________
        // Start processing items
        for (BaseItem e : board.getItems()) {
            Item element = e;

            // Cheap box rejection before the exact tests.
            if (!RectF.intersects(element.getBounds(), currentEraserRect)) continue;

            // Full containment deletes the stroke with an empty child list; a partial hit replaces
            // it with splitStroke's pieces.
            if (element instanceof Stroke && !(element instanceof HighlighterStroke)) {
                Stroke stroke = (Stroke) element;
                if (eraserContainsStroke(stroke)) {
                    // Delete the element
                    ReplacementEntry rpe = new ReplacementEntry(
                            stroke, new ArrayList<>(), boundsOf(stroke, currentEraserRect));
                    pendingEntries.add(rpe);
                } else if (eraserHitsStroke(stroke)) {  // Eraser intersects stroke
                    List<BaseItem> splitElements = splitStroke(stroke, EraserStrategy.CURRENT_ERASER);
                    ReplacementEntry rpe = new ReplacementEntry(
                            stroke, splitElements, boundsOf(stroke, currentEraserRect));
                    pendingEntries.add(rpe);
                }

            } else if (element instanceof Ellipse) {
                Ellipse ellipse = (Ellipse) element;
                if (eraserContainsEllipse(ellipse)) {
                    ReplacementEntry rpe = new ReplacementEntry(
                            ellipse, new ArrayList<>(), boundsOf(ellipse, currentEraserRect));
                    pendingEntries.add(rpe);
                } else if (eraserHitsEllipse(ellipse)) {
                    List<BaseItem> splitElements = splitEllipse(ellipse, EraserStrategy.CURRENT_ERASER);
                    ReplacementEntry rpe = new ReplacementEntry(
                            ellipse, splitElements, boundsOf(ellipse, currentEraserRect));
                    pendingEntries.add(rpe);

                }
            }

            // nothing happens if the eraser is intersecting a highlighter stroke

            // if the current eraser contains the entire item, we should remove the item
            // if the eraser intersects the item, we should split it up
        }


        // Entries are gathered during the scan and applied after it, so the layer is not changed
        // while its items are iterated; the first pass is queued before the travel pass scans
        // again.
        replaceItems();


        // _____________________________
        // Split travel
        // only process if travel is larger than 1.5 times the eraser radius.
        if (squaredDistance(currentPoint, startPoint) > eraserRadiusSquared * 2.25f) {

            for (BaseItem e : board.getItems()) {
                Item element = e;

                if (!RectF.intersects(element.getBounds(), travelBounds)) {
                    continue;
                }

                if (DEBUG_ERASER) Log.d(TAG, "travel bounds intersects item bounds");

                // Strokes are only split here; one lying wholly inside the quadrilateral gets no
                // pieces from splitStroke and so is removed.
                if (element instanceof Stroke && !(element instanceof HighlighterStroke)) {
                    Stroke stroke = (Stroke) element;
                    if (travelHitsStroke(stroke)) {
                        List<BaseItem> splitElements = splitStroke(stroke, EraserStrategy.TRAVEL_QUAD);
                        ReplacementEntry rpe = new ReplacementEntry(
                                stroke, splitElements, boundsOf(stroke, travelBounds));
                        pendingEntries.add(rpe);
                    }
                } else if (element instanceof Ellipse) {
                    Ellipse ellipse = (Ellipse) element;
                    if (travelContainsEllipse(ellipse)) {
                        if (DEBUG_ERASER) {
                            Log.d(TAG, "TravelQuad contains ellipse");
                            Log.d(TAG, "TravelQuad: " + travelIntersection);
                        }
                        ReplacementEntry rpe = new ReplacementEntry(
                                ellipse, new ArrayList<>(), boundsOf(ellipse, travelBounds));
                        pendingEntries.add(rpe);

                    } else if (travelHitsEllipse(ellipse)) {
                        List<BaseItem> splitElements = splitEllipse(ellipse, EraserStrategy.TRAVEL_QUAD);
                        ReplacementEntry rpe = new ReplacementEntry(
                                ellipse, splitElements, boundsOf(ellipse, travelBounds));
                        pendingEntries.add(rpe);
                    }
                }
            }
        }

        // Returns false in every case.
        replaceItems();
        return false;
    }

    /**
     * SmoothStroke items redraw their whole bounds; others redraw the erased area grown by half
     * the weight on each side, e.g. weight 0.1 insets by -0.05, turning a 2 by 2 box into 2.1 by
     * 2.1.
     */
    private static RectF boundsOf(Weighted element, RectF bounds) {
        if (element instanceof SmoothStroke) {
            return new RectF(element.getBounds());
        }
        // expand bounds by half the weight
        RectF result = new RectF(bounds);
        float weight2 = -(element.getWeight() / 2f);
        result.inset(weight2, weight2);
        return result;
    }

    private List<BaseItem> splitEllipse(Ellipse ellipse, EraserStrategy strategy) {
        final boolean useCurrent;
        if (strategy == EraserStrategy.CURRENT_ERASER)
            useCurrent = true;
        else if (strategy == EraserStrategy.TRAVEL_QUAD)
            useCurrent = false;
        else
            return null;
        // Both squares and the quadrilateral are rebuilt in the ellipse's centred frame whichever
        // strategy is used.
        relativeStart.setX(startPoint.getX() - ellipse.getCenterX());
        relativeStart.setY(startPoint.getY() - ellipse.getCenterY());
        relativeCurrent.setX(currentPoint.getX() - ellipse.getCenterX());
        relativeCurrent.setY(currentPoint.getY() - ellipse.getCenterY());
        setRectAround(relativeEraserRect, relativeStart, eraserRadius);
        setRectAround(relativeTravelRect, relativeCurrent, eraserRadius);
        Quadrilateral relTravelQuad = Quadrilateral.fromRects(relativeTravelRect, relativeEraserRect);

        final List<Float> angles;
        if (useCurrent) {
            // eraser rect intersection
            angles = getRectIntersectionPoints(ellipse, relativeEraserRect);
            if (DEBUG_ERASER) Log.d(TAG, "relCurrentEraserRectF: " + relativeEraserRect);
        } else {
            angles = getQuadrilateralIntersectionPoints(ellipse, relTravelQuad);
            if (DEBUG_ERASER) Log.d(TAG, "relTravelQuad: " + relTravelQuad);
        }
        if (DEBUG_ERASER) {
            Log.d(TAG, "ellipse xRadius: " + ellipse.getRadiusX() + " yRadius: " + ellipse.getRadiusY());
            Log.d(TAG, "ellispe intersections: " + angles);
        }
        List<BaseItem> subEllipses = new LinkedList<>();

        // Angles are taken in pairs, each becoming one arc copied from the ellipse, e.g. 30 and
        // 120 give start 30 and sweep 90; no angles gives an empty list, which deletes the
        // ellipse.
        for (int i = 0; i < angles.size(); i += 2) {
            float sa = ellipse.getStartAngle();
            float ea = ellipse.getStartAngle() + ellipse.getSweepAngle();

            float startAngle = angles.get(i);
            float endAngle = angles.get(i + 1);

            Ellipse e = (Ellipse) ellipse.copy();
            e.setAngles(startAngle, endAngle - startAngle);
            subEllipses.add(e);
            if (DEBUG_ERASER) {
                Log.d(TAG, "oldStart: " + sa + ", oldEnd: " + ea);
                Log.d(TAG, "newStart: " + startAngle + ", newEnd: " + endAngle);
            }
        }

        return new LinkedList<>(subEllipses);
    }

    private List<BaseItem> splitStroke(Stroke stroke, EraserStrategy splittingStrategy) {

        // Split the stroke into the pieces that lie outside the erased area.

        final boolean useCurrent;
        if (splittingStrategy == EraserStrategy.CURRENT_ERASER)
            useCurrent = true;
        else if (splittingStrategy == EraserStrategy.TRAVEL_QUAD)
            useCurrent = false;
        else
            return null;

        // Points are in the stroke's reference frame, so the eraser shapes below are shifted by
        // the reference point.
        List<Point> points = stroke.getPoints();

        Quadrilateral testQuad;
        relativeStart.setX(startPoint.getX() - stroke.getReferencePoint().getX());
        relativeStart.setY(startPoint.getY() - stroke.getReferencePoint().getY());
        relativeCurrent.setX(currentPoint.getX() - stroke.getReferencePoint().getX());
        relativeCurrent.setY(currentPoint.getY() - stroke.getReferencePoint().getY());
        setRectAround(relativeEraserRect, relativeStart, eraserRadius);
        setRectAround(relativeTravelRect, relativeCurrent, eraserRadius);
        testQuad = Quadrilateral.fromRects(relativeTravelRect, relativeEraserRect);

        List<Stroke> subStrokes = new LinkedList<>();

        List<Point> pp = new ArrayList<>();
        // p1 and p2 take the first and second crossing of the current segment; each is replaced by
        // a new Point once used, because the old one now belongs to a kept piece.
        Point p1 = new Point(), p2 = new Point();

        boolean isErasing;


        // isErasing tells whether the walk is inside the erased area, starting from whether the
        // first point lies inside.
        if (useCurrent)
            isErasing = relativeEraserRect.contains(points.get(0).getX(), points.get(0).getY());
        else
            isErasing = testQuad.contains(points.get(0).getX(), points.get(0).getY());

        if (DEBUG_ERASER) {
            String log = useCurrent ? "Using current eraser: " + relativeEraserRect :
                    "Using travel quad: " + testQuad;
            log += isErasing ? " Beginning erase section" : "";
            Log.d(TAG, log);
            Log.d(TAG, "size = " + points.size() + ": " + points.toString());
        }

        // Index of the first stroke point of the piece being kept.
        int lastEnd = 0;

        for (int i = 1; i < points.size(); ++i) {
            Point a = points.get(i - 1);
            Point b = points.get(i);
            int intersections;
            if (useCurrent)
                intersections = countRectIntersections(relativeEraserRect, a, b, p1, p2);
            else
                intersections = countQuadrilateralIntersections(testQuad, a, b, p1, p2);

            // Example: points P0..P4 with P0 outside, P1-P2 entering at X and P3-P4 leaving at Y;
            // at i = 2 the piece [P0, P1, X] is emitted, at i = 4 a new piece starts at Y, and the
            // tail adds P4, giving [P0, P1, X] and [Y, P4].
            if (intersections > 0) {
                if (isErasing) {
                    if (DEBUG_ERASER) Log.d(TAG, "Ending erase section: i = " + i + ": " + p1);
                    // end erase section
                    pp = new ArrayList<>();
                    // The crossing gets a pressure interpolated between a and b.
                    interpolateAt(a, b, p1);
                    pp.add(p1);
                    isErasing = false;
                } else {
                    // subList(lastEnd, i) excludes point i, which lies past the crossing.
                    if (DEBUG_ERASER) Log.d(TAG, "Beginning erase section: i = " + i + ": " + p1);
                    // start erase section
                    pp.addAll(points.subList(lastEnd, i));
                    interpolateAt(a, b, p1);
                    pp.add(p1);
                    subStrokes.add(cloneStroke(stroke, pp));
                    isErasing = true;
                }
                p1 = new Point();
                lastEnd = i;
            }
            // A second crossing on the same segment means it left the area again, so a new kept
            // piece starts there.
            if (intersections > 1) {
                if (DEBUG_ERASER) Log.d(TAG, "Ending erase section: i = " + i + ": " + p2);
                // end erase section
                pp = new ArrayList<>();
                interpolateAt(a, b, p2);
                pp.add(p2);
                isErasing = false;
                p2 = new Point();
            }
        }

        // Only a walk ending outside the area keeps a tail; a stroke ending inside keeps nothing
        // after its last entry point.
        if (!isErasing) {
            // pp redefined, so add the rest of the line
            pp.addAll(points.subList(lastEnd, points.size()));
            subStrokes.add(cloneStroke(stroke, pp));
        }

        return new LinkedList<>(subStrokes);
    }

    private static int compareEntries(ReplacementEntry lhs, ReplacementEntry rhs) {
        // Descending initialLocation, e.g. entries at 3 and 7 sort as 7 then 3.
        return rhs.initialLocation - lhs.initialLocation;
    }

    private void replaceItems() {

        // process new entries
        for (ReplacementEntry e : pendingEntries) {
            // The layer returns the item's index before the swap, which becomes currentLocation
            // for insertReplacement; each queued replacement is counted so cancel can undo it.
            int previousPosition = board.queueReplaceItemsBounds(e.bounds, e.item, e.children.toArray(new BaseItem[e.children.size()]));
            if (DEBUG_ERASER && previousPosition < 0) {
                Log.d(TAG, "replaceItems: original location = " + previousPosition);
            }
            e.currentLocation = previousPosition;
            replacementCount++;
            insertReplacement(e);
        }
        pendingEntries.clear();
    }

    public static void interpolateAt(Point a, Point b, Point target) {
        float d = b.getPressure() - a.getPressure();
        // Sets only the pressure, in proportion to how far target lies from a toward b, e.g.
        // pressures 0.2 and 0.6 with target halfway give 0.4; target's position must already be
        // set.
        target.setPressure(a.getPressure() + (d * GeometryUtils.distance(a, target) / GeometryUtils.distance(a, b)));
    }

    private static Stroke cloneStroke(Stroke stroke, List<Point> pp) {
        // The copy keeps the same reference point because the kept points are still relative to
        // it.
        Stroke newStroke = stroke.copyWithoutPoints();
        newStroke.moveTo(stroke.getReferencePoint().getX(), stroke.getReferencePoint().getY());
        newStroke.setPoints(pp);
        return newStroke;
    }


    @Override
    public EraserDrawer getDrawer() {
        return eraserDrawer;
    }

    @Override
    public boolean cancel() {
        active = false;

        // One undo per replacement queued during this gesture.
        for (int i = 0; i < replacementCount; i++)
            board.undo();    // cancel all undoable replacement actions
        finalEntries.clear();
        replacementCount = 0;
        pendingEntries.clear();

        invalidate(currentEraserRect);
        return false;
    }

    @Override
    public boolean commit() {
        active = false;
        // With one replacement or none, what was queued stays as it is; otherwise it is
        // consolidated into one ReplaceElementAction per pre-gesture item.
        if (replacementCount > 1) {
            List<UndoableAction> replaceActions = new LinkedList<>();
            // Higher pre-gesture indices come first.
            Collections.sort(finalEntries, ENTRY_ORDER);
            for (ReplacementEntry entry : finalEntries) {
                int initialLocation = entry.initialLocation;
                BaseItem item = entry.item;
                BaseItem[] replacements = entry.children.toArray(new BaseItem[entry.children.size()]);
                RectF bounds = entry.bounds;
                if (DEBUG_REPLACEMENTS) Log.d(TAG, "adding final replacement at initial location " + initialLocation);
                // remove element at location 'index' from document and add these components where item was
                UndoableAction replaceAction = ReplaceElementAction.create(initialLocation, item, replacements, bounds, board);
                replaceActions.add(replaceAction);
            }

            // The layer gets the count of step-by-step replacements with the consolidated actions,
            // then a grouping over that many actions.
            board.queueReplaceLast(replacementCount, replaceActions);
            board.queueGroupLast(replaceActions.size());
        }
        replacementCount = 0;
        finalEntries.clear();

        invalidate(currentEraserRect);
        return false;
    }

    @Override
    public float getSize() {
        float size = eraserDrawer.getStrokeWidth();
        // Drawer stroke width in pixels converted to centimetres at the page zoom, or at zoom 1
        // before any page has been seen.
        return DisplayUnits.pixelsToCm(size, document != null ? document.getMetadata().getZoom() : 1);
    }


    @Override
    protected boolean onMove(float x, float y, float pressure, long timestamp) {
        eraseAt(x, y);
        return false;
    }

    @Override
    protected boolean onStart(float x, float y, float pressure, long timestamp, Page2 page) {
        // Both points start on the touch and the count is reset, so the first eraseAt has no
        // travel and runs only the square pass.
        active = true;
        document = page;
        board = page.getLayer();
        startPoint.set(x, y);
        currentPoint.set(x, y);
        replacementCount = 0;

        if (DEBUG_ERASER) Log.d(TAG, String.format(
                "start: radius = %f at (%f, %f)", eraserRadius, x, y));

        return eraseAt(x, y);
    }
}
