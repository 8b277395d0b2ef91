/*
 * Hosts one child module fragment, chosen from a ciuri, and keeps a toolbar in step with it. load
 * resolves the uri to a ModuleConfig through ModulesProvider and maps the uri's actions to exactly
 * one fragment class. It builds that class by reflection and checks offline edit support, then
 * swaps the fragment into the container under TAG_CHILD. mUri and mBaseFragment are set together
 * by a successful load and cleared together by unload; mUri survives recreation through the saved
 * state, and the child is found again by tag. Toolbar requests leave as "toolbar" perform uris
 * through mCallback, which stays the logging fallback until a parent or caller supplies one.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.config.ToolbarParameters;
import com.evvinex.caredroid.careapp.ui.utils.Visibility;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleHostFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = ModuleHostFragment.class.getSimpleName();
    public static final String TAG_PARENT_HOOK = TAG + ".parent";
    private static final String TAG_CHILD = TAG + ".child";

    /**
     * Bundle key under which onSaveInstanceState stores mUri and onCreate reads it back.
     */
    private static final String KEY_MODULE_URI = Authorities.keyName(TAG, "moduleUri");

    private BaseFragment mBaseFragment;

    @BindView(R.id.content_toolbar)
    Toolbar mContentToolbar;
    /**
     * Never null: setCallback turns a null argument into the fallback.
     */
    ModuleCallback mCallback = Fallback.INSTANCE;
    private Uri mUri;

    public static ModuleHostFragment newInstance() {
        return new ModuleHostFragment();
    }

    public static ModuleHostFragment newInstance(Uri ciuri) {
        return setupInstance(new ModuleHostFragment(), ciuri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable(KEY_MODULE_URI);
        }

        // A BaseFragment parent is cast to ModuleCallback, so such a parent has to implement it.
        if (getParentFragment() instanceof BaseFragment) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Toolbar toolbar = getToolbar();
        // The default menu with its notifications item is only added when the host activity is
        // MainActivity.
        if (toolbar != null && getActivity() instanceof MainActivity) {
            toolbar.inflateMenu(R.menu.toolbar_default);
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_notifications);
            if (menuItem != null) {
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String params = ToolbarParameters.create()
                                .performAction(1)
                                .toActionParameters();

                        // A notifications click sends a toolbar uri carrying action 1 to everyone;
                        // returning false leaves the click unconsumed.
                        mCallback.onModuleActionAsked(ModuleUri.perform("toolbar", params)
                                .forEveryone().build());
                        return false;
                    }
                });
            }
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_host;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the child added by attachFragment is recovered by its tag, so that
        // later swaps and back handling reach it.
        mBaseFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(TAG_CHILD);
        mCallback.onModuleActionAsked(ModuleUri.perform("toolbar", ToolbarParameters.create()
                        .performAction(0).toActionParameters())
                        .forEveryone()
                        .build());
        // The content toolbar is hidden first; if getToolbar returns that same toolbar,
        // getToolbarVisibility may show it again.
        mContentToolbar.setVisibility(View.GONE);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(getToolbarVisibility());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUri != null) {
            // The title is refreshed from the module config of the current uri each time the
            // fragment resumes.
            ModuleConfig moduleConfig = ModulesProvider.getInstance().get(mUri);
            setToolbarTitle(moduleConfig.getTitle());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_MODULE_URI, mUri);
    }

    @Override
    public Uri getUri() {
        // Returns Uri.EMPTY rather than null when no module is loaded.
        return mUri == null ? Uri.EMPTY : mUri;
    }

    public boolean load(Uri ciuri) {
        // Loading a uri equal to the current one does nothing and returns false, so repeated
        // navigation to the same module has no effect.
        boolean shouldLoad = mUri == null || !mUri.equals(ciuri);

        if (shouldLoad) {
            try {
                // Toolbar action 2 is sent before resolution starts.
                mCallback.onModuleActionAsked(ModuleUri.perform("toolbar", ToolbarParameters.create()
                        .performAction(2).toActionParameters())
                        .forEveryone()
                        .build());

                ModulesProvider provider = ModulesProvider.getInstance();
                ModuleConfig config = provider.get(ciuri);

                // Find the action to be performed on this matching uri
                List<String> actions = ModuleUri.getActions(ciuri);
                Map<String, Class<BaseFragment>> handlers = new LinkedHashMap<>();
                for (String action : actions) {
                    // "add" is looked up as "edit", so actions [add, edit] both land on the key
                    // "edit" and yield one handler, not an ambiguity.
                    action = "add".equals(action) ? "edit" : action;
                    Class<BaseFragment> clazz = provider.getSupportedClazzByAction(config, action);
                    if (clazz != null) {
                        handlers.put(action, clazz);
                    }
                }

                // Exactly one handler class is required; none or several throw, and the catch
                // below reports the exception instead of rethrowing it.
                if (handlers.isEmpty()) {
                    throw new IllegalStateException("Cannot find a class for \"" + config.getName() + "\" matching any action in " + Arrays.toString(actions.toArray()));
                } else if (handlers.size() > 1) {
                    throw new IllegalStateException("Ambiguous class handler for \"" + config.getName() + "\" for actions \""
                            + Arrays.toString(actions.toArray()) + ": " + Arrays.toString(handlers.values().toArray()));
                }

                Class<BaseFragment> fragmentClass = handlers.values().iterator().next();
                // The chosen class needs a public static newInstance(Uri); invoke is called with a
                // null receiver because the method is static.
                Method method = fragmentClass.getMethod("newInstance", Uri.class);
                BaseFragment fragment = (BaseFragment) method.invoke(null, ciuri);
                // If authorization fails, nothing is attached, mUri and mBaseFragment keep their
                // old values, and load returns false.
                shouldLoad = isModuleAuthorized(fragment, ciuri);
                if (shouldLoad) {
                    attachFragment(fragment, ciuri);
                    mBaseFragment = fragment;
                    mUri = ciuri;

                    // At this point we are sure we have a uri, set uri title if present
                    setToolbarTitle(config.getTitle());
                }

            } catch (Exception exception) {
                CareDroidBugReport.reportWithException(TAG, "Error", exception);
            }
        }
        return shouldLoad;
    }

    private boolean isModuleAuthorized(BaseFragment fragment, Uri ciUri) {
        List<String> actions = ModuleUri.getActions(ciUri);
        boolean isAuthorized = true;
        // Only uris whose actions include "edit" are checked against the fragment's offline
        // support; every other uri is allowed.
        if (actions.contains("edit") && !fragment.offlineModeSupported(ciUri)) {
            isAuthorized = false;
        }

        if (!isAuthorized) {
            String message = getString(R.string.offline_content_edition_start);
            // On refusal the user sees an alert toast, and an edit-close-cancelled uri for the
            // same person and module is sent to the parent.
            CareDroidToast.create(getActivity(), message, CareDroidToast.Style.ALERT);
            mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                    .forPerson(ciUri)
                    .on(ModulesProvider.getInstance().get(ciUri).getName())
                    .build());
        }
        return isAuthorized;
    }

    private BaseFragment attachFragment(BaseFragment fragment, Uri ciuri) {
        Bundle args = new Bundle();
        // The uri is handed to the child in a fresh arguments Bundle before the transaction.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, ciuri);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mBaseFragment != null) {
            // The previous child is removed explicitly before replace puts the new one into
            // module_host_view under TAG_CHILD.
            fragmentTransaction.remove(mBaseFragment);
        }
        fragmentTransaction.replace(R.id.module_host_view, fragment, TAG_CHILD);

        //if activity is destroyed, skip commit to avoid illegal state exception
        if (!isActivityDestroyed()) {
            // When the activity is not destroyed, the commit may lose state if
            // isActivityAllowStatusLoss says so. When it is destroyed, nothing is committed, yet
            // load still records the fragment and the uri.
            if (!isActivityAllowStatusLoss()) {
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    public boolean unload() {
        // Returns true only when a child was present; that child is removed and both pieces of
        // state are cleared.
        boolean shouldRequestOnBackPressed = mBaseFragment != null;
        if (shouldRequestOnBackPressed) {
            getChildFragmentManager().beginTransaction().remove(mBaseFragment).commitAllowingStateLoss();
            mBaseFragment = null;
            mUri = null;
        }
        return shouldRequestOnBackPressed;
    }

    @Visibility
    private int getToolbarVisibility() {
        // The toolbar is visible only when a uri is loaded, its actions include "view", and its
        // module config asks for the main toolbar.
        return mUri != null && ModuleUri.getActions(mUri).contains("view")
                && ModulesProvider.getInstance().get(mUri).showMainToolbar()
                ? View.VISIBLE : View.GONE;
    }

    @Override
    public Toolbar getToolbar() {
        // Under MainActivity the content toolbar is always returned. Elsewhere it is returned only
        // for a loaded "view" uri, and otherwise null, so callers have to check for null.
        return (getActivity() instanceof MainActivity) ? mContentToolbar :
                mUri != null && ModuleUri.getActions(mUri).contains("view") ?
                        mContentToolbar :
                        null;
    }

    @Override
    public void onModuleActionAsked(Uri ciUri) {
        // Forward action to parent
        mCallback.onModuleActionAsked(ciUri);
    }

    public void onThemeChangeAsked(CareDroidTheme theme) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(theme.getPrimaryColor());
        }
    }

    /**
     * Changes the title of the toolbar of this fragment.
     *
     * @param title the title
     */
    public void setToolbarTitle(String title) {
        // Does nothing until the view exists; the content toolbar is then hidden before any title
        // is applied.
        if (ensureView()) {
            if (mContentToolbar != null) {
                mContentToolbar.setVisibility(View.GONE);
            }

            Toolbar toolbar = getToolbar();
            //check for the ciuri itself because ciuri is set null on removal of fragment
            if (mUri != null && toolbar != null) {
                toolbar.setTitle(title);
                toolbar.setVisibility(getToolbarVisibility());
            }
        }
    }

    public BaseScrollableContainer getModuleScrollableContainer() {
        // Null when no child is loaded.
        return mBaseFragment != null ? mBaseFragment.getScrollableContainer() : null;
    }

    @Override
    public boolean onToolbarBackPressed() {
        // Back handling is delegated to the child, with false meaning not handled when there is
        // none.
        return mBaseFragment != null ? mBaseFragment.onToolbarBackPressed() : false;
    }

    @Override
    public boolean onBackButtonPressed() {
        return mBaseFragment != null ? mBaseFragment.onBackButtonPressed() : false;
    }
}
