/*
 * Abstract support fragment for one card held by a CardsWrapper. A subclass gives a layout, which
 * is inflated with a themed inflater and bound with ButterKnife. The subclass then receives Person
 * models as a ModuleUri.UriLoader resolves the "people" and "userId" segments of the URI stored in
 * the fragment arguments. The wrapper sets the card id and itself through setCardId and
 * setCardsWrapper. The attach, detach and swap helpers then pass that id on to the wrapper, and do
 * nothing before a wrapper is set. The loader is built in onCreate, started in onActivityCreated,
 * destroyed in onDestroyView, and rebuilt on the next onActivityCreated of the retained instance.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public abstract class CardFragment extends Fragment implements CardsWrapper.CardFragmentInterface, ModuleUri.UriLoader.Callback {

    public static final String TAG = CardFragment.class.getSimpleName();

    /**
     * Starts as the fallback so calls never hit null. It is replaced in onCreate only when the
     * parent fragment implements ModuleCallback.
     */
    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    private ModuleUri.UriLoader mUriLoader;
    private CardsWrapper mCardsWrapper;
    private long mCardId;
    private Unbinder mUnbinder;

    /**
     * Stores the URI under the key that getUri reads and replaces any existing arguments.
     * setRetainInstance(true) keeps this object, along with its card id and wrapper, when the
     * activity is recreated. onCreate then runs once, but onCreateView and onDestroyView can run
     * many times. Returns the same fragment for chaining.
     */
    public static <T extends CardFragment> T setupInstance(T fragment, Uri uri) {
        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    private static void fadeAnimation(FragmentTransaction transaction) {
        // The same fade is used for enter, exit, pop-enter and pop-exit, so a swap looks the same
        // in both directions.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() instanceof ModuleCallback) {
            setCallback((ModuleCallback) getParentFragment());
        }

        // The segment names passed here must match the strings checked in onSegmentLoaded, or
        // loaded models are ignored.
        mUriLoader = new ModuleUri.UriLoader(this, getUri(), this, loadModuleUriComponents(),
                "people", "userId");
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader starts only once the activity exists; it is rebuilt here if the view was recreated.
        if (mUriLoader == null) {
            mUriLoader = new ModuleUri.UriLoader(this, getUri(), this, loadModuleUriComponents(),
                    "people", "userId");
        }
        // Called on every activity creation, including after the loader was rebuilt just above.
        mUriLoader.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When getCardLayout returns 0, no view is inflated and nothing is bound, so the fragment
        // has no view and mUnbinder is not set.
        View v = null;
        final int cardLayout = getCardLayout();
        if (cardLayout != 0) {
            final LayoutInflater cardInflater = CareDroidTheme.createThemedInflater(getActivity());
            v = cardInflater.inflate(cardLayout, container, false);
            mUnbinder = ButterKnife.bind(this, v);
        }

        return v;
    }

    protected abstract int getCardLayout();

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The null check covers cards with layout 0, which were never bound.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        // The loader is destroyed with the view and rebuilt in onActivityCreated when a retained
        // fragment recreates its view.
        mUriLoader.destroy();
        mUriLoader = null;
    }

    protected boolean ensureView() {
        // Stricter than isAttached because it also needs a live activity. Subclasses can use it
        // before touching views from asynchronous callbacks.
        return getActivity() != null && getView() != null && isAdded();
    }

    protected void attachSelf() {
        if (mCardsWrapper != null) {
            mCardsWrapper.attachToView(mCardId);
        }
    }

    protected void attachSelf(boolean animated) {
        if (mCardsWrapper != null) {
            mCardsWrapper.attachToView(mCardId, animated);
        }
    }

    protected void detachSelf() {
        if (mCardsWrapper != null) {
            mCardsWrapper.detachFromView(mCardId);
        }
    }

    protected boolean isAttachedToView() {
        // Reports false while no wrapper has been set.
        return mCardsWrapper != null ? mCardsWrapper.isAttachedToView(mCardId) : false;
    }

    protected void detachSelf(boolean animated) {
        if (mCardsWrapper != null) {
            mCardsWrapper.detachFromView(mCardId, animated);
        }
    }

    protected boolean isAttached() {
        return getView() != null && isAdded();
    }

    protected void swapFrontBack() {
        if (mCardsWrapper != null) {
            mCardsWrapper.swapFrontBack(mCardId);
        }
    }

    /*-***************************************-*/
    /*-     CARD FRAGMENT INTERFACE CALLBACKS -*/
    /*-***************************************-*/
    @Override
    public void setCardId(long cardId) {
        mCardId = cardId;
    }

    @Override
    public void setCardsWrapper(CardsWrapper cardsWrapper) {
        mCardsWrapper = cardsWrapper;
    }

    @Override
    public void setupSwapAnimation(FragmentTransaction transaction) {
        fadeAnimation(transaction);
    }

    /*-***********************************************-*/
    /*-     MODULE URI LOADER CALLBACKS IMPLEMENTED  -*/
    /*-***********************************************-*/
    @Override public void onSegmentLoaded(String segment, BaseModel model) {
        // Both segments are cast to Person. Any other segment name is ignored.
        if ("people".equals(segment)) {
            onSegmentPeopleLoaded((Person) model);
        } else if ("userId".equals(segment)) {
            onSegmentUserLoaded((Person) model);
        }
    }

    public void onSegmentUserLoaded(Person user) {
        // Should be implemented for specific behavior
    }

    public void onSegmentPeopleLoaded(Person people) {
        // Should be implemented for specific behavior
    }

    @Override public void onSegmentsLoaded() {
        // Should be implemented for specific behavior
    }

    // Whether the URI loader should load the module URI components (false by default).
    protected boolean loadModuleUriComponents() {
        return false;
    }

    // Retrieving the URI passed to this card fragment, or EMPTY if no arguments are set.
    protected Uri getUri() {
        final Bundle args = getArguments();
        return args != null ? (Uri) args.getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG) : Uri.EMPTY;
    }

    private void setCallback(ModuleCallback callback) {
        // A null callback falls back to the no-op instance, so mCallback is never null.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }
}
