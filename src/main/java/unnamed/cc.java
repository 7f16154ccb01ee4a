package unnamed;

import android.graphics.RectF;

/** An absolute corner size: the same number of pixels for any bounds. */
public final class cc implements lf {
    public final float size;

    public cc(float size) {
        this.size = size;
    }

    @Override
    public float a(RectF bounds) {
        return size;
    }
}
