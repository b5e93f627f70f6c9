/*
 * Animation that turns a view about the vertical axis in 3D, from fromDegrees to toDegrees around
 * a given pivot point. A Camera created in initialize builds each frame's matrix, so
 * applyTransformation relies on initialize having run first.
 */
package com.ralvinex.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation {
    private final float cameraDepth;
    private Camera camera;
    private final float fromDegrees;
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;
    private final float toDegrees;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.cameraDepth = 310.0f;
        this.reverse = reverse;
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float degrees = this.fromDegrees;
        // With fromDegrees 0 and toDegrees 90, an interpolatedTime of 0.5 gives 0 + (90 - 0) * 0.5
        // = 45 degrees.
        degrees += (this.toDegrees - degrees) * interpolatedTime;

        float centerX = this.pivotX;
        float centerY = this.pivotY;

        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        // save and restore bracket each frame's changes, so rotations do not pile up on the Camera
        // from frame to frame.
        camera.save();
        camera.translate(0.0f, 0.0f, 1.0f);

        camera.rotateY(degrees);

        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the rotation and back after it makes the view turn
        // about (pivotX, pivotY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
