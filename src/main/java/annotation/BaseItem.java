package annotation;

import com.aldabex.notes.data.proto.ItemProto;
import com.aldabex.take.notes.ui.drawers.Drawable;
import com.aldabex.take.notes.ui.drawers.ToolDrawer;
import com.aldabex.take.notes.utils.InvalidProtoException;

import java.util.WeakHashMap;

/**
 * Base class of items, with proto conversion and a per-thread drawer cache.
 */
public abstract class BaseItem implements Item, Drawable {

    // Dirty flag; transient, it is not part of the proto
    protected transient boolean dirty;

    /**
     * Default constructor, subclasses should invoke it.
     *
     * @param type the item type; not stored
     */
    protected BaseItem(ItemProto.Type type)
    {
        // The type argument is not stored; subclasses write their own type in toProto.
        dirty = false;
    }

    /**
     * Deserialize an item from a proto.
     *
     * @param proto the proto to read
     * @return an item created from the provided proto.
     * @throws InvalidProtoException if the item type is not known
     */
    public static BaseItem fromProto(ItemProto proto)
            throws InvalidProtoException
    {
        // Dispatches on the item type. An unknown type throws InvalidProtoException rather than
        // returning null.
        switch(proto.type) {
            case Stroke:
                return Stroke.fromProto(proto.stroke);
            case Shape:
                return Shape.fromProto(proto.shape);
            case Text:
                return TextItem.fromProto(proto.text);
            case Image:
                return ImageItem.fromProto(proto.image);
            default:
                throw new InvalidProtoException("Invalid ItemProto Type");
        }
    }

    /**
     * Gives each thread its own drawer, so one drawer is never used by two threads. The cache is
     * keyed weakly by Thread, so a finished thread's entry can be collected.
     */
    protected <D extends ToolDrawer> D getOrCreateRenderer(
            WeakHashMap<Thread, D> cache) {
        Thread t = Thread.currentThread();
        synchronized (cache) {
            @SuppressWarnings("unchecked") D r = (D) cache.get(t);
            if (r == null) {
                // Each subclass passes a cache typed for the drawer its createRenderer returns; the
                // cast is unchecked.
                r = (D) createRenderer();
                cache.put(t, r);
            }
            return r;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    protected abstract ToolDrawer createRenderer();
    public abstract ItemProto toProto();
}
