/*
 * Plays a raw video resource on a TextureView inside a FrameLayout, with an ImageView stacked
 * above it that shows a still image before playback and after completion or an error. Construction
 * reads the video, first-frame and last-frame ids from XML attributes, adds the two children and
 * calls start(), which builds the MediaPlayer and waits for the texture's surface.
 * onSurfaceTextureAvailable attaches the surface and prepares asynchronously. onPrepared resizes
 * the video, notifies the Callback and starts playback, and onCompletion or onError report through
 * the Callback and show the last frame. Detaching from the window releases the player.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;

public class TextureVideoView extends FrameLayout implements MediaPlayer.OnCompletionListener,
                                                             MediaPlayer.OnErrorListener,
                                                             MediaPlayer.OnPreparedListener,
                                                             TextureView.SurfaceTextureListener {

    private static final int INVALID_RES_ID = -1;

    private static final String TAG = TextureVideoView.class.getSimpleName();

    private MediaPlayer mMediaPlayer = null;

    private TextureView mVideoView;
    /**
     * Added after the TextureView, so it draws on top of the video.
     */
    ImageView mPlaceholder;

    /**
     * Set when the surface is handed to the player and prepareAsync is requested, not when
     * preparation finishes; it blocks a second prepare and gates release().
     */
    private boolean mPrepared;

    private Callback mCallback = Callback.FALLBACK;

    /**
     * Resource ids of the video and its two still images; INVALID_RES_ID marks one as absent.
     */
    private int mRawResId = INVALID_RES_ID;
    private int mFirstFrameResId = INVALID_RES_ID;
    private int mLastFrameResId = INVALID_RES_ID;

    public TextureVideoView(Context context) {
        super(context);
        init(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void setCallback(Callback callback) {
        mCallback = callback == null ? Callback.FALLBACK : callback;
    }

    /**
     * Does nothing without a video id. The player only gets its data source here; the surface and
     * preparation follow in onSurfaceTextureAvailable. Exceptions such as a missing resource are
     * reported and swallowed, leaving the view without playback.
     */
    public void start() {
        try {
            if (mRawResId != INVALID_RES_ID) {
                AssetFileDescriptor afd = getContext().getResources().openRawResourceFd(mRawResId);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mVideoView.setSurfaceTextureListener(this);
                requestLayout();
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to prepare video", e);
        }
    }

    /**
     * Initializes this control. The constructors call this
     */
    private void init(Context context, AttributeSet attrs) {
        // Attributes are read only when inflated from XML; with the one-argument constructor every
        // id stays INVALID_RES_ID.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextureVideoView);
            mRawResId = a.getResourceId(R.styleable.TextureVideoView_videoRaw, INVALID_RES_ID);
            mFirstFrameResId = a.getResourceId(R.styleable.TextureVideoView_videoRawFirstFrame, INVALID_RES_ID);
            mLastFrameResId = a.getResourceId(R.styleable.TextureVideoView_videoRawLastFrame, INVALID_RES_ID);
            a.recycle();
        }


        mVideoView = new TextureView(context);
        addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPlaceholder = new ImageView(context);
        addView(mPlaceholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        // Branches are tried in order: a video with a first frame shows that frame; no video but a
        // last frame hides the TextureView and shows the last frame; otherwise a missing first
        // frame hides the placeholder. For example, a video with only a last-frame id reaches the
        // third branch.
        if (mRawResId != INVALID_RES_ID && mFirstFrameResId != INVALID_RES_ID) {
            mPlaceholder.setImageResource(mFirstFrameResId);
        } else if (mRawResId == INVALID_RES_ID && mLastFrameResId != INVALID_RES_ID) {
            mVideoView.setVisibility(GONE);
            mPlaceholder.setImageResource(mLastFrameResId);
        } else if (mFirstFrameResId == INVALID_RES_ID) {
            mPlaceholder.setVisibility(GONE);
        }

        // Because start() runs here, an id given later through setVideoResource is used only after
        // another explicit start().
        start();
    }

    /**
     * Unregistering the listener first keeps a later surface callback from preparing the player.
     * The player is stopped and freed only when mPrepared is set, after which a new start() is
     * needed to play again.
     */
    public void release() {
        mVideoView.setSurfaceTextureListener(null);
        if (mMediaPlayer != null && mPrepared) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    /**
     * Notification that the video has finished playing
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mCallback.onVideoComplete();
        if (mLastFrameResId != INVALID_RES_ID) {
            mPlaceholder.setImageResource(mLastFrameResId);
            mPlaceholder.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            // Prevents preparing twice when the surface becomes available again for the same
            // player.
            if (!mPrepared) {
                mPrepared = true;
                // Sized to the texture's reported dimensions; onPrepared may resize it again.
                mVideoView.setLayoutParams(new LayoutParams(width, height));
                Surface surface = new Surface(surfaceTexture);
                mMediaPlayer.setSurface(surface);
                mMediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to set surface)", e);
            mCallback.onVideoError();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * Returning false tells the TextureView not to release the SurfaceTexture itself after this
     * call.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Notification that the media is done preparing. Linked with mMediaPlayer.setOnPreparedListener(this);
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The video is sized to the placeholder's measured size, so it takes the first-frame
        // image's footprint; if the placeholder has no size the video keeps its current size.
        int width = mPlaceholder.getWidth();
        int height = mPlaceholder.getHeight();
        if (width > 0 && height > 0) {
            mVideoView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER_HORIZONTAL));
        }
        mCallback.onVideoPrepared();

        // Playback starts right after this is posted, so the placeholder stays over the playing
        // video for about 500 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlaceholder != null) {
                    mPlaceholder.setVisibility(View.GONE);
                }
            }
        }, 500);

        mMediaPlayer.start();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion. INVISIBLE rather than GONE keeps the TextureView's place in the layout.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mCallback.onVideoError();
        if (mLastFrameResId != INVALID_RES_ID) {
            mPlaceholder.setImageResource(mLastFrameResId);
            mPlaceholder.setVisibility(VISIBLE);
        }
        mVideoView.setVisibility(INVISIBLE);
        return true;
    }

    /**
     * Only stores the id; playing it needs a following start().
     */
    public void setVideoResource(@RawRes int videoResId) {
        mRawResId = videoResId;
    }

    public interface Callback {

        /**
         * No-op default, also used when setCallback gets null, so calls on mCallback need no null
         * checks.
         */
        Callback FALLBACK = new Callback() {

            @Override
            public final void onVideoPrepared() {

            }

            @Override
            public final void onVideoComplete() {

            }

            @Override
            public final void onVideoError() {

            }
        };

        void onVideoPrepared();

        void onVideoComplete();

        void onVideoError();
    }
}
