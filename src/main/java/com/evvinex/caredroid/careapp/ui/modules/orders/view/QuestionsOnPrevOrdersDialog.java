/*
 * Shows a titleless, full-width dialog about questions on earlier orders. Part of its description
 * text is a link in the theme's primary color; tapping it tells the listener to send an inbox
 * message and then closes the dialog, while the "got it" button only closes it. The listener is
 * the parent fragment when that fragment implements QuestionsOnPrevOrdersListener, and a no-op
 * otherwise.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class QuestionsOnPrevOrdersDialog extends BaseDialogFragment {
    @BindView(R.id.dialog_questions_on_prev_orders_description)
    SpannableTextView mDescription;

    private int mColorPrimary;

    /**
     * Never null: it starts as FALLBACK, and setListener swaps a null listener for FALLBACK too.
     */
    QuestionsOnPrevOrdersListener mListener = QuestionsOnPrevOrdersListener.FALLBACK;

    public static QuestionsOnPrevOrdersDialog newInstance() {
        return new QuestionsOnPrevOrdersDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instanceof check is also false for a null parent, so a dialog with no
        // listener-capable parent keeps the no-op listener.
        if (getParentFragment() instanceof QuestionsOnPrevOrdersListener) {
            setListener((QuestionsOnPrevOrdersListener) getParentFragment());
        }

        // The primary color is read once at creation and reused for the link in onCreateView.
        mColorPrimary = CareDroidTheme.getInstance().getPrimaryColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // This string is passed to clickify as the part of the description that becomes clickable
        // and is colored with the primary color.
        final String text = getString(R.string.module_order_refill_questions_about_prev_description_clickable_part);
        mDescription.clickify(mColorPrimary, true, new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View widget, int position, String text) {
                // The listener runs before dismiss, so it is notified even though the dialog
                // closes right after.
                mListener.onSendInboxMessageClicked();
                dismiss();
            }
        }, text);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_questions_on_prev_orders;
    }

    public void setListener(QuestionsOnPrevOrdersListener listener) {
        mListener = listener == null ? QuestionsOnPrevOrdersListener.FALLBACK : listener;
    }

    @OnClick(R.id.dialog_questions_on_prev_orders_got_it)

    protected void onGotItClicked() {
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty RelativeLayout only gives the new dialog a content view with match-parent
        // width; DialogFragment later sets the view returned by onCreateView as the dialog's
        // content.
        final ViewGroup mQuickActionsContainer = new RelativeLayout(getActivity());
        mQuickActionsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mQuickActionsContainer);
        // The window layout is set after setContentView so the dialog fills the screen width and
        // is only as tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    public interface QuestionsOnPrevOrdersListener {
        void onSendInboxMessageClicked();

        /**
         * A no-op default, so clicks on the link are safe to handle when no parent is listening.
         */
        QuestionsOnPrevOrdersListener FALLBACK = new QuestionsOnPrevOrdersListener() {
            @Override
            public void onSendInboxMessageClicked() {

            }
        };
    }
}
