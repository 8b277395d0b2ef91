/*
 * Feeds a list of medication document previews, and each item renders its preview page in a small
 * WebView with a title. Callers rebuild the content with startUpdate, then one update per Preview,
 * then finishUpdate; only previews marked available are kept. While an update is running,
 * mInvalidate forces each item view to be inflated and loaded afresh instead of reused. Each
 * PreviewHolder owns two WebView clients that switch between the page and an error panel. They
 * also record in loaded whether the page finished, so recycled views reload only when needed.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter to hold Medication share previews
 */
public final class MedicationSharePreviewsAdapter extends BaseAdapter
{

    /**
     * The associated context
     */
    private final Context mContext;

    /**
     * The actual inflater
     */
    private final LayoutInflater mInflater;

    /**
     * The share preview list
     */
    private final List<Preview> mPreviewList;
    /**
     * True between startUpdate and finishUpdate; getView then ignores recycled views and their
     * cached load state.
     */
    private boolean mInvalidate;

    /**
     * Creates a Medication share previews adapter instance
     *
     * @param context The owning context
     */
    public MedicationSharePreviewsAdapter(final Context context)
    {
        mPreviewList = new ArrayList<>();
        mInvalidate = false;
        mContext = context;
        mInflater = CareDroidTheme.createThemedInflater(context);
    }


    /**
     * Start updating the adapter.
     * When updating new preview, the adapter is wiped clean.
     * All previously generated previews will be rebuilt.
     */
    public final void startUpdate()
    {
        // Clearing and notifying first empties the list on screen before any new preview arrives.
        mPreviewList.clear();
        mInvalidate = true;
        notifyDataSetChanged();
    }

    /**
     * Adds a new preview to the adapter for displaying.
     * The adapter is refreshed on completion
     *
     * @param preview The {@link Preview} to add to the adapter.
     */
    public final void update(final Preview preview)
    {
        // A preview that is not available is dropped, but the adapter is still notified.
        if (preview.mAvailable)
        {
            mPreviewList.add(preview);
        }
        notifyDataSetChanged();
    }

    /**
     * Finish updating the adapter.
     */
    public final void finishUpdate()
    {
        mInvalidate = false;
    }

    @Override
    public final int getCount()
    {
        return mPreviewList.size();
    }

    @Override
    public final Preview getItem(int position)
    {
        return mPreviewList.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // Ids are positions, so they change whenever the list is rebuilt.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        final Preview preview = mPreviewList.get(position);
        PreviewHolder previewHolder;
        if (null == convertView || mInvalidate)
        {
            // Inflated without a parent; the layout params set below take the place of ones a
            // parent would supply.
            convertView = mInflater.inflate(R.layout.list_item_medication_share_preview, null);
            // The holder picks the error or content layout from this preview only when it is
            // created.
            previewHolder = PreviewHolder.create(mContext, convertView, preview);
            // Each cell is half the screen width and 50 pixels taller than wide; on a 1080 pixel
            // wide screen that gives 540 by 590.
            int width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width + 50));
            convertView.setTag(previewHolder);
        }
        else
        {
            previewHolder = (PreviewHolder) convertView.getTag();
        }
        // A reused view reloads when its last load did not finish, during an update, or when it
        // now shows a different preview; otherwise the loaded page is kept.
        if (!previewHolder.loaded || mInvalidate || previewHolder.preview != preview)
        {
            previewHolder.preview = preview;
            previewHolder.contentView.setInitialScale(100);
            previewHolder.contentView.loadUrl(preview.getPreviewUri().toString());
            previewHolder.titleView.setText(preview.mTitleResId);
        }
        return convertView;
    }

    /**
     * Holder class act as an item in the adapter
     */
    private static class PreviewHolder
    {
        /**
         * Shown instead of the WebView when the preview had a server error or the page failed to
         * load.
         */
        private View noContentRoot;
        TextView noContentText;
        WebView contentView;
        TextView titleView;
        /**
         * Set by the chrome client when progress reaches 100 and reset on a load error; getView
         * reloads the page while it is false.
         */
        boolean loaded = false;
        private Preview preview;

        public static PreviewHolder create(Context context, View convertView, Preview preview)
        {
            return new PreviewHolder(context, convertView, preview);
        }

        @SuppressLint("SetJavaScriptEnabled")
        private PreviewHolder(Context context, View convertView, Preview preview)
        {
            this.preview = preview;
            this.noContentRoot = convertView.findViewById(R.id.list_item_medication_share_preview_no_content_root);
            this.noContentText = (TextView) convertView.findViewById(R.id.list_item_medication_share_preview_no_content_text);
            this.contentView = (WebView) convertView.findViewById(R.id.list_item_medication_share_preview_content);
            this.titleView = (TextView) convertView.findViewById(R.id.list_item_medication_share_preview_title);
            // A preview flagged with m500Error gets only the error panel, and no clients or
            // settings are set up on its WebView.
            if (preview.m500Error)
            {
                contentView.setVisibility(View.GONE);
                noContentRoot.setVisibility(View.VISIBLE);
            }
            else
            {
                contentView.setVisibility(View.VISIBLE);
                noContentRoot.setVisibility(View.GONE);
                this.contentView.setWebChromeClient(new PreviewWebChromeClient(this));
                this.contentView.setWebViewClient(new PreviewWebClient(this));
                // Transparent so the cell background shows around the page.
                this.contentView.setBackgroundColor(Color.TRANSPARENT);
                final WebSettings settings = this.contentView.getSettings();
                // Zoom is supported, but no zoom controls are drawn in the small cell.
                settings.setBuiltInZoomControls(false);
                settings.setDisplayZoomControls(false);
                settings.setSupportZoom(true);
                settings.setUseWideViewPort(true);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                settings.setUserAgentString(HttpExecutor.buildUserAgent(context));
                settings.setAppCacheEnabled(false);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setJavaScriptEnabled(true);
            }

        }

        /**
         * Inner class to show an error text when the content fails to load
         */
        private static final class PreviewWebClient extends WebViewClient
        {
            private final PreviewHolder holder;

            public PreviewWebClient(PreviewHolder holder)
            {
                this.holder = holder;
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Each new load shows the page again and hides an error panel left by an earlier
                // failure.
                this.holder.contentView.setVisibility(View.VISIBLE);
                this.holder.noContentRoot.setVisibility(View.GONE);
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                this.holder.loaded = false;
                this.holder.contentView.setVisibility(View.GONE);
                this.holder.noContentRoot.setVisibility(View.VISIBLE);
                // The message depends on connectivity when the error happens; the null checks
                // cover a layout where the text view was not found.
                if (!NetworkController.getInstance().isConnected())
                {
                    if (this.holder.noContentText != null)
                    {
                        this.holder.noContentText.setText(R.string.module_medication_share_preview_error_no_network);
                    }
                }
                else
                {
                    if (this.holder.noContentText != null)
                    {
                        this.holder.noContentText.setText(R.string.module_medication_share_preview_error_not_available);
                    }
                }
            }
        }

        /**
         * Inner class to track when the content has been loaded
         */
        private static final class PreviewWebChromeClient extends WebChromeClient
        {
            private final PreviewHolder holder;

            private PreviewWebChromeClient(PreviewHolder holder)
            {
                this.holder = holder;
            }

            @Override
            public final void onProgressChanged(WebView view, int newProgress)
            {
                // Any progress below 100 marks the holder as not loaded, so a reload started by
                // getView clears the flag until it completes.
                this.holder.loaded = newProgress == 100;
            }
        }
    }

}
