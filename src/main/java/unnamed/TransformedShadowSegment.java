package unnamed;

import android.graphics.Matrix;

import java.util.List;

/**
 * A shadow given by its path's shadow operations, in the path's own frame, and the matrix that
 * places that frame on the shape.
 */
public final class TransformedShadowSegment extends ShadowSegment {
    public final List operations;
    public final Matrix matrix;

    public TransformedShadowSegment(List operations, Matrix matrix) {
        this.operations = operations;
        this.matrix = matrix;
    }
}
