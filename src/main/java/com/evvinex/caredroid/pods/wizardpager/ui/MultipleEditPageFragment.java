/*
 * Collects one or more free-text entries for a wizard Page and stores them as a string list in the
 * page's data bundle. newInstance packs the page key, URI and UiParameters into the arguments.
 * onAttach takes both callbacks from the parent fragment before onCreate uses them to look up the
 * page, and the suggestions adapter is built there too. A text watcher on the main field switches
 * the action view between skip and add and writes that single value. Clicking the action either
 * skips and advances, or appends an optional row. onMoveToNextPage rebuilds the final list from
 * every field in the container.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.pods.wizardpager.model.Page;

import java.util.ArrayList;

/**
 * Page for entering multiple line in a row.
 */
public class MultipleEditPageFragment extends BaseFragment implements WizardPageListener {

	/**
	 * Argument bundle keys derived from TAG; newInstance writes them and onCreate reads them back.
	 */
	protected static final String KEY_PAGE = Authorities.keyName(TAG, "key");
	protected static final String KEY_UI_PARAMETERS = Authorities.keyName(TAG, "ui_parameters");

	/**
	 * In the skip state (0) the action shows mActionNotRes and skips the page. In the add state
	 * (1) it shows mActionAddRes and appends a row.
	 */
	private static final int ACTION_STATE_SKIP = 0;
	private static final int ACTION_STATE_ADD = 1;

	/**
	 * Resolved in onCreate through the callback using the key from the arguments; every write
	 * below goes into its data bundle followed by notifyDataChanged.
	 */
	Page mPage;
	UiParameters mUiParameters;

	@BindView(R.id.pods_wizard_fragment_page_multiple_edit_container) LinearLayout mEditContainerView;

	@BindView(R.id.pods_wizard_fragment_page_multiple_edit_title) TextView mTitleView;
	@BindView(R.id.pods_wizard_fragment_page_multiple_edit) AutoCompleteTextView mEditView;
	@BindView(R.id.pods_wizard_fragment_page_multiple_edit_action) TextView mActionView;
	/**
	 * Changed only through setActionState, so the state and the label shown stay in step.
	 */
	private int mActionState = ACTION_STATE_SKIP;

	/**
	 * The main field and every added row share this adapter, which is filled from the
	 * mSuggestionRes string array.
	 */
	private BoldArrayAdapter mEditSuggestionsAdapter;

	/**
	 * The key is resolved into a Page only later, in onCreate; the URI is stored under the base
	 * class's KEY_FRAGMENT_URI_ARG.
	 */
	public static MultipleEditPageFragment newInstance(final Uri uri, final String key,
													   final UiParameters parameters) {
		final MultipleEditPageFragment fragment = new MultipleEditPageFragment();
		final Bundle arguments = new Bundle();
		arguments.putString(KEY_PAGE, key);
		arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
		arguments.putParcelable(KEY_UI_PARAMETERS, parameters);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * The no-op fallbacks cover calls made before attach; onAttach replaces them and onDetach sets
	 * them to null.
	 */
	private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;

	private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// The parent fragment must implement both interfaces, or these casts throw
		// ClassCastException.
		mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
		mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		mUiParameters = arguments.getParcelable(KEY_UI_PARAMETERS);
		mPage = mPageFragmentCallback.onGetPage(arguments.getString(KEY_PAGE));
		mEditSuggestionsAdapter = new BoldArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(mUiParameters.mSuggestionRes));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.pods_wizard_fragment_page_multiple_edit;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		final View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Configure views
		mTitleView.setText(mPage.getTitle());
		mEditView.setHint(mUiParameters.mEditMandatoryHintRes);
		// With a threshold of 1, suggestions appear after the first typed character.
		mEditView.setThreshold(1);
		mEditView.setAdapter(mEditSuggestionsAdapter);
		mEditView.addTextChangedListener(mEditWatcher);
		// Sets the initial label; from here on the watcher flips the state as the text changes.
		setActionState(ACTION_STATE_SKIP);

		return rootView;
	}

	@OnClick(R.id.pods_wizard_fragment_page_multiple_edit_action)
	public void onActionClickAsked(final View view) {
		// Manage action according to the current state
		switch (mActionState) {
			case ACTION_STATE_SKIP:
				if (mUiParameters.mDefaultContentWhenSkip) {
					// Even when skipping, fill in the default content
					final String defaultContent = getString(mUiParameters.mDefaultContentRes);
					// The watcher is detached while the default text is set, so this programmatic
					// change neither switches to add nor stores the value through the watcher.
					mEditView.removeTextChangedListener(mEditWatcher);
					mEditView.setText(defaultContent);
					mEditView.addTextChangedListener(mEditWatcher);
				} else {
					// Flag the page as skipped
					mPage.getData().putBoolean(mUiParameters.mSkippedKey, true);
					mPage.notifyDataChanged();
				}
				// Both skip branches advance the wizard.
				mPageFragmentCallback.moveToNextPage();
				break;
			case ACTION_STATE_ADD:
				// The main field keeps its text; the new row is only an extra optional entry.
				addCollectionItem();
				break;
			default:
				// Unknown action
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// Detaches the watcher before the view is torn down.
		mEditView.removeTextChangedListener(mEditWatcher);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// From here on the callbacks are unusable until a new onAttach sets them again.
		mPageFragmentCallback = null;
		mPageAnalyticsCallback = null;
	}

	@Override
	public String getToolbarTitle() {
		return "";
	}

	@Override
	public boolean onNextButtonClicked() {
		return false;
	}

	@Override
	public boolean onMoveToNextPage() {
		// The result is recomputed from the views, not taken from the watcher, so added and
		// deleted rows are included. For example, a main field "a", a row " b " and an empty row
		// give ["a", "b"].
		final ArrayList<String> values = new ArrayList<>();
		AppCompatAutoCompleteTextView editText;
		for (int i = 0; i < mEditContainerView.getChildCount(); i++) {
			final View child = mEditContainerView.getChildAt(i);
			if (child != null) {
				// The main field is a direct AutoCompleteTextView child, while each added row is a
				// layout that holds the item field. Both are cast to
				// AppCompatAutoCompleteTextView.
				editText = (child instanceof AutoCompleteTextView) ? (AppCompatAutoCompleteTextView) child :
						ButterKnife.findById(child, R.id.pods_wizard_fragment_page_multiple_edit_item);
				final String text = editText.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					values.add(text);
				}
			}
		}

		// Log analytics if needed
		if (values.size() > 0) {
			mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(),
					mUiParameters.mAnalyticAction);
		}

		// Store collected values
		mPage.getData().putStringArrayList(mUiParameters.mCollectionKey, values);
		mPage.notifyDataChanged();
		return true;
	}

	/**
	 * Update the action according to the specified state.
	 *
	 * @param actionState State.
	 */
	final void setActionState(final int actionState) {
		// Update action view
		mActionState = actionState;
		// An unknown state is still recorded, but the label is left unchanged.
		switch (actionState) {
			case ACTION_STATE_SKIP:
				mActionView.setText(mUiParameters.mActionNotRes);
				break;
			case ACTION_STATE_ADD:
				mActionView.setText(mUiParameters.mActionAddRes);
				break;
			default:
				break;
		}
	}

	/**
	 * Text change listener updating the action state and the page data.
	 */
	private final SimpleTextWatcher mEditWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(final Editable s) {
			if (ensureView()) {
				final String text = s.toString().trim();
				final boolean empty = TextUtils.isEmpty(text);

				// Update action
				setActionState(empty ? ACTION_STATE_SKIP : ACTION_STATE_ADD);


				// Handle page edition
				if (!empty) {
					// Only the main field's trimmed text is stored, as a one-element list; typing
					// " tea " stores ["tea"]. It also clears the skipped flag.
					final ArrayList<String> values = new ArrayList<>();
					values.add(text);
					// Store the entered value and notify data changes
					mPage.getData().putBoolean(mUiParameters.mSkippedKey, false);
					mPage.getData().putStringArrayList(mUiParameters.mCollectionKey, values);
					mPage.notifyDataChanged();
				} else if (mEditContainerView.getChildCount() == 1) {
					// Reset data
					mPage.getData().putStringArrayList(mUiParameters.mCollectionKey, null);
					// The stored list is set to null only when the field is cleared and the
					// container has exactly one child. If rows were added, the previous value
					// stays until onMoveToNextPage.
					mPage.notifyDataChanged();
				}
			}
		}
	};

	private void addCollectionItem() {
		// The row is inflated without a parent and attached afterwards with addView.
		final LayoutInflater layoutInflater = CareDroidTheme.createThemedInflater(getContext());
		final View itemView = layoutInflater.inflate(
				R.layout.pods_wizard_fragment_page_multiple_edit_item, null);

		// Set data source
		AutoCompleteTextView autoCompleteTextView = ButterKnife.findById(itemView,
				R.id.pods_wizard_fragment_page_multiple_edit_item);
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setAdapter(mEditSuggestionsAdapter);
		autoCompleteTextView.setHint(mUiParameters.mEditOptionalHintRes);

		// Attach delete click listener
		final View iconView = ButterKnife.findById(itemView,
				R.id.pods_wizard_fragment_page_multiple_edit_item_icon);
		// Deleting removes the row view only; the page data catches up in onMoveToNextPage.
		iconView.setOnClickListener(new DeleteListener(itemView, mEditContainerView));

		// Insert element
		mEditContainerView.addView(itemView);
		// Focus moves to the new row so the user can type at once.
		autoCompleteTextView.requestFocus();
	}

	/**
	 * Being static, it holds only the row and the container, not the fragment.
	 */
	private static final class DeleteListener implements View.OnClickListener {

		private final View mItemView;
		private final LinearLayout mEditContainer;

		public DeleteListener(final View itemView, final LinearLayout editContainer) {
			mItemView = itemView;
			mEditContainer = editContainer;
		}

		@Override
		public final void onClick(final View v) {
			mEditContainer.removeView(mItemView);
		}
	}

	/**
	 * UI parameters.
	 */
	public static final class UiParameters implements Parcelable {
		/**
		 * Bundle keys for the collected list and the skipped flag in the page data.
		 */
		public String mCollectionKey;
		public String mSkippedKey;

		public String mAnalyticAction;

		@StringRes
		public int mEditMandatoryHintRes;

		@StringRes
		public int mEditOptionalHintRes;

		@StringRes
		public int mActionNotRes;

		@StringRes
		public int mActionAddRes;

		@StringRes
		public int mDefaultContentRes;
		/**
		 * Chooses the skip behaviour: fill the main field with mDefaultContentRes, or flag the
		 * page as skipped.
		 */
		public boolean mDefaultContentWhenSkip;

		@ArrayRes
		public int mSuggestionRes;

		public UiParameters() {
			// Empty constructor
		}

		/**
		 * Fields must be read in the same order that writeToParcel writes them.
		 */
		protected UiParameters(final Parcel in) {
			mCollectionKey = in.readString();
			mSkippedKey = in.readString();
			mAnalyticAction = in.readString();
			mEditMandatoryHintRes = in.readInt();
			mEditOptionalHintRes = in.readInt();
			mActionNotRes = in.readInt();
			mActionAddRes = in.readInt();
			mDefaultContentRes = in.readInt();
			// The boolean travels as a byte, 1 for true and 0 for false.
			mDefaultContentWhenSkip = in.readByte() == 1;
			mSuggestionRes = in.readInt();
		}

		public static final Creator<UiParameters> CREATOR = new Creator<UiParameters>() {
			@Override
			public UiParameters createFromParcel(final Parcel in) {
				return new UiParameters(in);
			}

			@Override
			public UiParameters[] newArray(final int size) {
				return new UiParameters[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeString(mCollectionKey);
			dest.writeString(mSkippedKey);
			dest.writeString(mAnalyticAction);
			dest.writeInt(mEditMandatoryHintRes);
			dest.writeInt(mEditOptionalHintRes);
			dest.writeInt(mActionNotRes);
			dest.writeInt(mActionAddRes);
			dest.writeInt(mDefaultContentRes);
			dest.writeByte((byte) (mDefaultContentWhenSkip ? 1 : 0));
			dest.writeInt(mSuggestionRes);
		}
	}
}
