/*
 * Displays one medication, loading it by the entity id in the fragment URI and rendering it in a
 * header, a bottom status banner, two tabs and a slide-up documentation panel. onCreate builds the
 * query, and onViewCreated starts the loader. On the loader side, MedicationProcessor looks up the
 * author contact, and onLoadFinished attaches it, may confirm the medication, then refreshes the
 * header and every tab. Leaving goes through exitAsked: if any tab reports changes, a save task
 * runs under MEDICATION_DETAILS_UPDATER_ID, and its completion event in onContentOperation leads
 * to closedAsked. closedAsked opens the editor or closes the viewer, driven by the flags
 * mExitAsked, mOpenEditor, mChanged and mMedicationConfirmed.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderTabsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationDeleteAction;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.view.compat.PatchedToolbar;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingHeaderView;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The annotation tags this fragment with the medications module name and the viewer action.
 */
@ModuleFragment(action = "viewer", name = "medications")
public class MedicationViewerFragment extends BaseHeaderFragment
		implements LoaderManager.LoaderCallbacks<LoaderResult>,
		BaseMedicationViewerTab.MedicationViewerTabCallbacks,
		MedicationViewerTabMedInfo.DocumentsAskCallback
{
	public static final String TAG = MedicationViewerFragment.class.getCanonicalName();
	/**
	 * Derived from TAG plus a key, so the id stays stable across instances; this one identifies
	 * the LoaderManager loader for the medication row.
	 */
	private static final int MEDICATION_DETAILS_LOADER_ID = Authorities.loaderId(TAG, "medications.details.loader.id");
	/**
	 * Not a loader: it identifies the background save task, and onContentOperation matches
	 * completion events against it.
	 */
	private static final int MEDICATION_DETAILS_UPDATER_ID = Authorities.loaderId(TAG, "medications.details.updater.id");
	public static final boolean ENABLE_V2 = false;

	/**
	 * Bundle key under which mExpandAfterOpenHeader survives recreation.
	 */
	private static final String KEY_EXPAND_AFTER_OPEN_HEADER = Authorities.keyName(TAG, "expandAfterOpenHeader");
	/**
	 * Tab specs rebuilt in each onCreateView and handed to the adapter in bindTabsAdapter, in list
	 * order.
	 */
	private final List<HeaderTab> mHeaderTabs = new ArrayList<>();
	private FragmentManager mManager;
	private View mContent;
	/**
	 * Built once in onCreate and reused each time the loader is initialised or restarted.
	 */
	private PreparedQuery<Medication> mMedicationQuery;
	private Medication mMedication;
	/**
	 * Set when the loaded medication needed confirmation; closedAsked then attaches a
	 * showNotification result to the close action.
	 */
	private boolean mMedicationConfirmed;

	/**
	 * Set by onDocumentAsked when the header must open before the panel expands; onHeaderOpened
	 * consumes it, onHeaderClosed clears it.
	 */
	private boolean mExpandAfterOpenHeader;

	/**
	 * True from exitAsked until closedAsked; while set, onLoadFinished drops results so a reload
	 * during saving neither redraws nor finishes the viewer.
	 */
	private boolean mExitAsked;

	/**
	 * Set by the edit button so that closedAsked routes to the editor instead of closing.
	 */
	boolean mOpenEditor;

	/**
	 * Reset to false before the save task starts; onContentOperation shows the applied toast and
	 * syncs only when it is true after a successful save.
	 */
	boolean mChanged;

	/**
	 * Bottom banner backgrounds: the report color marks inactive medications, and purple marks an
	 * active one with a status label.
	 */
	private int mColorReport;
	private int mColorPurple;

	private TextView mHeaderName;
	private TextView mHeaderGenericFor;

	private View mMenuDeleteBton;
	private FrameLayout mBottomBanner;

	private MedicationViewerDocFragment mDocumentationFragment;
	private MedicationViewerTabMedInfo mTabMedInfoFragment;

	/**
	 * Stores the URI as the fragment argument; getUri() later feeds the query, the tab selection
	 * and every navigation URI.
	 */
	public static MedicationViewerFragment newInstance( final Uri uri )
	{
		final MedicationViewerFragment f = new MedicationViewerFragment();
		final Bundle args = new Bundle();
		args.putParcelable( KEY_FRAGMENT_URI_ARG, uri );
		f.setArguments( args );
		return f;
	}

	/**
	 * Matches the row whose _id equals the URI entity id and whose is_deleted is false; an
	 * SQLException is rethrown unchecked, so onCreate fails instead of running with no query.
	 */
	protected static PreparedQuery<Medication> buildMedicationDetailsQuery( final Content content, final Uri uri )
	{
		try
		{
			final MedicationDao dao = (MedicationDao) content.getDao( Medication.class );
			final QueryBuilder<Medication, Long> qb = dao.queryBuilder();
			qb.where()
					.eq( "_id", ModuleUri.getEntityId( uri ) )
					.and()
					.eq( "is_deleted", false );
			return qb.prepare();
		}
		catch( SQLException e )
		{
			throw new RuntimeException( e );
		}
	}

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The child manager hosts the documentation fragment, so it must exist before onCreateView
		// looks that fragment up.
		mManager = getChildFragmentManager();

		mMedicationQuery = buildMedicationDetailsQuery( content(), getUri() );

		mRoundImgTargetSize = getResources().getDimension( R.dimen.avatar_jis_ultra_huge_size );
		mColorReport = CareDroidTheme.getInstance().getReportColor();
		mColorPurple = getResources().getColor( R.color.purple_dark_500 );

	}

	@Override
	public void onViewCreated( final View view, @Nullable final Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// initLoader reuses an existing loader with this id across view recreation; results arrive
		// in onLoadFinished.
		getLoaderManager().initLoader( MEDICATION_DETAILS_LOADER_ID, null, this );
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState )
	{
		mContent = super.onCreateView( inflater, container, savedInstanceState );

		// Restores a pending expand request so a rotation between onDocumentAsked and
		// onHeaderOpened doesn't lose it.
		if( savedInstanceState != null )
		{
			mExpandAfterOpenHeader = savedInstanceState.getBoolean( KEY_EXPAND_AFTER_OPEN_HEADER );
		}

		mBannerTitle.setSingleLine( false );
		mBannerRoundImg.setProgressVisible( false );
		// The overlapping pane is locked; in the shown code it opens through onDocumentAsked and
		// closes through onBackButtonPressed.
		mOverlappingPaneLayout.setLocked( true );
		mBannerRoundImg.setVisibility( View.GONE );

		// Cleared first because onCreateView runs again after view recreation, and appending again
		// would duplicate both tabs.
		mHeaderTabs.clear();
		mHeaderTabs.add( new HeaderTab( MedicationViewerTabMedInfo.class, R.string.module_medication_tab_title_med_info ) );
		mHeaderTabs.add( new HeaderTab( MedicationViewerTabRefillInfo.class, R.string.module_medication_tab_title_refill_info ) );

		// After recreation the child manager has already restored the documentation fragment, so a
		// new one is created and committed only when none carries the tag.
		mDocumentationFragment = (MedicationViewerDocFragment) mManager.findFragmentByTag( MedicationViewerDocFragment.TAG );
		if( mDocumentationFragment == null )
		{
			mDocumentationFragment = MedicationViewerDocFragment.newInstance( getUri() );
			mManager.beginTransaction()
					.replace( R.id.module_base_header_slide_up_anchor, mDocumentationFragment, MedicationViewerDocFragment.TAG )
					.commit();
		}

		// Set on every view creation, so a restored fragment also calls back into this instance.
		mDocumentationFragment.setCallback( this );

		// When the toolbar shows a navigation icon, the banner menu button becomes a close button
		// using the theme's action-mode close drawable; clicking it goes through exitAsked so
		// pending tab changes are saved first.
		if( PatchedToolbar.showsNavigationIcon( getActivity() ) )
		{
			final TypedArray a = getContext().obtainStyledAttributes( new int[]{ R.attr.actionModeCloseDrawable } );
			final Drawable drawable = a.getDrawable( 0 );
			// The TypedArray must be recycled once the drawable has been read.
			a.recycle();

			mBannerMenuBton.setVisibility( View.VISIBLE );
			mBannerMenuBton.setImageDrawable( drawable );
			mBannerMenuBton.setColorFilter( -1 ); // white tint
			mBannerMenuBton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( final View v )
				{
					exitAsked();
				}
			} );
		}
		else
		{
			mBannerMenuBton.setVisibility( View.GONE );
		}

		return mContent;
	}

	@Override
	public void onSaveInstanceState( final Bundle outState )
	{
		super.onSaveInstanceState( outState );
		outState.putBoolean( KEY_EXPAND_AFTER_OPEN_HEADER, mExpandAfterOpenHeader );
	}

	@Override
	public void onDestroyView()
	{
		// Destroying the loader and clearing the tab callback stop results and document requests
		// from reaching this fragment once its view is gone.
		getLoaderManager().destroyLoader( MEDICATION_DETAILS_LOADER_ID );
		if( mTabMedInfoFragment != null )
		{
			mTabMedInfoFragment.setDocumentsAskCallback( null );
		}
		super.onDestroyView();
	}

	@Nullable
	@Override
	protected View attachOverlappingHeaderView( @NonNull final OverlappingHeaderView overlappingHeaderView )
	{
		final LayoutInflater layoutInflater = CareDroidTheme.createThemedInflater( getActivity() );
		// With attach set to true, inflate returns the header view itself, so the two lookups
		// below search the whole header.
		final View headerContentView = layoutInflater.inflate( R.layout.fragment_module_medication_details_header_content, overlappingHeaderView, true /* attach */ );
		mHeaderName = (TextView) ViewUtils.findView( headerContentView, R.id.module_medication_details_header_content_name );
		mHeaderGenericFor = (TextView) ViewUtils.findView( headerContentView, R.id.module_medication_details_header_content_generic_for );
		return headerContentView;
	}

	@Override
	protected void attachMenuItem( @NonNull final LinearLayout menuLayout )
	{
		final LayoutInflater layoutInflater = CareDroidTheme.createThemedInflater( getActivity() );
		layoutInflater.inflate( R.layout.view_menu_medication_viewer_fragment, menuLayout, /* root */ true );

		final View editBton = menuLayout.findViewById( R.id.view_menu_icon_edit );
		editBton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( final View v )
			{
				// The flag is set before exitAsked so that any pending edits are saved first and
				// closedAsked then opens the editor.
				mOpenEditor = true;
				exitAsked();
			}
		} );
		mMenuDeleteBton = menuLayout.findViewById( R.id.view_menu_icon_delete );
		mMenuDeleteBton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( final View v )
			{
				// Only asks for confirmation; the deletion starts in onConfirmationDialogOK.
				onDeleteItemAsked();
			}
		} );
	}

	@Override
	protected void attachHeaderBottomBanner( @NonNull final FrameLayout headerBottomBannerLayout )
	{
		// With attach true this returns the header banner frame itself; updateBottomBanner only
		// works when that frame holds just the inflated label as its single child.
		mBottomBanner = (FrameLayout) CareDroidTheme.createThemedInflater( getContext() ).inflate( R.layout.include_banner_warning, headerBottomBannerLayout, true );
	}

	@NonNull
	@Override
	protected BaseFragment getSlideUpPanelFragment()
	{
		// Returns the documentation fragment created or restored in onCreateView.
		return mDocumentationFragment;
	}

	@Override
	protected void bindTabsAdapter( @NonNull final Person person, @NonNull final BaseHeaderTabsAdapter headerTabsAdapter )
	{
		for( final HeaderTab headerTab : mHeaderTabs )
		{
			headerTabsAdapter.addTab( headerTab.mClazz, headerTab.mTitleId );
		}

		// If the medication loaded before the tabs were bound, the tabs get refreshed; posting
		// defers that until after this call returns and the tabs have been added.
		if( mMedication != null && ensureView() )
		{
			mContent.post( new Runnable()
			{
				@Override
				public void run()
				{
					propagateRefreshView();
				}
			} );
		}
	}

	@Override
	protected void onTabsLoaded( @NonNull final Person person )
	{
		final BaseFragment currentFragment = getCurrentFragment();

		// With no tab requested in the URI, the current tab gets its callback and analytics event;
		// otherwise the requested tab is selected.
		final String requestedTabTitle = getRequestedTabTitle();
		if( TextUtils.isEmpty( requestedTabTitle ) )
		{
			if( currentFragment instanceof MedicationViewerTabMedInfo )
			{
				mTabMedInfoFragment = (MedicationViewerTabMedInfo) currentFragment;
				mTabMedInfoFragment.setDocumentsAskCallback( this );
			}
			if( currentFragment instanceof BaseMedicationViewerTab )
			{
				final BaseMedicationViewerTab viewerTab = (BaseMedicationViewerTab) currentFragment;
				trackTabView( viewerTab );
			}
		}
		else
		{
			selectTab( requestedTabTitle );
		}
	}

	/**
	 * Maps the URI selectTab parameter to a tab title, so "tab_med_info" gives the med info title;
	 * a missing or unknown value returns null and leaves the current tab.
	 */
	private String getRequestedTabTitle()
	{
		String selectTitle = null;
		final String selectTab = ModuleUri.getParameter( getUri(), Parameters.VIEW );
		if( !TextUtils.isEmpty( selectTab ) )
		{
			switch( selectTab )
			{
				case Parameters.VIEW_MED_INFO:
					selectTitle = getString( R.string.module_medication_tab_title_med_info );
					break;
				case Parameters.VIEW_REFILL_INFO:
					selectTitle = getString( R.string.module_medication_tab_title_refill_info );
					break;
			}
		}
		return selectTitle;
	}

	@Override
	protected void onTabSelected( final int position )
	{
		final BaseFragment currentFragment = getCurrentFragment();
		// Only the med info tab receives the documents callback; every selection of a medication
		// tab records an analytics event.
		if( currentFragment instanceof MedicationViewerTabMedInfo )
		{
			mTabMedInfoFragment = (MedicationViewerTabMedInfo) currentFragment;
			mTabMedInfoFragment.setDocumentsAskCallback( this );
		}
		if( currentFragment instanceof BaseMedicationViewerTab )
		{
			final BaseMedicationViewerTab viewerTab = (BaseMedicationViewerTab) currentFragment;
			trackTabView( viewerTab );
		}
	}

	@Override
	protected void onHeaderOpened()
	{
		// Completes a request from onDocumentAsked by expanding the documentation panel once the
		// header has opened.
		if( mExpandAfterOpenHeader )
		{
			mSlidingUpPanelLayout.expandPanel();
		}
	}

	@Override
	protected void onHeaderClosed()
	{
		// Closing the header cancels any pending expand request.
		mExpandAfterOpenHeader = false;
	}

	@Override
	protected void onOpenPanelAsked( final View panelHeader )
	{
		// Do nothing. Just disable default implementation
	}

	@Override
	public Loader onCreateLoader( final int id, final Bundle args )
	{
		// Only the details id yields a loader; it runs mMedicationQuery, then MedicationProcessor
		// fetches the author contact.
		return id == MEDICATION_DETAILS_LOADER_ID
				? Content.getInstance().getDao( Medication.class ).getSessionListLoader( getActivity(), mMedicationQuery, true, new MedicationProcessor() )
				: null;
	}

	@Override
	public void onLoadFinished( final Loader<LoaderResult> loader, final LoaderResult loaderResult )
	{
		// Results for other ids, or that arrive while an exit is in progress, are dropped by the
		// return below.
		if( loader.getId() == MEDICATION_DETAILS_LOADER_ID && !mExitAsked )
		{

		}
		else
		{
			return;
		}

		if( loaderResult != null )
		{
			// Only the first row is used; the contact found by MedicationProcessor is attached to
			// it as its author.
			final List<Medication> list = (List<Medication>) loaderResult.data;
			if( list != null && !list.isEmpty() )
			{
				final Medication medication = list.get( 0 );
				final Contact authorContact = (Contact) loaderResult.getProcessedData();
				medication.mCreatedByAuthor = authorContact;
				// Confirms the medication on opening and records it so that closing reports a
				// showNotification result.
				if( MedicationUtils.needConfirmMedication( medication ) )
				{
					mMedicationConfirmed = true;
					MedicationUtils.tapConfirmMedication( medication );
				}
				// The header is refreshed before the tabs, and mMedication is assigned here before
				// the tabs read it through getMedication().
				refreshView( medication );
				propagateRefreshView();
				return;
			}
		}

		// No medication was found: leave the viewer.
		mCallback.onModuleActionAsked( ModuleUtils.finishUri( getUri() ) );
	}

	private void refreshView( @NonNull final Medication medication )
	{
		mMedication = medication;

		/* -------------------- */
		/* -- Header banner -- */
		/* -------------------- */

		final String name;
		// With a dosage the title comes from a format string with name and dosage; otherwise it is
		// the name alone. The same text fills both the collapsed banner and the expanded header.
		if( !TextUtils.isEmpty( medication.getDosage() ) )
		{
			name = getString( R.string.module_medication_viewer_header_content_name_and_dosage, medication.getName(), medication.getDosage() );
		}
		else
		{
			name = medication.getName();
		}
		mBannerTitle.setText( name );
		mHeaderName.setText( name );

		// The brand name subtitle is shown in both places only when present; otherwise both views
		// are hidden.
		if( !TextUtils.isEmpty( medication.mBrandName ) )
		{
			final String subTitle = getString( R.string.module_medication_viewer_header_content_generic_for, medication.mBrandName );
			mBannerSubTitle.setText( subTitle );
			mHeaderGenericFor.setText( subTitle );
			mBannerSubTitle.setVisibility( View.VISIBLE );
			mHeaderGenericFor.setVisibility( View.VISIBLE );
		}
		else
		{
			mBannerSubTitle.setVisibility( View.GONE );
			mHeaderGenericFor.setVisibility( View.GONE );
		}

		// Delete is hidden only when the medication is both pharmacy-locked and active; a locked
		// but inactive medication can still be deleted.
		mMenuDeleteBton.setVisibility( medication.isLockedByPharmacy() && medication.isReallyActive() ? View.GONE : View.VISIBLE );

		// A grey pattern marks inactive medications.
		mBannerImg.setBackgroundResource( medication.isReallyActive() ? R.drawable.pattern_repeat : R.drawable.pattern_repeat_grey );

		updateBottomBanner( medication );
	}

	private void updateBottomBanner( @NonNull final Medication medication )
	{
		// Skips the update when the banner is not inflated yet or holds anything other than the
		// single label.
		if( mBottomBanner != null && mBottomBanner.getChildCount() == 1 )
		{
			final TextView bottomBannerLabel = (TextView) mBottomBanner.getChildAt( 0 );
			final String statusLabel;
			final int statusLabelBackColor;

			// Inactive status takes precedence: an inactive medication with a status label shows
			// the inactive text on the report color, and an active one without a label hides the
			// banner.
			if( !medication.isReallyActive() )
			{
				statusLabel = getString( R.string.module_medication_viewer_header_inactive_medication );
				statusLabelBackColor = mColorReport;
			}
			else if( !TextUtils.isEmpty( medication.mStatusLabel ) )
			{
				statusLabel = medication.mStatusLabel;
				statusLabelBackColor = mColorPurple;
			}
			else
			{
				statusLabel = null;
				statusLabelBackColor = 0;
			}

			if( !TextUtils.isEmpty( statusLabel ) )
			{
				bottomBannerLabel.setText( statusLabel );
				bottomBannerLabel.setBackgroundColor( statusLabelBackColor );
				mBottomBanner.setVisibility( View.VISIBLE );
			}
			else
			{
				mBottomBanner.setVisibility( View.GONE );
			}
		}
	}

	/* ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲
	 * ✲ Callbacks
	 * ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲ */

	@Override
	public void onDocumentTypicalUseAsked()
	{
		onDocumentAsked();
	}

	@Override
	public void onDocumentSideEffectAsked()
	{
		onDocumentAsked();
	}

	@Override
	public void onDocumentInteractionAsked()
	{
		onDocumentAsked();
	}

	@Override
	public boolean onBackButtonPressed()
	{
		// Back first collapses the panel, then closes the header pane, and only then exits;
		// exitAsked returns false on every path, so an exit is reported as not consumed.
		boolean consumed = true;
		if( mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.isPanelExpanded() )
		{
			mSlidingUpPanelLayout.collapsePanel();
		}
		else if( mOverlappingPaneLayout != null && mOverlappingPaneLayout.isOpen() )
		{
			mOverlappingPaneLayout.closePane();
		}
		else
		{
			consumed = exitAsked();
		}
		return consumed;
	}

	@Override
	public void onConfirmationDialogOK()
	{
		super.onConfirmationDialogOK();
		// Runs only after the user has confirmed the dialog opened by onDeleteItemAsked.
		new MedicationDeleteAction( getBaseActivity(), getUri(), mCallback ).start( Medication.class );
	}

	/* ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲
	 * ✲ Events
	 * ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲ */

	@Subscribe
	public void onContentOperation( final @Nullable ContentOperationEvent event )
	{
		// Handles only completions of the save task started in exitAsked, whose progress dialog is
		// dismissed here; null events are ignored.
		if( event != null && event.getLoaderId() == MEDICATION_DETAILS_UPDATER_ID )
		{
			hideProgressDialog();

			if( event.isSuccess() && mChanged )
			{
				// When some changes were performed and DB saved them (and no exception have occurred)
				CareDroidToast.showTextResource( getActivity(), R.string.module_medication_edit_reminder_applied, CareDroidToast.Style.ALERT );
				sync();
			}
			else
			{
				// User hasn't modified anything, or his/her changes couldn't be saved
				CareDroidBugReport.reportWithException( TAG, "Failed to persist reminders changes in the DB", event.getResult() );
			}
			// Runs whether or not the save succeeded, so the viewer leaves in every case.
			closedAsked();
		}
	}

	@Subscribe
	public void onSyncMedicationsChanged( final MedicationsSyncEvent event )
	{
		new StringBuilder( "onSyncMedicationsChanged(): event: " ).append( event );

		// Only a finished sync (progress 100) with no error reloads, rerunning the query and the
		// author lookup.
		if( event.getProgress() == 100 && CareDroidException.isNull( event.getResult() ) )
		{
			getLoaderManager().restartLoader( MEDICATION_DETAILS_LOADER_ID, null, this );
		}
	}

	/* ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲
	 * ✲ Actions
	 * ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲ */

	final void onDeleteItemAsked()
	{
		if( mMedication != null )
		{
			// Falls back to the module title when the medication has no name.
			final String dialogTitle = TextUtils.isEmpty( mMedication.getName() ) ? getString( R.string.module_title_medications ) : mMedication.getName();
			final String dialogMessage = getString( R.string.delete_confirmation_dialog_medication );
			showConfirmationDialog( dialogTitle, dialogMessage );
		}
	}

	final boolean exitAsked()
	{
		// Set before saving so that loader results arriving during the save are ignored.
		mExitAsked = true;
		// When any tab reports changes, closing is deferred: the save task starts unless one with
		// the same id is already queued, and onContentOperation later calls closedAsked.
		if( propagateContentHasChanged() )
		{
			Content.getInstance().getEdit();
			if( !Content.Edit.hasCustomTask( MEDICATION_DETAILS_UPDATER_ID ) )
			{
				showProgressDialog( false, R.string.saving );
				// Cleared before the task runs, so only a change recorded during this save counts
				// in onContentOperation.
				mChanged = false;
				Content.getInstance().getEdit().perform( MEDICATION_DETAILS_UPDATER_ID, new MedicationViewerFragmentDetailsUpdater( this ) );
			}
			return false;
		}

		return closedAsked();
	}

	/**
	 * The edit route reloads every tab and opens the editor for the same person and medication id.
	 * Otherwise a cancelled-close action goes to everyone, with a nested showNotification result
	 * if the medication was confirmed. Both paths clear mExitAsked so later loads are handled
	 * again.
	 */
	private boolean closedAsked()
	{
		if( mOpenEditor )
		{
			mOpenEditor = false;
			propagateReloadContent();
			mCallback.onModuleActionAsked( ModuleUri.performActionEdit()
					.forPerson( getUri() )
					.on( "medications" )
					.withId( getUri() )
					.build() );
		}
		else
		{
			final ModuleUri result = ModuleUri.performActionEditCloseCancelled();
			if( mMedicationConfirmed )
			{
				result.withModuleResultUri( ModuleUri.performResult( "showNotification" ).forPerson( getUri() ).build() );
			}
			mCallback.onModuleActionAsked( result.forEveryone().build() );
		}
		mExitAsked = false;
		return false;
	}

	/**
	 * If the header is closed it opens first and onHeaderOpened expands the panel; if it is
	 * already open the panel expands immediately and the flag is cleared.
	 */
	private void onDocumentAsked()
	{
		mExpandAfterOpenHeader = true;
		if( !mOverlappingPaneLayout.isOpen() )
		{
			mOverlappingPaneLayout.openPane();
		}
		else
		{
			mExpandAfterOpenHeader = false;
			mSlidingUpPanelLayout.expandPanel();
		}
	}

	/**
	 * The non-short-circuit |= calls contentHasChanged on every medication tab even after one
	 * returns true; with no view, the result is false.
	 */
	private boolean propagateContentHasChanged()
	{
		boolean hasChanged = false;
		if( ensureView() )
		{
			for( final BaseHeaderTabsAdapter.TabInfo tabInfo : mTabsPagerAdapter.getTabs() )
			{
				if( tabInfo.getFragment() instanceof BaseMedicationViewerTab )
				{
					hasChanged |= ( (BaseMedicationViewerTab) tabInfo.getFragment() ).contentHasChanged();
				}
			}
		}
		return hasChanged;
	}

	private void propagateReloadContent()
	{
		if( ensureView() )
		{
			for( final BaseHeaderTabsAdapter.TabInfo tabInfo : mTabsPagerAdapter.getTabs() )
			{
				if( tabInfo.getFragment() instanceof BaseMedicationViewerTab )
				{
					( (BaseMedicationViewerTab) tabInfo.getFragment() ).reloadContent();
				}
			}
		}
	}

	/**
	 * Asks every medication tab to resolve its content, using |= so none is skipped; an exception
	 * from any tab ends the loop and propagates to the caller.
	 */
	final boolean propagateResolveContent() throws Exception
	{
		boolean hasChanged = false;
		if( ensureView() )
		{
			for( final BaseHeaderTabsAdapter.TabInfo tabInfo : mTabsPagerAdapter.getTabs() )
			{
				if( tabInfo.getFragment() instanceof BaseMedicationViewerTab )
				{
					hasChanged |= ( (BaseMedicationViewerTab) tabInfo.getFragment() ).resolveContent();
				}
			}
		}
		return hasChanged;
	}

	/**
	 * Each medication tab redraws from the medication held here; with no view, nothing happens.
	 */
	final void propagateRefreshView()
	{
		if( ensureView() )
		{
			for( final BaseHeaderTabsAdapter.TabInfo tabInfo : mTabsPagerAdapter.getTabs() )
			{
				if( tabInfo.getFragment() instanceof BaseMedicationViewerTab )
				{
					( (BaseMedicationViewerTab) tabInfo.getFragment() ).refreshView();
				}
			}
		}
	}

	/* ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲
	 * ✲ ENDOF: Actions
	 * ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲ */

	@Override
	public void onLoaderReset( final Loader<LoaderResult> loader )
	{
	}

	/**
	 * Returns null until the first load completes, so tabs that read it before then get null.
	 */
	@Override
	public Medication getMedication()
	{
		return mMedication;
	}

	/**
	 * Sends an "Item viewed" analytics event whose property names the tab.
	 */
	private void trackTabView( final BaseMedicationViewerTab viewerTab )
	{
		final JSONObject properties = new JSONObject();
		Analytics.put( properties, "Med details view", viewerTab.getAnalyticsName() );
		Analytics.getInstance().trackEvent( "Item viewed", properties );
	}

	/* ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲
	 * ✲ Processor
	 * ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲ */

	private static class MedicationProcessor implements LoaderResult.PostLoaderProcessor<List<Medication>>
	{
		private static final String SIMPLE_CLASS_NAME = MedicationProcessor.class.getSimpleName();

		@Override
		public Object postQueryProcessor( final LoaderResult loaderResult )
		{
			// onLoadFinished casts the processed data to Contact, matching what this returns.
			return queryAuthorContact( loaderResult );
		}

		@SuppressWarnings("ConstantConditions")
		private static Contact queryAuthorContact( final LoaderResult result )
		{
			final Content content = Content.getInstance();
			final List<Medication> list = (List<Medication>) result.data;
			if( list != null && !list.isEmpty() )
			{
				try
				{
					final Medication medication = list.get( 0 );
					final String authorId = medication.getAuthorId();
					return content.getDao( Contact.class ).queryBuilder().where()
							.eq( "id", authorId )
							.or()
							.eq( "contact_for_person_id", authorId )
							.queryForFirst();
				}
				catch( SQLException e )
				{
					CareDroidBugReport.reportWithException( SIMPLE_CLASS_NAME, "Failed to retrieve created by author contact for medication", e );
				}
			}
			return null;
		}

	}

	/* ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲
	 * ✲ ENDOF: Processor
	 * ✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲✲ */

	public interface Parameters
	{
		/**
		 * URI parameter name and the two values that getRequestedTabTitle accepts.
		 */
		String VIEW = "selectTab";

		String VIEW_MED_INFO = "tab_med_info";
		String VIEW_REFILL_INFO = "tab_refill_info";
	}
}
