/*
 * A QuadPaper background described by line spacing, line weight and a bold-line value, set either
 * from a QuadPaperStyle preset or from a parsed proto. Applying a preset copies its three values
 * into the fields and marks the background dirty, while getStyle maps the current values back to a
 * preset.
 */
package com.aldabex.takenotes.data;

import com.aldabex.notes.data.proto.BackgroundProto;
import com.aldabex.notes.data.proto.QuadPaperBackgroundProto;
import com.squareup.wire.Wire;

public class QuadPaperBackground extends Background {

  private float lineSpacing;
  private float lineWeight;
  private int boldLine;

  public QuadPaperBackground(QuadPaperStyle style, Options options) {
    super(BackgroundProto.Type.QuadPaper, options);
    applyStyle(style);
  }

  private QuadPaperBackground(float lineSpacing, float lineWeight, int boldLine) {
    super(BackgroundProto.Type.QuadPaper);
    this.lineSpacing = lineSpacing;
    this.lineWeight = lineWeight;
    this.boldLine = boldLine;
  }

  /**
   * Wire.get substitutes the proto's declared default for each absent field, so a sparse proto
   * still yields a complete background; the private constructor takes no Options.
   */
  public static QuadPaperBackground fromProto(QuadPaperBackgroundProto proto) {
    return new QuadPaperBackground(
        Wire.get(proto.line_spacing, QuadPaperBackgroundProto.DEFAULT_LINE_SPACING),
        Wire.get(proto.line_weight, QuadPaperBackgroundProto.DEFAULT_LINE_WEIGHT),
        Wire.get(proto.bold_line, QuadPaperBackgroundProto.DEFAULT_BOLD_LINE)
    );
  }

  public int getBoldLine() {
    return boldLine;
  }

  public float getLineSpacing() {
    return lineSpacing;
  }

  public float getLineWeight() {
    return lineWeight;
  }

  /**
   * Matches on spacing and bold line only, so a background with a custom line weight still reports
   * the preset it shares those two values with.
   */
  public QuadPaperStyle getStyle() {
    return QuadPaperStyle.findStyle(lineSpacing, boldLine);
  }

  public synchronized void applyStyle(QuadPaperStyle quadPaperStyle) {
    this.lineSpacing = quadPaperStyle.lineSpacing;
    this.lineWeight = quadPaperStyle.lineWeight;
    this.boldLine = quadPaperStyle.boldLine;

    // Flags the change through the dirty field inherited from Background.
    dirty = true;
  }

  @Override
  public synchronized BackgroundProto toProto() {
    // Arguments follow the proto constructor's order: spacing, bold line, then weight, which
    // differs from the field order in this class.
    return toBuilder().quad_paper(
        new QuadPaperBackgroundProto(lineSpacing, boldLine, lineWeight)
    ).build();
  }


  public enum QuadPaperStyle {
    GRAPH_4X4(0.635f, 0.025f, 0),
    GRAPH_5X5(0.508f, 0.025f, 0),
    GRAPH_4X4_BOLD(0.635f, 0.025f, 4),
    GRAPH_5X5_BOLD(0.508f, 0.025f, 5),
    GRAPH_1MM_BOLD(0.1f, 0.0125f, 10),
    GRAPH_5MM(0.5f, 0.025f, 0),
    GRAPH_1CM(1f, 0.025f, 0);
    public final float lineSpacing;
    public final float lineWeight;
    public final int boldLine;

    QuadPaperStyle(float lineSpacing, float lineWeight, int boldLine) {
      this.lineSpacing = lineSpacing;
      this.lineWeight = lineWeight;
      this.boldLine = boldLine;
    }

    public static QuadPaperStyle findStyle(float lineSpacing, int boldLine) {
      for (QuadPaperStyle style : QuadPaperStyle.values()) {
        if (QuadPaperStyle.matches(style, lineSpacing, boldLine)) {
          return style;
        }
      }
      return GRAPH_4X4;
    }

    private static boolean matches(QuadPaperStyle style, float lineSpacing, int boldLine) {
      return style.lineSpacing == lineSpacing && style.boldLine == boldLine;
    }
  }
}
