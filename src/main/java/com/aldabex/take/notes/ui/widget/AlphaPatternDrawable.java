/*
 * Bitmap drawable that tiles a bundled pattern image in both directions, so giving it larger
 * bounds repeats the image instead of stretching it.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.aldabex.take.notes.R;

public class AlphaPatternDrawable extends BitmapDrawable {
    public AlphaPatternDrawable(Resources res) {
        super(res, BitmapFactory.decodeResource(res, R.drawable.alpha_pattern));
        setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
