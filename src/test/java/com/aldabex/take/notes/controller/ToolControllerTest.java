/*
 * Drives the editor's tools through ToolController with gestures written in page centimetres, then
 * checks the items on the page's layer and what undo and redo do to them. Each test builds a fresh
 * activity and a page view showing a blank page. It then builds a ToolController attached to a
 * PageController over that view, and registers itself on the default EventBus. The onEvent
 * handlers keep the last text-edit, tool-change and selection-change event for the assertions. The
 * gesture helper turns cm into view pixels through the page controller's offset and zoom, so every
 * coordinate in the tests reads as a page position. After each test the bus is dropped, so no test
 * sees the previous one's subscriber.
 */
package com.aldabex.take.notes.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import app.storage.ClipboardStore;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.application.ClipboardProvider;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.widget.PageViewContainer;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.Layer;
import com.aldabex.takenotes.data.Page2;
import annotation.BaseItem;
import annotation.ImageItem;
import annotation.Point;
import annotation.SmoothStroke;
import annotation.Ellipse;
import annotation.HighlighterStroke;
import annotation.LineItem;
import annotation.Stroke;
import annotation.TextItem;
import events.PrefsChangedEvent;
import events.SelectionChangedEvent;
import events.TextEditRequestEvent;
import events.ToolChangedEvent;
import com.aldabex.take.notes.tools.SelectionMoveTool;
import de.greenrobot.event.EventBus;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editor's tools driven through ToolController as the input controller drives them, on a page shown in a page view. */
@RunWith(RobolectricTestRunner.class)
public class ToolControllerTest {
    private ToolController tools;
    private PageController pages;
    private Page2 page;
    private Layer layer;
    /**
     * The last event of each kind posted on the default bus, set by the matching onEvent handler
     * and null until one arrives.
     */
    private TextEditRequestEvent textRequest;
    private ToolChangedEvent toolChanged;
    private SelectionChangedEvent selectionChanged;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so it can host the page view
        // built below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device lists its features; Robolectric's list is null until one is added
        FeatureInfo touch = new FeatureInfo();
        touch.name = PackageManager.FEATURE_TOUCHSCREEN;
        // Added before any view or controller is built, so code that asks the package manager for
        // features from then on gets a non-null list.
        shadowOf(activity.getPackageManager()).addSystemAvailableFeature(touch);
        PageViewContainer container = new PageViewContainer(activity, null);
        // A blank page built from a new proto with no repository entry behind it; its layer is the
        // one every test reads items from.
        page = Page2.fromProto(null, new RepoAccess.PageEntry(),
                Page2.createProto(PageConfig.NativeType.BLANK, new Background.Options(20f, 30f)));
        container.setPage(page);
        layer = page.getLayer();
        tools = new ToolController(activity);
        pages = new PageController(container);
        // Gestures need the page controller attached first; px and py also read its offset and
        // zoom.
        tools.attachEditor(pages);
        // From here on, events posted on the default bus reach the three onEvent handlers below.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Dropping the default instance also drops this test's registration, so the next test
        // registers on a new bus.
        TestBus.reset();
    }

    public void onEvent(TextEditRequestEvent event) {
        textRequest = event;
    }

    public void onEvent(ToolChangedEvent event) {
        toolChanged = event;
    }

    public void onEvent(SelectionChangedEvent event) {
        selectionChanged = event;
    }

    /**
     * Each edge is compared within 0.01, which absorbs float error from cm-to-pixel conversion and
     * scaling.
     */
    private static void assertRect(float l, float t, float r, float b, RectF actual) {
        assertEquals(l, actual.left, 0.01f);
        assertEquals(t, actual.top, 0.01f);
        assertEquals(r, actual.right, 0.01f);
        assertEquals(b, actual.bottom, 0.01f);
    }

    /** The selection's handle box: its bounds grown by one handle on each side, as Selection builds it. */
    private RectF handles() {
        // Copied, so the inset below cannot change the rectangle the selection handed back; a
        // negative inset grows it, for example bounds 1..3 with handle 0.2 become 0.8..3.2.
        RectF s = new RectF(tools.getSelectionBounds());
        float h = tools.getSelection().getHandleSize();
        s.inset(-h, -h);
        return s;
    }

    /**
     * Converts a page x in cm to a view pixel x from the current horizontal offset and zoom, and
     * py does the same vertically; so 1.5 in a test means 1.5 cm on the page whatever the zoom.
     */
    private float px(float cmX) {
        return DisplayUnits.offsetCmToPixels(cmX, pages.getOffsetX(), pages.getZoom());
    }

    private float py(float cmY) {
        return DisplayUnits.offsetCmToPixels(cmY, pages.getOffsetY(), pages.getZoom());
    }

    /** One gesture in page cm: down at the first pair, a move to each further pair, up. */
    private void gesture(ToolType type, float... cm) {
        // Samples start at time 1000 and each further one comes 40 ms later, far enough apart that
        // the fountain pen keeps them, unlike the 10 ms gap in the cancelled-stroke test.
        long time = 1000;
        tools.touchDownOnTool(type, px(cm[0]), py(cm[1]), 0.8f, time, 0);
        for (int i = 2; i < cm.length; i += 2) {
            tools.touchDown(type, px(cm[i]), py(cm[i + 1]), 0.8f, time += 40, 0);
        }
        // completeToolAt takes no coordinates, so the last move is the gesture's final point; it
        // ends the gesture and commits the item.
        tools.completeToolAt(type, 0);
        // Runs whatever the tools posted to the main looper, so the layer and the recorded events
        // are settled before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A stroke's bounds include its pen radius (half the default 0.05 cm weight). */
    private static final float R = 0.025f;

    /**
     * Example: grown(1, 1, 4, 3) is (0.975, 0.975, 4.025, 3.025), the bounds of a default pen
     * stroke whose points span 1..4 by 1..3.
     */
    private static RectF grown(float l, float t, float r, float b) {
        return new RectF(l - R, t - R, r + R, b + R);
    }

    private List<BaseItem> items() {
        return layer.getItems();
    }

    @Test
    public void penStrokeIsReducedOnCommitAndUndoRedoTakeItOutAndBack() {
        gesture(ToolType.PEN, 1f, 1f, 2f, 1f, 3f, 1f, 4f, 1f, 4f, 3f);
        assertEquals(1, items().size());
        Stroke stroke = (Stroke) items().get(0);
        // the three collinear samples reduce to their ends: (1,1) (4,1) (4,3)
        assertEquals(3, stroke.getPoints().size());
        // Bounds come from the three kept points plus R on every side.
        assertEquals(grown(1f, 1f, 4f, 3f), stroke.getBounds());

        // undo and redo answer whether another step is left
        assertFalse(tools.undo());
        assertTrue(items().isEmpty());
        assertFalse(tools.redo());
        // Redo puts back the same instance, not a copy.
        assertSame(stroke, items().get(0));
    }

    @Test
    public void penPressureFollowsTheActivePenSettingAndTheFountainPenDrawsASmoothStroke() {
        // With PrefsChangedEvent(true) posted, the first stroke keeps the gesture's 0.8 pressure;
        // after false, the second stroke's points all have pressure 1, as the two loops check.
        EventBus.getDefault().post(new PrefsChangedEvent(true));
        gesture(ToolType.PEN, 1f, 1f, 2f, 2f, 3f, 1f);
        EventBus.getDefault().post(new PrefsChangedEvent(false));
        gesture(ToolType.PEN, 1f, 3f, 2f, 4f, 3f, 3f);
        for (Point p : ((Stroke) items().get(0)).getPoints()) {
            assertEquals(0.8f, p.getPressure(), 0f);
        }
        for (Point p : ((Stroke) items().get(1)).getPoints()) {
            assertEquals(1f, p.getPressure(), 0f);
        }

        // Four samples 40 ms apart with the fountain pen give a SmoothStroke; then undo reports a
        // step left and redo reports none.
        gesture(ToolType.FOUNTAIN_PEN, 1f, 5f, 2f, 6f, 3f, 5f, 4f, 6f);
        assertTrue(items().get(2) instanceof SmoothStroke);
        assertTrue(tools.undo());
        assertEquals(2, items().size());
        assertFalse(tools.redo());
        assertEquals(3, items().size());
    }

    @Test
    public void aCancelledFountainStrokeLeavesNoHeldBackPointToTheNextTap() {
        tools.touchDownOnTool(ToolType.FOUNTAIN_PEN, px(1f), py(1f), 0.8f, 1000, 0);
        tools.touchDown(ToolType.FOUNTAIN_PEN, px(3f), py(1f), 0.8f, 1010, 0); // too soon: held back
        // finishTool ends the gesture without committing. The next tap must give a one-point
        // stroke at index 0, so the held-back (3, 1) sample did not survive and the cancelled
        // stroke added no item.
        tools.finishTool(ToolType.FOUNTAIN_PEN, 0);
        gesture(ToolType.FOUNTAIN_PEN, 5f, 5f);
        assertEquals(1, ((Stroke) items().get(0)).getPoints().size());
    }

    @Test
    public void eachShapeToolMakesItsItemFromOneDrag() {
        // Each shape tool gets one two-sample drag, and the items are appended in gesture order,
        // which the index checks below rely on.
        gesture(ToolType.HIGHLIGHTER, 1f, 1f, 5f, 1f);
        gesture(ToolType.LINE, 1f, 3f, 5f, 4f);
        gesture(ToolType.RECTANGLE, 1f, 5f, 5f, 7f);
        gesture(ToolType.ELLIPSE, 1f, 8f, 5f, 10f);
        assertEquals(4, items().size());
        assertTrue(items().get(0) instanceof HighlighterStroke);
        assertTrue(items().get(1) instanceof LineItem);
        // the rectangle is a closed five-point stroke round the drag
        Stroke rect = (Stroke) items().get(2);
        assertEquals(5, rect.getPoints().size());
        assertTrue(items().get(3) instanceof Ellipse);
        // The line's top is its start y of 3 less the pen radius: 2.975.
        assertEquals(3f - R, items().get(1).getBounds().top, 0.001f);
        assertTrue(tools.undo());
        assertEquals(3, items().size());
        assertFalse(tools.redo());
        assertEquals(4, items().size());
    }

    @Test
    public void textToolOpensANewItemOrTheOneUnderTheCaret() {
        // A tap on empty space posts a text-edit request for a new item with empty text and leaves
        // it selected.
        gesture(ToolType.TEXT, 2f, 2f);
        assertEquals("", textRequest.item.getText());
        assertTrue(tools.hasSelection());

        TextItem existing = new TextItem("note", 0xff000000, 14f, 5f, 5f, 4f);
        layer.appendItem(existing);
        RectF b = existing.getBounds();
        // b is already in cm, as gesture expects; a tap at the middle of the existing item reopens
        // that same instance instead of making a new one.
        gesture(ToolType.TEXT, b.centerX(), b.centerY());
        assertSame(existing, textRequest.item);

        // the editor commits the edit as a replace of the item by an edited copy
        TextItem edited = existing.copy();
        edited.setText("edited note");
        // addStroke with an old and a new item swaps the first for the second as one undo step, as
        // the undo and redo checks show.
        tools.addStroke(existing, edited);
        assertTrue(items().contains(edited) && !items().contains(existing));
        tools.undo();
        assertTrue(items().contains(existing) && !items().contains(edited));
        tools.redo();
        assertTrue(items().contains(edited));
    }

    @Test
    public void strokeEraserRemovesAWholeStrokeAsOneUndoStep() {
        gesture(ToolType.PEN, 1f, 1f, 5f, 1f);
        // A vertical sweep at x 3 from y 0 to 2 crosses the pen line lying at y 1.
        gesture(ToolType.STROKE_ERASER, 3f, 0f, 3f, 0.5f, 3f, 1f, 3f, 2f);
        assertTrue(items().isEmpty());
        assertTrue(tools.undo());
        assertEquals(1, items().size());
        // The first undo brought the erased stroke back; this one removes the pen stroke itself
        // and reports no further step.
        assertFalse(tools.undo());
        assertTrue(items().isEmpty());
    }

    @Test
    public void trueEraserSplitsAStrokeLeavesHighlightersAndUndoesInOneStep() {
        gesture(ToolType.PEN, 1f, 1f, 9f, 1f);
        gesture(ToolType.HIGHLIGHTER, 1f, 1.2f, 9f, 1.2f);
        Stroke original = (Stroke) items().get(0);
        // The sweep at x 5 from y 0 to 2 crosses both the pen line at y 1 and the highlighter at y
        // 1.2.
        gesture(ToolType.TRUE_ERASER, 5f, 0f, 5f, 0.6f, 5f, 1.4f, 5f, 2f);
        // The pen stroke is replaced by its two halves and the highlighter is untouched, so there
        // are three items with the highlighter now last.
        assertEquals(3, items().size());
        assertTrue(items().contains(original) == false);
        assertTrue(items().get(2) instanceof HighlighterStroke);

        assertTrue(tools.undo());
        assertEquals(2, items().size());
        // One undo restores the whole split, with the original instance back in first place.
        assertSame(original, items().get(0));

        // an ellipse crossed by the eraser keeps the two arcs either side of it
        gesture(ToolType.ELLIPSE, 1f, 4f, 5f, 8f);
        // The ellipse spans x 1..5 and y 4..8, so a vertical sweep at x 3 from 3 to 9 cuts it at
        // its top and its bottom.
        gesture(ToolType.TRUE_ERASER, 3f, 3f, 3f, 4.5f, 3f, 7.5f, 3f, 9f);
        assertEquals(4, items().size());
        for (BaseItem arc : items().subList(2, 4)) {
            assertTrue(((Ellipse) arc).getSweepAngle() < 180f);
        }
        tools.undo();
        // After undo, the item at index 2 is the whole ellipse again with a full 360 degree sweep.
        assertEquals(360f, ((Ellipse) items().get(2)).getSweepAngle(), 0f);
    }

    @Test
    public void lassoRectangleAndTapSelectWhatTheyEnclose() {
        gesture(ToolType.PEN, 1f, 1f, 2f, 2f);
        gesture(ToolType.PEN, 6f, 6f, 7f, 7f);
        BaseItem first = items().get(0);
        BaseItem second = items().get(1);

        // The lasso is the square 0..3 on both axes, which holds the first stroke (1..2) and not
        // the second (6..7).
        gesture(ToolType.LASSO_SELECTION_CREATION, 0f, 0f, 3f, 0f, 3f, 3f, 0f, 3f);
        assertEquals(1, tools.getSelectedStrokes().length);
        assertSame(first, tools.getSelectedStrokes()[0]);

        tools.deselectAll();
        // A 0..8 rectangle encloses both strokes.
        gesture(ToolType.RECTANGULAR_SELECTION_CREATION, 0f, 0f, 8f, 8f);
        assertEquals(2, tools.getSelectedStrokes().length);

        tools.deselectAll();
        // selectAt takes view pixels; (6.5, 6.5) lies on the second stroke, so it alone is
        // selected and the call returns true.
        assertTrue(tools.selectAt(px(6.5f), py(6.5f)));
        assertSame(second, tools.getSelectedStrokes()[0]);
    }

    @Test
    public void movingASelectionTranslatesItsItemsAndUndoPutsThemBack() {
        gesture(ToolType.PEN, 1f, 1f, 2f, 2f);
        BaseItem item = items().get(0);
        tools.selectStrokes(item);
        // Confirms that the drag below starts inside the selection.
        assertTrue(tools.isPointInSelection(px(1.5f), py(1.5f)));
        // The net drag from (1.5, 1.5) to (4.5, 3.5) is (+3, +2), so the stroke's points move from
        // 1..2 to x 4..5 and y 3..4.
        gesture(ToolType.SELECTION_MOVE, 1.5f, 1.5f, 2.5f, 2.5f, 4.5f, 3.5f);
        RectF moved = items().get(0).getBounds();
        assertEquals(grown(4f, 3f, 5f, 4f).left, moved.left, 0.001f);
        assertEquals(grown(4f, 3f, 5f, 4f).bottom, moved.bottom, 0.001f);

        assertTrue(tools.undo());
        assertEquals(grown(1f, 1f, 2f, 2f).top, items().get(0).getBounds().top, 0.001f);
    }

    @Test
    public void clearingAMovedSelectionRedrawsWhereItNowLies() {
        gesture(ToolType.PEN, 1f, 1f, 2f, 2f);
        tools.selectStrokes(items().get(0));
        assertTrue(tools.isPointInSelection(px(1.5f), py(1.5f)));
        // A drag of (+7, +7) puts the stroke at 8..9 on both axes.
        gesture(ToolType.SELECTION_MOVE, 1.5f, 1.5f, 8.5f, 8.5f);
        tools.deselectAll();
        // The last selection event's region has to reach past 9, where the item now lies, rather
        // than cover only its old place at 1..2.
        assertTrue(selectionChanged.right > 9f && selectionChanged.bottom > 9f);
    }

    @Test
    public void draggingALineEndResizesItAndUndoRestoresIt() {
        gesture(ToolType.LINE, 1f, 1f, 4f, 1f);
        // A tap on the middle of the line selects it, so the resize drag can start on its (4, 1)
        // end.
        assertTrue(tools.selectAt(px(2f), py(1f)));
        // Only the dragged end moves, from (4, 1) to (6, 3), so the line spans 1..6 by 1..3 with R
        // added round it.
        gesture(ToolType.SELECTION_RESIZE, 4f, 1f, 5f, 2f, 6f, 3f);
        assertEquals(grown(1f, 1f, 6f, 3f), items().get(0).getBounds());

        assertTrue(tools.undo());
        assertEquals(grown(1f, 1f, 4f, 1f), items().get(0).getBounds());
    }

    @Test
    public void cornerAndSideHandlesScaleOrMirrorTheSelectionAndUndoPutsItBack() {
        gesture(ToolType.PEN, 1f, 1f, 3f, 2f);
        tools.selectStrokes(items().get(0));
        // h is in cm and already grown by the handle size, so its bottom-right corner is on the
        // corner handle.
        RectF h = handles();
        assertTrue(tools.isOnSelectionHandle(px(h.right), py(h.bottom)));
        // a corner keeps the aspect: 2 x 1 grows to 4 x 2 from the fixed top-left corner
        gesture(ToolType.SELECTION_RESIZE, h.right, h.bottom, h.right + 1f, h.bottom + 0.5f, h.right + 2f, h.bottom + 1f);
        assertRect(1f, 1f, 5f, 3f, ((Stroke) items().get(0)).getStrokeBounds());
        assertTrue(tools.undo());
        assertRect(1f, 1f, 3f, 2f, ((Stroke) items().get(0)).getStrokeBounds());

        // the right side dragged across the left edge mirrors the stroke
        tools.selectStrokes(items().get(0));
        h = handles();
        // The right side handle is dragged to 2 cm left of the left handle, past the fixed edge.
        // The stroke flips, so its first point is now right of its second and it lies left of x 1.
        gesture(ToolType.SELECTION_RESIZE, h.right, h.centerY(), h.right - 2f, h.centerY(), h.left - 2f, h.centerY());
        List<Point> points = ((Stroke) items().get(0)).getPoints();
        assertTrue(points.get(1).getX() < points.get(0).getX());
        assertTrue(((Stroke) items().get(0)).getStrokeBounds().right < 1f);
        assertTrue(tools.undo());
        assertRect(1f, 1f, 3f, 2f, ((Stroke) items().get(0)).getStrokeBounds());
    }

    @Test
    public void aTextItemsSideHandleSetsItsWidthAndUndoRestoresIt() {
        TextItem text = new TextItem("a few words of text", 0xff000000, 14f, 2f, 2f, 4f);
        layer.appendItem(text);
        tools.selectStrokes(text);
        RectF h = handles();
        // The right side moves 3 cm, so the width of 4 given to the item becomes 7; the text item
        // is replaced by a new instance, which stays selected.
        gesture(ToolType.SELECTION_RESIZE, h.right, h.centerY(), h.right + 1f, h.centerY(), h.right + 3f, h.centerY());
        TextItem wider = (TextItem) items().get(0);
        assertEquals(7f, wider.getBounds().width(), 0.05f);
        assertSame(wider, tools.getSelectedStrokes()[0]);
        tools.undo();
        // Undo puts the original instance back.
        assertSame(text, items().get(0));
    }

    @Test
    public void keyboardNudgeMovesTheSelectionByAStepAndUndoes() {
        gesture(ToolType.PEN, 1f, 1f, 2f, 2f);
        tools.selectStrokes(items().get(0));
        // as the editor's arrow keys do: start the move tool, nudge, commit on key up
        SelectionMoveTool move = tools.getSelectionMoveTool();
        // Started with zero coordinates at time 0 on this page; the following moveBy steps are in
        // cm and add up before commit.
        move.start(0f, 0f, 0f, 0L, page);
        move.moveBy(1f, 0.5f);
        move.moveBy(1f, 0f);
        move.commit();
        // The steps (1, 0.5) and (1, 0) add to (2, 0.5), so 1..2 becomes x 3..4 and y 1.5..2.5.
        assertRect(3f, 1.5f, 4f, 2.5f, ((Stroke) items().get(0)).getStrokeBounds());
        assertTrue(tools.undo());
        assertRect(1f, 1f, 2f, 2f, ((Stroke) items().get(0)).getStrokeBounds());
    }

    @Test
    public void aSelectionIsRecolouredReweightedDuplicatedAndDeletedEachAsOneUndoStep() {
        gesture(ToolType.PEN, 1f, 1f, 2f, 2f);
        gesture(ToolType.HIGHLIGHTER, 1f, 3f, 4f, 3f);
        layer.appendItem(new TextItem("words", 0xff000000, 14f, 1f, 5f, 4f));
        Stroke pen = (Stroke) items().get(0);
        HighlighterStroke marker = (HighlighterStroke) items().get(1);
        TextItem text = (TextItem) items().get(2);
        // Selects the pen stroke, the highlighter and the text item together.
        tools.selectAll();

        // One colour reaches every selected item, text included.
        tools.setFillColor(0xffff0000);
        assertEquals(0xffff0000, pen.getColor());
        assertEquals(0xffff0000, text.getColor());
        // Each weight setter reaches its own kind of item: pen weight the pen stroke, the plain
        // weight the highlighter, and the text weight the text.
        tools.setPenWeight(0.3f);
        tools.setWeight(0.8f);     // highlighter weight
        tools.setTextWeight(20f);  // text size
        assertEquals(0.3f, pen.getWeight(), 0f);
        assertEquals(0.8f, marker.getWeight(), 0f);
        assertEquals(20f, text.getWeight(), 0f);
        // Each setter was its own undo step, so these take back text size, highlighter weight and
        // pen weight in reverse order, leaving the pen at its default 0.05; the fourth undo takes
        // back the colour.
        tools.undo();
        tools.undo();
        tools.undo();
        assertEquals(0.05f, pen.getWeight(), 0f);
        tools.undo();
        assertEquals(0xff000000, pen.getColor());

        // The hooks are left empty; only the resulting items are checked.
        ToolController.CenteredMoveCallback done = new ToolController.CenteredMoveCallback() {
            public void onStart(int count) { }
            public void onEnd() { }
        };
        // Three selected items give three copies, six items in all.
        tools.duplicateSelection(done);
        assertEquals(6, items().size());
        // the copies land round the view's centre, apart from the originals, and are drawn at
        // once: the originals are hidden while selected, their copies are not
        assertTrue(pen.isDirty());
        assertFalse(items().get(3).isDirty());
        assertFalse(RectF.intersects(items().get(3).getBounds(), pen.getBounds()));
        tools.deselectAll();
        // The pen's bounds are in cm, so they go through px and py; the point selects the original
        // pen stroke.
        tools.selectAt(px(pen.getBounds().centerX()), py(pen.getBounds().centerY()));
        // With an item selected, refreshSelection removes it as one undo step, as the counts here
        // and in the next test show.
        tools.refreshSelection();
        assertEquals(5, items().size());
        assertFalse(items().contains(pen));
        // The first undo restores the removed pen stroke; the second takes out all three
        // duplicates in one step.
        tools.undo();
        assertTrue(items().contains(pen));
        tools.undo();
        assertEquals(3, items().size());
    }

    @Test
    public void copyAndPasteGoThroughTheAppClipboardAndCutDeletes() {
        gesture(ToolType.PEN, 1f, 1f, 2f, 2f);
        tools.selectAll();
        // replaceItem stores the selected items and their bounds in the app clipboard and returns
        // the stored clip, whose uuid builds a URI the provider recognises as its own.
        ClipboardStore.ClipboardItem clip = AbstractApp.getClipboard()
                .replaceItem(tools.getSelectedStrokes(), tools.getSelectionBounds());
        assertTrue(ClipboardProvider.isOwnUri(ClipboardProvider.buildItemsUri(clip.getUuid())));
        // cut: the copied selection is deleted
        tools.refreshSelection();
        assertTrue(items().isEmpty());

        ClipboardStore.ClipboardItem pasted = AbstractApp.getClipboard().getItem();
        ToolController.MoveCallback done = new ToolController.MoveCallback() {
            public void onStart(int count) { }
            public void onEnd() { }
        };
        // Adds the clipboard's copied items fitted into the given bounds and leaves them selected,
        // all as one undo step.
        tools.fitSelectionInto(pasted.getBounds(), done, pasted.copyItems());
        assertEquals(1, items().size());
        // Fitted into its own bounds, the stroke keeps its width: 1 cm of points plus R on each
        // side.
        assertEquals(1f + 2 * R, items().get(0).getBounds().width(), 0.001f);
        assertEquals(1, tools.getSelectedStrokes().length);
        assertTrue(tools.undo());
        assertTrue(items().isEmpty());
    }

    @Test
    public void switchingToolsPostsTheChangeAndToolSettingsAreSaved() {
        tools.switchTool(ToolType.HIGHLIGHTER);
        assertEquals(ToolType.HIGHLIGHTER, tools.getCurrentTool());
        // the editor's tool icon follows this event
        assertEquals(ToolType.HIGHLIGHTER, toolChanged.tool);
        // revertTool goes back to the tool that was current before the switch, the pen here.
        tools.revertTool();
        assertEquals(ToolType.PEN, tools.getCurrentTool());

        tools.getPenTool().setStrokeWidth(0.3f);
        // Writes the pen weight to the default shared preferences under PEN_TOOL_WEIGHT, and a
        // controller built afterwards reads it back.
        tools.saveSettings();
        assertEquals(0.3f, PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).getFloat("PEN_TOOL_WEIGHT", 0f), 0f);
        ToolController restored = new ToolController(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(0.3f, restored.getPenTool().getStrokeWidth(), 0f);
        restored.unregisterBus();
    }

    @Test
    public void pageItemsSurviveAProtoRoundTrip() {
        gesture(ToolType.PEN, 1f, 1f, 2f, 2f);
        gesture(ToolType.LINE, 1f, 3f, 5f, 4f);
        gesture(ToolType.ELLIPSE, 1f, 8f, 5f, 10f);
        gesture(ToolType.HIGHLIGHTER, 1f, 11f, 5f, 11f);
        gesture(ToolType.FOUNTAIN_PEN, 1f, 12f, 2f, 13f, 3f, 12f);
        layer.appendItem(new TextItem("words", 0xff000000, 14f, 1f, 14f, 4f));
        ImageItem image = new ImageItem("0123abcd", 200, 100);
        // The image is given bounds in cm, since bounds are what the round trip compares.
        image.setBounds(new RectF(6f, 1f, 10f, 3f));
        layer.appendItem(image);
        // toProto followed by fromProto gives a separate page; every item has to come back in the
        // same order with the same class and the same bounds.
        Page2 copy = Page2.fromProto(null, new RepoAccess.PageEntry(), page.toProto());
        List<BaseItem> read = copy.getLayer().getItems();
        assertEquals(7, read.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(items().get(i).getClass(), read.get(i).getClass());
            assertEquals(items().get(i).getBounds(), read.get(i).getBounds());
        }
        assertNotEquals(items().get(0), read.get(1));
    }
}
