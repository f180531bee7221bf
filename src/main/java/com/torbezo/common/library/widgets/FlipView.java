/*
 * Draws a text value on a card cut into top and bottom halves, and animates a split-flap change to
 * a new value. Each FlipImage renders the card once into two half bitmaps with placement matrices,
 * using the sizes and offsets that onMeasure computes and the Paint that initAttributes
 * configures. flipClockDownTo builds a pending FlipImage and starts FlipDownAnimation, whose
 * frames rewrite one half's matrix and set a z-order that onDraw reads to pick its drawing order.
 * When the animation ends, the pending image becomes current. Setters, clicks and hiding drop or
 * rebuild the current image, and onDraw or the next animation frame rebuilds it from
 * mDefaultValue.
 */
package com.torbezo.common.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torbezo.common.library.R;

public class FlipView extends View implements View.OnClickListener {

    /**
     * Fraction used twice in onMeasure: the preferred width is the flip width plus 10%, and the
     * side margin is 10% of the measured height.
     */
    private static final float FLIP_SIDE_PADDING = 0.1f;
    /**
     * Value shown when no flip exists yet; every rebuild of the current flip reads it.
     */
    private String mDefaultValue = "0";
    private FlipImage mCurrentFlip;
    private FlipImage mPendingFlip;
    /**
     * Starting sizes in dp, converted to pixels in the constructor; onMeasure then replaces both
     * with the card's drawn size.
     */
    private int mFlipWidth = 150;
    private int mFlipHeight = 300;
    private int mFlipColor = Color.DKGRAY;
    private int mTextColor = Color.WHITE;
    private int mTextSize = 150;
    /**
     * True when the layout gives a textSize, which stops onMeasure from rescaling the text to fit.
     */
    private boolean mLockTextSize = false;
    /**
     * Horizontal shift of the card inside the view, half the side margin; used by every matrix and
     * by left or right text placement.
     */
    private int mLeftOffset = 0;
    /**
     * Set to the top padding in initAttributes and added to each matrix's vertical placement.
     */
    private int mTopOffset = 0;
    private float mRoundedCornerRadius = 10.0f;
    private Gravity mGravity = Gravity.left;
    private OnClickListener mOnClickListener;
    private Drawable mBackgroundDrawable;
    private Paint mPaint;
    private Camera mCamera;
    private Rect mTextBoundsRect = new Rect();

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Converted before initAttributes so that, when the radius attribute is absent,
        // getDimension falls back to the pixel value.
        mFlipWidth = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mFlipWidth, getResources().getDisplayMetrics()));
        mFlipHeight = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mFlipHeight, getResources().getDisplayMetrics()));
        mRoundedCornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mRoundedCornerRadius, getResources().getDisplayMetrics());

        mCamera = new Camera();

        initAttributes(attrs);
    }

    /**
     * Registers this view as the real listener so a click first shows the pressed background, then
     * reaches the caller's listener from onClick.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The drawable's state is baked into the bitmaps, so clearing mCurrentFlip makes onDraw
        // rebuild the card as pressed; after 50 ms the runnable sets the enabled state and clears
        // it again to redraw it normal. Without a drawable only the forward to the listener
        // happens.
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setState(new int[] { android.R.attr.state_pressed });
            mCurrentFlip = null;
            invalidate();
            v.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBackgroundDrawable.setState(new int[] { android.R.attr.state_enabled });
                    mCurrentFlip = null;
                    invalidate();
                }
            }, 50);
        }

        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.FlipView);

        mTextColor = attributes.getColor(R.styleable.FlipView_flipTextColor, mTextColor);
        mBackgroundDrawable = attributes.getDrawable(R.styleable.FlipView_flipBackgroundDrawable);
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setState(new int[] { android.R.attr.state_enabled });
        }
        mFlipColor = attributes.getColor(R.styleable.FlipView_flipBackgroundColor, mFlipColor);
        mRoundedCornerRadius = attributes.getDimension(R.styleable.FlipView_roundedCornerRadius, mRoundedCornerRadius);
        mDefaultValue = attributes.getString(R.styleable.FlipView_text);
        if (mDefaultValue == null) {
            mDefaultValue = "0";
        }
        // -1 marks a missing attribute: then the size starts at 150 px and onMeasure scales it,
        // while any given size is kept as is.
        mTextSize = attributes.getDimensionPixelOffset(R.styleable.FlipView_textSize, -1);
        mLockTextSize = mTextSize != -1;
        if (!mLockTextSize) {
            mTextSize = 150;
        }
        // toGravity maps 0 to left, 2 to right and anything else, including the default 1, to
        // center.
        mGravity = Gravity.toGravity(attributes.getInt(R.styleable.FlipView_gravity, 1));

        mTopOffset = getPaddingTop();

        mPaint = new Paint();
        mPaint.setColor(mTextColor);
        // The align must match the gravity, because FlipImage.drawText passes an x that is the
        // left edge, right edge or middle of the text depending on it.
        switch (mGravity) {
            case left:
                mPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case right:
                mPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            case center:
                mPaint.setTextAlign(Paint.Align.CENTER);
                break;
        }
        mPaint.setTextSize(mTextSize);
        mPaint.setAntiAlias(true);

        attributes.recycle();
    }

    private enum Gravity {

        left, center, right;

        public static Gravity toGravity(int ordinal) {
            Gravity result;
            switch (ordinal) {
                case 0:
                    result = left;
                    break;
                case 2:
                    result = right;
                    break;
                default:
                    result = center;
                    break;
            }
            return result;
        }
    }

    /**
     * Starts a 400 ms flip from the current value to numberString, building the current flip first
     * if it was cleared; the new value becomes current only when the animation ends.
     */
    public void flipClockDownTo(String numberString) {
        if (mCurrentFlip == null) {
            mCurrentFlip = new FlipImage(mDefaultValue);
        }
        // only flip to the next number if the new number is different from the current
        // one
        if (!mCurrentFlip.getValue().equals(numberString)) {
            mPendingFlip = new FlipImage(numberString);
            FlipDownAnimation flipAnim = new FlipDownAnimation();
            flipAnim.setDuration(400);
            startAnimation(flipAnim);
        }
    }

    /**
     * Color, drawable, text color and text are all baked into the bitmaps, so each setter rebuilds
     * the current flip from mDefaultValue and redraws; setText changes the value without
     * animating.
     */
    public void setFlipColor(int color) {
        mFlipColor = color;
        mCurrentFlip = new FlipImage(mDefaultValue);
        invalidate();
    }

    public void setFlipResourceId(int resId) {
        mBackgroundDrawable = getContext().getResources().getDrawable(resId);
        mCurrentFlip = new FlipImage(mDefaultValue);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mCurrentFlip = new FlipImage(mDefaultValue);
        invalidate();
    }

    public void setText(String newText) {
        mDefaultValue = newText;
        mCurrentFlip = new FlipImage(mDefaultValue);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flip cleared by a click or a hide, or not yet built, is rebuilt here from
        // mDefaultValue.
        if (mCurrentFlip == null) {
            mCurrentFlip = new FlipImage(mDefaultValue);
        }
        if (mPendingFlip != null) {
            // While a flip runs, the animation's z-adjustment chooses which image goes on top: in
            // the first half (ZORDER_TOP) the current image is drawn last so its rotating top
            // covers the pending one; in the second half the pending image is drawn last so its
            // rotating bottom covers the current bottom. This assumes the flip animation is
            // attached whenever mPendingFlip is set.
            if (getAnimation().getZAdjustment() == Animation.ZORDER_TOP) {
                mPendingFlip.draw(canvas, mPaint);
                mCurrentFlip.draw(canvas, mPaint);
            } else {
                mCurrentFlip.draw(canvas, mPaint);
                mPendingFlip.draw(canvas, mPaint);
            }
        } else {
            mCurrentFlip.draw(canvas, mPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Hiding this view frees the current bitmaps; the next onDraw or animation frame rebuilds
        // them from mDefaultValue. Visibility changes of ancestors are ignored.
        if ((visibility == View.INVISIBLE || visibility == View.GONE) && (mCurrentFlip != null) &&
                (changedView == this)) {
            mCurrentFlip.recycle();
            mCurrentFlip = null;
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFlipWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mFlipWidth = measureMinimumWidth();
        }

        // Example: a 300 px flip width prefers 330 px.
        int preferredWidth =
                Math.round(mFlipWidth + FLIP_SIDE_PADDING * mFlipWidth);

        int width = getMeasurement(widthMeasureSpec, preferredWidth);
        int height = getMeasurement(heightMeasureSpec, mFlipHeight);

        // The margin comes from the height, not the width: width 330 and height 600 give a 60 px
        // margin, a left offset of 30 and a 270 px card.
        float sideMargin = (height * FLIP_SIDE_PADDING);
        mLeftOffset = Math.round(sideMargin / 2);
        mFlipWidth = Math.round(width - sideMargin);
        mFlipHeight = Math.round(height - getPaddingTop() - getPaddingBottom());

        if (!mLockTextSize) {
            // The width ratio compares the space left after the margin with the width of an "m"
            // times one less than the value's length; for a one-character value that divisor is
            // zero, the float ratio becomes Infinity, and only the height ratio counts.
            mPaint.getTextBounds("m", 0, 1, mTextBoundsRect);

            float widthRatio =
                    ((mFlipWidth - sideMargin) / (mTextBoundsRect.width() * (mDefaultValue.length() - 1)));

            // The end index 1 measures only the "l"; its height, set against the card height less
            // the vertical padding, gives the height ratio.
            mPaint.getTextBounds("lp", 0, 1, mTextBoundsRect);
            float heightRatio =
                    (float) (mFlipHeight - getPaddingTop() - getPaddingBottom()) / mTextBoundsRect.height();

            // Multiplying the current size by the smaller ratio fits the text to the tighter
            // dimension; for example 150 px text with ratios 2.0 and 1.5 becomes 225 px.
            float newTextSize = mTextSize * Math.min(widthRatio, heightRatio);
            mTextSize = Math.round(newTextSize);
            mPaint.setTextSize(mTextSize);
        }

        setMeasuredDimension(width, height);

        // Sizes and offsets just changed, so the current flip's bitmaps and matrices are rebuilt
        // to match; a pending flip keeps the sizes it was built with.
        if (mCurrentFlip != null) {
            mCurrentFlip.redrawBitmaps();
        }
    }

    private int measureMinimumWidth() {
        return Math.round(mPaint.measureText(mDefaultValue, 0, mDefaultValue.length()));
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the preference (330 under a 200 limit gives 200),
     * and UNSPECIFIED takes the preference.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }

        return measurement;
    }

    /**
     * One 180-degree turn split into halves; each frame overwrites one FlipImage's own matrix, so
     * the next onDraw draws that half rotated.
     */
    private class FlipDownAnimation extends Animation implements Animation.AnimationListener {

        public FlipDownAnimation() {
            setAnimationListener(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime 0 to 1 maps to 0 to 180 degrees; at 0.25 the angle is 45, applied
            // as -45 to the current top.
            float degrees = (interpolatedTime * 180.f);
            // A click or a hide clears the current flip; it is built again as onDraw would.
            if (mCurrentFlip == null) {
                mCurrentFlip = new FlipImage(mDefaultValue);
            }
            if (mPendingFlip != null) {
                Bitmap flippingBitmap;
                Matrix flipMatrix;
                setZAdjustment(Animation.ZORDER_TOP);
                if (degrees <= 90) {
                    // use negative to make this "roll" down
                    degrees *= -1;
                    // rotating the top of the current flip
                    flippingBitmap = mCurrentFlip.getTopBitmap();
                    flipMatrix = mCurrentFlip.getTopMatrix();
                    // The camera state is saved and restored around each use so rotations don't
                    // pile up across frames.
                    mCamera.save();
                    mCamera.rotateX(degrees);
                    mCamera.rotateY(0);
                    mCamera.rotateZ(0);
                    mCamera.getMatrix(flipMatrix);
                    int centerX = flippingBitmap.getWidth() / 2;
                    int centerY = flippingBitmap.getHeight();
                    // The top half turns about its bottom edge: the pre-translate moves that
                    // edge's midpoint to the origin, and the post-translate puts it back on the
                    // card's middle line, shifted by the offsets.
                    flipMatrix.preTranslate(-centerX, -centerY);
                    flipMatrix.postTranslate(mLeftOffset + centerX, centerY + mTopOffset);
                    mCamera.restore();
                    setZAdjustment(Animation.ZORDER_TOP);
                } else {
                    // top of the current flip has rolled down, hide the original top
                    mCurrentFlip.setIsTopImageVisible(false);
                    // The second half runs the angle back from 90 to 0 (135 becomes 45), so the
                    // new bottom opens from edge-on to flat.
                    degrees = 180 - degrees;
                    // rotating the bottom of the new flip
                    flippingBitmap = mPendingFlip.getBottomBitmap();
                    flipMatrix = mPendingFlip.getBottomMatrix();
                    mCamera.save();
                    mCamera.rotateX(degrees);
                    mCamera.rotateY(0);
                    mCamera.rotateZ(0);
                    mCamera.getMatrix(flipMatrix);
                    mCamera.restore();
                    // The bottom half turns about its top edge, so only x is centered; the
                    // post-translate puts that edge on the card's middle line.
                    flipMatrix.preTranslate(-flippingBitmap.getWidth() / 2, 0);
                    flipMatrix.postTranslate(flippingBitmap.getWidth() / 2 + mLeftOffset, mFlipHeight / 2 +
                            mTopOffset);
                    // ZORDER_BOTTOM tells onDraw to draw the pending image last, over the current
                    // bottom that stays visible beneath it.
                    setZAdjustment(Animation.ZORDER_BOTTOM);
                }

                invalidate();
            }

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The old flip's bitmaps are freed before the swap, unless a click or a hide has freed
            // them already. mDefaultValue follows the shown value so later setters and rebuilds
            // keep it.
            if (mCurrentFlip != null) {
                mCurrentFlip.recycle();
            }
            mCurrentFlip = null;
            mCurrentFlip = mPendingFlip;
            mPendingFlip = null;
            invalidate();
            mDefaultValue = mCurrentFlip.getValue();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Holds one value rendered as two half-card bitmaps plus the matrices that place them; the
     * animation reads and overwrites the matrices through the getters.
     */
    private class FlipImage {

        private Bitmap mTopBitmap;
        private Bitmap mBottomBitmap;
        private Matrix mTopMatrix;
        private Matrix mBottomMatrix;
        private boolean mIsTopImageVisible;
        private boolean mIsBottomImageVisible;

        private String mValue;

        public FlipImage(String value) {
            mValue = value;
            redrawBitmaps();
        }

        public void redrawBitmaps() {
            // With no positive size nothing is built and any earlier bitmaps are kept.
            if ((mFlipWidth > 0) && (mFlipHeight > 0)) {
                // put the number on the flip
                Bitmap fullBitmap =
                        Bitmap.createBitmap(mFlipWidth, mFlipHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(fullBitmap);
                if (mBackgroundDrawable != null) {
                    mBackgroundDrawable.setBounds(0, 0, mFlipWidth, mFlipHeight);
                    mBackgroundDrawable.draw(canvas);
                } else {
                    // The shared mPaint is recolored for the card, then set back to the text color
                    // before the text is drawn.
                    mPaint.setColor(mFlipColor);
                    RectF flipRect = new RectF(0, 0, mFlipWidth, mFlipHeight);
                    canvas.drawRoundRect(flipRect, mRoundedCornerRadius, mRoundedCornerRadius, mPaint);
                }
                Rect valueBounds = new Rect();
                mPaint.getTextBounds(mValue, 0, mValue.length(), valueBounds);
                mPaint.setColor(mTextColor);
                drawText(canvas, valueBounds);

                if (mTopBitmap != null) {
                    mTopBitmap.recycle();
                    mTopBitmap = null;
                }
                // create the top part of the flip
                mTopBitmap =
                        Bitmap.createBitmap(fullBitmap, 0, 0, mFlipWidth, mFlipHeight / 2);
                if (mBottomBitmap != null) {
                    mBottomBitmap.recycle();
                    mBottomBitmap = null;
                }
                // create the bottom part of the flip
                mBottomBitmap =
                        Bitmap.createBitmap(fullBitmap, 0, mFlipHeight / 2, mFlipWidth, mFlipHeight / 2);
                // the original bitmap is not necessary any more
                fullBitmap.recycle();
                // create a matrix to position the top bitmap
                mTopMatrix = new Matrix();
                // Rest positions: the top at the offsets, the bottom half a card lower; a new
                // Matrix is made each time, so a rebuild undoes any rotation the animation wrote.
                mTopMatrix.setTranslate(mLeftOffset, mTopOffset);
                // create a matrix to position the bottom bitmap
                mBottomMatrix = new Matrix();
                mBottomMatrix.setTranslate(mLeftOffset, mFlipHeight / 2 + mTopOffset);
                // A rebuild shows both halves again, undoing the hide done mid-flip.
                mIsTopImageVisible = true;
                mIsBottomImageVisible = true;
            }
        }

        /**
         * The baseline sits half the text height below the card's middle so the glyphs are
         * vertically centered; x matches the align set from the gravity.
         */
        private void drawText(Canvas canvas, Rect valueBounds) {
            switch (mGravity) {
                case left:
                    canvas.drawText(
                            mValue,
                            mLeftOffset + getPaddingLeft(),
                            mFlipHeight / 2 + valueBounds.height() / 2,
                            mPaint);
                    break;
                case right:
                    canvas.drawText(
                            mValue,
                            mFlipWidth - mLeftOffset - getPaddingRight(),
                            mFlipHeight / 2 + valueBounds.height() / 2,
                            mPaint);
                    break;
                case center:
                    canvas.drawText(
                            mValue,
                            mFlipWidth / 2,
                            mFlipHeight / 2 + valueBounds.height() / 2,
                            mPaint);
                    break;
            }
        }

        public String getValue() {
            return this.mValue;
        }

        /**
         * Only the top half is ever hidden, by the second half of a flip.
         */
        public void draw(Canvas canvas, Paint paint) {
            if (mIsTopImageVisible) {
                canvas.drawBitmap(mTopBitmap, mTopMatrix, paint);
            }
            if (mIsBottomImageVisible) {
                canvas.drawBitmap(mBottomBitmap, mBottomMatrix, paint);
            }
        }

        public void setIsTopImageVisible(boolean isTopImageVisible) {
            mIsTopImageVisible = isTopImageVisible;
        }

        public Bitmap getTopBitmap() {
            return mTopBitmap;
        }

        public Bitmap getBottomBitmap() {
            return mBottomBitmap;
        }

        public Matrix getTopMatrix() {
            return mTopMatrix;
        }

        public Matrix getBottomMatrix() {
            return mBottomMatrix;
        }

        /**
         * Must run at most once per build: a second call dereferences the nulled bitmap fields and
         * throws NullPointerException, so callers drop the reference afterwards.
         */
        public void recycle() {
            mTopBitmap.recycle();
            mTopBitmap = null;
            mBottomBitmap.recycle();
            mBottomBitmap = null;
        }
    }
}
