package annotation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.aldabex.notes.data.proto.ImageProto;
import com.aldabex.notes.data.proto.ItemProto;
import com.aldabex.take.notes.ui.drawers.ImageDrawer;
import com.aldabex.take.notes.ui.drawers.ToolDrawer;
import com.aldabex.take.notes.utils.RectProtoUtils;
import com.squareup.wire.Wire;

import checks.Preconditions;

import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Represents an image item, identified by an id and referencing its image
 * by a hash, with bounds, crop bounds, flips and rotation.
 */
public class ImageItem extends BaseItem implements Transformable {

    private final String imageId;
    private final String imageHash;

    private final RectF bounds;
    private boolean flipX;
    private boolean flipY;
    private final Rect cropBounds;
    private int rotation;

    // Indicates whether the image is ready for manipulation
    private boolean ready;

    // Renderer cache
    private static final WeakHashMap<Thread, ImageDrawer>
            rendererCache = new WeakHashMap<>();

    /**
     * A new image gets a fresh random id and a crop covering the whole width x height.
     */
    public ImageItem(String imageHash, int width, int height) {
        this(UUID.randomUUID().toString(), imageHash);
        cropBounds.set(0, 0, width, height);
    }

    private ImageItem(String id, String hash) {
        super(ItemProto.Type.Image);
        // Id and hash are both required, so fromProto also rejects a proto without them.
        Preconditions.checkArgument(!TextUtils.isEmpty(id),
                "id must not be null or empty");
        Preconditions.checkArgument(!TextUtils.isEmpty(hash),
                "imageHash must not be null or empty");

        imageId = id;
        imageHash = hash;
        bounds = new RectF();
        flipY = flipX = false;
        cropBounds = new Rect();
        rotation = 0;
        ready = true;
    }

    public void setBounds(RectF bounds) {
        this.bounds.set(bounds);
    }

    /**
     * Set the crop bounds. The image is then marked as not ready.
     */
    public void setCropBounds(Rect cropBounds) {
        // A new crop marks the image not ready until markReady is called.
        this.cropBounds.set(cropBounds);
        markNotReady();
    }

    /**
     * Marks this image as not ready to be used.
     */
    private synchronized void markNotReady() {
        // Every access to ready on a shared item goes through this object's lock.
        ready = false;
    }

    /**
     * Marks this image as ready to be used.
     */
    public synchronized void markReady() {
        ready = true;
    }

    /**
     * Set the rotation in degrees, normalised to [0, 360).
     */
    public void setRotation(int rotation) {
        // Java's % keeps the sign, hence the +360: -90 becomes 270 and 450 becomes 90.
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    /**
     * Set whether to flip over the x axis.
     */
    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    /**
     * Set whether to flip over the y axis.
     */
    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    /**
     *  -------- Item Methods ------------------------------------------------
     */
    @Override
    public void translate(float x, float y) {
        bounds.offset(x, y);
    }

    /**
     * ------ Transformable Implementation ---------------------------------
     */
    @Override
    public void transform(Matrix type, float sx, float sy) {
        // Each negative scale toggles a flip, so mirroring the same axis twice restores it.
        type.mapRect(bounds);
        if (sx < 0.f) {
            flipX = !flipX;
        }
        if (sy < 0.f) {
            flipY = !flipY;
        }
    }

    @Override
    public RectF getStrokeBounds() {
        return bounds;  // image items have no stroke width.
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    /* Renderable Interface Implementation */
    @Override
    public ToolDrawer getDrawer() {
        return getOrCreateRenderer(rendererCache);
    }

    @Override
    protected ToolDrawer createRenderer() {
        return new ImageDrawer();
    }

    /** Proto import and export **/

    @Override
    public ItemProto toProto() {
        ImageProto.Builder b = new ImageProto.Builder();
        b.id(imageId);
        b.image_hash(imageHash);
        b.bounds(RectProtoUtils.rectFToProto(bounds));
        b.flip_x(flipX);
        b.flip_y(flipY);
        b.crop_bounds(RectProtoUtils.rectToProto(cropBounds));
        b.rotation(rotation);

        ItemProto.Builder i = new ItemProto.Builder();
        i.type(ItemProto.Type.Image);
        i.image(b.build());

        return i.build();
    }

    public static ImageItem fromProto(ImageProto proto) {
        // Rotation and crop are taken as stored; ready stays true from the constructor.
        ImageItem item = new ImageItem(proto.id, proto.image_hash);

        RectProtoUtils.rectFFromProto(proto.bounds, item.bounds);
        item.flipX = Wire.get(proto.flip_x, ImageProto.DEFAULT_FLIP_X);
        item.flipY = Wire.get(proto.flip_y, ImageProto.DEFAULT_FLIP_Y);
        RectProtoUtils.rectFromProto(proto.crop_bounds, item.cropBounds);
        item.rotation = Wire.get(proto.rotation, ImageProto.DEFAULT_ROTATION);

        return item;
    }

    /** Copy methods **/
    @Override
    public ImageItem copy() {
        // The copy gets a new id
        ImageItem image = new ImageItem(UUID.randomUUID().toString(),
                imageHash);
        // The hash is the same, so the copy refers to the same image under a new id.
        image.bounds.set(bounds);
        image.flipX = flipX;
        image.flipY = flipY;
        image.cropBounds.set(cropBounds);
        image.rotation = rotation;
        // the copy starts out not ready
        image.ready = false;

        return image;
    }

    /** Setters and Getters **/
    public String getImageId() {
        return imageId;
    }

    public String getImageHash() {
        return imageHash;
    }

    public Rect getCropBounds() {
        // Live object; edits made here skip markNotReady, unlike setCropBounds.
        return cropBounds;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public synchronized boolean isReady() {
        return ready;
    }
}
