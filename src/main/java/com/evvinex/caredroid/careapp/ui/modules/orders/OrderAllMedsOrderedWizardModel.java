/*
 * Defines the wizard used when every medication has already been ordered: its root page list holds
 * a single optional marketing page, with title and subtitle taken from string resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderMarketingInfoPage;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.model.PageList;

public class OrderAllMedsOrderedWizardModel extends AbstractWizardModel {

    public OrderAllMedsOrderedWizardModel(Context context, Uri uri) {
        super(context, uri, false);
        // The root list is assigned as soon as the superclass constructor returns, so the wizard
        // starts with the one marketing page, which receives this model as its second argument.
        mRootPageList = onNewRootPageList();
    }

    @Override
    protected PageList onNewRootPageList() {
        Page page = new OrderMarketingInfoPage(getUri(), this,
                mContext.getString(R.string.module_order_refill_marketing_title),
                mContext.getString(R.string.module_order_refill_marketing_sub_title),
                "Marketing").setRequired(false);

        return new PageList(page);
    }

}
