/*
 * A background of the Blank type with no settings of its own: its proto carries an empty
 * BlankBackgroundProto next to whatever the base builder writes, and it reports itself as
 * customizable.
 */
package com.aldabex.takenotes.data;

import com.aldabex.notes.data.proto.BackgroundProto;
import com.aldabex.notes.data.proto.BlankBackgroundProto;

public class BlankBackground extends Background {

  public BlankBackground(Options options) {
    super(BackgroundProto.Type.Blank, options);
  }

  private BlankBackground() {
    super(BackgroundProto.Type.Blank);
  }

  /**
   * No proto field is read, so every parsed blank background is identical and is built without
   * Options.
   */
  public static BlankBackground fromProto(BlankBackgroundProto proto) {
    return new BlankBackground();
  }

  @Override
  public synchronized BackgroundProto toProto() {
    return toBuilder().blank(new BlankBackgroundProto()).build();
  }

  @Override
  public boolean isCustomizable() {
    return true;
  }
}
