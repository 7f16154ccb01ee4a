package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A piece of a shape's outline in its own frame: it starts at (0, startY) and ends at (endX, endY).
 * Angles are in degrees, clockwise from the x axis; a shadow's angle is the direction it is cast.
 * Each shadow operation is {fromX, fromY, toX, toY, startAngle, sweepAngle}: a straight piece has
 * sweep 0, a turn in place has equal points.
 */
public final class ShapeEdgePath {
    public float startY;
    public float endX;
    public float endY;
    /** The angle the shadow must reach at the end. */
    public float shadowAngle;
    public final ArrayList<float[]> shadowOperations = new ArrayList<>();
    private float currentShadowAngle;
    private final ArrayList<Consumer<Path>> operations = new ArrayList<>();

    public void reset(float startY, float shadowStartAngle, float shadowSweepAngle) {
        this.startY = startY;
        endX = 0f;
        endY = startY;
        currentShadowAngle = shadowStartAngle;
        shadowAngle = (shadowStartAngle + shadowSweepAngle) % 360f;
        operations.clear();
        shadowOperations.clear();
    }

    public void lineTo(float x, float y) {
        operations.add(path -> path.lineTo(x, y));
        // On a clockwise outline the shadow falls to the left of the direction of travel.
        float angle = ((float) Math.toDegrees(Math.atan2(y - endY, x - endX)) + 270f) % 360f;
        closeShadow(angle);
        shadowOperations.add(new float[] {endX, endY, x, y, angle, 0f});
        endX = x;
        endY = y;
    }

    /** An arc of the given oval, joined to the current end by a line; its shadow turns with it. */
    public void addArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        RectF oval = new RectF(left, top, right, bottom);
        operations.add(path -> path.arcTo(oval, startAngle, sweepAngle, false));
        double end = Math.toRadians(startAngle + sweepAngle);
        float x = oval.centerX() + oval.width() / 2f * (float) Math.cos(end);
        float y = oval.centerY() + oval.height() / 2f * (float) Math.sin(end);
        closeShadow(startAngle);
        shadowOperations.add(new float[] {endX, endY, x, y, startAngle, sweepAngle});
        currentShadowAngle = (startAngle + sweepAngle) % 360f;
        endX = x;
        endY = y;
    }

    /** Draws the outline onto path, with the matrix placing this frame on the path's. */
    public void applyToPath(Matrix matrix, Path path) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        path.transform(inverse);
        for (Consumer<Path> operation : operations) {
            operation.accept(path);
        }
        path.transform(matrix);
    }

    /** Turns the shadow at the current end from its angle so far to the given one. */
    public void closeShadow(float angle) {
        if (currentShadowAngle == angle) {
            return;
        }
        float sweep = ((angle - currentShadowAngle) % 360f + 360f) % 360f;
        shadowOperations.add(new float[] {endX, endY, endX, endY, currentShadowAngle, sweep});
        currentShadowAngle = angle;
    }
}
