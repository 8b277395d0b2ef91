/*
 * Shows a developer view that pages through every scan in the current ScanSession and can export
 * the session as a zip archive to share. onCreateView gives a ViewPager a ScansPagerAdapter, which
 * creates one DevScanFragment per ScanInfo from its scan id. Each page looks its scan up again by
 * that id and shows the scan's type and id, plus the image and quality grades for medication
 * scans. The OK button notifies the Callback, and the export button creates a ProgressDialog and
 * then an ExportSession, which zips the scans' cached files in doInBackground and opens a share
 * chooser in onSuccess. The fragment and the task share mExportSession and mProgress: a new export
 * starts only while mExportSession is null, and the task clears it and dismisses the progress
 * dialog when it finishes with its activity still alive.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.Compress;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.evvinex.carevision.CareVision;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DevPreviewScansFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = DevPreviewScansFragment.class.getCanonicalName();

    public interface Callback {

        void onFinishPreviewScansViewAsked();

    }

    private static class Fallback implements Callback {

        /**
         * Shared stateless callback used until setCallback supplies a real one, so onClick can
         * always call mCallback.
         */
        public static final Callback NO_OP = new Fallback();

        @Override
        public void onFinishPreviewScansViewAsked() { /* NO_OP */ }

    }

    protected ScansPagerAdapter mScansPagerAdapter;

    protected ViewPager mScansPager;

    protected Callback mCallback = Fallback.NO_OP;

    /**
     * Created in exportScanSession just before the ExportSession constructor calls show() on it,
     * so it must be set before that task is constructed.
     */
    protected ProgressDialog mProgress;


    /**
     * A non-static inner class, so it can reach the fragment's mExportSession and mProgress fields
     * and call getContext().
     */
    private class ExportSession extends EnhancedAsyncTask {

        /**
         * Absolute path of "<session id>.zip" in the download directory, fixed in the constructor.
         * For example, session id "abc" gives ".../abc.zip". createArchive writes to this path and
         * onSuccess shares it.
         */
        private final String filePath;

        /**
         * Held weakly so the running task does not keep the activity in memory; each use re-reads
         * it and skips the work if it is gone.
         */
        private WeakReference<Activity> activityRef;

        @Override
        protected Object doInBackground(Object[] params) {
            return createArchive();
        }

        @Override
        protected void onSuccess(Object o) {
            Boolean success = (Boolean) o;
            Activity activity = activityRef.get();
            // All UI work happens only while the activity is still alive, including the toast or
            // chooser, clearing mExportSession and dismissing the progress dialog.
            if (activity != null) {
                if (!success) {
                    Toast.makeText(activity, "Failed to export the scan session", Toast.LENGTH_LONG).show();
                } else {
                    ScanSessionManager manager = ScanSessionManager.get(activity);

                    // The file is shared as a Uri from PlatformUtils, and
                    // FLAG_GRANT_READ_URI_PERMISSION below lets the chosen app open that Uri.
                    Uri uri = PlatformUtils.getShareUri(DevPreviewScansFragment.this.getContext(), new File(filePath));

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/zip");
                    // The subject uses the same "<session id>.zip" name as the archive file.
                    intent.putExtra(Intent.EXTRA_SUBJECT, manager.getSession().getId() + ".zip");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, "Share scan session"));
                }

                // Clearing the field lets exportScanSession start another export.
                mExportSession = null;
                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }
        }

        /**
         * Runs when exportScanSession constructs the task, so the path is computed from the
         * session current at that moment. The constructor shows mProgress, which therefore has to
         * exist already.
         */
        public ExportSession(Activity activity) {
            super(null);
            activityRef = new WeakReference<>(activity);
            ScanSessionManager manager = ScanSessionManager.get(activity);
            String name = manager.getSession().getId() + ".zip";
            File file = DownloadManager.getDownloadDir(activity);
            filePath = new File(file, name).getAbsolutePath();
            mProgress.show();
        }

        /**
         * Collects the cached image file and info file of each ScanInfo in the session, skipping
         * any file that does not exist, and zips them into filePath. Any exception leaves the
         * result false, which onSuccess turns into a failure toast.
         */
        private Boolean createArchive() {
            Boolean success = false;
            try {
                Activity activity = activityRef.get();
                if (activity != null) {
                    ScanSessionManager   scanSessionMgr         =   ScanSessionManager.get(activity);

                    ScanCache            scanCache              =   ScanCache.get(activity);
                    // The 10 is only an initial capacity; the list grows for sessions with more
                    // files.
                    List<String>         imagePathsForCompress  =   new ArrayList<>(10);
                    ArrayList<ScanInfo>  scanInfos              =   scanSessionMgr.getSession().getScanInfoList();
                    // A null scan list adds no files, so an archive is still compressed from the
                    // empty list.
                    if (scanInfos != null) {
                        for (ScanInfo scanInfo : scanInfos) {
                            File imgFile = scanCache.getImageFile(scanInfo);
                            File infoFile = scanCache.getInfoFile(scanInfo);
                            if (imgFile.exists()) {
                                imagePathsForCompress.add(imgFile.toString());
                            }
                            if (infoFile.exists()) {
                                imagePathsForCompress.add(infoFile.toString());
                            }
                        }
                    }

                    new Compress(imagePathsForCompress, filePath).compress();
                }
                success = true;
            } catch (Exception e) { /* NO_OP */ }
            return success;
        }
    }

    protected ExportSession mExportSession;



    /**
     * One pager page. Only the scan id is passed in its arguments, and the ScanInfo itself is
     * looked up in the current session each time the view is created.
     */
    public static class DevScanFragment extends Fragment {

        public static final String TAG = DevScanFragment.class.getCanonicalName();

        /**
         * Argument key under which newInstance stores the scan id.
         */
        public static final String KEY_SCAN_ID = TAG + ".scanPosition";

        private ScanInfo mScanInfo;

        public static DevScanFragment newInstance(String scanId) {
            DevScanFragment fragment = new DevScanFragment();
            Bundle arguments = new Bundle();
            arguments.putString(KEY_SCAN_ID, scanId);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            ScanLog.v("onCreate()");
            super.onCreate(savedInstanceState);
        }

        /**
         * The lint suppression covers the String.format calls below, which use the default locale.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ScanLog.v("onCreateView()");
            View rootView = inflater.inflate(R.layout.fragment_dev_scan, container, false);

            ImageView goodBad = (ImageView) rootView.findViewById(R.id.preview_scan_good_bad);
            ImageView image = (ImageView) rootView.findViewById(R.id.preview_scan_image);
            TextView params = (TextView) rootView.findViewById(R.id.preview_scan_params);

            // Hidden by default and made visible only in the medication-scan branch, so other scan
            // types show no good or bad marker.
            goodBad.setVisibility(View.GONE);

            ScanSessionManager sessionManager = ScanSessionManager.get(getActivity());
            ScanCache scanCache = ScanCache.get(getActivity());
            mScanInfo = sessionManager.getSession().getScan(getArguments().getString(KEY_SCAN_ID));
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("Type: %s", mScanInfo.getScanType().name()))
                    .append("\n\n").append(String.format("ID: %s", mScanInfo.getScanId()))
                    .append("\n\n");

            // The cast is guarded by the scan type check, so only medication scans are treated as
            // MedicationScanInfo.
            if (mScanInfo.getScanType() == ScanInfo.ScanType.MEDICATION_SCAN) {
                MedicationScanInfo medScanInfo = (MedicationScanInfo) mScanInfo;
                CareDroidPicasso.getPicasso(getActivity())
                        .load(scanCache.getImageFile(medScanInfo))
                        .into(image);
                goodBad.setVisibility(View.VISIBLE);
                // Shows the good marker only when both the focus estimate and the light estimate
                // are good; if either one fails, it shows the bad marker.
                goodBad.setBackgroundResource(medScanInfo.isFocusEstimationIsGood() && medScanInfo.isLightEstimationIsGood() ?
                        R.drawable.dev_scan_good : R.drawable.dev_scan_bad);
                // Each grade is printed next to its threshold from CareVision.ImageQuality, so a
                // developer can compare the two on one line.
                sb.append(String.format("Original size: %d x %d\n\n",
                        medScanInfo.getOriginalHeight(), medScanInfo.getOriginalWidth()))
                        .append(String.format("Sharpness grade: %d (threshold=%d)\n\n",
                                        medScanInfo.getSharpnessGrade(),
                                        CareVision.ImageQuality.getSharpnessGradeThreshold()
                                )
                        )
                        .append(String.format("Luminance grade: %d (threshold=%d)\n\n",
                                        medScanInfo.getLuminanceGrade(),
                                        CareVision.ImageQuality.getLuminanceGradeThreshold()
                                )
                        );
            }
            params.setText(sb.toString());
            return rootView;
        }
    }

    /**
     * Builds one DevScanFragment per entry of the scan list returned by the session when the
     * adapter is constructed; getCount and getItem both read that list.
     */
    private static class ScansPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<ScanInfo> scanInfos;

        public ScansPagerAdapter(FragmentManager fm, ScanSession session) {
            super(fm);
            scanInfos = session.getScanInfoList();
        }

        @Override
        public int getCount() {
            return scanInfos.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Only the id is handed to the page, which then resolves the ScanInfo itself through
            // ScanSessionManager.
            return DevScanFragment.newInstance(scanInfos.get(position).getScanId());
        }
    }

    public static DevPreviewScansFragment newInstance() {
        return new DevPreviewScansFragment();
    }

    public void setCallback(Callback callback) {
        ScanLog.v("setCallback()");
        mCallback = callback != null ? callback : Fallback.NO_OP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScanLog.v("onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_dev_scans, null);
        rootView.findViewById(R.id.dev_scans_ok_bton).setOnClickListener(this);
        rootView.findViewById(R.id.dev_scans_export).setOnClickListener(this);
        mScansPager = (ViewPager) rootView.findViewById(R.id.dev_scans_pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mScansPagerAdapter = new ScansPagerAdapter(getChildFragmentManager(), ScanSessionManager.get(getActivity()).getSession());
        mScansPager.setAdapter(mScansPagerAdapter);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_scans_ok_bton:
                mCallback.onFinishPreviewScansViewAsked();
                break;
            case R.id.dev_scans_export:
                exportScanSession();
                break;
        }
    }

    private void exportScanSession() {
        // Ignores export clicks while an earlier ExportSession is still set.
        if (mExportSession == null) {
            // The progress dialog is built before the task because the ExportSession constructor
            // shows it. Since it is not cancelable, only onSuccess dismisses it.
            mProgress = new ProgressDialog(getActivity());
            mProgress.setCancelable(false);
            mProgress.setMessage("Exporting session...");
            mProgress.setIndeterminate(true);
            mExportSession = new ExportSession(getActivity());
            mExportSession.executeParallel();
        }
    }
}
