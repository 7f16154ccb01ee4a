/*
 * Builds the closed outline of a rectangle whose four corners and four edges each have their own
 * shape. A first pass visits the corners in the order top-right, bottom-right, bottom-left,
 * top-left. For each corner it resolves the size and treatment and lets the treatment fill a local
 * corner path. It then sets a corner transform that rotates and moves that path onto the bounds
 * corner, and an edge transform anchored at the corner's mapped end. A second pass draws each
 * corner and then a straight edge to the next corner, and records shadow segments when a path
 * provider is given. Edges that cross a corner are collected separately and unioned in at the end.
 * Every scratch path, matrix and array is a field reused on each call, so one builder serves one
 * call at a time.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.BitSet;

public final class CornerPathBuilder {

    /**
     * Indexed 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left; each buildPath refills them
     * through the corner treatments.
     */
    public final ShapeEdgePath[] cornerPaths = new ShapeEdgePath[4];
    /**
     * Each matrix rotates a corner path by that corner's angle and then translates it to the
     * bounds corner point.
     */
    public final Matrix[] cornerTransforms = new Matrix[4];
    /**
     * Each matrix places an edge at the mapped end of its corner, rotated by the same angle as
     * that corner.
     */
    public final Matrix[] edgeTransforms = new Matrix[4];
    public final PointF tempPoint = new PointF();
    public final Path tempPath = new Path();
    /**
     * Holds the bounds as a clockwise rectangle, used to cut away the inside part of an edge that
     * overlaps a corner.
     */
    public final Path rect = new Path();
    public final ShapeEdgePath tempEdge = new ShapeEdgePath();
    /**
     * Scratch buffer for Matrix.mapPoints that is reused for several different points in a row, so
     * each result must be read before the next write.
     */
    public final float[] vertices = new float[2];
    public final float[] vertices2 = new float[2];
    public final Path edgePath = new Path();
    /**
     * Scratch path for overlapsCorner, reset on each call.
     */
    public final Path cornerPath = new Path();

    public CornerPathBuilder() {
        for (int i = 0; i < 4; i++) {
            cornerPaths[i] = new ShapeEdgePath();
            cornerTransforms[i] = new Matrix();
            edgeTransforms[i] = new Matrix();
        }
    }

    /**
     * Rewrites path with the outline for bounds. A non-null cornerSizes must hold four absolute
     * sizes in the same corner order, and they replace the appearance's sizes. angle goes to every
     * corner treatment, and a null pathProvider means no shadow data is recorded.
     */
    public final void buildPath(final ShapeAppearance shapeAppearance,
                                final float[] cornerSizes,
                                final float angle,
                                final RectF bounds,
                                final ShapePathProvider pathProvider,
                                final Path path) {
        // Clears the output and the scratch paths so no geometry from an earlier call survives.
        path.rewind();
        this.tempPath.rewind();
        this.rect.rewind();
        this.rect.addRect(bounds, Path.Direction.CW);

        for (int i = 0; i < 4; i++) {
            final CornerSize cornerSize;
            if (cornerSizes == null) {
                switch (i) {
                    case 1:
                        cornerSize = shapeAppearance.bottomRightCornerSize;
                        break;
                    case 2:
                        cornerSize = shapeAppearance.bottomLeftCornerSize;
                        break;
                    case 3:
                        cornerSize = shapeAppearance.topLeftCornerSize;
                        break;
                    default:
                        cornerSize = shapeAppearance.topRightCornerSize;
                        break;
                }
            } else {
                // The given number is used for corner i instead of the appearance's size.
                cornerSize = new AbsoluteCornerSize(cornerSizes[i]);
            }
            CornerTreatment treatment;
            switch (i) {
                case 1:
                    treatment = shapeAppearance.bottomRightCorner;
                    break;
                case 2:
                    treatment = shapeAppearance.bottomLeftCorner;
                    break;
                case 3:
                    treatment = shapeAppearance.topLeftCorner;
                    break;
                default:
                    treatment = shapeAppearance.topRightCorner;
                    break;
            }
            final ShapeEdgePath cornerPathObj = this.cornerPaths[i];
            // Resolves the size against bounds, then the treatment writes this corner's local
            // shape into the reused corner path.
            float actualCornerSize = cornerSize.getCornerSize(bounds);
            treatment.getCornerPath(cornerPathObj, angle, actualCornerSize);
            // Worked values: i 0 gives 90, 1 gives 180, 2 gives 270 and 3 gives 0 degrees.
            float endAngle = ((i + 1) % 4) * 90;
            this.cornerTransforms[i].reset();
            PointF pointF = this.tempPoint;
            switch (i) {
                case 1:
                    pointF.set(bounds.right, bounds.bottom);
                    break;
                case 2:
                    pointF.set(bounds.left, bounds.bottom);
                    break;
                case 3:
                    pointF.set(bounds.left, bounds.top);
                    break;
                default:
                    pointF.set(bounds.right, bounds.top);
                    break;
            }
            // setTranslate followed by preRotate means points are rotated first and then moved to
            // the corner point.
            this.cornerTransforms[i].setTranslate(pointF.x, pointF.y);
            this.cornerTransforms[i].preRotate(endAngle);
            float[] vertices = this.vertices;
            vertices[0] = cornerPathObj.endX;
            vertices[1] = cornerPathObj.endY;
            // The corner's local end, mapped into bounds coordinates, becomes the origin of the
            // edge that follows this corner.
            this.cornerTransforms[i].mapPoints(vertices);
            this.edgeTransforms[i].reset();
            this.edgeTransforms[i].setTranslate(vertices[0], vertices[1]);
            this.edgeTransforms[i].preRotate(endAngle);
        }

        for (int i = 0; i < 4; i++) {

            float[] vertices = this.vertices;
            ShapeEdgePath corner = this.cornerPaths[i];
            // A corner path starts locally at (0, startY); once mapped, that is where the outline
            // reaches this corner.
            vertices[0] = 0.0f;
            vertices[1] = corner.startY;
            this.cornerTransforms[i].mapPoints(vertices);
            // The first corner opens the contour, and each later corner is joined to the previous
            // edge's end with a straight line.
            if (i == 0) {
                path.moveTo(this.vertices[0], this.vertices[1]);
            } else {
                path.lineTo(this.vertices[0], this.vertices[1]);
            }

            corner.applyToPath(this.cornerTransforms[i], path);

            if (pathProvider != null) {

                final Matrix cornerTransform = this.cornerTransforms[i];

                final ShapePathState pathShadowAndState = pathProvider.shapeState;

                BitSet shadowFlags = pathShadowAndState.shadowFlags;

                // Corner flags use bits 0 to 3, and edge flags use bits 4 to 7 further down.
                shadowFlags.set(i, false);

                ShadowSegment[] cornerShadows = pathShadowAndState.cornerShadows;

                corner.closeShadow(corner.shadowAngle);

                // The matrix and the operation list are copied because the transforms and the
                // corner paths are reused on later iterations and calls.
                Matrix matrixCopy = new Matrix(cornerTransform);

                ArrayList operations = new ArrayList<>(corner.shadowOperations);

                cornerShadows[i] = new TransformedShadowSegment(operations, matrixCopy);

            }

            // The index wraps, so the edge after the top-left corner (i 3) runs to the top-right
            // corner (0).
            int rightIndex = (i + 1) % 4;

            float[] left = this.vertices;
            left[0] = corner.endX;
            left[1] = corner.endY;

            this.cornerTransforms[i].mapPoints(left);

            ShapeEdgePath rightCorner = this.cornerPaths[rightIndex];
            float[] right = this.vertices2;

            rightCorner.getClass();
            right[0] = 0f;
            right[1] = rightCorner.startY;
            this.cornerTransforms[rightIndex].mapPoints(right);

            // The edge length is the distance from this corner's mapped end to the next corner's
            // mapped start, less 0.001 and floored at 0; ends 100 apart give 99.999.
            float lengthInPixels =
                    Math.max((float) Math.hypot(left[0] - right[0], left[1] - right[1]) - 0.001f, 0f);

            float[] center = this.vertices;

            center[0] = corner.endX;
            center[1] = corner.endY;
            this.cornerTransforms[i].mapPoints(center);

            if (i == 1 || i == 3) {
                Math.abs(bounds.centerX() - center[0]);
            } else {
                Math.abs(bounds.centerY() - center[1]);
            }

            ShapeEdgePath edgePart = this.tempEdge;
            edgePart.reset(0f, 270f, 0f);

            Object edge;

            switch (i) {
                case 1:
                    edge = shapeAppearance.bottomEdge;
                    break;
                case 2:
                    edge = shapeAppearance.leftEdge;
                    break;
                case 3:
                    edge = shapeAppearance.topEdge;
                    break;
                default:
                    edge = shapeAppearance.rightEdge;
                    break;
            }
            edge.getClass();

            // The edge is a straight local line along x from the origin, later placed by the edge
            // transform.
            edgePart.lineTo(lengthInPixels, 0f);

            Path shapePath = this.edgePath;

            shapePath.reset();

            // Draws the edge on its own into edgePath so it can be tested against both
            // neighbouring corners without touching the outline.
            edgePart.applyToPath(this.edgeTransforms[i], shapePath);

            // overlapsCorner intersects shapePath in place. The second call therefore tests the
            // path already cut down by the first.
            boolean overlapsLeftCorner = overlapsCorner(shapePath, i);

            // An edge that touches neither neighbouring corner is appended directly to the
            // outline.
            if (!overlapsLeftCorner && !overlapsCorner(shapePath, rightIndex)) {

                edgePart.applyToPath(this.edgeTransforms[i], path);

            } else {

                // Keep only the part of the edge that lies outside the bounds
                shapePath.op(shapePath, rect, Path.Op.DIFFERENCE);

                // An overlapping edge instead becomes its own contour in tempPath, starting at the
                // edge's mapped start, so it is merged in only by the union at the end.
                float[] startPoint = this.vertices;
                startPoint[0] = 0f;
                startPoint[1] = edgePart.startY;
                this.edgeTransforms[i].mapPoints(startPoint);

                float startX = this.vertices[0];
                float startY = this.vertices[1];

                tempPath.moveTo(startX, startY);

                edgePart.applyToPath(this.edgeTransforms[i], tempPath);

            }

            if (pathProvider != null) {

                Matrix edgeTransform = this.edgeTransforms[i];

                ShapePathState shapeState = pathProvider.shapeState;

                // Edge flags sit after the four corner flags.
                int edgeFlagIndex = i + 4;
                shapeState.shadowFlags.set(edgeFlagIndex, false);

                ShadowSegment[] edgeShadows = shapeState.edgeShadows;

                edgePart.closeShadow(edgePart.shadowAngle);

                Matrix matrixCopy = new Matrix(edgeTransform);

                ArrayList operations = new ArrayList<>(edgePart.shadowOperations);

                edgeShadows[i] = new TransformedShadowSegment(operations, matrixCopy);

            }

        }

        // Closing joins the last edge back to the first corner's start.
        path.close();
        tempPath.close();

        // The union runs only when some edge overlapped a corner; otherwise the outline is already
        // complete.
        if (!this.tempPath.isEmpty()) {

            path.op(this.tempPath, Path.Op.UNION);

        }

    }

    /**
     * Maps corner index's path into bounds coordinates, intersects path with it in place, and
     * returns true when the intersection's bounds are not empty. Because path is modified, callers
     * pass a scratch path.
     */
    public final boolean overlapsCorner(final Path path, int index) {

        Path cornerPath = this.cornerPath;
        cornerPath.reset();

        cornerPaths[index].applyToPath(cornerTransforms[index], cornerPath);

        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);

        cornerPath.computeBounds(pathBounds, true);

        path.op(cornerPath, Path.Op.INTERSECT);
        path.computeBounds(pathBounds, true);

        return (!pathBounds.isEmpty()) || ((pathBounds.width() > 1) && (pathBounds.height() > 1));

    }

}
