/*
 * Builds standalone views for Service items in two layouts, banner and card, plus an invisible
 * card-sized placeholder. Each build call inflates a fresh layout through the themed inflater
 * without attaching it to the parent. It then wraps the view in a holder that looks up its child
 * views once and fills image and text from the Service fields. Clicks go through a wrapper that
 * reports that holder's Service to the single listener given at construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class ServicesAdapter {

    /**
     * Passed as the size argument to CareDroidPicasso.loadInto for banner images only; card images
     * go through plain Picasso loading without it.
     */
    private static final int MAX_ALLOWED_SIZE = 1700;

    private final OnServiceClickListener mListener;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public ServicesAdapter(Context context, OnServiceClickListener listener) {
        mContext = context;
        mInflater = CareDroidTheme.createThemedInflater(context);

        // A null listener becomes the no-op FALLBACK, so the wrappers' onClick can always call it
        // without a null check.
        mListener = listener != null ? listener : OnServiceClickListener.FALLBACK;
    }

    public ServiceBannerViewHolder newBannerView(ViewGroup parent, Service service) {
        View view = mInflater.inflate(R.layout.list_item_service_banner, parent, false);
        ServiceBannerViewHolder holder = new ServiceBannerViewHolder(view, service);
        OnServiceClickListener listener = mListener;

        CareDroidPicasso.loadInto(holder.view.getContext(), holder.service.mImageUrl, holder.image, MAX_ALLOWED_SIZE);

        holder.title.setText(holder.service.mTitle);
        holder.body.setText(holder.service.mBody);
        holder.actionButton.setText(holder.service.mActionText);

        // One wrapper serves both the button and the content root, so tapping either reports the
        // same Service.
        OnServiceClickListenerWrapper listenerWrapper = new OnServiceClickListenerWrapper(holder.service, listener);
        holder.actionButton.setOnClickListener(listenerWrapper);
        holder.contentRoot.setOnClickListener(listenerWrapper);

        return holder;
    }

    public ServiceCardViewHolder newCardView(ViewGroup parent, Service service) {
        View view = mInflater.inflate(R.layout.list_item_service_card, parent, false);
        ServiceCardViewHolder holder = new ServiceCardViewHolder(view, service);
        OnServiceClickListener listener = mListener;

        CareDroidPicasso.getPicasso(holder.view.getContext()).load(Uri.parse(holder.service.mImageUrl)).into(holder.image);

        holder.title.setText(holder.service.mTitle);
        // The call-to-action gets a trailing arrow, e.g. mActionText "Book" shows as "Book >"; a
        // null mActionText would show as "null >" through string concatenation.
        holder.actionText.setText(holder.service.mActionText + " >");
        // Unlike the banner, the whole card view is the click target.
        holder.view.setOnClickListener(new OnServiceClickListenerWrapper(holder.service, listener));

        return holder;
    }

    public View newEmptyCardView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.list_item_service_card, parent, false);
        // INVISIBLE rather than GONE keeps the card's measured space, so the placeholder fills a
        // slot like a real card without showing anything, and no click listener is attached.
        view.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * What every service view holder has: its inflated view.
     */
    static class ViewHolder {
        public final View view;

        ViewHolder(View itemView) {
            this.view = itemView;
        }
    }

    /**
     * Holds a card's views, resolved once in the constructor; the casts require that the layout
     * ids refer to ImageView and TextView widgets, else a ClassCastException is thrown.
     */
    static class ServiceCardViewHolder extends ViewHolder {
        public final ImageView image;
        public final Service service;
        public final TextView title;
        public final TextView actionText;

        public ServiceCardViewHolder(View itemView, Service service) {
            super(itemView);
            this.service = service;
            this.image = (ImageView) ViewUtils.findView(view, R.id.list_item_service_card_img);
            this.title = (TextView) ViewUtils.findView(view, R.id.list_item_service_card_title);
            this.actionText = (TextView) ViewUtils.findView(view, R.id.list_item_service_card_cta);
        }
    }

    /**
     * Same pattern for banners; contentRoot stays an untyped View because it only needs a click
     * listener, while the action control must be a Button.
     */
    static class ServiceBannerViewHolder extends ViewHolder {
        public final ImageView image;
        public final View contentRoot;
        public final TextView body;
        public final Service service;
        public final TextView title;
        public final Button actionButton;

        public ServiceBannerViewHolder(View itemView, Service service) {
            super(itemView);
            this.service = service;
            this.contentRoot = ViewUtils.findView(view, R.id.list_item_service_banner_content_root);
            this.image = (ImageView) ViewUtils.findView(view, R.id.list_item_service_banner_img);
            this.title = (TextView) ViewUtils.findView(view, R.id.list_item_service_banner_title);
            this.body = (TextView) ViewUtils.findView(view, R.id.list_item_service_banner_body);
            this.actionButton = (Button) ViewUtils.findView(view, R.id.list_item_service_banner_button);
        }
    }

    /**
     * Adapts View.OnClickListener to OnServiceClickListener by fixing the Service at creation, so
     * every view sharing this wrapper reports the item it was built for.
     */
    private static class OnServiceClickListenerWrapper implements View.OnClickListener {

        private final Service service;
        private final OnServiceClickListener listener;

        public OnServiceClickListenerWrapper(Service service, OnServiceClickListener listener) {
            this.service = service;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            listener.onServiceClickAsked(service);
        }
    }
}
