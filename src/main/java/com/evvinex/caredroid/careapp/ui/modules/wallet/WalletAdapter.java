/*
 * Lists the cards returned by an ORMLite prepared query, inflating one row layout per card and
 * binding a scaled front-image preview and the card label. The preview size and margin are
 * computed once in the constructor and reused by every bindView call.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.OrmliteCursorAdapter;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost;
import com.j256.ormlite.stmt.PreparedQuery;

public final class WalletAdapter extends OrmliteCursorAdapter<Card> {

    private final Context mContext;
    private final int mMargin;
    private final int mPreviewSizeHeight;
    private final int mPreviewSizeWidth;

    public WalletAdapter(Context context, PreparedQuery<Card> preparedQuery) {
        super(context, preparedQuery);
        mContext = context;

        // Previews are a third of the scanned card size, and the int cast truncates; for example,
        // a 900 by 570 pixel card gives a 297 by 188 preview.
        mPreviewSizeWidth = (int) (CardScanCameraHost.getCardSizeWidth(context) * 0.33f);
        mPreviewSizeHeight = (int) (CardScanCameraHost.getCardSizeHeight(context) * 0.33f);

        final float density = context.getResources().getDisplayMetrics().density;
        // A 16 dp margin converted to pixels; at density 2.0 this gives 32 pixels.
        mMargin = (int) (16.0f * density);
    }

    @Override
    protected final View newView(Context context, ViewGroup parent, Card card) {
        return getInflater().inflate(R.layout.list_item_wallet_card, parent, false);
    }

    @Override
    protected final void bindView(Context context, View view, Card card) {
        // Set the size and style of the card preview view
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mPreviewSizeWidth, mPreviewSizeHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(mMargin, mMargin, mMargin, mMargin);
        final ImageView imageView = (ImageView) view.findViewById(R.id.list_item_wallet_card_image);
        imageView.setLayoutParams(layoutParams);

        // Set the image URI
        final Uri uri = card.getFrontImageUri(context);
        // Loading is skipped when the card has no front image.
        if (uri != null) {
            CareDroidPicasso.getPicasso(mContext).load(uri).into(imageView);
        }

        // Set the text information
        TextView textView = (TextView) view.findViewById(R.id.list_item_wallet_card_label);
        textView.setText(card.mLabel);
    }

}
