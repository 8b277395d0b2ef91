/*
 * Configures the module named native_order. The constructor creates one OrdersLocalSettings under
 * that same name, and every settings call returns it. Order is declared as the model class, with
 * no analytics type, and each call returns a new array of four sync content type codes.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    private final OrdersLocalSettings mSettings;

    public Config(Context context) {
        super(context);

        this.mSettings = new OrdersLocalSettings(context, "native_order");
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getName() {
        return "native_order";
    }

    @Override
    public Class getModelClass() {
        return Order.class;
    }

    @Override
    public OrdersLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public Integer[] getSyncContentTypes() {
        return new Integer[] {38, 48, 2, 25};
    }
}
