/*
 * Drives tools through start and move calls in centimetres, then draws only the tool or selection
 * onto a white 210 by 297 bitmap at 10 px a centimetre, without the page beneath, so any non-white
 * pixel is the tool's own feedback. The tests count such pixels inside and outside the region the
 * gesture covered. The last test also commits a rectangle selection and draws the selection's
 * overlay on its own.
 */
package com.aldabex.take.notes.ui.drawers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.ContextThemeWrapper;

import annotation.Point;
import annotation.Stroke;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.tools.PenTool;
import com.aldabex.take.notes.tools.RectangleSelectionTool;
import com.aldabex.take.notes.tools.Selection;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.Page2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** What a running tool shows before it commits, and the selection's overlay with its handles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolFeedbackTest {
    /**
     * Wrapped in the app theme and passed to the eraser, lasso, rectangle tool and selection,
     * which take a context.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final PageViewport viewport = new PageViewport();
    /**
     * A blank A4 page with no id; the tools receive it through start, and the rectangle test adds
     * a stroke to it.
     */
    private final Page2 page = Page2.fromProto(null, new RepoAccess.PageEntry(),
            Page2.createProto(PageConfig.NativeType.BLANK, new Background.Options(21f, 29.7f)));

    {
        // Runs after the field initialisers above, so the viewport exists when it is fitted; every
        // test shares this mapping.
        viewport.fitToView(new RectF(0, 0, 21, 29.7f), 210, 297); // 10 px a centimetre
    }

    /**
     * Fills white first because inked counts every pixel that is not exactly white; only the
     * drawable's own drawer runs, never the page.
     */
    private Bitmap draw(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(210, 297, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        drawable.getDrawer().drawOnCanvas(drawable, viewport, new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts over [left, right) by [top, bottom); anti-aliased edge pixels count as inked too.
     */
    private static int inked(Bitmap b, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++) if (b.getPixel(x, y) != Color.WHITE) n++;
        return n;
    }

    @Test
    public void penShowsItsStrokeWhileDrawing() {
        PenTool pen = new PenTool();
        pen.setStrokeWidth(0.3f);
        // The path runs from 2 to 8 cm at y = 2 cm, pixels 20 to 80 on row 20.
        pen.start(2, 2, 1, 0, page);
        pen.move(5, 2, 1, 10);
        pen.move(8, 2, 1, 20);
        Bitmap bitmap = draw(pen);
        assertNotEquals(Color.WHITE, bitmap.getPixel(50, 20));
        // 4 cm below the path must stay white.
        assertEquals(Color.WHITE, bitmap.getPixel(50, 60));
    }

    @Test
    public void ellipseEraserAndLassoShowWhereTheyRun() {
        com.aldabex.take.notes.tools.StrokeEraserTool eraser = new com.aldabex.take.notes.tools.StrokeEraserTool(context);
        eraser.setRadius(1f); // as the tool controller sets it
        com.aldabex.take.notes.tools.BaseTool[] tools = {new com.aldabex.take.notes.tools.EllipseTool(), eraser,
                new com.aldabex.take.notes.tools.LassoSelectionTool(context, new Selection(context, 1f))};
        for (com.aldabex.take.notes.tools.BaseTool tool : tools) {
            // Each tool runs the same gesture, pixels (20, 60), (100, 100), (20, 100).
            tool.start(2, 6, 1, 0, page);
            tool.move(10, 10, 1, 10);
            tool.move(2, 10, 1, 20);
            Bitmap bitmap = draw(tool);
            assertTrue(tool + "", inked(bitmap, 0, 40, 120, 120) > 10); // about the path from (2, 6) to (10, 10) to (2, 10) cm
            // From 15 cm down stays white, well below the gesture's lowest point at 10 cm, even
            // with the eraser's 1 cm radius.
            assertEquals(tool + "", 0, inked(bitmap, 0, 150, 210, 297));
        }
    }

    @Test
    public void rectangleSelectionShowsItsFrameThenTheSelectionItsHandles() {
        Stroke stroke = new Stroke();
        stroke.setColor(Color.RED);
        stroke.setWeight(0.3f);
        // A line from (4, 8) to (8, 8) cm, inside the rectangle dragged next.
        stroke.setPoints(Arrays.asList(new Point(4, 8, 1), new Point(8, 8, 1)));
        page.getLayer().appendItem(stroke);
        Selection selection = new Selection(context, 1f);
        RectangleSelectionTool tool = new RectangleSelectionTool(context, selection);
        tool.start(2, 6, 1, 0, page);
        // Dragging from (2, 6) to (10, 10) cm frames pixels 20 to 100 by 60 to 100.
        tool.move(10, 10, 1, 10);
        Bitmap frame = draw(tool);
        assertTrue(inked(frame, 20, 58, 100, 62) > 10); // the dashed top edge at 6 cm
        // The stroke on row 80 lies inside this box yet stays white, because only the tool is
        // drawn.
        assertEquals(0, inked(frame, 30, 70, 90, 90)); // nothing inside

        // The stroke lies wholly inside the frame, so committing selects it and nothing else.
        assertTrue(tool.commit());
        assertEquals(Arrays.asList(stroke), Arrays.asList(selection.getSelected()));
        Bitmap overlay = draw(selection);
        assertEquals(Color.WHITE, overlay.getPixel(60, 80)); // the item stays on its layer until the selection is moved
        // The stroke starts at 40 px, so ink left of x = 38 can only be the selection's frame and
        // handles.
        assertTrue(inked(overlay, 0, 50, 38, 110) > 20); // frame and corner handles left of the item
    }
}
