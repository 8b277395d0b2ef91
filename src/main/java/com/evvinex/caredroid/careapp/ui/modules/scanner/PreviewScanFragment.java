/*
 * Shows a captured scan image and, when its light or focus estimate is poor, a message saying why
 * it should be retaken. The host sets the scan and its screen rect, and optionally the failure
 * count and callback, before the view is created. onCreateView then places and loads the cached
 * image and fills in the message. Retake removes the scan from the current session and hands
 * control back through Callback, and after repeated focus failures an inline link asks the host to
 * switch to typing instead.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.view.AbsoluteLayoutCompat;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

import java.io.File;

public class PreviewScanFragment extends Fragment {

    public static final String TAG = PreviewScanFragment.class.getCanonicalName();

    public static PreviewScanFragment newInstance() {
        return new PreviewScanFragment();
    }

    @BindView(R.id.preview_scan_view_image)
    ImageView mScanImageView;
    @BindView(R.id.preview_scan_quality_message)
    SpannableTextView mQualityMsgView;

    /**
     * Set by the host: 1 picks the first focus message, and 2 or more picks the second one with
     * the typing link.
     */
    private int mFailureCount;
    private ScanInfo mScanInfo;
    private Rect mScanImageRect;
    private Unbinder mUnbinder;

    Callback mCallback = Callback.FALLBACK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Null becomes FALLBACK, so calls through mCallback need no null check.
     */
    public void setCallback(Callback callback) {
        mCallback = callback != null ? callback : Callback.FALLBACK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without both values there is nothing to place, so no view is made and onDestroyView
        // later finds no unbinder.
        if (mScanImageRect == null || mScanInfo == null) {
            return null;
        }
        inflater = CareDroidTheme.createThemedInflater(getActivity());
        View view = inflater.inflate(R.layout.fragment_preview_scan, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // For example, Rect(10, 20, 110, 220) gives a 100 x 200 image placed at x=10, y=20 in the
        // absolute layout.
        mScanImageView.setLayoutParams(new AbsoluteLayoutCompat.LayoutParams(mScanImageRect.width(), mScanImageRect.height(), mScanImageRect.left, mScanImageRect.top));
        final File scanFile = ScanCache.get(getActivity()).getImageFile(mScanInfo);
        // Picasso decodes the file off the main thread and sets it on the view when it is ready.
        CareDroidPicasso.getPicasso(getActivity()).load(scanFile).into(mScanImageView);
        updateUiFromScanState();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    /**
     * Removes the scan before notifying the host, so the host already sees the session without it.
     */
    @OnClick(R.id.preview_scan_retake_bton_root)
    void onRetakeButtonClickAsked() {
        ScanSessionManager.get(getActivity()).getSession().removeScan(mScanInfo);
        mCallback.onFinishPreviewScanViewAsked();
    }

    public void setFailureCount(int failureCount) {
        mFailureCount = failureCount;
    }

    public void setScanInfo(ScanInfo scanInfo) {
        mScanInfo = scanInfo;
    }

    public void setScanImageRect(Rect scanImageRect) {
        mScanImageRect = scanImageRect;
    }

    /**
     * Light is checked first, so a dark scan shows only the light message even when focus is also
     * poor. For a focus problem, a failure count of 0 or less sets no text, but the event is still
     * tracked. When both estimates are good, nothing changes.
     */
    public void updateUiFromScanState() {
        final MedicationScanInfo medicationScan = (MedicationScanInfo) mScanInfo;
        final String clickablePortion = getString(R.string.preview_scan_quality_message_out_of_focus_experience_2_clickable_part);
        if (!medicationScan.isLightEstimationIsGood()) {
            mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_not_enough_light));
            Analytics.getInstance().trackFeature("Medication scans", "Scan retake (light)");
        } else if (!medicationScan.isFocusEstimationIsGood()) {
            if (mFailureCount == 1) {
                mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_out_of_focus_experience_1));
            } else if (mFailureCount > 1) {
                // The clickable phrase is passed as a format argument of the message, so clickify
                // can find that same text and link it to the type-instead callback in the accent
                // color.
                mQualityMsgView.setText(getString(R.string.preview_scan_quality_message_out_of_focus_experience_2, clickablePortion));
                mQualityMsgView.clickify(CareDroidTheme.getInstance().getAccentColor(), new SpannableTextView.ClickifyListener() {
                    @Override
                    public void onClick(View view, int spanned, String span) {
                        mCallback.onFinishPreviewScanViewAndTypeInsteadAsked();
                    }
                }, clickablePortion);
            }
            Analytics.getInstance().trackFeature("Medication scans", "Scan retake (focus)");
        }
    }

    public interface Callback {
        public static final Callback FALLBACK = new Callback() {
            @Override
            public void onFinishPreviewScanViewAsked() {}

            @Override
            public void onFinishPreviewScanViewAndTypeInsteadAsked() {}
        };

        void onFinishPreviewScanViewAsked();
        void onFinishPreviewScanViewAndTypeInsteadAsked();
    }
}
