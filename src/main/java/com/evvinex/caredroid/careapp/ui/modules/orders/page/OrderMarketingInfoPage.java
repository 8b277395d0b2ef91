/*
 * A marketing step in the order wizard that needs no input, so it always counts as complete and
 * adds nothing to the review list. Besides what Page keeps, it stores a subtitle, and it builds
 * its screen from OrderMarketingFragment using the page URI and key.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.page;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderMarketingFragment;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class OrderMarketingInfoPage extends Page {

    private final String mSubTitle;

    public OrderMarketingInfoPage(Uri uri, ModelCallbacks callbacks,
            String formTitle, String subTitle, String pageTitle) {
        super(uri, callbacks, formTitle, pageTitle);
        mSubTitle = subTitle;
    }

    @Override
    public boolean isCompleted() {
        // No data is checked, so this step counts as complete from the moment it is created.
        return true;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    @Override
    public Fragment createFragment() {
        return OrderMarketingFragment.newInstance(mUri, getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
    }

}
