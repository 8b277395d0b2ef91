/*
 * Abstract fragment that hosts child fragments, each in its own container view inside a root
 * ViewGroup built by a subclass. Each add makes an entry tag from the fragment class's static TAG
 * plus a caller-chosen long id. It then creates a container view through a
 * CreateContainerCallback, gives it a view id cached per entry tag, and commits a child
 * transaction that places the fragment in that view. Entries are kept in a map keyed by entry tag,
 * and their ids in a sorted list that first, last and current index into. Removal drops both
 * records and removes the fragment and its view. The child manager is set in onCreate and the root
 * view in onCreateView, and adds are gated on the view existing.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleHostFragment;
import com.evvinex.caredroid.careapp.utils.SortedList;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

public abstract class BaseFragmentContainer<VIEW extends ViewGroup> extends BaseFragment implements ModuleCallback {

    public static final String TAG = BaseFragmentContainer.class.getCanonicalName();

    /*-***************************************-*/
    /*-           TYPES & IDENTIFIERS         -*/
    /*-***************************************-*/
    public static final class ContainerEntry {
        /**
         * Caller-chosen id used as the sort key. Only the entry tag has to be unique, so two
         * fragment classes can share an id.
         */
        private long mId;
        private String mEntryTag;
        private String mFragmentTag;
        protected View mContainerView;
        protected BaseFragment mFragment;

        public final long getId() {
            return mId;
        }

        public final String getEntryTag() {
            return mEntryTag;
        }

        public final String getFragmentTag() {
            return mFragmentTag;
        }

        public final BaseFragment getFragment() {
            return mFragment;
        }

        public final View getContainerView() {
            return mContainerView;
        }
    }

    // Represent a factory that is able to create a container view.
    public interface CreateContainerCallback {

        /**
         * Default factory that gives each entry a plain FrameLayout.
         */
        final CreateContainerCallback FALLBACK = new CreateContainerCallback() {
            @Override public final View create(Context context) {
                return new FrameLayout(context);
            }
        };

        View create(Context context);
    }

    /*-****************************************-*/
    /*-           VARIABLES                    -*/
    /*-****************************************-*/
    private static final String ENTRY_FRAGMENT_TAG_FORMAT = "cz:container:entry:fragment:%s:%d";

    /**
     * Static, so it is shared by every container instance and never cleared. The same entry tag
     * always gets the same view id, so a fragment restored or found by tag is placed in a view
     * with a matching id.
     */
    private static final HashMap<String, Integer> sFragmentContainerViewsMap = new HashMap<String, Integer>(10);

    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Keyed by entry tag (class TAG + "." + id). Its values are the entries themselves.
     */
    private WeakHashMap<String, ContainerEntry> mContainerEntriesMap = new WeakHashMap<>();
    /**
     * Holds entry ids in the order kept by insertSorted. first and last read its two ends, and the
     * map is then searched for the matching entry.
     */
    private SortedList<Long> mContainerEntriesSorted = new SortedList<>();

    private FragmentManager mFragmentManager;
    protected VIEW mContainerViewRoot;

    /*-***************************************-*/
    /*-              LIFECYCLE                -*/
    /*-***************************************-*/
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A child manager, so every entry fragment is nested under this container.
        mFragmentManager = getChildFragmentManager();
        setCallback((ModuleCallback) getParentFragment());
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainerViewRoot = createContainerViewRoot();
        // Match-parent FrameLayout params are set on the root, whatever type the subclass returns.
        mContainerViewRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return mContainerViewRoot;
    }

    /*-***************************************-*/
    /*-               PUBLIC                  -*/
    /*-***************************************-*/

    /** <p>A delegate for attaching a fragment based on the ID and the module description.</p>
     * @param containerId The container ID of the module to attach to the view.
     * @param moduleUri Uri describing the module itself.
     */
    public boolean addModule(long containerId, Uri moduleUri) {
        return addModule(containerId, moduleUri, CreateContainerCallback.FALLBACK);
    }
    
    public boolean addModule(long containerId, Uri moduleUri, CreateContainerCallback callback) {
        // The module host is added under the given id, and the URI is loaded into it only if the
        // add succeeded. An existing host for the same id returns false and is not reloaded.
        boolean isAdded = addModuleFragment(containerId, ModuleHostFragment.class, callback);
        if(isAdded) {
            // Looked up by entry tag, so only the module host entry for this id is returned.
            ContainerEntry entry = mContainerEntriesMap.get(ModuleHostFragment.TAG + "." + containerId);
            if(entry != null) {
                ((ModuleHostFragment)entry.mFragment).load(moduleUri);
            }
        }
        return isAdded;
    }

    /** <p>A delegate for attaching the specified {@link android.support.v4.app.Fragment} to the container.</p>
     * @param containerId The container ID of the fragment to attach to the view.
     * @param fragmentClass The module class, this method may fail if this class has no static newInstance(Uri) method.
     */
    public <T extends BaseFragment> boolean addModuleFragment(long containerId, Class<T> fragmentClass) {
        return addModuleFragment(containerId, fragmentClass, CreateContainerCallback.FALLBACK);
    }

    @SuppressLint("DefaultLocale")
    public <T extends BaseFragment> boolean addModuleFragment(long containerId, Class<T> fragmentClass, CreateContainerCallback callback) {
        // Uses this container's own URI as the new fragment's argument.
        return addModuleFragment(containerId, fragmentClass, getUri(), callback);
    }

    /*-***************************************-*/
    /*-               UTILITIES               -*/
    /*-***************************************-*/

    @SuppressLint("DefaultLocale")
    public <T extends BaseFragment> boolean addModuleFragment(long containerId, Class<T> fragmentClass, Uri uri, CreateContainerCallback callback) {
        boolean isAttached = false;
        if (ensureView()) {
            try {

                // Generating the entry key
                Field tag = fragmentClass.getDeclaredField("TAG");
                // Example: a class whose TAG is "Notes", added with id 7, gets the entry tag
                // "Notes.7". Its fragment tag becomes "cz:container:entry:fragment:Notes.7:"
                // followed by the cached view id.
                String entryTag = tag.get(fragmentClass) + "." + containerId;
                if (!mContainerEntriesMap.containsKey(entryTag)) {
                    // Registering the entry id
                    mContainerEntriesSorted.insertSorted(containerId);

                    // Creating & storing the entry
                    ContainerEntry entry = new ContainerEntry();
                    entry.mId = containerId;
                    entry.mEntryTag = entryTag;
                    entry.mContainerView = callback.create(getActivity());
                    entry.mContainerView.setId(getViewId(entry.mEntryTag));
                    entry.mFragmentTag = String.format(ENTRY_FRAGMENT_TAG_FORMAT, entry.mEntryTag, entry.mContainerView.getId());

                    // Adding the fragment to the bunch
                    final FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    // A fragment that already exists under the same tag, such as one restored by
                    // the child manager, is reused. Detaching and reattaching it makes it rebuild
                    // its view. Otherwise the class's static newInstance(Uri) is called by
                    // reflection.
                    entry.mFragment = (BaseFragment) mFragmentManager.findFragmentByTag(entry.mFragmentTag);
                    if (entry.mFragment == null) {
                        entry.mFragment = (BaseFragment) fragmentClass.getMethod("newInstance", Uri.class).invoke(null, uri);
                    } else {
                        transaction.detach(entry.mFragment);
                        transaction.attach(entry.mFragment);
                    }
                    entry.mFragment.setContainer(this);
                    entry.mFragment.setContainerTag(entry.mEntryTag);
                    
                    // An exception after insertSorted leaves the id in the sorted list without a map
                    // entry.
                    mContainerEntriesMap.put(entryTag, entry);

                    // Adding the container view
                    addView(mContainerViewRoot, entry.mContainerView);
                    // The container view is added to the root before the replace runs, so the
                    // target id exists in the hierarchy when the transaction executes.
                    transaction.replace(entry.mContainerView.getId(), entry.mFragment, entry.mFragmentTag);
                    if (isActivityAllowStatusLoss()) {
                        // Which commit to use depends on isActivityAllowStatusLoss: true allows
                        // the commit to go through after state has been saved.
                        transaction.commitAllowingStateLoss();
                    } else {
                        transaction.commit();
                    }

                    isAttached = true;
                }
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Failed to add the fragment to the container", e);
            }
        }

        return isAttached;
    }

    /*-***************************************-*/
    /*-              ITERATORS                -*/
    /*-***************************************-*/
    public int count() {
        // Counts map entries, not ids in the sorted list.
        return mContainerEntriesMap.size();
    }

    public ContainerEntry first() {
        // The entry with the first id in sorted order, or null when there are no entries.
        return get(0);
    }

    public ContainerEntry last() {
        // With no entries the index is -1, but get checks the size first and returns null.
        return get(mContainerEntriesSorted.size() - 1);
    }

    public ContainerEntry current() {
        // Same as last: the most recent entry in id order, not in insertion order.
        return last();
    }

    public VIEW getContainerViewRoot() {
        return mContainerViewRoot;
    }

    public ContainerEntry getContainerEntryFromId(long containerId) {
        // Linear scan that returns the first entry found with this id, or null. When two classes
        // share an id, which one is returned depends on map iteration order.
        ContainerEntry result = null;
        Iterator<ContainerEntry> entries = mContainerEntriesMap.values().iterator();
        while (entries.hasNext()) {
            ContainerEntry entry = entries.next();
            if (entry.mId == containerId) {
                result = entry;
                break;
            }
        }

        return result;
    }

    public Iterator<ContainerEntry> getContainerIterator() {
        return mContainerEntriesMap != null ? mContainerEntriesMap.values().iterator() : null;
    }

    /*-*******************************************-*/
    /*-                  REMOVE                   -*/
    /*-*******************************************-*/

    /** Remove all fragments attached to this container. */
    public void removeAllFragments() {
        // removeFragment does not touch the map, so iterating the values here is safe. Both
        // records are cleared once, after the loop.
        if (mContainerEntriesMap.size() > 0) {
            for(ContainerEntry entry : mContainerEntriesMap.values()) {
                removeFragment(entry);
            }
            mContainerEntriesMap.clear();
            mContainerEntriesSorted.clear();
        }
    }

    public void removeFragmentByContainerTag(String containerTag) {
        // containerTag is an entry tag such as "Notes.7".
        ContainerEntry entry = mContainerEntriesMap.get(containerTag);
        if (entry != null) {
            // Entry is dropped from bookkeeping before its fragment removal is committed; the
            // container view is removed together with the fragment.
            removeEntry(entry);
            removeFragment(entry);
        }
    }

    /**
     * Removes only the first entry found with this id. Entries of other classes that share the id
     * are kept.
     */
    public void removeFragmentById(long containerId) {
        ContainerEntry entry = null;
        Iterator<ContainerEntry> itr = mContainerEntriesMap.values().iterator();
        while (itr.hasNext()) {
            ContainerEntry candidate = itr.next();
            if (candidate.mId == containerId) {
                entry = candidate;
                break;
            }
        }

        if (entry != null) {
            removeEntry(entry);
            removeFragment(entry);
        }
    }

    protected abstract void addView(final VIEW container, final View view);

    protected abstract void removeView(final VIEW container, final View view);

    protected abstract VIEW createContainerViewRoot();

    /*-***************************************-*/
    /*-             UTILITIES                 -*/
    /*-***************************************-*/
    public void apply() {
        if (mFragmentManager != null) {
            // Runs queued child commits from add and remove at once. Before onCreate it does
            // nothing.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onModuleActionAsked(Uri description) {
        // Child module requests go straight to the parent's callback, or to the fallback.
        mCallback.onModuleActionAsked(description);
    }

    /*-***************************************-*/
    /*-              PRIVATES                 -*/
    /*-***************************************-*/
    private ContainerEntry get(int index) {
        // Reads the id at the index, then looks the entry up by id. Returns null when the list is
        // empty.
        return mContainerEntriesSorted.size() > 0 ? getContainerEntryFromId(mContainerEntriesSorted.get(index)) : null;
    }

    private void removeEntry(ContainerEntry entry) {
        mContainerEntriesMap.remove(entry.mEntryTag);
        // Removes the id from the sorted list so first and last no longer see it.
        mContainerEntriesSorted.remove(Long.valueOf(entry.getId()));
    }

    private void removeFragment(ContainerEntry entry) {
        // Always commits allowing state loss. The view is removed right after the removal is
        // queued, before the transaction executes.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(entry.mFragment);
        transaction.commitAllowingStateLoss();
        removeView(mContainerViewRoot, entry.mContainerView);
    }
    
    private void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * The first call for a tag generates an id and caches it. Later calls, even after the entry
     * was removed, return that same id.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) private static int getViewId(String entryTag) {
        int viewId = 0;
        if (!sFragmentContainerViewsMap.containsKey(entryTag)) {
            viewId = ViewUtils.generateViewId();
            sFragmentContainerViewsMap.put(entryTag, viewId);
        } else {
            viewId = sFragmentContainerViewsMap.get(entryTag);
        }

        return viewId;
    }
}
