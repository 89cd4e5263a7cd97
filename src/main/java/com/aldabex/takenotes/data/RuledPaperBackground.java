/*
 * A RuledPaper background described by line spacing, line weight, margin and a show-margin flag,
 * filled from a RuledPaperStyle preset or from a parsed proto. Applying a preset copies three
 * values and marks the background dirty, and getStyle maps the spacing back to a preset.
 */
package com.aldabex.takenotes.data;

import com.aldabex.notes.data.proto.BackgroundProto;
import com.aldabex.notes.data.proto.RuledPaperBackgroundProto;
import com.squareup.wire.Wire;

public class RuledPaperBackground extends Background {
  /**
   * Stays false for backgrounds built from a style, since applyStyle never sets it; only fromProto
   * supplies another value.
   */
  private boolean showMargin = false;
  private float lineSpacing;
  private float lineWeight;
  private float margin;

  public RuledPaperBackground(RuledPaperStyle style, Options options) {
    super(BackgroundProto.Type.RuledPaper, options);
    applyStyle(style);
  }

  private RuledPaperBackground(float lineSpacing, float lineWeight, float margin,
      boolean showMargin) {
    super(BackgroundProto.Type.RuledPaper);
    this.lineSpacing = lineSpacing;
    this.lineWeight = lineWeight;
    this.margin = margin;
    this.showMargin = showMargin;
  }

  public synchronized void applyStyle(RuledPaperStyle ruledPaperStyle) {
    this.lineSpacing = ruledPaperStyle.lineSpacing;
    this.lineWeight = ruledPaperStyle.lineWeight;
    this.margin = ruledPaperStyle.margin;

    dirty = true;
  }

  /**
   * Wire.get falls back to the proto's declared default for each absent field.
   */
  public static RuledPaperBackground fromProto(RuledPaperBackgroundProto proto) {
    return new RuledPaperBackground(
        Wire.get(proto.line_spacing, RuledPaperBackgroundProto.DEFAULT_LINE_SPACING),
        Wire.get(proto.line_weight, RuledPaperBackgroundProto.DEFAULT_LINE_WEIGHT),
        Wire.get(proto.margin, RuledPaperBackgroundProto.DEFAULT_MARGIN),
        Wire.get(proto.show_margin, RuledPaperBackgroundProto.DEFAULT_SHOW_MARGIN)
    );
  }

  public float getLineSpacing() {
    return lineSpacing;
  }

  public float getLineWeight() {
    return lineWeight;
  }

  /**
   * Spacing alone decides the style: all three presets share weight 0.03 and margin 3.175, so only
   * spacing tells them apart.
   */
  public RuledPaperStyle getStyle() {
    return RuledPaperStyle.findStyle(lineSpacing);
  }

  @Override
  public synchronized BackgroundProto toProto() {
    // Arguments follow the proto constructor's order: spacing, margin, show-margin, then weight.
    return toBuilder().ruled_paper(
        new RuledPaperBackgroundProto(lineSpacing, margin, showMargin, lineWeight)
    ).build();
  }


  public enum RuledPaperStyle {
    COLLEGE(0.71f, 0.03f, 3.175f), WIDE(0.87f, 0.03f, 3.175f), NARROW(
        0.635f,
        0.03f,
        3.175f
    );
    public final float lineSpacing;
    public final float lineWeight;
    public final float margin;

    RuledPaperStyle(float lineSpacing, float lineWeight, float margin) {
      this.lineSpacing = lineSpacing;
      this.lineWeight = lineWeight;
      this.margin = margin;
    }

    /**
     * Returns the first preset whose spacing is exactly equal, else COLLEGE; spacing 0.87 gives
     * WIDE, while 0.8 gives COLLEGE.
     */
    public static RuledPaperStyle findStyle(float lineSpacing) {
      for (RuledPaperStyle style : RuledPaperStyle.values()) {
        if (RuledPaperStyle.matches(style, lineSpacing)) {
          return style;
        }
      }
      return COLLEGE;
    }

    private static boolean matches(RuledPaperStyle style, float lineSpacing) {
      return style.lineSpacing == lineSpacing;
    }
  }
}
