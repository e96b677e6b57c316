/*
 * Image view for cropping a picture to a square. On the first global layout with a drawable, it
 * builds a base matrix that scales the image's shorter side up to the crop size, when smaller, and
 * centres it. Pinch, drag and double-tap gestures change only a second matrix. The image shown is
 * the base matrix followed by that second matrix. getClippedBitmap renders the view and copies the
 * centred crop square into a 640 x 640 bitmap, so it relies on the crop size set during that first
 * layout.
 */
package com.uu.uunavi.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ClipImageView extends ImageView implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set once the base matrix has been built, so later layouts do not reset the user's zoom and
     * pan; stays false while the view has no drawable.
     */
    private boolean mInitialized;

    /**
     * The zoom limits apply to the gesture matrix alone, so 1 means the fitted size from the base
     * matrix.
     */
    private float mMinScale = 0.5f;
    private float mMidScale = 2;
    private float mMaxScale = 4;
    /**
     * Side of the centred crop square in pixels, the view width less 100. It stays 0 until the
     * first layout with a drawable.
     */
    private int mCropSize;

    /**
     * The base matrix fits and centres the image, the supplementary matrix holds gesture zoom and
     * pan, and the display matrix is scratch space reused by getDisplayMatrix.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private MultiGestureDetector gestureDetector;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        gestureDetector = new MultiGestureDetector(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.handleTouch(event);
    }

    /**
     * Reads only the x scale of the gesture matrix and ignores the base fit; every postScale here
     * uses equal x and y factors, so this is the uniform zoom.
     */
    public final float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public void onGlobalLayout() {
        if (!mInitialized) {
            super.setScaleType(ScaleType.MATRIX);
            Drawable d = getDrawable();
            if (null != d) {
                float viewWidth = getWidth();
                float viewHeight = getHeight();
                final int drawableWidth = d.getIntrinsicWidth();
                final int drawableHeight = d.getIntrinsicHeight();
                float mScale = 1.0f;
                // With a view 1080 px wide, the crop square is 980 px.
                mCropSize = (int) (viewWidth - 100);
                // Example: a 400 x 600 drawable has a shorter side of 400 < 980, so the scale is
                // 2.45 and it becomes 980 x 1470. A shorter side already at least 980 keeps scale
                // 1 and its natural size.
                if (drawableWidth <= drawableHeight) {

                    if (drawableWidth < mCropSize) {
                        mBaseMatrix.reset();
                        mScale = 1.0f * mCropSize / drawableWidth;
                        mBaseMatrix.postScale(mScale, mScale);
                    }

                } else {
                    if (drawableHeight < mCropSize) {
                        mBaseMatrix.reset();
                        mScale = 1.0f * mCropSize / drawableHeight;
                        mBaseMatrix.postScale(mScale, mScale);
                    }
                }
                final float dWidth = mScale * drawableWidth;
                final float dHeight = mScale * drawableHeight;
                // Centres the scaled image: 980 x 1470 in a 1080 x 1920 view gives left 50, top
                // 225.
                final float left = (viewWidth - dWidth) / 2;
                final float top = (viewHeight - dHeight) / 2;
                mBaseMatrix.postTranslate(left, top);
                if (null != mSuppMatrix) {
                    // Clearing gestures makes the first image shown the plain base fit.
                    mSuppMatrix.reset();
                    setImageMatrix(getDisplayMatrix());
                }
                mInitialized = true;

            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onGlobalLayout runs only through this registration; without it the base matrix and
        // mCropSize are never set.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);

    }

    /**
     * postConcat applies the base matrix first and the gesture matrix second, so gesture pans and
     * zooms work in view coordinates.
     */
    private Matrix getDisplayMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * Animates a zoom by multiplying the gesture scale by 7% per step about a focal point,
     * reposting every 16 ms. Once the scale passes the target, one exact correction lands on it.
     * Example, 1 to 2: after 11 steps the scale is about 2.105, then a factor of 2 / 2.105 ≈ 0.95
     * is applied.
     */
    private class AnimatedZoomRunnable implements Runnable {

        private final float mFocalX, mFocalY;
        private final float mTargetZoom;
        private final float mScaleIncrement;

        public AnimatedZoomRunnable(final float currentZoom,
                final float targetZoom, final float focalX, final float focalY) {
            mTargetZoom = targetZoom;
            mFocalX = focalX;
            mFocalY = focalY;
            // Equal zoom levels take the shrinking branch; its first step drops below the target,
            // and run corrects back at once.
            if (currentZoom < targetZoom) {
                mScaleIncrement = 1.07f;
            } else {
                mScaleIncrement = 0.93f;
            }
        }

        public void run() {
            mSuppMatrix
                    .postScale(mScaleIncrement, mScaleIncrement, mFocalX, mFocalY);
            setImageMatrix(getDisplayMatrix());
            final float currentScale = getScale();
            if ((mScaleIncrement > 1f && currentScale < mTargetZoom)
                    || (mScaleIncrement < 1f && mTargetZoom < currentScale)) {
                postDelayed(this, 16);
            } else {
                final float delta = mTargetZoom / currentScale;
                mSuppMatrix.postScale(delta, delta, mFocalX, mFocalY);
                setImageMatrix(getDisplayMatrix());
            }
        }
    }

    /**
     * Sends touches to a GestureDetector for double taps and to a ScaleGestureDetector for
     * pinches. It also tracks drags itself, using the mean position of all pointers.
     */
    private class MultiGestureDetector extends
            GestureDetector.SimpleOnGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {

        private VelocityTracker velocityTracker;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private final float touchSlop;

        private float lastFocusX;
        private float lastFocusY;
        private boolean isDragging;
        private float lastPointerCount;

        public MultiGestureDetector(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            final ViewConfiguration configuration = ViewConfiguration
                    .get(context);
            touchSlop = configuration.getScaledTouchSlop();
        }

        /**
         * Zooms only while the scale is below the max and growing, or above the min and shrinking,
         * and clamps the factor so the result lands exactly on the limit. Example: scale 3.8 with
         * factor 1.1 would give 4.18, so the factor becomes 4 / 3.8 ≈ 1.053. Zoom is about the
         * view centre, not the pinch focus.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            final float scale = getScale();
            float scaleFactor = detector.getScaleFactor();

            if (getDrawable() != null
                    && ((scale < mMaxScale && scaleFactor > 1f) || (scale > mMinScale && (scaleFactor < 1f)))) {
                if ((scaleFactor * scale) < mMinScale) {
                    scaleFactor = mMinScale / scale;
                }
                if ((scaleFactor * scale) > mMaxScale) {
                    scaleFactor = mMaxScale / scale;
                }
                mSuppMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2,
                        getHeight() / 2);
                setImageMatrix(getDisplayMatrix());
            }
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        public final boolean handleTouch(MotionEvent ev) {
            // An event the GestureDetector consumes never reaches the scale detector or the drag
            // logic.
            if (gestureDetector.onTouchEvent(ev)) {
                return true;
            }
            scaleDetector.onTouchEvent(ev);
            int pointerCount = ev.getPointerCount();
            // Averaging all pointers lets a two-finger pinch pan the image as well.
            float x = 0, y = 0;
            for (int i = 0; i < pointerCount; i++) {
                x += ev.getX(i);
                y += ev.getY(i);
            }
            x /= pointerCount;
            y /= pointerCount;
            // A change in finger count moves the anchor to the new mean, so adding or lifting a
            // finger does not make the image jump.
            if (pointerCount != lastPointerCount) {
                isDragging = false;
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
                lastFocusX = x;
                lastFocusY = y;
            }
            lastPointerCount = pointerCount;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(ev);
                    lastFocusX = x;
                    lastFocusY = y;
                    isDragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float dx = x - lastFocusX;
                    final float dy = y - lastFocusY;
                    if (!isDragging) {
                        // Dragging begins only after the focus moves at least touchSlop from the
                        // anchor; until then the offset builds up against the same anchor.
                        isDragging = (Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop);
                    }
                    if (isDragging) {
                        if (getDrawable() != null) {
                            mSuppMatrix.postTranslate(dx, dy);
                            setImageMatrix(getDisplayMatrix());
                        }
                        // While dragging, the anchor follows every move, so each step translates
                        // by the small difference since the last event.
                        lastFocusX = x;
                        lastFocusY = y;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Resetting the count makes the next gesture re-anchor on its first event.
                    lastPointerCount = 0;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
            }
            return true;
        }

        /**
         * Cycles the zoom: below mid goes to mid, from mid up to max goes to max, and max or more
         * goes to min. With the defaults that is 1 → 2, 2 → 4, 4 → 0.5, always about the view
         * centre.
         */
        public boolean onDoubleTap(MotionEvent ev) {
            try {
                final float scale = getScale();

                if (scale < mMidScale) {
                    post(new AnimatedZoomRunnable(scale, mMidScale,
                            getWidth() / 2, getHeight() / 2));
                } else if ((scale >= mMidScale) && (scale < mMaxScale)) {
                    post(new AnimatedZoomRunnable(scale, mMaxScale,
                            getWidth() / 2, getHeight() / 2));
                } else {
                    post(new AnimatedZoomRunnable(scale, mMinScale,
                            getWidth() / 2, getHeight() / 2));
                }
            } catch (Exception e) {

            }

            return true;
        }

    };

    // 画出剪切后的图片
    public final Bitmap getClippedBitmap() {
        // Draws the whole view into a temporary bitmap, then scales the centred crop square into a
        // new 640 x 640 bitmap. It returns null if an Exception is thrown. The temporary bitmap is
        // recycled in every case, and the caller owns the result.
        Bitmap mBitmap = null;
        Bitmap clipedBitmap = null;
        try {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            draw(canvas);

            clipedBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
            Canvas tmp = new Canvas(clipedBitmap);
            // Source is the centred square. A 1080 x 1920 view with a 980 crop takes (50, 470) to
            // (1030, 1450).
            tmp.drawBitmap(mBitmap, new Rect((getWidth() - mCropSize) / 2,
                            (getHeight() - mCropSize) / 2, (mCropSize + getWidth()) / 2,
                            (mCropSize + getHeight()) / 2),
                    new Rect(0, 0, 640, 640), new Paint());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
        return clipedBitmap;
    }

}
