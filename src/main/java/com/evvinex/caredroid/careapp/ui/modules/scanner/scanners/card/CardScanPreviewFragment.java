/*
 * Shows a just-saved card scan for the user to accept or retake. Before the view is created, the
 * caller must set the image rectangle and the scan info and may set a description. onCreateView
 * places the image view at that rectangle, loads the scan's cached image file through Picasso and
 * fills in the description. Accept only reports onImageAccepted to the callback; retake first
 * removes the scan from the current session and then reports onImageRejected.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.view.AbsoluteLayoutCompat;

import java.io.File;

public class CardScanPreviewFragment
extends BaseFragment {
    public static final String TAG = CardScanPreviewFragment.class.getCanonicalName();
    /**
     * Never null: it starts as the no-op FALLBACK, and setCallback replaces null with FALLBACK, so
     * the click handlers call it without checks.
     */
    private Callback mCallback = Callback.FALLBACK;
    private String mDescription;
    @BindView(R.id.preview_scan_image_description)
    TextView mImageDescription;
    /**
     * Must be set before onCreateView; if it is null, building the layout params throws
     * NullPointerException.
     */
    private Rect mScanImageRect;
    @BindView(R.id.preview_scan_view_image)
    ImageView mScanImageView;
    /**
     * Identifies both the image file to display and the scan to drop from the session on retake.
     */
    private ScanInfo mScanInfo;
    private Unbinder mUnbinder;

    public static CardScanPreviewFragment newInstance(Uri uri) {
        CardScanPreviewFragment cardScanPreviewFragment = new CardScanPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        cardScanPreviewFragment.setArguments(bundle);
        return cardScanPreviewFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        ScanLog.v("onCreate()");
        super.onCreate(bundle);
    }

    public void setCallback(Callback callback) {
        ScanLog.v("setCallback()");
        if (callback == null) {
            callback = Callback.FALLBACK;
        }
        this.mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates without a parent; ButterKnife.bind then fills the @BindView fields and wires
        // both button clicks through the view binding.
        View view = layoutInflater.inflate(R.layout.fragment_preview_scan_id, null);
        this.mUnbinder = ButterKnife.bind(this, view);
        // The image view is placed absolutely from the rectangle: left 40, top 120, width 600,
        // height 380 gives a 600x380 view at (40, 120).
        this.mScanImageView.setLayoutParams(new AbsoluteLayoutCompat.LayoutParams(this.mScanImageRect.width(), this.mScanImageRect.height(), this.mScanImageRect.left, this.mScanImageRect.top));
        File imageFile = ScanCache.get(this.getActivity()).getImageFile(this.mScanInfo);
        // Picasso loads the cached file asynchronously, so the image can appear after this method
        // returns.
        CareDroidPicasso.getPicasso(this.getActivity()).load(imageFile).into(this.mScanImageView);
        this.updateText();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The unbinder is null if onCreateView never ran. Unbinding clears the bound views and
        // detaches both button listeners.
        if (this.mUnbinder != null) {
            this.mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    /**
     * A description never set stays null, which TextView shows as empty text.
     */
    private void updateText() {
        this.mImageDescription.setText(this.mDescription);
    }

    @OnClick(R.id.preview_scan_accept_btn)
    public void onAcceptClick() {
        this.mCallback.onImageAccepted();
    }

    @OnClick(R.id.preview_scan_retake_btn)
    public void onRetakeClick() {
        this.onRetakeButtonClicked();
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setScanImageRect(Rect rect) {
        this.mScanImageRect = rect;
    }

    public void setScanInfo(ScanInfo scanInfo) {
        this.mScanInfo = scanInfo;
    }

    private void onRetakeButtonClicked() {
        ScanLog.v("onRetakeButtonClicked()");
        // The scan is removed before the callback runs, so the listener already sees a session
        // without the rejected scan.
        ScanSessionManager.get(this.getActivity()).getSession().removeScan(this.mScanInfo);
        this.mCallback.onImageRejected();
    }

    public static interface Callback {
        /**
         * No-op callback used whenever no real one is set: accept and retake notify nobody, though
         * retake still removes the scan.
         */
        public static final Callback FALLBACK = new Callback(){

            @Override
            public void onImageAccepted() {
            }

            @Override
            public void onImageRejected() {
            }
        };

        public void onImageAccepted();

        public void onImageRejected();

    }

}
