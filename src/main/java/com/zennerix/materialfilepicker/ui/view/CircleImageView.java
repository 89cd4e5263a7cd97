/*
 * Draws its image cropped into a circle over a filled circle of border colour, and can flip around
 * the Y axis to swap the image and the border colour. Every image setter turns the image into a
 * Bitmap and calls updateShader, which builds a clamped BitmapShader and both radii from the
 * current view size. updateShaderMatrix then scales and centres the bitmap inside the border, and
 * onDraw paints the two circles. Size and border-width changes rerun updateShader, and the ready
 * flag holds that work back until the constructor ends.
 */
package com.zennerix.materialfilepicker.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import filepicker.ViewIds;
import filepicker.StyleableIndices;
import theme.ThemeColors;

/**
 * Image view drawn as a circle with a border, which can flip to show a new image.
 */
public class CircleImageView extends ImageView implements Animator.AnimatorListener {

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderWidth = 0;
    /**
     * borderColor is used when not selected and defaultBorderColor when selected, as
     * setImageWithFlip and onAnimationEnd choose.
     */
    private int borderColor;
    private int defaultBorderColor;

    private int bitmapHeight;
    private int bitmapWidth;
    private int animationDuration = 500;

    /**
     * These hold the target of a flip between its two halves, and onAnimationEnd reads them once
     * the view is edge-on.
     */
    private boolean selected = false;
    private int pendingImageResId = 0;

    private Bitmap bitmap;
    private BitmapShader shader;
    /**
     * These have no field initializers, so a value written while the superclass constructor calls
     * an image setter is kept until markReady runs the deferred setup.
     */
    private boolean ready;
    private boolean setupPending;
    private float imageRadius;
    private float borderRadius;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context  The context
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *                 reference to a style resource that supplies default values for
     *                 the view. Can be 0 to not look for defaults.
     */
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Border width defaults to 0, which leaves no visible ring unless the style sets one; both
        // colours fall back to theme colours.
        final TypedArray a =
                context.obtainStyledAttributes(attrs, StyleableIndices.attrsFirstGroup, defStyle, 0);

        borderWidth = a.getDimensionPixelSize(StyleableIndices.borderWidthIndex, 0);
        borderColor = a.getColor(StyleableIndices.borderColorIndex, ThemeColors.getBorderColor(context));
        defaultBorderColor = a.getColor(StyleableIndices.defaultBorderColorIndex, ThemeColors.getDefaultBorderColor(context));

        // The flip duration comes from an integer resource and replaces the 500 ms default.
        animationDuration = context.getResources().getInteger(ViewIds.resourceId);
        setBorderPaintColor(borderColor);

        a.recycle();

        // Runs last, so any updateShader call deferred during construction happens only once the
        // paints and matrix exist.
        markReady();
    }

    /**
     * Turns only to plus or minus 90 degrees, where the view is edge-on; this view is the
     * listener, so onAnimationEnd swaps the image and finishes the turn.
     */
    private void animateFlip(boolean selected) {
        final ViewPropertyAnimator anim;
        if (selected) {
            anim = animate().rotationY(90);
        } else {
            anim = animate().rotationY(-90);
        }

        anim.setListener(this);
        anim.setDuration(animationDuration);
        anim.start();
    }

    /**
     * A BitmapDrawable gives its own bitmap; other drawables are drawn at their intrinsic size, or
     * at 2×2 when they have none; a null drawable or an OutOfMemoryError gives null, and
     * updateShader then keeps the previous shader.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // ColorDrawable and other drawables without an intrinsic size are drawn into a
                // small bitmap, which is enough for ColorDrawable's single colour.
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Called only at the end of the constructor; it runs the setup that updateShader skipped
     * before then.
     */
    private void markReady() {
        ready = true;

        if (setupPending) {
            updateShader();
            setupPending = false;
        }
    }

    private void updateShader() {
        if (!ready) {
            setupPending = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0.0f, 0.0f, getWidth(), getHeight());
        // Example with a 100×100 view and borderWidth 4: borderRadius = min(96/2, 96/2) = 48; the
        // image area is (4,4)–(96,96), so imageRadius = 46, leaving a 2 px ring.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);

        imageRadius = Math.min(imageRect.height() / 2, imageRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    /**
     * Centre-crops: the scale makes the bitmap cover imageRect along its tighter side, CENTER
     * keeps the scale at 1, and the overflow is split evenly on both sides.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx;
        float dy;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying; a 200×100 bitmap in a 92×92 area gives
        // 18400 > 9200, so scale = 92/100 = 0.92 and the bitmap becomes 184 px wide.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / bitmapHeight;
            if (this.getScaleType() == ScaleType.CENTER) {
                scale = 1;
            }
        } else {
            scale = imageRect.width() / bitmapWidth;
            if (this.getScaleType() == ScaleType.CENTER) {
                scale = 1;
            }
        }

        // In that example dx = (92 − 184) / 2 = −46 and dy = 0, so 46 px are cut from each side.
        dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and casting rounds the offset, and borderWidth moves it inside the border;
        // −45.5 truncates to −45, and adding 4 gives −41.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }

    private void setBorderPaintColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Without animation the image and border colour change at once; with it they change only at
     * the halfway point, in onAnimationEnd.
     */
    public void setImageWithFlip(boolean selected, int resId, boolean animate) {
        if (animate) {
            this.selected = selected;
            this.pendingImageResId = resId;
            animateFlip(selected);
        } else {
            setImageResource(resId);
            setBorderPaintColor(selected ? defaultBorderColor : borderColor);
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Not used
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The swap happens while the view is edge-on, so it is not seen.
        setImageResource(pendingImageResId);
        setBorderPaintColor(selected ? defaultBorderColor : borderColor);

        final ViewPropertyAnimator anim = animate().rotationY(0);
        anim.setDuration(animationDuration);
        // The listener is cleared so the end of this return half does not reach onAnimationEnd and
        // start another flip.
        anim.setListener(null);
        anim.start();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Not used
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Not used
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a drawable, the border circle is filled first and the image circle is painted over
        // it, so only a ring of border colour shows.
        if (getDrawable() == null) {
            return;
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and the shader matrix depend on the view size, so they are rebuilt for the new
        // size.
        updateShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only true is rejected; false is accepted and has no effect.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        setBorderPaintColor(this.borderColor);
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // A new width changes both radii and the image area, so the whole shader setup runs again.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }
}
