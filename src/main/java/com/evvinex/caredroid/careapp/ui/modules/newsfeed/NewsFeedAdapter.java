/*
 * Binds each NewsFeed row from an OrmLite cursor query to a list item, loading the avatar and
 * photo through CareDroidPicasso and passing share and read-more clicks to a NewsItemCallback. The
 * photo area is held at a fixed loading height while Picasso works and switches to wrap-content
 * once the image arrives. The adapter itself is the click listener for every row's buttons, and
 * the clicked NewsFeed travels in each view's tag under list_item_value.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.OrmliteCursorAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

public class NewsFeedAdapter extends OrmliteCursorAdapter<NewsFeed> implements View.OnClickListener {

    /**
     * Caps the requested photo size only when the screen is wider than tall; see
     * getDesiredPhotoSize.
     */
    private static final int MAX_ALLOWED_SIZE = 1600;
    /**
     * Held weakly so the adapter does not keep the callback reachable; once it is collected, get()
     * returns null and onClick drops clicks.
     */
    private final WeakReference<NewsItemCallback> mCallbackRef;
    private final DisplayMetrics mMetrics;
    /**
     * These two params objects are shared by every row, so no row allocates its own.
     */
    final LinearLayout.LayoutParams mWrapPhotoParams;
    final LinearLayout.LayoutParams mLoadingPhotoParams;

    public interface NewsItemCallback {
        void onReadMoreAsked(NewsFeed share);
        void onShareNewsAsked(NewsFeed share);
    }

    public NewsFeedAdapter(Context context, PreparedQuery<NewsFeed> preparedQuery, NewsItemCallback callback) {
        super(context, preparedQuery);
        mCallbackRef = new WeakReference<>(callback);
        mMetrics = context.getResources().getDisplayMetrics();
        mWrapPhotoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 200 dp converted to pixels: with density 2.0 the loading height is 400 px.
        mLoadingPhotoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (mMetrics.density * 200));
    }

    @Override
    protected View newView(Context context, ViewGroup parent, NewsFeed object) {
        return getInflater().inflate(R.layout.list_item_news_feed, parent, false);
    }

    @Override
    protected void bindView(Context context, View view, NewsFeed object) {
        // The root row view carries the item too, not only the two buttons.
        view.setTag(R.id.list_item_value, object);
        final TextView topicView = ViewUtils.findView(view, R.id.list_item_news_feed_topic);
        final TextView subtopicView = ViewUtils.findView(view, R.id.list_item_news_feed_subtopic);
        final RoundImageView share = ViewUtils.findView(view, R.id.list_item_news_feed_share);
        final TextView readMore = ViewUtils.findView(view, R.id.list_item_news_feed_read_more);

        final TextView title = ViewUtils.findView(view, R.id.list_item_news_feed_title);
        final TextView summary = ViewUtils.findView(view, R.id.list_item_news_feed_summary);
        final AvatarCircleView avatar = ViewUtils.findView(view, R.id.list_item_news_feed_avatar);
        final View photoRootView = ViewUtils.findView(view, R.id.list_item_news_feed_photo_root);
        final ImageView photo = ViewUtils.findView(view, R.id.list_item_news_feed_photo);

        // With an empty avatar URL no load is started and the avatar view is left as it is.
        if (!TextUtils.isEmpty(object.mAvatarUrl)) {
            CareDroidPicasso.loadAvatarCircle(object.mAvatarUrl).into(avatar);
        }

        if (!TextUtils.isEmpty(object.mPhotoUrl)) {
            // Before loading, the image is hidden and its container is forced to the fixed loading
            // height, so the row reserves space for the photo.
            photo.setVisibility(View.GONE);
            photoRootView.setLayoutParams(mLoadingPhotoParams);
            photoRootView.setVisibility(View.VISIBLE);
            CareDroidPicasso.loadIntoWithCallback(context, object.mPhotoUrl, photo, getDesiredPhotoSize(),
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            // On success the container wraps the loaded image and the image
                            // becomes visible.
                            photoRootView.setLayoutParams(mWrapPhotoParams);
                            photo.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            // On failure the container goes back to the loading height and the
                            // image stays hidden.
                            photoRootView.setLayoutParams(mLoadingPhotoParams);
                            photo.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Without a photo URL the whole photo area collapses.
            photo.setVisibility(View.GONE);
            photoRootView.setVisibility(View.GONE);
        }

        topicView.setText(object.mTopic);
        // The sub-topic line is formatted from a string resource with the sub-topic and the source
        // as its two arguments.
        subtopicView.setText(getContext().getString(R.string.module_news_feed_sub_topic, object.mSubTopic, object.mSource));
        title.setText(object.mTitle);
        summary.setText(object.mSummary);

        // onClick receives the button, not the row, so each button needs its own tag with the
        // item.
        share.setTag(R.id.list_item_value, object);
        share.setOnClickListener(this);
        readMore.setTag(R.id.list_item_value, object);
        readMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If the callback has been collected, the click does nothing.
        NewsItemCallback callback = mCallbackRef.get();
        if (callback != null) {
            // Any view id other than the share and read-more buttons is ignored.
            switch (v.getId()) {
                case R.id.list_item_news_feed_share:
                    callback.onShareNewsAsked((NewsFeed) v.getTag(R.id.list_item_value));
                    break;
                case R.id.list_item_news_feed_read_more:
                    callback.onReadMoreAsked((NewsFeed) v.getTag(R.id.list_item_value));
                    break;
            }
        }
    }

    /**
     * Landscape uses the width capped at MAX_ALLOWED_SIZE; portrait or square uses the smaller
     * side, which is the width. For example, 2560x1440 gives 1600, 1200x800 gives 1200 and
     * 1080x1920 gives 1080.
     */
    private int getDesiredPhotoSize() {
        return mMetrics.widthPixels > mMetrics.heightPixels
                ? Math.min(mMetrics.widthPixels, MAX_ALLOWED_SIZE)
                : Math.min(mMetrics.heightPixels, mMetrics.widthPixels);
    }
}
