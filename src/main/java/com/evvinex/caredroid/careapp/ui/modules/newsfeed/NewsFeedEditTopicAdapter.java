/*
 * Shows every news feed topic as a checkable row and records the user's toggles. PostProcessor
 * runs on the loader's result: it reads the singleton Settings row and fills a NewsFeedTopicCache
 * that maps list positions to each topic with an original and a current selection state.
 * swapResult adopts that AdapterResult, getView renders rows from it, and onClick flips a row's
 * check and writes the new state into the cache. The owning fragment reads getTopicCache later to
 * persist whatever differs from the original state.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.TopicList;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.sql.SQLException;
import java.util.List;

public class NewsFeedEditTopicAdapter extends BaseAdapter implements View.OnClickListener, AdapterExt {

    private final LayoutInflater mInflater;
    private final int mPrimaryColor;
    /**
     * Null until swapResult receives a result; getCount reports 0 meanwhile, so getView is not
     * asked for rows.
     */
    private AdapterResult mResults;

    public NewsFeedEditTopicAdapter(Context context) {
        mInflater = CareDroidTheme.createThemedInflater(context);
        // The primary color is read once here and used to tint every row's check mark.
        mPrimaryColor = CareDroidTheme.getInstance().getPrimaryColor();
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its holder is stored under
        // list_item_holder for reuse.
        if (convert == null) {
            convert = mInflater.inflate(R.layout.list_item_news_feed_topic_edit, parent, false);
            holder = new ViewHolder(convert, mPrimaryColor);
            convert.setTag(R.id.list_item_holder, holder);
        } else {
            holder = (ViewHolder) convert.getTag(R.id.list_item_holder);
        }
        // Relies on mResults being set, which holds because getCount is 0 while it is null.
        final NewsFeedTopic topic = mResults.getTopic(position);
        convert.setTag(R.id.list_item_value, topic);
        // itemView is the same view as convert, so the clicked view carries both the holder tag
        // and the topic tag that onClick reads.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.list_item_value, topic);
        holder.topicCheck.setText(topic.mTopic);
        holder.topicCheck.setChecked(mResults.isSelected(position));
        return convert;
    }

    @Override
    public void onClick(View v) {
        final ViewHolder holder = (ViewHolder) v.getTag(R.id.list_item_holder);
        // The check is toggled first, so the state written to the cache always matches what the
        // row now shows.
        holder.topicCheck.toggle();
        holder.topicCheck.invalidate();
        final NewsFeedTopic topic = (NewsFeedTopic) v.getTag(R.id.list_item_value);
        mResults.getTopicCache().changeState(topic, holder.topicCheck.isChecked());
    }

    public AdapterResult getResults() {
        return mResults;
    }

    @Override
    public int getCount() {
        return mResults != null ? mResults.getTopicCache().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the cache size returns null.
        return position < mResults.getTopicCache().size() ? mResults.getTopic(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public LoaderResult getResult() {
        return new LoaderResult(mResults);
    }

    public NewsFeedTopicCache getTopicCache() {
        // No cache until the loader delivered its result
        return mResults != null ? mResults.getTopicCache() : null;
    }

    @Override
    public void swapResult(LoaderResult results) {
        // A null result clears the data and invalidates the list; a non-null result is adopted
        // only when none is held, so a second result never replaces the cache that already holds
        // the user's toggles.
        if (results == null) {
            mResults = null;
            notifyDataSetInvalidated();
        } else if (mResults == null) {
            mResults = (AdapterResult) results.getProcessedData();
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor {

        private static final String TAG = PostProcessor.class.getSimpleName();

        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            // A result is always returned: its cache stays empty when the settings row is missing,
            // there are no topics, or the query fails.
            AdapterResult results = new AdapterResult();
            NewsFeedTopicCache topicCache = results.getTopicCache();
            try {
                SettingsDao settingsDao = (SettingsDao) Content.getInstance().getDao(Settings.class);
                // The user's settings live in the single row whose id is "singleton".
                results.settings = OrmLiteUtils.findFirstWhere(settingsDao, "id", "singleton");
                if (results.settings != null) {
                    TopicList userTopics = results.settings.getTopics();
                    List<NewsFeedTopic> allTopics = (List<NewsFeedTopic>) loaderResult.data;
                    if (allTopics != null && allTopics.size() > 0) {
                        // The position advances only when a topic is added, so cache positions run
                        // from 0 without gaps; for topics A, B, C with none reported as existing,
                        // they get 0, 1 and 2.
                        int position = 0;
                        for (NewsFeedTopic topic : allTopics) {
                            if (!topicCache.isTopicExists(topic)) {
                                // Create the initial state (selected if the topic is in the local settings)
                                // and put it into the cache
                                final boolean selected = userTopics.contains(topic.mTopic);
                                // Original and current state start equal, so a topic counts as
                                // changed only after the user toggles it.
                                topicCache.put(position, new NewsFeedTopicCache.Value(topic,
                                        new NewsFeedTopicCache.State(selected, selected)));
                                // Increment the topic position
                                position++;
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                // On an SQL error the failure is reported and the cache built up to that point is
                // returned.
                CareDroidBugReport.reportWithException(TAG, "Failed to build the news feed topic list", e);
            }
            return results;
        }
    }

    /**
     * Carries the loaded settings and the topic cache from the loader's worker to the adapter.
     */
    static final class AdapterResult {
        private Settings settings;
        private NewsFeedTopicCache topicCache;

        AdapterResult() {
            topicCache = new NewsFeedTopicCache();
        }

        @NonNull
        public final NewsFeedTopicCache getTopicCache() {
            return topicCache;
        }

        @Nullable
        public final NewsFeedTopic getTopic(int index) {
            // Returns the topic of the cache entry at index, or null when index is greater than
            // the cache size.
            return index <= topicCache.size() ? topicCache.get(index).getTopic() : null;
        }

        public final boolean isSelected(int index) {
            // Returns the current selection of the entry at index, or false when index is greater
            // than the cache size.
            return index <= topicCache.size() ? topicCache.get(index).isSelected() : false;
        }
    }

    static class ViewHolder {
        View itemView;
        CheckedTextView topicCheck;

        private ViewHolder(View itemView, int primaryColor) {
            this.itemView = itemView;
            this.topicCheck = ViewUtils.findView(itemView, R.id.list_item_news_feed_topic_edit_topic);
            // The check-mark drawable is tinted with the theme's primary color using SRC_ATOP.
            this.topicCheck.getCheckMarkDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
