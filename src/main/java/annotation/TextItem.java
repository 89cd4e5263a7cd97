/*
 * Holds a text item whose bounds are in cm, and keeps those bounds matched to the text by laying
 * it out again whenever the text, weight or geometry changes. The constructors, setters and
 * transform store their values and then call layoutText, which measures with one shared TextPaint.
 * Items below version 3 get unwrapped line-by-line measuring; version 3 items wrap to the current
 * bounds width. normalizeVersion shifts old items up to version 3 and runs before transform and
 * setWeight. startEditing stores a copy as a snapshot, and stopEditing copies that snapshot's text
 * and bounds back and clears it.
 */
package annotation;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.aldabex.notes.data.proto.ItemProto;
import com.aldabex.notes.data.proto.TextProto;
import com.aldabex.take.notes.ui.drawers.TextDrawer2;
import com.aldabex.take.notes.ui.utils.DisplayUnits;
import com.aldabex.take.notes.utils.RectProtoUtils;
import com.squareup.wire.Wire;

import textlayout.TextLayouts;

import java.util.WeakHashMap;

/**
 * Document item that represents text.
 */
public class TextItem extends BaseItem
        implements Colored, Weighted, Transformable {
    private final RectF bounds = new RectF();
    private String text;
    private int version;
    private int color;
    private float weight;
    /**
     * Non-null exactly while editing; isEditing, startEditing and stopEditing all key off this
     * field.
     */
    private TextItem editSnapshot = null;
    /**
     * Width in cm of the widest laid-out line, which can be narrower than bounds because
     * bounds.right is never set below the wrapping width.
     */
    private float layoutWidth;

    private TextItem() {
        super(ItemProto.Type.Text);
    }

    /**
     * The starting width is twice the measured text, so a 50 px string opens a 100 px wide box;
     * layoutText then sets bottom, which starts equal to top.
     */
    private TextItem(String text, int color, float weight, float x, float y) {
        super(ItemProto.Type.Text);
        this.text = text;
        this.version = 3;
        this.color = color;
        this.weight = weight;
        float displayWidth;
        synchronized (textPaint) {
            textPaint.setTextSize(weight * DisplayUnits.pixelsPerPoint);
            // Initial bounds start at two times the measured width of the text.
            displayWidth = textPaint.measureText(text) * 2f;
        }
        bounds.set(x, y, x + displayWidth * DisplayUnits.cmPerPixel, y);
        layoutText();
    }

    /**
     * The width is in cm and becomes the right edge, so the text wraps to it.
     */
    public TextItem(String text, int color, float weight, float x, float y, float width) {
        this(text, 3, color, weight, x, y, x + width);
    }

    /**
     * Bounds start with zero height at y; layoutText supplies the bottom edge.
     */
    private TextItem(String text, int version, int color, float weight, float x, float y, float r) {
        super(ItemProto.Type.Text);
        this.text = text;
        this.version = version;
        this.color = color;
        this.weight = weight;
        bounds.set(x, y, r, y);
        layoutText();
    }

    public static TextItem create(String text, int color, float weight, float x, float y) {
        return new TextItem(text, color, weight, x, y);
    }

    /**
     * Only version 1 items are laid out here; other versions keep the stored bounds, which stay
     * empty when the proto has none.
     */
    public static TextItem fromProto(TextProto proto) {
        TextItem text = new TextItem();
        text.text = Wire.get(proto.text, "");
        text.color = Wire.get(proto.color, TextProto.DEFAULT_COLOR);
        text.weight = Wire.get(proto.weight, TextProto.DEFAULT_WEIGHT);
        if (proto.bounds != null) {
            RectProtoUtils.rectFFromProto(proto.bounds, text.bounds);
        }
        text.version = Wire.get(proto.version, TextProto.DEFAULT_VERSION);
        if (text.version == 1) {
            // Version 1 weights are converted and the item is upgraded to version 2.
            text.weight = text.weight * DisplayUnits.pointsPerPixel;
            if (text.weight < 1f) {
                text.weight = 1f;
            }
            // Runs while version is still 1, so the measureBounds path sizes the box before the
            // version becomes 2.
            text.layoutText();
            text.version = 2;
        }
        return text;
    }

    /**
     * Shared by every item, so each use locks it, because the text size is set per item before
     * measuring.
     */
    private static final TextPaint textPaint = createPaint();

    public static TextPaint createPaint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT);
        return paint;
    }

    public void moveTo(float x, float y) {
        // offsetTo keeps the width and height and only moves the top-left corner.
        this.bounds.offsetTo(x, y);
    }

    private static final WeakHashMap<Thread, TextDrawer2> drawersByThread
            = new WeakHashMap<>();

    @Override
    protected TextDrawer2 createRenderer() {
        return new TextDrawer2();
    }

    private void layoutText() {
        if (version < 3) {
            measureBounds();
        } else {
            float totalWidth = 0;
            synchronized (textPaint) {
                textPaint.setTextSize(weight * DisplayUnits.pixelsPerPoint);
                // The current bounds width, converted to pixels, is the width the text wraps to.
                totalWidth = bounds.width() * DisplayUnits.pixelsPerCm;

                // First measure to see if the the text can fit without wrapping.
                String[] paragraphs = text.split("\n");
                // Starting from the current width means the layout only widens the box for an
                // unbreakable line and never narrows it.
                float maxParagraphWidth = totalWidth;
                for (String p : paragraphs) {
                    // Each trimmed paragraph is measured separately, and the widest result decides
                    // the layout width.
                    float w = measureWrappedWidth(
                            kotlin.text.StringsKt.trim((CharSequence) p).toString(), totalWidth, textPaint);
                    maxParagraphWidth = Math.max(maxParagraphWidth, w);
                }
                // Re-layout with the actual width.
                StaticLayout layout = TextLayouts.buildLayout(
                        text, textPaint, (int) Math.ceil(maxParagraphWidth));
                // And get the max line width for the true layout width.
                float maxLineWidth = 0;
                // getLineMax gives each line's real drawn width, which can be less than the layout
                // width.
                for (int i = 0; i < layout.getLineCount(); i++) {
                    maxLineWidth = Math.max(maxLineWidth, layout.getLineMax(i));
                }
                layoutWidth = maxLineWidth * DisplayUnits.cmPerPixel;

                // The right edge grows to the widest paragraph, and the bottom edge takes the full
                // layout height.
                bounds.right = bounds.left + maxParagraphWidth * DisplayUnits.cmPerPixel;
                bounds.bottom = bounds.top + layout.getHeight() * DisplayUnits.cmPerPixel;
            }
        }
    }

    /**
     * Used for versions below 3: the width is the longest line with no wrapping, and the height is
     * line count times font spacing, for example 3 lines at 20 px is 60 px. String.split drops
     * trailing empty strings, so a final newline adds no line.
     */
    private void measureBounds() {
        float widthPixels;
        float heightPixels;
        synchronized (textPaint) {
            textPaint.setTextSize(weight * DisplayUnits.pixelsPerPoint);
            String[] textLines = text.split("\n");
            widthPixels = 0;
            int lineCount = 0;
            for (String textLine : textLines) {
                float width = textPaint.measureText(textLine, 0, textLine.length());
                if (width > widthPixels) {
                    widthPixels = width;
                }
                lineCount++;
            }
            heightPixels = lineCount * textPaint.getFontSpacing();
        }
        layoutWidth = widthPixels * DisplayUnits.cmPerPixel;
        bounds.right = bounds.left + widthPixels * DisplayUnits.cmPerPixel;
        bounds.bottom = bounds.top + heightPixels * DisplayUnits.cmPerPixel;
    }

    public void setText(String text) {
        this.text = text;
        layoutText();
    }

    /**
     * Sets the text on this item, and also sets the width of the text bounds.
     *
     * @param text  New text.
     * @param width Width of the bounds, in cm.
     */
    public void setTextWithWidth(String text, float width) {
        this.text = text;
        // Keeps left and top, and takes the width in cm; layoutText then recomputes bottom, and
        // for version below 3 it replaces right as well.
        bounds.set(bounds.left, bounds.top, bounds.left + width, bounds.bottom);
        layoutText();
    }

    /**
     * Lays the text out at the given width, and if any line comes out wider, for example a word
     * longer than the width, it repeats at that wider width until no line overflows. The result is
     * never below the width it was given.
     */
    private float measureWrappedWidth(String text, float width, TextPaint paint) {
        StaticLayout layout = TextLayouts.buildLayout(text, paint, (int) Math.ceil(width));
        float actualWidth = width;
        for (int i = 0; i < layout.getLineCount(); i++) {
            actualWidth = Math.max(actualWidth, layout.getLineMax(i));
        }
        if (actualWidth > width) {
            return measureWrappedWidth(text, actualWidth, paint);
        } else {
            return actualWidth;
        }
    }

    public void startEditing() {
        if (isEditing()) {
            throw new IllegalStateException(
                    "Editing already started. Editing must be stopped " +
                            "before starting again.");
        }
        // The snapshot is a full copy, laid out independently of this item.
        editSnapshot = copy();
    }

    public void stopEditing() {
        if (!isEditing()) {
            throw new IllegalStateException(
                    "Editing not started. Editing must be started before stopping.");
        }
        // Copy over the text and the text bounds.
        text = editSnapshot.text;
        // The text and bounds come from the snapshot, so they return to their values from when
        // editing started.
        bounds.set(editSnapshot.bounds);
        editSnapshot = null;
    }

    /**
     * Upgrades this item to version 3, shifting its bounds by the font metrics and laying the
     * text out again.
     */
    public void normalizeVersion() {
        if (version >= 3) {
            // Nothing to do
            return;
        }
        version = 3;
        float yoffset;
        synchronized (textPaint) {
            textPaint.setTextSize(weight * DisplayUnits.pixelsPerPoint);
            Paint.FontMetrics fm = new Paint.FontMetrics();
            // Only the line spacing returned by getFontMetrics is truncated to int before the
            // glyph height (bottom minus top) is taken away. With spacing 23.4, top -20 and bottom
            // 5, this gives 23 - 5 - 20 = -2 px.
            yoffset = (int) textPaint.getFontMetrics(fm) - fm.bottom + fm.top;
            bounds.offset(0, yoffset * DisplayUnits.cmPerPixel);
        }
        // Now runs the wrapping version 3 path at the shifted position.
        layoutText();
    }

    /**
     * Returns the bounding box of this text.
     *
     * @return box of this text
     */
    @Override
    public RectF getBounds() {
        // Returns the live rectangle, so a caller that changes it moves or resizes this item.
        return bounds;
    }

    @Override
    public RectF getStrokeBounds() {
        return bounds;
    }

    @Override
    public void translate(float dx, float dy) {
        bounds.offset(dx, dy);
    }

    @Override
    public void transform(Matrix transform, float scaleX, float scaleY) {
        // Upgrading first makes the following layout use the wrapping path.
        normalizeVersion();
        // mapRect gives the axis-aligned box of the mapped corners; layoutText then rewraps at the
        // new width and replaces the height, while the font weight stays the same.
        transform.mapRect(bounds);
        layoutText();
    }

    /**
     * Returns the brush weight of this text.
     */
    @Override
    public float getWeight() {
        return weight;
    }

    /**
     * Sets the brush weight of the text.
     */
    @Override
    public void setWeight(float weight) {
        // Upgrading first makes layoutText rewrap at the new text size.
        normalizeVersion();
        this.weight = weight;
        layoutText();
    }

    /**
     * Returns the color of the text.
     */
    @Override
    public int getColor() {
        return color;
    }

    /**
     * Sets the color of the text.
     */
    @Override
    public void setColor(int color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getVersion() {
        return version;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    @Override
    public ItemProto toProto() {
        TextProto.Builder builder = new TextProto.Builder();
        builder.text(text);
        builder.color(color);
        builder.weight(weight);
        builder.bounds(RectProtoUtils.rectFToProto(bounds));
        builder.version(version);
        ItemProto.Builder itemBuilder = new ItemProto.Builder();
        itemBuilder.type(ItemProto.Type.Text);
        itemBuilder.text(builder.build());
        return itemBuilder.build();
    }

    @Override
    public TextItem copy() {
        // The copy goes through the constructor, so it is laid out again and gets no edit
        // snapshot.
        return new TextItem(text, version, color, weight, bounds.left, bounds.top, bounds.right);
    }

    @Override
    public TextDrawer2 getDrawer() {
        return super.getOrCreateRenderer(drawersByThread);
    }

    public boolean isEditing() {
        return editSnapshot != null;
    }
}
