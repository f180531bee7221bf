package com.torbezo.common.library;

import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationObject {
	private Animation mAnimation;
	private AnimationRunner mAnimationRunner;

	public AnimationObject() {
	}

	public void setAnimation(final Animation animation) {
		if (mAnimation != null) {
			stopAnimation();
		}
		mAnimation = animation;
	}

	public void startAnimation() {
		stopAnimation();
		mAnimationRunner = new AnimationRunner();
		mAnimationRunner.start();
	}

	public void stopAnimation() {
		if (mAnimationRunner != null) {
			mAnimationRunner.stopAnimation();
		}
	}

	class AnimationRunner extends Thread {
		private long mStartTime = SystemClock.elapsedRealtime()
				+ mAnimation.getStartOffset();
		private Transformation mTransformation = new Transformation();
		// Set from the start, so a stop that comes before run begins is kept.
		private volatile boolean mRunning = true;

		public AnimationRunner() {
			mTransformation.setAlpha(1f);
			mTransformation.setTransformationType(Transformation.TYPE_BOTH);
		}

		public void stopAnimation() {
			mRunning = false;
		}

		@Override
		public void run() {
			mAnimation.start();

			// The time since the start, on the same clock as mStartTime and never below zero.
			while (mRunning
					&& mAnimation.getTransformation(
							Math.max(SystemClock.elapsedRealtime() - mStartTime, 0),
							mTransformation)) {
				;
			}
		}
	}
}
