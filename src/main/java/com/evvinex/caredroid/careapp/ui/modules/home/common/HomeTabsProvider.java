/*
 * Builds the ordered list of header tabs for the home screen: a news feed tab and an updates tab,
 * with an inbox tab put in front of them only when the caller asks for inbox priority.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.common;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeTabTipsFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.newsfeed.NewsFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeTabsProvider {

    //region Public methods
    public static List<BaseHeaderFragment.HeaderTab> getHomeTabs(boolean prioritizeInbox) {
        List<BaseHeaderFragment.HeaderTab> tabs = new ArrayList<>();

        // With prioritizeInbox false the list holds two tabs; with true it holds three, and the
        // inbox tab is at index 0.
        if (prioritizeInbox) {
            tabs.add(new BaseHeaderFragment.HeaderTab(InboxConversationsFragment.class, R.string.module_home_tabs_inbox));
        }
        tabs.add(new BaseHeaderFragment.HeaderTab(NewsFeedFragment.class, R.string.module_home_tabs_news_feed));
        tabs.add(new BaseHeaderFragment.HeaderTab(HomeTabTipsFragment.class, R.string.module_home_tabs_updates));

        return tabs;
    }
    //endregion
}
