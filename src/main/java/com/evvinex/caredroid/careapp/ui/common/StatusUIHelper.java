/*
 * Shows a model's sync state on an optional status text and an optional indicator view. A model
 * that is new or dirty gets a visible indicator: grey when it has no RestStatus, or the theme's
 * report color plus the error text when it has one. Any other model has its text hidden and its
 * indicator made invisible.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;

public class StatusUIHelper {

    public static void updateStatus(View statusView, BaseCachedModel baseCachedModel) {
        // Passes no text view, so only the indicator is updated.
        updateStatus(null, statusView, baseCachedModel);
    }

    /**
     * Either view may be null and is then skipped; baseCachedModel must not be null.
     */
    public static void updateStatus(TextView status, View statusView, BaseCachedModel baseCachedModel) {
        final int color = CareDroidTheme.getInstance().getReportColor();
        final RestStatus restStatus = baseCachedModel.getRestStatus();

        if (baseCachedModel.isNew() || baseCachedModel.isDirty()) {
            if (status != null) {
                status.setVisibility(View.GONE);
            }
            if (restStatus == null) {
                if (statusView != null) {
                    statusView.setBackgroundResource(R.color.grey_500);
                }
            } else {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    status.setText(restStatus.getErrorsAsString());
                }
                if (statusView != null) {
                    statusView.setBackgroundColor(color);
                }
            }
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
            }
        } else {
            if (status != null) {
                status.setVisibility(View.GONE);
            }
            if (statusView != null) {
                // INVISIBLE rather than GONE keeps the indicator's space in the layout.
                statusView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
