package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SamplesQuery;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.ApiService;
import com.evvinex.caredroid.careapp.service.api.SampleApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.SamplesConnector;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleActionMode;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingUtils;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnAddButton;
import com.evvinex.caredroid.careapp.ui.view.RangeTextView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.StickyListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.FontUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.LocalDate;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Abstract class for a chart-based tracker view.
 * The layout is divided between a top part (the chart) and a bottom part (the list of samples) and shows either
 * both or only the chart, depending on the {@link Parameters} and on the orientation and size of the screen.
 * The data type drawn on the chart is chosen by the user through a spinner when the tracker has more than one.
 */
public abstract class BaseTrackerViewerFragment extends BaseProgressCollectionFragment implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        AdapterView.OnItemSelectedListener,
        LoaderResult.PostLoaderProcessor<List<Sample>>,
        ModuleCallback,
        TrackingSamplesAdapter.DataSetListener,
        TrackingSamplesAdapter.SampleViewProvider,
        YAxisValueFormatter,
        OnChartValueSelectedListener {

    /**
     * Represents a set of data for a graph. This is a plain old java object that doesn't do any logic.
     */
    protected static class MeasurementSet {

        /**
         * The data for this set: y-values.
         */
        public final List<Entry> yValues = new ArrayList<>();

        /**
         * The name of this set, shown in the legend of the chart.
         */
        public final String name;

        /**
         * Default constructor, w/ a name.
         *
         * @param name the name for this set.
         */
        public MeasurementSet(final String name) {
            super();
            this.name = name;
        }
    }

    /**
     * Holds the raw data needed to create a chart, constructed in {@link #getMeasurementValues(String...)}.
     * As with {@link MeasurementSet} this class is plain old java object that doesn't do any logic and mostly acts like
     * a wrapper for holding the according data between method calls.
     * This class holds a map of data so you can plot multiple line sets at once in the same graphic.
     */
    public static class GraphInfo {

        /**
         * The x-axis values, this is a list of formatted dates corresponding to the samples.
         */
        public final List<String> xValues = new ArrayList<>();

        /**
         * The series, a set of data on the graph.
         * This is a map whose key is a string representing the data type you want to show on the graph.
         * The value corresponding is a {@link MeasurementSet} which has a name (for the set), and a list of y values
         * which are the actual data points.
         */
        public final Map<String, MeasurementSet> series = new LinkedHashMap<>();

        /**
         * Protected constructor as the class is only usable from the subclass system.
         */
        protected GraphInfo() {
            super();
        }
    }

    /**
     * Holds various display settings for the {@link BaseTrackerViewerFragment}.
     */
    public static final class Parameters implements Parcelable {

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * Flattens this object in to a Parcel.
         *
         * @param dest  The Parcel in which the object should be written.
         * @param flags Additional flags about how the object should be written.
         *              May be 0 or Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
         */
        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            // The write order must match the read order in Parameters(Parcel) exactly. Booleans go
            // out as one byte each, then the color int, the sample limit long and the label count
            // int; adding or reordering a field on only one side shifts every later read.
            dest.writeByte((byte) (mGraphOnly ? 1 : 0));
            dest.writeByte((byte) (mGraphHideXYAxisValues ? 1 : 0));
            dest.writeByte((byte) (mGraphHideAxisLines ? 1 : 0));
            dest.writeByte((byte) (mGraphBestFit ? 1 : 0));
            dest.writeByte((byte) (mGraphShowValues ? 1 : 0));
            dest.writeByte((byte) (mGraphDisallowTouch ? 1 : 0));
            dest.writeByte((byte) (mAnalytics ? 1 : 0));
            dest.writeByte((byte) (mAnimate ? 1 : 0));
            dest.writeInt(mGraphBackgroundColor);
            dest.writeLong(mMaxPreviewMeasurementsCount);
            dest.writeInt(mGraphLeftAxisLabelCount);
        }

        public static final Creator<Parameters> CREATOR = new BaseTrackerViewerFragmentParametersCreator();

        /**
         * If the graph should be shown as full view (true) or left and have a full size list view (false).
         */
        public boolean mGraphOnly;

        /**
         * If the graph should hide (and not draw) the Y and X axis values.
         */
        public boolean mGraphHideXYAxisValues;

        /**
         * If the graph should hide the axis lines or display them (default).
         */
        public boolean mGraphHideAxisLines;

        /**
         * If the graph should draw a best fit or not.
         */
        public boolean mGraphBestFit;

        /**
         * If the graph should draw the values above the line and circle (false by default).
         */
        public boolean mGraphShowValues;

        /**
         * If the graph should disallow the user touch interaction for panning, dragging, tap event...
         */
        public boolean mGraphDisallowTouch;

        /**
         * The maximum number of samples to load for the list and the graph.
         * Use {@link Long#MAX_VALUE} to not limit the measurements.
         */
        public long mMaxPreviewMeasurementsCount;

        /**
         * The label count on the left axis, 0 keeps the chart's default.
         */
        public int mGraphLeftAxisLabelCount;

        /**
         * The color for the background of the graph.
         */
        public int mGraphBackgroundColor;

        /**
         * If this module needs to do analytics calls. The value sent is {@link TrackingUtils#getType(android.net.Uri)}
         * with the action "Item viewed".
         */
        public boolean mAnalytics;

        /**
         * If the chart need to be animated or just be static.
         */
        public boolean mAnimate;

        /**
         * Basic constructor that does nothing.
         */
        public Parameters() {
            super();
        }

        /**
         * {@link Parcelable} constructor.
         *
         * @param in The object used to recreate {@link Parameters}.
         */
        protected Parameters(final Parcel in) {
            // Fields are read back in the same order writeToParcel wrote them. Any byte not 0
            // reads as true.
            mGraphOnly = in.readByte() != 0;
            mGraphHideXYAxisValues = in.readByte() != 0;
            mGraphHideAxisLines = in.readByte() != 0;
            mGraphBestFit = in.readByte() != 0;
            mGraphShowValues = in.readByte() != 0;
            mGraphDisallowTouch = in.readByte() != 0;
            mAnalytics = in.readByte() != 0;
            mAnimate = in.readByte() != 0;
            mGraphBackgroundColor = in.readInt();
            mMaxPreviewMeasurementsCount = in.readLong();
            mGraphLeftAxisLabelCount = in.readInt();
        }
    }

    /**
     * Contains prepared data for {@link LineChart}, this data is generated from {@link #prepareChartData(GraphInfo)}.
     */
    protected static class PreparedGraphInfo {

        /**
         * A list containing the x-values as dates formatted by {@link #formatDate(long)}.
         */
        public final List<String> xValues;

        /**
         * A list of data series, corresponding to the data on the graph. Sets without any entry are left out, so an
         * empty list means there are no data points at all.
         */
        public final List<DataSet> series;

        /**
         * Creates a prepared graph data.
         *
         * @param xValues the x values of the graph (typically the time or track interval).
         * @param series  the line series representing points on the graph.
         */
        public PreparedGraphInfo(List<String> xValues, List<DataSet> series) {
            this.xValues = xValues;
            this.series = series;
        }
    }

    /**
     * The maximum point count per window on the graph. If the set has more point than this one the chart will be
     * horizontally scrollable.
     */
    private static final int MOST_SAMPLES_PER_WINDOW = 99;

    /**
     * The tag str for this class.
     */
    public static final String TAG = BaseTrackerViewerFragment.class.getSimpleName();

    /**
     * The tag for the viewer {@link Parameters} that this view need in order to display.
     */
    public static final String PARAMETERS = Authorities.createKey(TAG, "viewerParameters");

    /**
     * The typeface used by the labels of the charts.
     */
    private static final Typeface CHART_TYPEFACE = FontUtils.loadTypeface(0);

    /**
     * The tracking samples adapter containing a list of {@link Sample}.
     */
    protected TrackingSamplesAdapter mAdapter;

    /**
     * The quick return button for adding a new sample.
     */
    @BindView(R.id.module_tracking_viewer_add_button)
    protected QuickReturnAddButton mAddButton;

    /**
     * Token for connecting to the {@link ApiService}, will be used for source tagging and result filtering.
     */
    private long mApiServiceToken;

    /**
     * Set when {@link #getMeasurementValues(String...)} has been called.
     */
    private boolean mCalled;

    /**
     * The chart view for drawing.
     */
    @BindView(R.id.module_tracking_viewer_graph)
    protected LineChart mChart;

    /**
     * The content (i.e: the fragment root view).
     */
    protected View mContent;

    /**
     * The data types.
     */
    protected List<String> mDataTypes;

    /**
     * The divider separating the list from the graph, only visible on pre-lolipop devices.
     */
    @BindView(R.id.module_tracking_viewer_graph_divider)
    protected View mDividerView;

    /**
     * The view shown to the user when the adapter is empty.
     */
    @BindView(R.id.module_tracking_viewer_list_empty_view)
    protected TextView mEmptyAdapterView;

    /**
     * The view shown to the user if the graph has not data.
     */
    @BindView(R.id.module_tracking_viewer_graph_empty)
    protected View mEmptyGraphView;

    /**
     * If qas empty query was sent or not.
     */
    protected boolean mEmptyQuerySent;

    /**
     * The footer (range-textview for the moment).
     */
    protected RangeTextView mFooter;

    /**
     * The graph root.
     */
    @BindView(R.id.module_tracking_viewer_graph_root)
    protected View mGraphRoot;

    /**
     * The header (range-textview for the moment).
     */
    protected RangeTextView mHeader;

    /**
     * A map where the key is the epoch time (millis) of the sample and the pair first value is the index in the list
     * and the second the index on the graph. It is used to synchronize the list with the chart and is filled in
     * {@link #getMeasurementValues(String...)}.
     */
    protected final Map<Long, Pair<Integer, Integer>> mIndexMap = new LinkedHashMap<>();

    /**
     * The list view for the track or sticky-headers for showing samples measurements.
     */
    @BindView(R.id.module_tracking_viewer_list)
    protected StickyListHeadersListView mListView;

    /**
     * The container used to manage the scrollable view.
     */
    protected final StickyListViewScrollableContainer mStickyListViewScrollableContainer = new StickyListViewScrollableContainer();

    /**
     * The type of measurements that are currently displayed.
     */
    protected String mMeasurementType;

    /**
     * The tag for loading the measurements.
     */
    private int mMeasurementsLoaderId;

    /**
     * The moduleCallback used to send action asks back to the parent module.
     */
    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * The last newest sample, this is used to know if the view has added new samples and not only updated them.
     * As the order is DESC we can just assume that if the newest sample has changed it is because there is a new
     * sample that has been added, and only then the chart is scrolled to the last sample.
     */
    private Sample mNewestSample;

    /**
     * The parameters for the viewer, set up in {@link #onCreate(Bundle)}.
     */
    private Parameters mParameters;

    /**
     * Whether or not this is the first time we have drawn the graph or not. This is used to ensure that animation of
     * visibility for the chart is only played the first time and that the view is scrolled the latest samples.
     */
    protected boolean mFirstGraphDraw = true;

    /**
     * Formats the values drawn on the graph.
     */
    private final ValueFormatter mValueFormatter = new BaseTrackerViewerFragmentValueFormatter(this);

    /**
     * Builds {@link #mQuery} and retrieves its prepared query, which is used by {@link #getLoader(int, Bundle)}.
     *
     * @return the prepared query, and sets {@link #mQuery}.
     */
    private PreparedQuery<Sample> prepareQuery() {
        try {
            mQuery = Content.getInstance().getSyncableDao(Sample.class, false).queryBuilder();
            mQuery.where().eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and()
                    .eq("type", getTrackerType())
                    .and()
                    .eq("is_deleted", false);
            // Samples are ordered newest first. Both the list order and the reverse walk in
            // getMeasurementValues depend on this.
            mQuery.orderBy("millis", false);
            // Long.MAX_VALUE means no LIMIT clause. Any other value caps how many samples the list
            // and graph receive.
            if (mParameters.mMaxPreviewMeasurementsCount != Long.MAX_VALUE) {
                mQuery.limit(mParameters.mMaxPreviewMeasurementsCount);
            }
            // The prepared query is captured before selectColumns, so the loader still fetches
            // full rows. Only mQuery is narrowed to "_id", and postQueryProcessor later passes it
            // to SampleUtils.bindMeasurements.
            mPreparedQuery = mQuery.prepare();
            mQuery.selectColumns("_id"); //Only retrieve the ID.
            return mPreparedQuery;
        } catch (final SQLException e) {
            // A SQLException while building the query is rethrown unchecked, so onCreate fails
            // instead of running without a query.
            throw new RuntimeException(e);
        }
    }

    /**
     * The query that needs to be executed for the measurements type.
     */
    protected QueryBuilder<Sample, Long> mQuery;

    /**
     * The prepared statement that needs to be executed for the measurements type.
     */
    protected PreparedQuery<Sample> mPreparedQuery;

    /**
     * The refresh view or swipe view in the content.
     */
    @BindView(R.id.module_tracking_viewer_swipe)
    protected SwipeRefreshLayoutExt mRefreshView;

    /**
     * The tracking settings, used to remember if the samples prefetch was done for a tracker and a person.
     */
    protected TrackingLocalSettings mSettings;

    /**
     * The measurements spinner.
     */
    @BindView(R.id.module_tracking_viewer_graph_measurements)
    protected HighlightSelectedSpinner mSpinner;

    /**
     * The showcase view pointing at the reminders item of the {@link Toolbar}.
     */
    private ShowcaseView mShowcase;

    /**
     * The toolbar displaying the menu.
     */
    @BindView(R.id.module_tracking_viewer_toolbar)
    protected Toolbar mToolbar;

    /**
     * The tracker for the module, set in {@link #onCreate(Bundle)} and can be reused in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    protected Tracker mTracker;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids come from a fresh random UUID per instance. Two viewers then do not share a
        // loader id, and ApiService events can be matched to the instance that started the
        // request.
        mApiServiceToken = Authorities.createIntId(TAG, UUID.randomUUID().toString());
        mMeasurementsLoaderId = Authorities.createIntId(TAG, UUID.randomUUID().toString());
        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), PARAMETERS);

        // Without parameters in the URI, the viewer uses unlimited samples, animation and
        // analytics, and the app background color. Every other flag keeps its false or 0 default.
        if (mParameters == null) {
            mParameters = new Parameters();
            mParameters.mGraphBackgroundColor = ContextCompat.getColor(getContext(), R.color.background);
            mParameters.mMaxPreviewMeasurementsCount = Long.MAX_VALUE;
            mParameters.mAnimate = true;
            mParameters.mAnalytics = true;
        }

        // The parent fragment is cast to ModuleCallback. A null parent falls back to
        // ModuleCallback.Fallback.INSTANCE in setCallback.
        setCallback((ModuleCallback) getParentFragment());
        setHasOptionsMenu(true);

        if (mParameters.mAnalytics) {
            Analytics.getInstance().trackModuleEvent("Item viewed", "Tracking", TrackingUtils.getType(getUri()));
        }

        mFirstGraphDraw = true;
        mPreparedQuery = prepareQuery();
        mTracker = TrackingRegistry.getInstance().getTracker(getTrackerType());
        mAdapter = new TrackingSamplesAdapter(getActivity(), this, this);
        long personId = ModuleUri.getPersonId(getUri());
        mSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get(getUri()).getModuleSettings();
        // If a prefetch was already recorded for this tracker and person, an empty result in
        // onLoadFinished will not trigger another server request.
        mEmptyQuerySent = mSettings.isTrackerPrefetchDone(getTrackerType(), personId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mContent = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.inflateMenu(R.menu.toolbar_tracking_reminders_menu);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setNavigationOnClickListener(new BaseTrackerViewerFragmentNavigationClickListener(this));
        setupHeaderAndFooter();
        mListView.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) this);
        mListView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        mStickyListViewScrollableContainer.setScrollableView(mListView);
        mListView.setAdapter(mAdapter);
        mRefreshView.setLocked(true);

        // Add button animation stuff
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1, 0.0f, 1, mAddButton.getDrawableSize() / 2, mAddButton.getDrawableSize() / 2);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setStartOffset(ViewUtils.getShortAnimTime(getActivity()));
        animation.setDuration(ViewUtils.getLongAnimTime(getActivity()));
        animation.setInterpolator(new DampingInterpolator());
        mAddButton.startAnimation(animation);

        // The divider is only shown before Lollipop
        mDividerView.setVisibility(PlatformUtils.hasLolipop() ? View.INVISIBLE : View.VISIBLE);
        setupMeasurementSpinner();
        setupChart();
        // This needs mChart, mSpinner and the header and footer to be set up already, because it
        // ends in onSamplesChanged.
        recalculateGraphLayout(getResources().getConfiguration());

        mShowcase = new ShowcaseView.Builder(getActivity())
                .setTarget(mToolbar.findViewById(R.id.menu_tracking_reminders))
                .setDelay(ViewUtils.getMediumAnimTime(getActivity()))
                .singleShot(getShowcaseId())
                .setContentText(R.string.module_tracking_sample_reminders_tooltip)
                .build();

        mChart.setGridBackgroundColor(mParameters.mGraphBackgroundColor);
        mGraphRoot.setBackgroundColor(mParameters.mGraphBackgroundColor);
        return mContent;
    }

    public void restartLoader() {
        restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
    }

    /**
     * The graph fills the view when the parameters ask for it, or on a non-tablet in any
     * orientation other than portrait. Tablets keep the list in landscape.
     */
    public boolean isGraphFullView(Resources resources, Configuration configuration) {
        return mParameters.mGraphOnly ||
                (configuration.orientation != Configuration.ORIENTATION_PORTRAIT &&
                        !resources.getBoolean(R.bool.is_tablet));
    }

    @Override
    public boolean onBackButtonPressed() {
        // A visible showcase consumes the back press by hiding itself. Otherwise the viewer closes
        // itself unless it is shown in the details pane, where the press is left to the caller.
        if (!mShowcase.hide()) {
            if (!getBaseActivity().isLoadedInDetails(getUri())) {
                closeViewer();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    final void closeViewer() {
        final Uri uri = ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(ModuleUri.getModuleResultUri(getUri()))
                .forPerson(getUri())
                .on("tracking")
                .build();
        mCallback.onModuleActionAsked(uri);
    }

    /**
     * Sets up the measurement type spinner, inflating the items from the tracker and set the adapters.
     */
    protected void setupMeasurementSpinner() {
        final List<DataType> dataTypes = mTracker.getDataTypes();
        mDataTypes = new ArrayList<>();
        final String[] items = new String[dataTypes.size()];
        for (int i = 0; i < dataTypes.size(); i++) {
            mDataTypes.add(dataTypes.get(i).getType());
            items[i] = dataTypes.get(i).getName();
        }

        // With one data type or fewer the spinner is hidden, and mMeasurementType stays the first
        // type.
        if (items.length <= 1) {
            mSpinner.setVisibility(View.GONE);
        } else {
            mSpinner.setAdapter(mSpinner.createArrayAdapter(items));
            mSpinner.setOnItemSelectedListener(this);
            // Selecting position 0 up front pairs with the listener so onItemSelected sets the
            // same first type.
            mSpinner.setSelection(0, true);
        }
        // This requires the tracker to have at least one data type, otherwise get(0) throws.
        mMeasurementType = mDataTypes.get(0);
    }

    /**
     * Sets up the chart properties like labels, line and circle value display and enabling marker for touch detection.
     */
    protected void setupChart() {
        //Initialise the chart, the description is set by an empty string.
        mChart.setNoDataText("");
        mChart.setDescription("");
        mChart.getPaint(Chart.PAINT_INFO).setColor(Color.BLACK);

        // enable touch gestures
        if (!mParameters.mGraphDisallowTouch) {
            mChart.setOnChartValueSelectedListener(this);
        }

        // One flag turns off touch, scaling, dragging and pinch zoom together. Double-tap zoom and
        // vertical scaling are always off.
        mChart.setTouchEnabled(!mParameters.mGraphDisallowTouch);
        mChart.setScaleEnabled(!mParameters.mGraphDisallowTouch);
        mChart.setDragEnabled(!mParameters.mGraphDisallowTouch);
        mChart.setPinchZoom(!mParameters.mGraphDisallowTouch);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setScaleYEnabled(false);

        // Setting up the X axis.
        mChart.getXAxis().setTypeface(CHART_TYPEFACE);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setAvoidFirstLastClipping(true);
        mChart.getXAxis().setDrawLabels(!mParameters.mGraphHideXYAxisValues);

        //Setting up the Y axis.
        mChart.getAxisLeft().setTypeface(CHART_TYPEFACE);
        mChart.getAxisLeft().setValueFormatter(this);
        mChart.getAxisLeft().setDrawGridLines(!mParameters.mGraphHideAxisLines);
        mChart.getAxisLeft().setDrawLabels(!mParameters.mGraphHideXYAxisValues);
        // A label count of 0 keeps the chart's default. Any other value forces exactly that many
        // labels.
        if (mParameters.mGraphLeftAxisLabelCount != 0) {
            mChart.getAxisLeft().setLabelCount(mParameters.mGraphLeftAxisLabelCount, true);
        }
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisRight().setDrawLabels(false);
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.setMarkerView(new SampleHighlightView(getActivity()));
    }

    /**
     * Sets up the header and footer (previous and next range text views).
     */
    private void setupHeaderAndFooter() {
        // Header
        mHeader = RangeTextView.inflate(getActivity());
        // The header moves forward in 7-day steps. Its current date is the end of the prefetch
        // request in requestData(int).
        mHeader.setDaysPerIteration(7);
        mHeader.setGoesForwardInTime(true);
        mHeader.setOnClickListener(this);
        mHeader.advanceToNext();

        // Footer
        mFooter = RangeTextView.inflate(getActivity());
        // The footer moves back in 30-day steps. Each click requests the range from its next date
        // up to its current date.
        mFooter.setDaysPerIteration(30);
        mFooter.setGoesForwardInTime(false);
        mFooter.setOnClickListener(this);
        mFooter.advanceToNext();
        mListView.addFooterView(mFooter);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mToolbar.setTitle(mTracker.getNameResId());
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recalculateGraphLayout(newConfig);
    }

    /**
     * Recalculate the appearance and size of the graph based on the passed {@link Configuration}.
     *
     * @param configuration the configuration for landscape or portrait mode. Note that in landscape mode if the screen is
     *                      large enough (tablets) it will NOT hide the list and make the graph fill the parent.
     */
    private void recalculateGraphLayout(final Configuration configuration) {
        final boolean graphFullView = isGraphFullView(getResources(), configuration);
        final int visibility = graphFullView ? View.GONE : View.VISIBLE;
        // In split mode the chart takes a third of the display height, for example 640 px on a
        // 1920 px tall screen. In full view it fills the parent.
        final int chartSize = graphFullView ? ViewGroup.LayoutParams.MATCH_PARENT : (getResources().getDisplayMetrics().heightPixels / 3);
        mToolbar.setVisibility(visibility);
        mListView.setVisibility(visibility);
        mAddButton.setVisibility(visibility);
        mChart.getLayoutParams().height = chartSize;
        mContent.requestLayout();
        mContent.invalidate();
        mChart.fitScreen();
        mChart.invalidate();
        // Redrawing here makes the chart use the new size. This also runs during onCreateView,
        // before any load has finished.
        onSamplesChanged();
    }

    @Override
    public void onSamplesChanged() {
        // The highlight is cleared first because rebuilding the data can shift x indices, and the
        // old highlight would then point at the wrong entry.
        mChart.highlightValues(null);
        final PreparedGraphInfo info = getChartData();
        final List<DataSet> series = info.series;
        boolean hasData = false;
        for (DataSet set : series) {
            // The graph counts as having data if any series has at least one entry.
            hasData |= (set.getEntryCount() > 0);
        }
        mEmptyAdapterView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        mFooter.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        mEmptyGraphView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        if (!hasData) {
            mChart.clear();
        } else {
            //Set up min/max range.
            DataType dataType = getTracker().getDataType(mMeasurementType);
            final YAxis leftAxis = mChart.getAxisLeft();
            // A scale data type pins the y axis to its min and max. Other types reset the axis so
            // it fits the data.
            if (dataType instanceof ScaleDataType) {
                ScaleDataType scaleDataType = (ScaleDataType) dataType;
                leftAxis.setAxisMinValue(scaleDataType.getMin());
                leftAxis.setAxisMaxValue(scaleDataType.getMax());
            } else {
                leftAxis.resetAxisMinValue();
                leftAxis.resetAxisMaxValue();
            }

            final LineData data = prepareChartDataFromDataSets(info);
            mChart.setData(data);
            // The legend is shown only when the spinner is hidden, since only then can the chart
            // plot more than one named series.
            mChart.getLegend().setEnabled(mSpinner.getVisibility() == View.GONE);
            mChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
            mChart.getLegend().setTypeface(CHART_TYPEFACE);
            mChart.getLegend().setYOffset(4);
            //Show this window.
            mChart.setVisibleXRange(0, MOST_SAMPLES_PER_WINDOW);

            // The flag is cleared before onFirstDraw, so the entry animation runs once per
            // fragment even if drawing is triggered again.
            if (mFirstGraphDraw) {
                mFirstGraphDraw = false;
                onFirstDraw(data);
            }

            // Only scroll if we added a new measurement
            final Sample newestSample = mAdapter.getLatestSample();
            if (mNewestSample == null || !mNewestSample.equals(newestSample)) {
                scrollToLastChartEntry();
            }
            mNewestSample = newestSample;
            mChart.invalidate();
        }
    }

    /**
     * Called when the you draw the chart for the first time.
     *
     * @param data the already prepared chart data.
     */
    protected void onFirstDraw(LineData data) {
        scrollToLastChartEntry();

        if (mParameters.mAnimate) {
            final int duration = ViewUtils.getMediumAnimTime(getActivity());
            mChart.animateX(duration);

            // Fade in of all the data sets values
            List<ILineDataSet> dataSets = data.getDataSets();
            for (ILineDataSet dataSet : dataSets) {
                // The target alpha and circle colors are read before they are zeroed below. The
                // listener restores them as the animator runs.
                final ValueAnimator animator = ValueAnimator.ofInt(0, dataSet.getFillAlpha());
                final int circleColor = dataSet.getCircleColor(0);
                final int holeColor = dataSet.getCircleHoleColor();
                final LineDataSet lineDataSet = (LineDataSet) dataSet;
                // The fade starts after the x animation finishes. Until then the fill and circles
                // stay fully transparent, because they are zeroed right after start().
                animator.setStartDelay(duration);
                animator.setDuration(duration);
                animator.addUpdateListener(new BaseTrackerViewerFragmentFadeInUpdateListener(this, circleColor, holeColor, lineDataSet));
                animator.start();
                lineDataSet.setFillAlpha(0);
                lineDataSet.setCircleColor(0);
                lineDataSet.setCircleColorHole(0);
            }
        }
    }

    /**
     * Prepares the {@link LineData} from the current prepared data info (x values and data sets).
     *
     * @param info the info to use.
     * @return the line data used to put in {@link #mChart}.
     */
    protected LineData prepareChartDataFromDataSets(final PreparedGraphInfo info) {
        LineData lineData = new LineData(info.xValues);
        final List<DataSet> series = info.series;
        for (DataSet set : series) {
            lineData.addDataSet((LineDataSet) set);
        }
        return lineData;
    }

    /**
     * Gather the values from the list of samples and return them as graphInfo object, it contains a list for the
     * xValues (the dates formatted by {@link #formatDate(long)}, including the days without measurement between two
     * samples) and a map of named data on the graph. Also fills {@link #mIndexMap}.
     * Subclasses overriding this method must call the super implementation.
     *
     * @param types the types desired for this chart.
     * @return the graph info for the data type requested.
     */
    protected GraphInfo getMeasurementValues(final String... types) {
        // This flag lets getChartData detect an override that never reached this implementation.
        // mIndexMap would then go stale and chart/list syncing would break.
        mCalled = true;
        final GraphInfo info = new GraphInfo();
        final List<Sample> dataSet = mAdapter.getSamples();
        final Map<String, Float> currentValues = new HashMap<>();
        long previousTime = -1;
        int indexOfXAxis = 0;

        for (final String type : types) {
            info.series.put(type, new MeasurementSet(getTracker().getDataType(type).getName()));
        }

        mIndexMap.clear();
        // The adapter holds samples newest first (the query orders by millis descending), so the
        // loop walks backwards to build the x axis from oldest to newest. The list index i is kept
        // in mIndexMap so the chart can map back to list rows.
        for (int i = dataSet.size() - 1; i >= 0; --i) {
            final Sample sample = dataSet.get(i);
            final long currentTime = sample.getMillis();
            currentValues.clear();
            for (final String type : types) {
                float currentData = getValueForMeasurement(sample.getMeasurement(type), sample.getDataType(type));
                if (!Float.isNaN(currentData)) {
                    currentValues.put(type, currentData);
                }
            }

            // Samples with no parsable value for any requested type add no x label and no map
            // entry. Clicking such a row in the list therefore highlights nothing on the chart.
            if (currentValues.isEmpty()) {
                continue;
            }

            //See if there was days not measured after this one.
            if (previousTime != -1) {
                LocalDate nextDate = new LocalDate(previousTime).plusDays(1);
                final LocalDate currentDate = new LocalDate(currentTime);
                while (nextDate.isBefore(currentDate)) {
                    info.xValues.add(formatDate(nextDate.toDate().getTime()));
                    indexOfXAxis++;
                    nextDate = nextDate.plusDays(1);
                }
            }

            previousTime = currentTime;
            // The key is the sample's exact millis. Two samples with identical millis share one
            // entry, and the later (newer) one wins. The pair holds the list position first and
            // the x index second.
            mIndexMap.put(currentTime, Pair.create(i, indexOfXAxis));
            info.xValues.add(formatDate(currentTime));
            for (Map.Entry<String, Float> entry : currentValues.entrySet()) {
                // The entry's data object is the sample's millis (previousTime was just set to
                // currentTime). onValueSelected uses it to look up mIndexMap, so the two must stay
                // in step.
                Entry value = new Entry(entry.getValue(), indexOfXAxis, previousTime);
                info.series.get(entry.getKey()).yValues.add(value);
            }
            indexOfXAxis++;
        }
        return info;
    }

    /**
     * Gather the values, from the list of samples and return them as graphInfo object, it contains a list for the
     * xValues and the yValues. This is a wrapper for {@link #getMeasurementValues(String...)} as the only type that
     * should be allowed to show is the currently selected type.
     *
     * @return the graph info for the data type selected.
     */
    private PreparedGraphInfo getChartData() {
        // The flag is reset before the call so only this invocation can set it. If an override
        // skips super, this throws IllegalStateException instead of drawing inconsistent data.
        mCalled = false;
        final GraphInfo info = getMeasurementValues(mMeasurementType);
        if (!mCalled) {
            throw new IllegalStateException("You did not call super.getMeasurementValues()!");
        }
        return prepareChartData(info);
    }

    /**
     * Wrapper to convert plain object from {@link #getMeasurementValues(String...)} to putable data for {@link LineChart}.
     *
     * @param info The prepared graph info.
     * @return Generated data for the system to compute to plot in the {@link LineChart} instance.
     */
    protected PreparedGraphInfo prepareChartData(final GraphInfo info) {
        final List<DataSet> series = new ArrayList<>();
        // pathCount counts every requested series, including ones that end up empty. A second
        // requested type with no entries still turns the fill off for the first.
        final int pathCount = info.series.values().size();
        int index = 0;
        for (MeasurementSet measurementSet : info.series.values()) {
            final List<Entry> yValues = measurementSet.yValues;
            final String type = measurementSet.name;

            final LineDataSet set = new LineDataSet(yValues, type);
            final TrackingRegistry registry = TrackingRegistry.getInstance();
            // The color index advances even for sets that are dropped below for being empty, so
            // each series keeps the color of its position in info.series.
            final int graphColor = registry.getGraphColor(index++);
            set.setColor(graphColor);
            set.setFillColor(graphColor);
            set.setCircleColor(graphColor);

            //Empty sets are not shown.
            if (set.getEntryCount() != 0) {
                //pathCount == 1 means that we have only one set to display, so fill the path, it will not fill it if this is a multi-graph.
                applyStyleToLineDataSet(set, pathCount == 1);
                series.add(set);
            }
        }
        return new PreparedGraphInfo(info.xValues, series);
    }

    /**
     * Apply styling to the line data set.
     *
     * @param set the set to update.
     */
    private void applyStyleToLineDataSet(LineDataSet set, final boolean isFillingPath) {
        set.disableDashedLine();
        set.setLineWidth(2f);
        set.setDrawFilled(isFillingPath);
        // 64 of 255 gives a light fill under a single series. onFirstDraw fades up to this value.
        set.setFillAlpha(64);
        set.setCircleRadius(4f);
        set.setDrawCircleHole(true);
        set.setCircleColorHole(Color.WHITE);
        set.setValueTextSize(15f);
        set.setValueTextColor(CareDroidTheme.getInstance().getAccentColor());
        set.setDrawValues(mParameters.mGraphShowValues);
        set.setDrawHighlightIndicators(false);
        // The formatter is set only when values are drawn.
        if (mParameters.mGraphShowValues) { //This setting has immediate impact, don't set it if not needed.
            set.setValueFormatter(mValueFormatter);
        }
    }


    /**
     * Formats a date for the x axis of the chart.
     *
     * @param millis the long-based time representation of the date to format.
     * @return A string representing the formatted date.
     */
    protected String formatDate(final long millis) {
        return DateUtils.formatMonthDay(new LocalDate(millis));
    }

    /**
     * Fires a load more event.
     *
     * @param next the start date of the range.
     * @param end  the date to reach from next.
     */
    private void requestData(final LocalDate next, final LocalDate end) {
        requestData(SamplesConnector.createQuery(next, end, getTrackerType()));
    }

    /**
     * Fires a load more event.
     *
     * @param count the maximum number of items to get from the server API.
     */
    private void requestData(final int count) {
        requestData(SamplesConnector.createQuery(null, mHeader.getCurrentDate(), getTrackerType(), count));
    }

    /**
     * Request data, this load more event will query the server to gather measurements using the API system.
     *
     * @param query the samples query containing the filters to apply to this request.
     */
    private void requestData(final SamplesQuery query) {
        final SyncParameters syncParameters = SyncParameters.create();
        syncParameters.setArguments(42, query.serialize());
        getActivity()
                .startService(ApiService.Builder.newBuilder(getActivity())
                        .withBelovedModuleApi(SampleApi.class)
                        .withPersonId(ModuleUri.getPersonId(getUri()))
                        .withSyncParameters(syncParameters)
                        .withToken(mApiServiceToken)
                        .build());
    }

    /**
     * Retrieves the token used by the API service, used to filter the {@link ApiServiceEvent}.
     *
     * @return A {@link Long} value representing the token used to filter sample sync event.
     */
    public long getApiServiceToken() {
        return mApiServiceToken;
    }

    /**
     * Gets the value as a float for a measurement according to a data type.
     *
     * @param measurement the measurement to get the value (float) from.
     * @param dataType    the data type to be used to get the value form the measurement.
     * @return the value as float or {@link Float#NaN} if the value cannot be retrieved.
     */
    protected float getValueForMeasurement(final Measurement measurement, final DataType dataType) {
        float current = Float.NaN;
        if (measurement != null) {
            try {
                // A missing measurement or a value that does not parse as a float yields NaN, and
                // callers treat NaN as "no point".
                current = Float.parseFloat(measurement.getValue());
            } catch (NumberFormatException e) {
                // Do nothing, return NaN
            }
        }
        return current;
    }

    @Override
    public String getFormattedValue(float value, YAxis axis) {
        DataType dataType = getTracker().getDataType(mMeasurementType);
        // With no data type for the current measurement type, the axis labels are empty.
        return dataType == null ? "" : dataType.getFormattedValue(value);
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        super.onLoadFinished(loader, result);
        if (ensureView()) {
            // A finished load ends a footer "load more" and moves its range one step further back,
            // here 30 days.
            if (mFooter.isLoading()) { //restore state.
                mFooter.setLoading(false);
                mFooter.advanceToNext();
            }

            // A non-empty load marks the prefetch as handled. Only the first empty load per
            // tracker and person asks the server for samples, and it is recorded in settings
            // before the request goes out, so it is not repeated.
            if (!mAdapter.isEmpty()) {
                mEmptyQuerySent = true;
            } else if (!mEmptyQuerySent) {
                mEmptyQuerySent = true;
                mSettings.setTrackerPrefetchDone(getTrackerType(), ModuleUri.getPersonId(getUri()));
                mRefreshView.setRefreshing(true);
                // This requests MOST_SAMPLES_PER_WINDOW + 1, that is 100 samples, ending at the
                // header's current date.
                requestData(MOST_SAMPLES_PER_WINDOW + 1);
            }

            // Show the showcase when reminders were asked for
            boolean showTooltip = !TextUtils.isEmpty(ModuleUri.getParameter(getUri(), TrackingEditFragment.PARAMETER_REMINDERS));
            // The reminders tooltip only appears when the URI asked for reminders and the toolbar
            // is visible. In graph-only mode the toolbar is hidden.
            if (showTooltip && !mParameters.mGraphOnly) {
                mShowcase.show();
            }
        }
    }

    /**
     * Retrieves the specific showcase id for this tracker.
     *
     * @return the unique identifier for the showcase tooltip that guides the user to set reminders.
     */
    private String getShowcaseId() {
        return Authorities.createName(TAG, "showcase." + getTrackerType());
    }

    /**
     * Called when the user taps the "add sample" button.
     */
    @OnClick(R.id.module_tracking_viewer_add_button)
    @SuppressWarnings("unused")
    public void onAddSampleButtonClicked() {
        final ModuleUri uriBuilder = ModuleUri.performActionAdd();
        // find out if we have any samples saved for a specific tracker
        final boolean noSamples = (mAdapter == null || mAdapter.getCount() == 0);
        // When there are no samples yet, or the adapter is not created, the add request carries
        // this tracker type as a default reminder.
        if (noSamples) {
            uriBuilder.withParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, getTrackerType());
        }

        final Uri uri = uriBuilder.forPerson(getUri())
                .on("tracking")
                .withId(getTrackerType())
                .build();
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onModuleActionAsked(Uri moduleUri) {
        mCallback.onModuleActionAsked(moduleUri);
    }

    /**
     * Returns the type of this tracker.
     *
     * @return The type of tracker being controlled by this viewer.
     */
    public String getTrackerType() {
        return ModuleUri.getEntityIdString(getUri());
    }

    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(getTrackerType());
    }

    public void setCallback(@Nullable final ModuleCallback callback) {
        mCallback = (callback == null ? ModuleCallback.Fallback.INSTANCE : callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_tracking_viewer;
    }

    @Override
    protected int getContentType() {
        return 43;
    }

    @Override
    protected int getLoaderId() {
        return mMeasurementsLoaderId;
    }

    @Override
    public AdapterExt getAdapter() {
        return mAdapter;
    }

    @Override
    protected Loader getLoader(final int id, final Bundle args) {
        return Content.getInstance().getSyncableDao(Sample.class, false).getSessionListLoader(getActivity(), mPreparedQuery, true, this);
    }

    @Override
    public Object postQueryProcessor(final LoaderResult<List<Sample>> result) {
        List<Sample> samples;
        try {
            // If binding fails, the stack trace is printed and an empty list is returned, so the
            // viewer shows its empty state instead of crashing.
            samples = SampleUtils.bindMeasurements(mQuery, result.data);
        } catch (SQLException e) {
            e.printStackTrace();
            samples = new ArrayList<>();
        }
        return samples;
    }

    @Override
    public View newView(final Context context, final ViewGroup parent, final int position) {
        return CareDroidTheme.createThemedInflater(context).inflate(R.layout.list_item_tracking_sample, parent, false);
    }

    /**
     * Invoked when a sync has started or has finished its process.
     *
     * @param event the event that was observed.
     */
    @Subscribe
    public void onSyncSamplesChanged(final SampleSyncEvent event) {
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
    }

    /**
     * Called when the {@link ApiService} has done an operation, filter the event only for the correct token.
     *
     * @param event the API event call.
     */
    @Subscribe
    public void onApiServiceSyncChanged(final ApiServiceEvent event) {
        // Events from other viewers or callers are ignored by comparing their remote id with this
        // instance's token.
        if (ensureView() && mApiServiceToken == event.getRemoteId()) {
            onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
            // Progress 100 marks the end of the request, so the refresh spinner stays on for any
            // other value. A non-null result also stops the footer's loading state.
            mRefreshView.setRefreshing(event.getProgress() != 100);
            if (!CareDroidException.isNull(event.getResult())) {
                mFooter.setLoading(false);
            }
        }
    }

    /**
     * Scrolls to the last entry on the chart.
     */
    private void scrollToLastChartEntry() {
        // The scroll target is the newest sample's x index. Nothing moves if that sample was not
        // plotted.
        Pair<Integer, Integer> info = mIndexMap.get(mAdapter.getLatestSample().getMillis());
        if (info != null) {
            mChart.moveViewToX(info.second);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_tracking_reminders:
                // Dismiss the showcase now that we acted on it
                mShowcase.hide();

                mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                        .forPerson(getUri())
                        .on("tracking_reminder")
                        .withId(getTrackerType())
                        .build());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View view) {
        // The footer enters a loading state until onLoadFinished or a non-null ApiService result
        // clears it.
        if (view == mFooter) {
            mFooter.setLoading(true);
            final LocalDate current = mFooter.getCurrentDate();
            final LocalDate next = mFooter.getNextDate();
            requestData(next, current);
        }
    }

    /**
     * Called when an entry has been clicked.
     *
     * @param parent   the adapter view.
     * @param view     the view clicked (item root view).
     * @param position the position of the item in the view.
     * @param id       the id corresponding to the item (i.e: sample _id).
     */
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        onListItemClicked(position);
    }

    /**
     * When a list item has been clicked highlight its value on the chart and center the chart on it. One of
     * the main roles of this method is to synchronise the view with the chart.
     *
     * @param position the position of the item in the view.
     * @return true if the value was highlighted on the chart.
     * @see #mAdapter
     * @see #mIndexMap
     */
    protected boolean onListItemClicked(final int position) {
        final Sample item = mAdapter.getItem(position);
        // Rows whose sample was not plotted have no map entry, and the click returns false.
        Pair<Integer, Integer> indices = mIndexMap.get(item.getMillis());
        if (indices != null) {
            final int indexOfXAxis = indices.second;
            final float value = getValueForMeasurement(item.getMeasurement(mMeasurementType), item.getDataType(mMeasurementType));
            if (!Float.isNaN(value) && mChart.getData() != null) {
                // Dataset index 0 is used because only the selected measurement type is charted.
                mChart.highlightValue(indexOfXAxis, 0);
                mChart.centerViewTo(indexOfXAxis, value, YAxis.AxisDependency.LEFT);
                return true;
            }
        }
        return false;
    }

    /**
     * When a list item has been long-clicked start the {@link SampleActionMode} for this sample.
     *
     * @param parent   the adapter view.
     * @param view     the view clicked (item root view).
     * @param position the position of the item in the view.
     * @param id       the id corresponding to the item (i.e: sample _id).
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        startActionMode(new SampleActionMode(getActivity(),
                ModuleUri.performResult()
                        .forPerson(getUri())
                        .on("tracking")
                        .withId(getTrackerType())
                        .on("tracking")
                        .withId(id)
                        .build(), this));
        return true;
    }

    /*********************************************************************************************
     * Listener for the MPAndroidChart chart.
     ********************************************************************************************/

    @Override
    public void onValueSelected(final Entry entry, final int dataSetIndex, final Highlight highlight) {
        // entry.getData() is the sample millis set in getMeasurementValues. Its pair's first value
        // is the list position to highlight and scroll to.
        final int indexOfSample = mIndexMap.get(entry.getData()).first;
        mAdapter.setHighlightedView(indexOfSample);
        mListView.smoothScrollToPosition(indexOfSample);
    }

    @Override
    public void onNothingSelected() {

    }

    /*********************************************************************************************
     * Listener for the measurements spinner.
     ********************************************************************************************/

    /**
     * Called when the spinner for choosing data types has changed. In that case refresh the
     * data so that the data is relative to the one chosen.
     *
     * @param parent   the adapter view.
     * @param view     the views given by this parent.
     * @param position the selected position.
     * @param id       the selected item db id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The index follows mDataTypes, which was filled in the same order as the spinner items.
        mMeasurementType = mDataTypes.get(position);
        onSamplesChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mStickyListViewScrollableContainer;
    }
}
