package unnamed;

import android.graphics.RectF;

/** A corner size: how large a corner is for the given bounds. */
public interface CornerSize {
    float getCornerSize(RectF bounds);
}
