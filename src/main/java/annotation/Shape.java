/*
 * Abstract base for shape items that discards the shape type passed to its constructor and reports
 * item type Shape for every shape. fromProto dispatches on the ShapeProto type, accepts only
 * Ellipse, and throws InvalidProtoException for anything else.
 */
package annotation;

import com.aldabex.notes.data.proto.ItemProto;
import com.aldabex.notes.data.proto.ShapeProto;
import com.aldabex.take.notes.utils.InvalidProtoException;

/**
 * A Shape that represents a closed geometric element
 * stroked with a pen tool.
 */
public abstract class Shape extends BaseItem implements Colored, Weighted,
        Transformable {

    protected Shape(ShapeProto.ShapeType type) {
        super(ItemProto.Type.Shape);
    }

    public static Shape fromProto(ShapeProto proto)
        throws InvalidProtoException
    {
        switch(proto.type){
            case Ellipse:
                return Ellipse.fromProto(proto.ellipse);
            default:
                throw new InvalidProtoException("Invalid ShapeProto Type");
        }
    }
}
