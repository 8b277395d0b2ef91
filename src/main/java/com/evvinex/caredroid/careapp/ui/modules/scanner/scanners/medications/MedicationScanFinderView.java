/*
 * Draws the medication-scan overlay on top of the camera preview. finishInit takes the camera
 * host's two regions of interest and scales them from camera coordinates into screen pixels.
 * onDraw then strokes a guide line down the centre of each projected region and, when enabled, the
 * detected left and right cylinder edges from the latest edge result. refreshState stores a new
 * result under the shared lock and asks for a redraw only once the previous draw has finished, so
 * at most one redraw is pending at a time.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.EdgesFilterStep;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.carevision.CareVision;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MedicationScanFinderView extends ViewFinderView {

    //region Finals and statics
    private static final boolean DISPLAY_BOTTLE = false;

    /**
     * Stroke width in pixels for the two centre guide lines.
     */
    private static final int ROI_EDGE_LINE_WIDTH = 24;
    public static final int ROI_EDGE_LINE_ARROW_SHIFT = 24;
    private static final int ROI_EDGE_OUTLINE_LINE_WIDTH = 2;

    private static final boolean DRAW_ROI_REGIONS = false;
    //endregion

    //region Members
    private Paint mRoiPaint;

    private Paint mRoiDebugPaint;

    private Paint mEdgesPaint;

    private Rect mRoiLeft;
    /**
     * Screen-space version of the left region, filled in by finishInit. It stays an empty rect
     * until then.
     */
    public final Rect mProjectedRoiLeft = new Rect();

    private Rect mRoiRight;
    /**
     * Screen-space version of the right region, filled in by finishInit in the same way as the
     * left one.
     */
    public final Rect mProjectedRoiRight = new Rect();

    public LinkedList<ClipperLayout.ClipDifference> mClipList = new LinkedList<ClipperLayout.ClipDifference>();
    //endregion

    //region Attributes
    private Rect mScreenRect;
    private Rect mLocalCameraRect;
    private PointF mProjection;
    /**
     * Top y of both guide lines drawn in onDraw. finishInit sets it to the projected left region's
     * top.
     */
    public float mBottleCylinderTop = 0;
    public RectF mBottleBound = new RectF();
    private EdgesFilterStep.EdgesScanResult mResult;
    private boolean mDrawEdges;
    private boolean mInit = false;
    /**
     * Set by onDraw and cleared by refreshState, so a new redraw is requested only after the
     * previous one has run.
     */
    private AtomicBoolean mFinishedToDraw = new AtomicBoolean();
    //endregion

    // ///////////////////
    // Creation /////////
    // /////////////////

    public MedicationScanFinderView(Context context) {
        this(context, null);
    }

    public MedicationScanFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedicationScanFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLocalCameraRect = new Rect();
    }

    @Override
    protected final void init(Context context) {
        // Turns off the base view's frame. The paints are then built before super.init runs.
        super.mDrawFrameAround = false;
        mRoiPaint = new Paint();
        mRoiPaint.setStrokeWidth(ROI_EDGE_LINE_WIDTH);
        mRoiPaint.setColor(CareDroidTheme.getInstance().getReportColor());
        mRoiPaint.setStyle(Paint.Style.STROKE);
        mRoiDebugPaint = new Paint();
        mRoiDebugPaint.setStrokeWidth(ROI_EDGE_OUTLINE_LINE_WIDTH);
        mRoiDebugPaint.setColor(CareDroidTheme.getInstance().getReportColor());
        mRoiDebugPaint.setStyle(Paint.Style.STROKE);
        mRoiDebugPaint.setPathEffect(new DashPathEffect(new float[]{10.f, 20.f}, 0));
        mEdgesPaint = new Paint();
        mEdgesPaint.setStrokeWidth(10);
        mEdgesPaint.setColor(Color.GREEN);
        mEdgesPaint.setStyle(Paint.Style.STROKE);
        super.init(context);
    }

    @Override
    public final void finishInit(BaseScanCameraHost cameraHost) {
        // Runs before mCameraHost is read below.
        super.finishInit(cameraHost);
        // Throws ClassCastException if the host is not a MedicationsScanCameraHost, because the
        // regions are read from that type.
        MedicationsScanCameraHost host = (MedicationsScanCameraHost) cameraHost;
        mScreenRect = mCameraHost.getScreenRect();
        // The axes are swapped: the local width comes from the camera rect's bottom and the height
        // from its right.
        mLocalCameraRect.set(0, 0, mCameraHost.getCameraRect().bottom, mCameraHost.getCameraRect().right);
        // Scale factors from camera to screen per axis. For example, a 1080x1920 screen over a
        // 720x1280 local rect gives 1.5 on both axes.
        mProjection = new PointF((float) mScreenRect.width() / mLocalCameraRect.width(), (float) mScreenRect.height() / mLocalCameraRect.height());
        mRoiLeft = host.mPortraitRoiLeft;
        // Edges are scaled, and the int casts truncate. At a scale of 1.5, a region at left 100
        // with width 40 becomes left 150 and right 150 + 60 = 210.
        int projR_left = (int) (mRoiLeft.left * mProjection.x);
        int projR_top = (int) (mRoiLeft.top * mProjection.y);
        int projR_right = (int) (projR_left + mRoiLeft.width() * mProjection.x);
        int projR_bottom = (int) (projR_top + mRoiLeft.height() * mProjection.y);
        mProjectedRoiLeft.set(projR_left, projR_top, projR_right, projR_bottom);
        mRoiRight = host.mPortraitRoiRight;
        // Same projection as for the left region, reusing the temporaries.
        projR_left = (int) (mRoiRight.left * mProjection.x);
        projR_top = (int) (mRoiRight.top * mProjection.y);
        projR_right = (int) (projR_left + mRoiRight.width() * mProjection.x);
        projR_bottom = (int) (projR_top + mRoiRight.height() * mProjection.y);
        mProjectedRoiRight.set(projR_left, projR_top, projR_right, projR_bottom);
        // The bound spans from the left region's top-left corner to the right region's
        // bottom-right corner.
        mBottleBound.set(mProjectedRoiLeft.left, mProjectedRoiLeft.top, mProjectedRoiRight.right, mProjectedRoiRight.bottom);

        // Adds a rectangle clip running from the left region's centre column to the right region's
        // centre column, over the full region height.
        mClipList.add(new ClipperLayout.RectangleClip(new RectF(mProjectedRoiLeft.exactCenterX(), mProjectedRoiLeft.top, mProjectedRoiRight.exactCenterX(), mProjectedRoiRight.bottom)));
        mBottleCylinderTop = mProjectedRoiLeft.top;
    }

    private static void createBottleClipList(LinkedList<ClipperLayout.ClipDifference> clipList, RectF bottleBound) {
        float bottleNeckH = bottleBound.width() / 10;
        float arcHeight = bottleBound.height() / 7;
        float squareHeight = bottleBound.height() / 16;
        // arc wide
        RectF rect = new RectF(bottleBound.left + 3 * ROI_EDGE_LINE_WIDTH / 4, bottleBound.top, bottleBound.right - 3 * ROI_EDGE_LINE_WIDTH / 4, bottleBound.top + arcHeight);
        clipList.add(new ClipperLayout.RectangleClip(rect));
        // square
        rect = new RectF(bottleBound.left, rect.bottom, bottleBound.right, rect.bottom + squareHeight);
        clipList.add(new ClipperLayout.RectangleClip(rect));
        // invert arc
        rect = new RectF(bottleBound.left + bottleNeckH, rect.bottom, bottleBound.right - bottleNeckH, bottleBound.bottom);
        clipList.add(new ClipperLayout.RectangleClip(rect));
    }

    public final void setDrawEdges(boolean draw) {
        mDrawEdges = draw;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Edges are drawn only when a result has arrived and setDrawEdges(true) was called. They
        // are drawn before the guide lines, so the guide lines end up on top.
        if(mResult != null && mDrawEdges) {
            // draw edges
            CareVision.CylinderEdge leftEdge = mResult.mEdges.mLeftEdge, rightEdge = mResult.mEdges.mRightEdge;
            // drawEdge skips a null edge. Both edges are passed whenever either one is non-null,
            // so a single null edge is simply not drawn.
            if(leftEdge != null || rightEdge != null) {
                drawEdge(canvas, mRoiLeft, mProjection, leftEdge, mEdgesPaint);
                drawEdge(canvas, mRoiRight, mProjection, rightEdge, mEdgesPaint);
            }
        }

        // Marks the frame as drawn, which lets the next refreshState request another redraw.
        mFinishedToDraw.set(true);

        // Draws a vertical guide line through the centre of each projected region, from
        // mBottleCylinderTop down to the region's bottom.
        canvas.drawLine(mProjectedRoiLeft.exactCenterX(), mBottleCylinderTop, mProjectedRoiLeft.exactCenterX(), mProjectedRoiLeft.bottom, mRoiPaint);
        canvas.drawLine(mProjectedRoiRight.exactCenterX(), mBottleCylinderTop, mProjectedRoiRight.exactCenterX(), mProjectedRoiRight.bottom, mRoiPaint);
    }

    /**
     * Draws an edge given in polar form (rho, theta) in camera coordinates. Because x·cos + y·sin
     * = rho, the x at row y is rho/cos − y·tan.
     */
    private static void drawEdge(Canvas canvas, Rect roi, PointF projection, CareVision.CylinderEdge edge, Paint paint) {
        // Invalid or null edges are skipped silently.
        if(edge != null && edge.mValid) {
            float cos = (float) Math.cos(edge.mTh), tg = (float) Math.tan(edge.mTh);
            // x is evaluated at the region's top and bottom rows. With theta = 0, both equal rho,
            // which gives a vertical line.
            float xTop = (float) (edge.mRho / cos - roi.top * tg), xBottom = (float) (edge.mRho / cos - (roi.top + roi.height()) * tg);
            final int projR_left = (int) (xTop * projection.x);
            final int projR_top = (int) (roi.top * projection.y);
            // The end point is the projected start plus the projected x difference, matching the
            // way finishInit projects the region rects.
            final int projR_right = (int) (projR_left + (xBottom - xTop) * projection.x);
            // The y span reduces to roi.height(), so the line covers the full projected region
            // height.
            final int projR_bottom = (int) (projR_top + (roi.top + roi.height() - roi.top) * projection.y);
            canvas.drawLine(projR_left, projR_top, projR_right, projR_bottom, paint);
        }
    }

    public final void refreshState(EdgesFilterStep.EdgesScanResult result) {
        // Uses the shared lock, so storing a result and checking the flag happen as one step with
        // respect to other holders of that lock.
        synchronized(sLock) {
            mResult = result;
            // If the last draw has not finished, the result is only stored. The pending redraw
            // will pick it up.
            if(mFinishedToDraw.get()) {
                mFinishedToDraw.set(false);
                super.refreshState();
            }
        }
    }
}
