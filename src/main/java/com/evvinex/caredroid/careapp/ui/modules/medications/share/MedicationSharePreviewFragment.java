/*
 * Shows one medication document preview in a WebView and lets the user share or print it as a PDF.
 * The preview is chosen lazily from the first action parameter of the fragment's URI, cached in
 * mPreview, and its preview URL is loaded once the view exists. A toolbar menu choice stores the
 * requested Action in mAction, checks the storage permission on Marshmallow and later, then starts
 * a tracked DownloadDocumentTask. The task reports back through the Callback methods, which read
 * mAction to open a share chooser or print the file, and then log analytics.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ShareActionProvider;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.io.File;
import java.util.List;

/**
 * Fragment showing a medication share preview with share and print options
 */
@ModuleFragment(name = "medications_share_previews", action = "viewer")
public class MedicationSharePreviewFragment extends BaseFragment implements ShareActionProvider.OnShareTargetSelectedListener, MedicationShareUtils.DownloadDocumentTask.Callback
{
    public static final String TAG = MedicationSharePreviewFragment.class.getSimpleName();

    @BindView(R.id.module_medications_share_preview)
    WebView mSharePreview;

    @BindView(R.id.module_medications_share_preview_swipe_refresh)
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_medications_share_preview_toolbar)
    Toolbar mToolbar;

    /**
     * Set before every download starts and read again when it succeeds or is cancelled, so the
     * result goes to the matching outcome.
     */
    enum Action
    {
        SHARE,
        PRINT
    }

    private ShareActionProvider mShareActionProvider;

    private Preview mPreview;
    Action mAction;

    /**
     * Kept so a new download starts only when the tracker does not report this one as still
     * running.
     */
    private MedicationShareUtils.DownloadDocumentTask mDownloadDocumentTask;

    /**
     * Tracks every task started here so onDestroy can cancel them together.
     */
    private EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    /**
     * Starts as the fallback so no call reaches a null callback before a parent is attached.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static MedicationSharePreviewFragment newInstance(Uri uri)
    {
        MedicationSharePreviewFragment sMedicationShareFragment = new MedicationSharePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        sMedicationShareFragment.setArguments(args);
        // A retained instance keeps mPreview, mAction and the tracker across configuration
        // changes, so a tracked download outlives a rotation.
        sMedicationShareFragment.setRetainInstance(true);
        return sMedicationShareFragment;
    }

    public void setCallback(ModuleCallback callback)
    {
        // A null argument is replaced with the fallback instance, so mCallback is never null.
        this.mCallback = null == callback ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A null parent becomes the fallback through setCallback; a parent that is not a
        // ModuleCallback throws ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only a present parent is re-read here, so a callback set earlier is not reset to the
        // fallback.
        if (getParentFragment() != null)
        {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public void onDestroy()
    {
        // Because the instance is retained, onDestroy runs only when the fragment is finally
        // removed, so pending downloads are cancelled then and not on rotation.
        mTracker.cancelAll();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_module_medication_share_preview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // In a details pane the toolbar shows no navigation icon.
        if (getBaseActivity().isLoadedInDetails(getUri()))
        {
            mToolbar.setNavigationIcon(null);
        }
        mToolbar.inflateMenu(R.menu.toolbar_medication_share_preview_menu);
        mToolbar.setTitle(getPreview().mTitleResId);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Closing is requested from the module host through the callback; the fragment
                // does not remove itself.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                // Unknown items return false so the click is reported as unhandled.
                boolean actionPerformed = true;
                switch (item.getItemId())
                {
                    case R.id.menu_medication_share:
                        mAction = Action.SHARE;
                        checkPermissionAndStartDownload();
                        break;
                    case R.id.menu_medication_share_print:
                        mAction = Action.PRINT;
                        checkPermissionAndStartDownload();
                        break;
                    default:
                        actionPerformed = false;
                }
                return actionPerformed;
            }
        });

        // Pull-to-refresh is locked. The spinner first mirrors sync state and then page load
        // progress through the chrome client.
        mSwipeRefreshLayout.setLocked(true);
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        WebSettings webSettings = mSharePreview.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUserAgentString(HttpExecutor.buildUserAgent(getBaseActivity()));
        webSettings.setAppCacheEnabled(false);
        // With caching off, each load fetches the document from the server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // Starts at 100 percent scale; overview mode and the wide viewport then fit the page to
        // the screen width.
        mSharePreview.setInitialScale(100);
        mSharePreview.setWebViewClient(mShareWebViewClient);
        mSharePreview.setWebChromeClient(mShareWebViewChromeClient);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Nothing is loaded when the URI carries no action parameter.
        if (null != getPreview())
        {
            mSharePreview.loadUrl(getPreview().mPreviewUri);
        }
    }

    private final WebViewClient mShareWebViewClient = new WebViewClient()
    {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Any load error shows a toast: an informational no-internet message when offline,
            // otherwise an alert about a server error.
            if (!NetworkController.getInstance().isConnected())
            {
                CareDroidToast.showTextResource(getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
            }
            else
            {
                CareDroidToast.showTextResource(getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
            }
        }
    };

    private final WebChromeClient mShareWebViewChromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            // Guarded because the binding clears this field on unbind while the WebView may still
            // report progress.
            if (null != mSwipeRefreshLayout)
            {
                // The spinner stays on for every value below 100 and turns off only when progress
                // reports 100.
                mSwipeRefreshLayout.setRefreshing(progress < 100 || progress != 100);
            }
        }
    };

    @Override
    public boolean onShareTargetSelected(final ShareActionProvider shareActionProvider, final Intent intent)
    {
        // A target picked from the provider starts the download directly, without the permission
        // check used by the menu.
        mAction = Action.SHARE;
        startDownload();
        return true;
    }

    final void checkPermissionAndStartDownload()
    {
        // Despite its name, the flag is true when write access to external storage is not granted.
        boolean hasStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        // The runtime request is made only on Marshmallow and later; older versions grant the
        // permission at install time and go straight to the download.
        if (PlatformUtils.hasMarshmallow() && hasStoragePermission)
        {
            // Request code 2 must match the check in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        else
        {
            startDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // An empty result array, which Android delivers when the request is interrupted, is
        // ignored.
        boolean isPermitted = grantResults != null && grantResults.length > 0;
        if (requestCode == 2 && isPermitted)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startDownload();
            }
            else if (-1 == grantResults[0])
            {
                CareDroidToast.showTextResource(getActivity(), R.string.permission_denied, CareDroidToast.Style.ALERT);
            }
        }
    }

    private void startDownload()
    {
        // Skipped unless the fragment is attached and has a view, since the task needs the
        // activity and string resources.
        if (isAdded() && getView() != null)
        {
            Preview preview = getPreview();
            // A missing preview or a previous task still running makes the call do nothing, so
            // repeated taps start only one download.
            if (null != preview && !mTracker.isRunning(mDownloadDocumentTask))
            {
                mDownloadDocumentTask = new MedicationShareUtils.DownloadDocumentTask(getBaseActivity(),
                        mTracker,
                        getString(R.string.module_medication_share_downloading_file),
                        preview.getDocumentFileName(getActivity()),
                        this);
                // The preview's download URI goes to the task, which answers this fragment through
                // the Callback methods.
                mDownloadDocumentTask.executeParallel(preview.getDownloadUri());
            }
        }
    }

    @Override
    public void onDownloadDocumentSucceed(File file)
    {
        //A document has been downloaded : share or print it.
        switch (mAction)
        {
            case SHARE:
                // The file is exposed through a content URI, and the read grant flag lets the
                // chosen app open it.
                Uri shareUri = PlatformUtils.getShareUri(getContext(), file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Recipient and subject stay empty; the document file name goes into the text
                // body.
                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getPreview().getDocumentFileName(getActivity()));
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("application/pdf");
                // A chooser is always shown, titled with the module's dialog string.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.module_medication_share_dialog_title)));
                trackFeatureShare("Share medication list", getPreview());
                break;
            case PRINT:
                // Printing passes the local file path and the PDF type instead of a URI.
                PlatformUtils.printDocument(getActivity(), getPreview().getDocumentFileName(getActivity()), file.toString(), "application/pdf");
                trackFeatureShare("Print medication list", getPreview());
                break;
            default:
                //nothing to do here, not possible
                break;
        }
    }

    @Override
    public void onDownloadDocumentFailed()
    {
        // Failure shows the same alert for SHARE and PRINT.
        CareDroidToast.showTextResource(getActivity(), R.string.module_medication_share_doc_error_not_available, CareDroidToast.Style.ALERT);
    }

    @Override
    public void onDownloadDocumentCancelled()
    {
        //A document download has been cancelled : Show a toast
        switch (mAction)
        {
            case SHARE:
                CareDroidToast.showTextResource(getActivity(), R.string.module_medication_share_downloading_share_cancelled, CareDroidToast.Style.INFO);
                break;
            case PRINT:
                CareDroidToast.showTextResource(getActivity(), R.string.module_medication_share_downloading_print_cancelled, CareDroidToast.Style.INFO);
                break;
            default:
                //nothing to do here, not possible
                break;
        }
    }

    /**
     * Returns the current share preview relative to the URI.
     * <br/>
     ** @return the {@link Preview}, or null if the URI has no action parameter
     */
    private Preview getPreview()
    {
        if (mPreview == null)
        {
            // Only the first action parameter is read. It is parsed once and cached, and the
            // lookup is retried on each call while the result stays null.
            List<String> params = ModuleUri.getActionParameters(getUri());
            if (params != null && params.size() > 0)
            {
                mPreview = Preview.fromActionParameters(params.get(0));
            }
        }
        return mPreview;
    }

    private void trackFeatureShare(final String actionName, final Preview preview)
    {
        // An unknown document segment leaves the label null, and the event is still tracked with
        // that null label.
        String label = null;
        // For example, a preview whose segment is print_wallet is printed and logged as Print
        // medication list with the label Medication wallet card.
        if (TextUtils.equals(preview.mDocUrlSegment, "print_schedule"))
        {
            label = "Medication schedule";
        }
        else if (TextUtils.equals(preview.mDocUrlSegment, "print_list"))
        {
            label = "Medication list";
        }
        else if (TextUtils.equals(preview.mDocUrlSegment, "print_list_detail"))
        {
            label = "Medication detailed listed";
        }
        else if (TextUtils.equals(preview.mDocUrlSegment, "print_wallet"))
        {
            label = "Medication wallet card";
        }
        Analytics.getInstance().trackFeatureWithType("Export medications", actionName, label);
    }

}
