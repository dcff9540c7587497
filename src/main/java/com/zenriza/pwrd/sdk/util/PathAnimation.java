package com.zenriza.pwrd.sdk.util;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along a path, from its first point to its last, offset from the view's place.
 */
public class PathAnimation extends Animation {
	private PathMeasure pathMeasure;
	private float[] position = new float[2];

	public PathAnimation(Path path) {
		pathMeasure = new PathMeasure(path, false);
		// 300 ms unless a caller sets another duration.
		setDuration(300);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// interpolatedTime runs 0 to 1 and is scaled by the path's length: at 0.5 on a 200 px path
		// the view sits 100 px along it.
		pathMeasure.getPosTan(pathMeasure.getLength() * interpolatedTime, position, null);
		t.getMatrix().setTranslate(position[0], position[1]);
	}
}
