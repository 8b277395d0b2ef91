package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a special layout that extends FrameLayout to support path-clipping.
 * This layout is generic and it is capable to hold whatever {@link Path}
 */
public class ClipperLayout extends FrameLayout {

    /**
     * Clips are applied in insertion order, and nothing is ever removed from this list.
     */
    private List<ClipDifference> mClipRegionList = new ArrayList<ClipDifference>();

    public ClipperLayout(Context context) {
        super(context);
        init();
    }

    public ClipperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClipperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public ClipperLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Path clipping is done in software
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * This will add a clipping region
     *
     * @param clip a reference to a clip region (normally its a concave polygon)
     */
    public void addClipRegion(ClipDifference clip) {
        mClipRegionList.add(clip);
    }

    public void addClipRegion(List<? extends ClipDifference> clipDifferenceList){
        mClipRegionList.addAll(clipDifferenceList);
    }

    @Override
    public void draw(Canvas canvas) {
        // With no clips the canvas is left untouched, so no save and restore pair is needed.
        if (mClipRegionList.size() == 0) {
            super.draw(canvas);
        } else {
            // Save the current clip
            canvas.save(Canvas.CLIP_SAVE_FLAG);

            // Every entry is a ClipDifference, so each path is cut out of the area the children
            // may draw into.
            for (Clip clip : mClipRegionList) {
                canvas.clipPath(clip.mPath, clip.mOperator);
            }
            // The children draw only after all the clips are in place, so the cut-out areas stay
            // empty.
            super.draw(canvas);

            // Removes the clip from the canvas
            canvas.restore();
        }

    }

    /**
     * The path starts out empty; each subclass adds its shape in its constructor and sets
     * mOperator.
     */
    public static abstract class Clip{

        protected Path mPath = new Path();
        protected Region.Op mOperator;

        public Path getPath() {
            return mPath;
        }
    }

    /**
     * Fixes the operator at DIFFERENCE, so the shape becomes a hole rather than a window.
     */
    public static abstract class ClipDifference extends Clip{

        protected ClipDifference(){
            this.mOperator = Region.Op.DIFFERENCE;
        }
    }



    public static class RectangleClip extends ClipDifference {

        private RectF mRect;


        public RectangleClip(int x, int y, int width, int height) {
            // Turns a width and height into right and bottom edges, e.g. (10, 20, 30, 40) gives
            // the rect 10,20,40,60.
            this(new RectF(x,y,x + width, y + height));
        }

        public RectangleClip(Rect rect) {
            mRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
            mPath.addRect(mRect, Path.Direction.CW);
            mPath.close();
        }

        public RectangleClip(RectF rect) {
            // The given RectF is kept rather than copied, so getRect returns that same object.
            this.mRect = rect;
            mPath.addRect(mRect, Path.Direction.CW);
            mPath.close();
        }

        public RectF getRect() {
            return mRect;
        }
    }

    public static class CircleClip extends ClipDifference {


        private final int mRadius;
        private final int mCenterX;
        private final int mCenterY;

        /**
         * Create a circle given its bounds
         * @param circleBounds bounds of the circle
         */
        public CircleClip(RectF circleBounds){
            // The centre and radius are cut down to ints, so fractional bounds lose their
            // sub-pixel part.
            mCenterX = (int) circleBounds.centerX();
            mCenterY = (int) circleBounds.centerY();
            // The larger side sets the radius, so a 40x20 bounds gives radius 20 and the circle
            // spills past the shorter sides.
            mRadius = (int)(Math.max(circleBounds.width(), circleBounds.height()) / 2f);
            mPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
            mPath.close();
        }

        /**
         * Create a circle given centerX, centerY and radius
         * @param centerX
         * @param centerY
         * @param radius
         */
        public CircleClip(int centerX, int centerY, int radius){
            this.mCenterX = centerX;
            this.mCenterY = centerY;
            this.mRadius = radius;
            mPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
            mPath.close();
        }
    }


}
