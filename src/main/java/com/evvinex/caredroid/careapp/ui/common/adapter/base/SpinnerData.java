package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import java.util.List;

/**
 * A selection view whose shown (UI) items stand for data items (e.g. values sent to the server),
 * matched by position.
 */
public interface SpinnerData {

    /**
     * @return the data item of the selection, "" when nothing is selected.
     */
    String getSelectedDataItem();

    /**
     * @return the UI item that stands for this data item, or null.
     */
    Object getUiItem(Object dataItem);

    void setDataItems(List items);
}
