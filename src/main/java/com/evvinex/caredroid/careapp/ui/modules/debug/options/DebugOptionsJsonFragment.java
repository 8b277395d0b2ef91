/*
 * Shows the stored options record as editable, pretty-printed JSON and writes the edited text
 * back. Once the segment person has loaded, loadOptions starts a keyed query for the metadata row
 * whose type is "options". The result arrives on the event bus in onOptionsLoaded, which keeps the
 * row in mMetadata and fills the editor. A text watcher keeps the save button enabled only while
 * the text parses as options. Save updates the row, then parses the text and hands it to the
 * options controller, and both save and cancel close the module through the callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.options;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

@ModuleFragment(action = "edit", name = "debug_options")
public class DebugOptionsJsonFragment extends BaseFragment
{
    public static final String TAG = DebugOptionsJsonFragment.class.getSimpleName();
    /**
     * Loader key shared by the load request and the check in onOptionsLoaded, so results from
     * other loaders are ignored.
     */
    private static final long METADATA_LOADER_ID = Authorities.loaderId(TAG, "metadata.loader.id");

    @BindView(R.id.debug_options_json_edit) EditText mOptionsJsonEdit;
    @BindView(R.id.module_cancel_save_control_save_bton) LinearLayout mSaveButton;

    private Metadata mMetadata;
    /**
     * Starts as the fallback, and setCallback swaps null for the fallback, so exit always has a
     * callback to call.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public static DebugOptionsJsonFragment newInstance(Uri moduleUri)
    {
        final DebugOptionsJsonFragment fragment = new DebugOptionsJsonFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, moduleUri);
        fragment.setArguments(arguments);
        // Retaining the instance keeps mMetadata and the callback across configuration changes
        // instead of reloading them.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setCallback(ModuleCallback fragmentCallback)
    {
        mCallback = fragmentCallback != null ? fragmentCallback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing parent yields null, which setCallback turns into the fallback; a parent that
        // is not a ModuleCallback fails the cast here.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Refreshes the callback once the parent is attached, but keeps the current one when there
        // is no parent.
        if (getParentFragment() != null)
        {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Enables the save button only while the text parses as options
        mOptionsJsonEdit.addTextChangedListener(new DebugOptionsJsonFragmentJsonTextWatcher(this));

        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_debug_options_json;
    }

    @Override
    protected boolean loadModuleUriComponents()
    {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person)
    {
        super.onSegmentPeopleLoaded(person);
        // The options query only starts after the segment person has loaded.
        loadOptions();
    }

    private void loadOptions()
    {
        try
        {
            // Skips starting a second load while one with the same key is still pending, for
            // example when the person loads again.
            if(!Content.getInstance().getEdit().hasLoadTask(METADATA_LOADER_ID))
            {
                final Content content = content();
                final MetadataDao metadataDao = (MetadataDao) content.getDao(Metadata.class);
                final QueryBuilder metadataQueryBuilder = metadataDao.queryBuilder();
                metadataQueryBuilder.where().eq("type", "options");

                // Runs asynchronously; the outcome is posted as a RestoreContentEvent handled by
                // onOptionsLoaded.
                content.getEdit().load(METADATA_LOADER_ID, Metadata.class, metadataQueryBuilder, null);
            }
        }
        catch (SQLException e)
        {
            CareDroidBugReport.reportWithException(TAG, "Failed to query metadata", e);
        }
    }

    @Subscribe
    public void onOptionsLoaded(RestoreContentEvent event)
    {
        if (event.getLoaderId() == METADATA_LOADER_ID && event.isSuccess())
        {
            mMetadata = (Metadata) event.getContent();
            if (mMetadata != null && !TextUtils.isEmpty(mMetadata.getValue()))
            {
                // Parsing and re-serializing with pretty printing turns the stored value into
                // indented JSON; a null row or empty value leaves the editor unchanged. Setting
                // the text also fires the text watcher, which re-checks the save button.
                Options options = GsonFactory.getCacheFactory().fromJson(mMetadata.getValue(), Options.class);

                mOptionsJsonEdit.setText(new GsonBuilder().setPrettyPrinting().create().toJson(options, Options.class));
            }
        }
    }

    @Nullable
    @OnClick(R.id.module_cancel_save_control_cancel_bton)
    public void onCancelButtonClicked()
    {
        exit();
    }

    @Nullable
    @OnClick(R.id.module_cancel_save_control_save_bton)
    public void onSaveButtonClicked()
    {
        // Without a loaded row nothing is written and the screen just closes.
        if(mMetadata != null)
        {
            String optionsValue = mOptionsJsonEdit.getText().toString();
            mMetadata.setValue(optionsValue);
            try
            {
                // The raw text is stored first; an empty text is saved as is and passed to the
                // controller as null options. Any failure in the update, the parse or the
                // controller shows an alert toast, and the screen still closes.
                content().getDao(Metadata.class).update(mMetadata);
                Options options = null;
                if (!TextUtils.isEmpty(optionsValue))
                {
                    options = GsonFactory.getCacheFactory().fromJson(optionsValue, Options.class);
                }
                OptionsController.getInstance().saveOptions(options);
            }
            catch (Exception e)
            {
                CareDroidToast.showText(getContext(), "Failed to set options", CareDroidToast.Style.ALERT);
            }
        }
        exit();
    }

    private void exit()
    {
        // Both buttons leave through the same cancelled-close action addressed to everyone, so the
        // parent treats save and cancel alike.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
    }
}
