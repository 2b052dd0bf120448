/*
 * Runs the app's main screen, with a map fragment in map_content_frame, other screens stacked in
 * content_frame, a custom toolbar and a left drawer menu. onCreate builds the views and the three
 * presenters (main, route planner, pedestrian route), which call back through the view-action
 * interfaces this class implements. The shared state is the integer mActionBarState (0 normal, 1
 * search, 2 route planner, 3 title, 4 preview, 5 pedestrian route), and changeActionBarTo tells
 * every presenter about a change before it swaps toolbar widgets. onResume reads the current
 * intent: it handles a traffic-alert action, previews a route link, or hands other extras to
 * ImportLocationFlow. Back presses go to the injected Navigator, which is bound to this activity
 * between onStart and onStop.
 */
package com.obsatro.mydrive.gui.activities;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.authentication.MyDriveEncryption;
import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.contact.ContactBundle;
import com.obsatro.mydrive.commons.imported.ImportedLocationBundle;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.utils.LinksUtils;
import com.obsatro.mydrive.commons.utils.MyDriveUtils;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.DrawerMenuProducer;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.gui.activities.status.StatusActivity;
import com.obsatro.mydrive.gui.activities.views.PedestrianRouteView;
import com.obsatro.mydrive.gui.activities.views.RoutePlannerView;
import com.obsatro.mydrive.gui.drawer.DrawerAdapter;
import com.obsatro.mydrive.gui.drawer.DrawerMenuEntry;
import com.obsatro.mydrive.gui.drawer.DynamicDrawerMenuEntry;
import com.obsatro.mydrive.gui.fragments.ImportedLocationProgressIndicatorFragment;
import com.obsatro.mydrive.gui.fragments.PedestrianRouteDialogFragment;
import com.obsatro.mydrive.gui.fragments.YourTomTomDeviceFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;
import com.obsatro.mydrive.gui.fragments.roadtrips.CategoriesFragment;
import com.obsatro.mydrive.gui.fragments.roadtrips.RoadTripsFragment;
import com.obsatro.mydrive.gui.presenters.MainActivityContract;
import com.obsatro.mydrive.gui.presenters.MainActivityPresenter;
import com.obsatro.mydrive.gui.presenters.PedestrianRouteContract;
import com.obsatro.mydrive.gui.presenters.PedestrianRoutePresenter;
import com.obsatro.mydrive.gui.presenters.RoutePlannerContract;
import com.obsatro.mydrive.gui.presenters.RoutePlannerPresenter;
import com.obsatro.mydrive.imported.ImportLocationFlow;
import com.obsatro.mydrive.services.MyDriveServices;
import com.obsatro.mydrive.trafficviewer.gui.LocationServicesFragment;
import com.obsatro.mydrive.trafficviewer.gui.MapFragment;
import com.obsatro.mydrive.trafficviewer.gui.SearchResultsFragment;
import com.obsatro.mydrive.trafficviewer.gui.SyncCloudToast;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;
import com.obsatro.mydrive.ttcloud.navcloud.NavCloudHelper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsItineraryMapper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.RouteOptionsModel;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Position;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.model.NavigationDevice;

import dagger.android.support.DaggerAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.inject.Inject;

@Log(tag = "MainActivity")
public class MainActivity extends DaggerAppCompatActivity
        implements FragmentManager.OnBackStackChangedListener, MainActivityContract.ViewActions, ActionBarController,
        NavCloudHelper.Callback, RoutePlannerContract.ParentViewActions, PedestrianRouteContract.ParentViewActions,
        Navigator.Executor {

    /**
     * Public keys for intent extras. In this class only SHOW_ROUTE and MYDRIVE_ROUTES_URL are
     * read, both in onResume.
     */
    public static final String IMPORT_LOCATION_FLOW = "import_location_flow";
    public static final String MYDRIVE_ROUTES_URL = "mydrive_routes_url";
    public static final String SHOW_ROUTE = "show_route";
    public static final String SEARCH = "search";
    public static final String CENTER_LOCATION_LABEL = "center_location_label";
    public static final String WRONG_IMPORTED_LOCATION = "wrong_center_location";

    /**
     * Two different request codes let onRequestPermissionsResult tell the location request from
     * the contacts request.
     */
    private static final int REQUEST_PERMISSIONS = 123;
    private static final int REQUEST_PERMISSIONS_READ_CONTACTS = 124;
    /**
     * Wait in milliseconds between a sync-toast request and the moment showSyncCloudToast checks
     * whether it may show the toast.
     */
    private static final int SHOW_TOAST_DELAY_MS = 500;
    /**
     * Injected dependencies. categoryCache is read on the drawer click path, and navigator
     * receives this activity as executor in onStart.
     */
    @Inject
    RouteCache routeCache;
    @Inject
    CategoryCache categoryCache;
    @Inject
    AnalyticsManager analyticsManager;
    @Inject
    GorRepository gorRepository;
    @Inject
    PndController pndController;
    @Inject
    Navigator navigator;
    /**
     * Toolbar, drawer and map references, assigned in onCreate. Most methods below expect them to
     * be non-null, so they must not run before onCreate has finished.
     */
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerListView;
    protected ImageView mActionBarIcon;
    protected ImageView mActionBarBackIcon;
    protected TextView mActionBarTitle;
    protected ImageButton mActionBarClearButton;
    protected ImageButton mActionBarPndStatusButton;
    protected FrameLayout mActionBarPndStatusContainer;
    protected EditText mActionBarSearchEditText;
    protected LinearLayout mActionBarRoutePlanner;
    protected LinearLayout mActionBarPedestrianRoute;
    protected FrameLayout mToolbar;
    protected MapFragment mMapFragment;
    /**
     * Entries from DrawerMenuProducer. DrawerAdapter gets this same array, so updateMenuDrawer
     * changes visibility flags on these objects and then asks the adapter to re-evaluate them.
     */
    protected DrawerMenuEntry[] mDrawerMenuEntries;
    protected View mActionBarSearchBox;
    /**
     * Last state passed to changeActionBarTo (0 to 5). The drawer-closed listener replays it to
     * undo the menu title that the open drawer shows, and the search-box touch listener uses it to
     * choose between opening search and showing the keyboard.
     */
    int mActionBarState;
    private TextView mTVPreviewIcon;
    private TextView mTVPreviewTitle;
    private View mActionBarPreview;
    private RoutePlannerView mRoutePlannerView;
    private RoutePlannerPresenter mRoutePlannerPresenter;
    private PedestrianRoutePresenter mPedestrianRoutePresenter;
    private DrawerAdapter mDrawerListAdapter;
    private MainActivityPresenter mMainActivityPresenter;
    private ImportLocationFlow mImportLocationFlow;
    /**
     * Duration of the toolbar slide in hideToolBars and showToolBars, read from an integer
     * resource in onCreate.
     */
    private int mToolBarsAnimationDuration;
    private ViewGroup mToolbarContentContainer;
    /**
     * True only between onResume and onPause. The delayed sync toast checks it, so a toast whose
     * delay ends after the activity paused is dropped.
     */
    private boolean mIsResumed;
    /**
     * Set by onActivityResult for a successful device selection. onResume clears both back stacks
     * and then resets the flag.
     */
    private boolean mClearByOnActivityResult;
    /**
     * Kept in step by show/closeRoutePlanner and show/closePedestrianRoute. goToMainScreen and
     * onBackStackChanged read these flags to decide which mode to close or restore.
     */
    private boolean mIsRoutePlannerOpen;
    private boolean mIsPedestrianRouteOpen;
    private DrawerMenuProducer mMenuProducer;
    /**
     * Passed to each new ImportLocationFlow. It is saved under geo_intent_consumed across
     * recreation, cleared by onNewIntent, and set to true after a flow's onPostResume has run.
     */
    private boolean mGeoIntentConsumed;
    private MyDriveServices myDriveServices;
    private SyncCloudToast mSyncCloudToast;
    /**
     * True between showPreview and closePreview. isPreviewMode returns it.
     */
    private boolean mPreviewMode;
    /**
     * When true at onPostResume, the flag is reset and the route planner is closed and reopened
     * after a delay.
     */
    private boolean dontReplanRoute;
    /**
     * Acts only on finger lift. In state 0 the touch opens the search screen, with no arguments.
     * In state 1 it only raises the keyboard. Returning false lets the EditText handle the touch
     * as usual.
     */
    private final View.OnTouchListener mOnActionBarSearchBoxTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mActionBarState == 0) {
                    goToSearchScreen(null);
                } else if (mActionBarState == 1) {
                    UIUtils.showKeyBoard(MainActivity.this, mActionBarSearchEditText);
                }
            }
            return false;
        }
    };
    /**
     * compositeDisposable is replaced in every onStart and disposed in onStop. disposables lives
     * as long as the activity and is disposed in onDestroy.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Drops the action and data but keeps the extras. The traffic-alert branch of onResume matches
     * on the action, so after this call the same intent no longer matches on the next resume.
     */
    private static void clearIntent(Intent intent) {
        intent.setAction(null);
        intent.setData(null);
    }

    /**
     * Makes sure getArguments() is not null before the fragment is committed, so callers can put
     * values into the bundle.
     */
    private static void addMissingArguments(Fragment fragment) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
    }

    /**
     * The fully qualified class name is used as both tag and back-stack name. goToSearchScreen and
     * showDialogFragment rely on this to find an existing instance of a class.
     */
    private static String getTagForFragment(Fragment fragment) {
        return fragment.getClass().getName();
    }
    /*
     *  Parent View Actions Callbacks
     */

    @Override
    public void openRoutePreview(String previewId) {
        final Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (topFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(topFragment)
                    .addToBackStack("Hidden - " + topFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
        if (mMapFragment != null) {
            mMapFragment.showPreview(previewId);
        }
    }

    @Override
    public Fragment getMapTopChildFragment() {
        if (mMapFragment != null) {
            return mMapFragment.getChildFragmentManager().findFragmentById(R.id.preview_holder);
        }
        return null;
    }

    /**
     * Plans the given itinerary on the map. Route options are taken from the itinerary's metadata when present,
     * otherwise the stored route options are used.
     *
     * @param itinerary itinerary to plan
     */
    @Override
    public void openRoutePlanner(Itinerary itinerary) {
        // An itinerary with metadata is turned into route options by RouteOptionsItineraryMapper.
        // Without metadata, the options last saved on the device are used again.
        RouteOptionsModel routeOptionsModel = null;
        if (itinerary.getMetadata() != null) {
            routeOptionsModel = new RouteOptionsItineraryMapper().fromItinerary(this, itinerary);
        } else {
            routeOptionsModel = RouteOptionsModel.getStoredRouteOptionsModel(this);
        }
        // Whichever model was chosen is stored again. An itinerary's options then become what
        // later getStoredRouteOptionsModel calls return, including the one in onResume.
        RouteOptionsModel.storeRouteOptionsModel(this, routeOptionsModel);
        // The presenter is updated before the map plans, so the planner shows the same options the
        // route is calculated with.
        mRoutePlannerPresenter.onRouteOptionsUpdated(routeOptionsModel);
        if (mMapFragment != null) {
            mMapFragment.planRoute(itinerary, routeOptionsModel);
        }
    }

    /**
     * Method called after externals calls. Stores Intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume, which follows, calls getIntent(). setIntent makes it read this new intent
        // instead of the one the activity was launched with. Clearing the consumed flag lets the
        // new extras be processed.
        setIntent(intent);
        mGeoIntentConsumed = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The consumed flag is restored before onResume passes it to ImportLocationFlow.
        if (savedInstanceState != null) {
            mGeoIntentConsumed = savedInstanceState.getBoolean("geo_intent_consumed");
        }

        setContentView(R.layout.main_activity_layout);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // On first creation, a new MapFragment with an empty arguments bundle is committed. After
        // recreation the fragment manager has already restored it, so it is found by the
        // class-name tag that loadMainScreen used.
        if (savedInstanceState == null) {
            mMapFragment = new MapFragment();
            mMapFragment.setArguments(new Bundle());
            loadMainScreen();
        } else {
            mMapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
        }

        // Duration used by the toolbar slide animations.
        mToolBarsAnimationDuration = getResources().getInteger(R.integer.tt_quick_animation_small_items_duration_in_ms);

        mToolbar = findViewById(R.id.toolbar);

        // Inflated without attaching it, so its children can be wired first. It is added to
        // mToolbar further down, and only when the toolbar exists.
        ViewGroup toolbarLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.map_actionbar_layout, mToolbar, false);
        mActionBarIcon = toolbarLayout.findViewById(R.id.iv_actionbar_icon);
        mActionBarIcon.setOnClickListener(buttonView -> toggleDrawer());

        mActionBarBackIcon = toolbarLayout.findViewById(R.id.iv_actionbar_back_icon);
        mActionBarBackIcon.setOnClickListener(v -> onBackPressed());

        mActionBarTitle = toolbarLayout.findViewById(R.id.tv_actionbar_title);
        mActionBarSearchBox = toolbarLayout.findViewById(R.id.rl_actionbar_search_box);
        mActionBarPreview = findViewById(R.id.fl_actionbar_preview);
        mTVPreviewIcon = findViewById(R.id.iv_actionbar_preview_icon);
        mTVPreviewIcon.setOnClickListener(v -> onBackPressed());

        mTVPreviewTitle = findViewById(R.id.tv_actionbar_preview_title);

        mToolbarContentContainer = toolbarLayout.findViewById(R.id.fl_toolbar_content_container);
        // Each time the toolbar content container is laid out again, for example when planner
        // stops expand, the map's top padding is set to the container's new height.
        mToolbarContentContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            mMapFragment.setTopMapPadding(v.getHeight());
        });
        // With a non-null root and no attach flag, inflate attaches the layout and returns the
        // root. Both calls therefore return the container, and the findViewById calls search all
        // of its content.
        View vList = LayoutInflater.from(MainActivity.this).inflate(R.layout.route_planner_layout, mToolbarContentContainer);
        View pedestrianList = LayoutInflater.from(MainActivity.this).inflate(R.layout.pedestrian_route_layout, mToolbarContentContainer);
        mActionBarRoutePlanner = vList.findViewById(R.id.ll_actionbar_route_planner);
        mActionBarPedestrianRoute = pedestrianList.findViewById(R.id.ll_actionbar_pedestrian_route);

        // One list instance is shared by the view and the presenter, so both work on the same
        // search items. notifyDataSearchItemsSetChanged refreshes the view after the list changes.
        // The capacity of 2 is only the initial size.
        final ArrayList searchItems = new ArrayList<>(2);
        mRoutePlannerView = new RoutePlannerView(this, searchItems, mActionBarRoutePlanner, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, analyticsManager);
        // Built from the application context. Later the pedestrian presenter uses its pedestrian
        // route manager, and the permission callback uses its location manager.
        myDriveServices = new MyDriveServices(getApplicationContext());
        // Receives the shared list, labels for the current location and for a destination address
        // still loading, and the stored route options as its starting model.
        mRoutePlannerPresenter = new RoutePlannerPresenter(searchItems, mRoutePlannerView,
                getString(R.string.tt_mobile_plan_route_current_location),
                getString(R.string.tt_mobile_plan_route_loading_destination_address),
                RouteOptionsModel.getStoredRouteOptionsModel(getApplicationContext()),
                myDriveServices,
                getApplicationContext(),
                analyticsManager
        );
        // Connects the view back to the presenter, both for user actions and for the callback
        // after stops are rearranged.
        mRoutePlannerView.setUserActions(mRoutePlannerPresenter);
        mRoutePlannerView.setRoutePlanStopsRearrangedCallback(mRoutePlannerPresenter);
        PedestrianRouteView pedestrianRouteView = new PedestrianRouteView(this, mActionBarPedestrianRoute, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The pedestrian presenter drives the view that was just created over the pedestrian
        // toolbar layout.
        mPedestrianRoutePresenter = new PedestrianRoutePresenter(pedestrianRouteView, myDriveServices.getPedestrianRouteManager());

        mActionBarSearchEditText = mActionBarSearchBox.findViewById(R.id.et_actionbar_search);
        mActionBarSearchEditText.setOnTouchListener(mOnActionBarSearchBoxTouchListener);
        mActionBarClearButton = mActionBarSearchBox.findViewById(R.id.ib_actionbar_delete_query);
        // The clear button empties the search text. Its visibility is set through
        // showSearchBoxClearButton.
        mActionBarClearButton.setOnClickListener(buttonView -> clearSearchBoxText());
        mActionBarPndStatusButton = mActionBarSearchBox.findViewById(R.id.ib_actionbar_pnd_status);
        mActionBarPndStatusContainer = mActionBarSearchBox.findViewById(R.id.fl_actionbar_pnd_status_container);

        // The lambda reads mMainActivityPresenter when it is clicked, not now, so the field may be
        // assigned after this line.
        mActionBarPndStatusButton.setOnClickListener(v -> mMainActivityPresenter.onPndStatusClicked());

        if (mToolbar != null) {
            mToolbar.addView(toolbarLayout);
        }
        // This presenter must be created after the route and pedestrian presenters, because it
        // receives them. It must also be created before changeActionBarTo, which calls its
        // onActionBarChange.
        mMainActivityPresenter = new MainActivityPresenter(this, this, mRoutePlannerPresenter, mPedestrianRoutePresenter, categoryCache, analyticsManager, gorRepository, pndController);
        mMenuProducer = new DrawerMenuProducer(this);
        // initDrawer must run before changeActionBarTo(0), because state 0 calls showMenuButton,
        // which locks and closes mDrawerLayout.
        initDrawer();

        changeActionBarTo(0);
        // Restoring runs after the default state 0 is applied, so the presenter's saved state can
        // replace it.
        if (savedInstanceState != null) {
            mMainActivityPresenter.restoreState(savedInstanceState);
        }

        // When no account password is stored, the presenter's logout is called.
        if (MyDriveEncryption.getAccountPassword(this) == null) {
            mMainActivityPresenter.logout();
        }

        // Location permissions are requested when either the coarse or the fine permission is
        // missing. The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS.
        if (!MyDriveUtils.checkCompatPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !MyDriveUtils.checkCompatPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocationPermissions();
        }
    }

    /**
     * The map goes into its own frame and is not added to the back stack, so popping content
     * screens never removes it.
     */
    protected void loadMainScreen() {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.map_content_frame, mMapFragment, getTagForFragment(mMapFragment));
        tr.commitAllowingStateLoss();
    }

    private void initDrawer() {
        mDrawerMenuEntries = mMenuProducer.getDrawerMenuEntries();
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Opening the drawer shows the menu title. Closing it re-applies the last toolbar state,
        // which also notifies the presenters again.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                changeTitle(getString(R.string.tt_mobile_title_menu));
                showTitle();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                changeActionBarTo(mActionBarState);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Necessary method, do nothing here
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Necessary method, do nothing here
            }
        });
        mDrawerListView = findViewById(R.id.menu_left_drawer);
        // Set the adapter for the list view
        mDrawerListAdapter = new DrawerAdapter(this, R.layout.main_menu_entry, mDrawerMenuEntries);
        mDrawerListAdapter.getFilter().filter(null);
        mDrawerListView.setAdapter(mDrawerListAdapter);
        // Dispatches on the entry's action string. The drawer is closed at the end of every case,
        // except when the contacts permission request returns early.
        mDrawerListView.setOnItemClickListener((parent, view, position, id) -> {
            DrawerMenuEntry drawerMenuEntry = mDrawerListAdapter.getItem(position);
            String action = drawerMenuEntry.mAction;
            switch (action) {
                // Starts the entry's activity class with a slide-left transition.
                case "ACTION_OPEN_ACTIVITY": {
                    startActivity(new Intent(MainActivity.this, drawerMenuEntry.mEntryClass));
                    MainActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
                // Starts the entry's activity class for a result with the entry's request code.
                // The zero animation IDs suppress the transition.
                case "ACTION_OPEN_ACTIVITY_FOR_RESULT": {
                    startActivityForResult(new Intent(MainActivity.this, drawerMenuEntry.mEntryClass), drawerMenuEntry.mRequestCode);
                    MainActivity.this.overridePendingTransition(0, 0);
                }
                break;
                case "ACTION_REPLACE_FRAGMENT": {
                    // Road trips open the categories screen when there is more than one category
                    if (drawerMenuEntry.mEntryClass.equals(RoadTripsFragment.class)
                            && Observable.defer(() -> categoryCache.getCategoriesSize()).blockingFirst() > 1) {
                        replaceFragmentWithoutAnimation(new CategoriesFragment());
                    } else {
                        if (drawerMenuEntry.mEntryClass.equals(ContactsFragment.class)) {
                            // From API 23, READ_CONTACTS must be granted at runtime. Without it a
                            // request is made and the method returns, leaving the drawer open. A
                            // grant then opens ContactsFragment in onRequestPermissionsResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSIONS_READ_CONTACTS);
                                    return;
                                }
                            }
                        }
                        // Reflection needs a public no-argument constructor. If construction
                        // fails, the error is logged and no screen changes.
                        try {
                            replaceFragmentWithoutAnimation((Fragment) drawerMenuEntry.mEntryClass.newInstance());
                        } catch (InstantiationException ex) {
                            Logger.e("InstantiationException, cant load fragment", ex);
                        } catch (IllegalAccessException ex) {
                            Logger.e("IllegalAccessException, cant load fragment", ex);
                        }
                    }
                }
                break;
                case "ACTION_HIDE_DRAWER":
                    // State 0 also closes the drawer, through showMenuButton.
                    changeActionBarTo(0);
                    break;
                case "ACTION_SHOW_ROUTE_PLANNER":
                    // Drawer entry path into the route planner. It passes true, while the other
                    // callers in this class pass false.
                    mRoutePlannerPresenter.openRoutePlanner(true);
                    break;
                default:
            }
            closeDrawer();
        });
    }

    /**
     * Checks whether left drawer menu is open or not.
     *
     * @return true if drawer is open, otherwise false
     */
    @Override
    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    @Override
    public void showSyncCloudToast() {
        mToolbar.postDelayed(() -> {
            if (!mIsResumed) {
                return;
            }
            if (mSyncCloudToast == null || !mSyncCloudToast.isShowing()) {
                mSyncCloudToast = SyncCloudToast.create(this, SyncCloudToast.Type.SUCCESS);
                SyncCloudToast.readyForToast(mToolbarContentContainer.getHeight());
                mSyncCloudToast.show();
            }
        }, SHOW_TOAST_DELAY_MS);
    }

    @Override
    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    /**
     * Opens side panel.
     */
    private void openDrawer() {
        if (!isDrawerOpen()) {
            if (mMapFragment != null) {
                mMapFragment.onBackPressed();
            }
            mDrawerListAdapter.reconsiderItems();
            mDrawerLayout.openDrawer(GravityCompat.START);
            changeTitle(getString(R.string.tt_mobile_title_menu));
            showTitle();
        }
    }

    /**
     * Toggle in drawer.
     */
    @Override
    public void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once a CompositeDisposable is disposed, it disposes anything added to it afterwards. A
        // fresh one is therefore created on every start, because onStop disposed the last one.
        compositeDisposable = new CompositeDisposable();
        navigator.bindExecutor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("onResume launched");
        // The flag is set before the presenters resume, so the delayed toast work that starts now
        // sees the activity as resumed.
        mIsResumed = true;
        mMainActivityPresenter.resume();
        mRoutePlannerPresenter.onResume();

        final Intent intent = getIntent();

        // Defaults to an empty string, so the equals check below works when the intent has no
        // action.
        String action = getIntent().getAction() != null ? getIntent().getAction() : "";
        if ("com.obsatro.mydrive.traffic.alert.action.SHOW_ROUTE".equals(action)) {
            // The presenter shows the route from the alert's data URI. Clearing
            // mImportLocationFlow keeps onPostResume from running a flow left over from an earlier
            // resume.
            if (intent.getData() != null) {
                mMainActivityPresenter.trafficAlertShowRoute(getIntent().getData());
                mImportLocationFlow = null;
            }
            clearIntent(intent);
        } else {
            if (intent.getExtras() != null) {
                // isUnsupportedAppLink returns true when the link is on the MyDrive domain but not
                // in itinerary mode; that case shows an error. Otherwise the back stack is cleared
                // and the link's UUID is previewed. SHOW_ROUTE is reset afterwards so the next
                // resume does not replay it.
                if (intent.getExtras().getBoolean(SHOW_ROUTE)) {
                    String url = intent.getExtras().getString(MYDRIVE_ROUTES_URL);
                    if (isUnsupportedAppLink(url)) {
                        showErrorDialog(getString(R.string.tt_mydrive_link_not_supported));
                    } else {
                        clearBackStack();
                        mMapFragment.showPreview(LinksUtils.getLinkUUID(url));
                    }
                    // Only the flag in the current intent is reset, so a later resume takes the
                    // import-flow branch with the same extras.
                    getIntent().putExtra(SHOW_ROUTE, false);
                } else {
                    // Any other intent with extras gets a new flow on each resume, created with
                    // the current consumed flag. The flow's onPostResume step runs later, in this
                    // activity's onPostResume.
                    mImportLocationFlow = new ImportLocationFlow(mGeoIntentConsumed,
                            getIntent().getExtras(), new ImportLocationFlowCallBack(this));
                    mImportLocationFlow.onResume();
                }
            }
        }

        // Reloads the stored route options on every resume, so changes saved while another screen
        // was in front reach the planner.
        mRoutePlannerPresenter.onRouteOptionsUpdated(RouteOptionsModel.getStoredRouteOptionsModel(getApplicationContext()));

        // onActivityResult only sets this flag for REQUEST_SELECT_DEVICE. The back stack is popped
        // here, once the activity is resumed, rather than inside onActivityResult.
        if (mClearByOnActivityResult) {
            clearBackStack();
            mClearByOnActivityResult = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // The GPS location is shown only if both the coarse and the fine permission are
                // granted. A result with fewer than two entries, such as the empty arrays of a
                // cancelled request, counts as denied.
                if (grantResults.length > 1) {
                    mMapFragment.setShowGPSLocation(grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED);
                } else {
                    mMapFragment.setShowGPSLocation(false);
                }
                // The location manager is notified whether or not the permissions were granted.
                myDriveServices.getLocationManager().locationPermissionChanged();
            }
            break;
            case REQUEST_PERMISSIONS_READ_CONTACTS: {
                // ContactsFragment opens only when the first result is a grant. A denial or an
                // empty result leaves the screen as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        replaceFragmentWithoutAnimation(ContactsFragment.class.newInstance());
                    } catch (InstantiationException ex) {
                        Logger.e("InstantiationException, cant load fragment", ex);
                    } catch (IllegalAccessException ex) {
                        Logger.e("IllegalAccessException, cant load fragment", ex);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after the activity and its fragments have resumed. The import flow's
        // fragment transactions run here, and only then is the intent marked as consumed.
        if (mImportLocationFlow != null) {
            mImportLocationFlow.onPostResume();
            mGeoIntentConsumed = true;
        }
        // Resets the flag first, then schedules the delayed close and reopen of the route planner.
        if (dontReplanRoute) {
            dontReplanRoute = false;
            clearRoutePlanOnAddRoute();
        }
    }

    @Override
    protected void onStop() {
        // Reverses onStart: the navigator is unbound before this start's disposables are disposed.
        navigator.unbindExecutor();
        compositeDisposable.dispose();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Reverses onResume: the presenters pause before the resumed flag is cleared.
        mMainActivityPresenter.pause();
        mRoutePlannerPresenter.onPause();
        mIsResumed = false;
        super.onPause();
    }

    /**
     * Save current state before activity disappears.
     *
     * @param outState bundle for saving state of view
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The presenter state and the consumed flag are written before super saves the fragment
        // state. onCreate reads both values back.
        mMainActivityPresenter.storeState(outState);
        outState.putBoolean("geo_intent_consumed", mGeoIntentConsumed);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The presenter learns whether this destroy is part of a configuration change that
        // recreates the activity. The back-stack listener registered in onCreate is removed.
        mMainActivityPresenter.destroy(isChangingConfigurations());
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void goToMainScreen() {
        closeDrawer();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            clearBackStack();
        }
        if (getMapFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getMapFragment().clearBackStack();
        }
        if (mIsRoutePlannerOpen) {
            mRoutePlannerPresenter.closeRoutePlanner();
        }
        if (mIsPedestrianRouteOpen) {
            mPedestrianRoutePresenter.closePedestrianRoute();
        }
    }

    @Override
    public void showPndStatusScreen() {
        final Intent intent = new Intent(this, StatusActivity.class);
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void updateMenuDrawer(NavigationDevice device) {
        for (DrawerMenuEntry entry : mDrawerMenuEntries) {
            if (entry instanceof DynamicDrawerMenuEntry) {
                DynamicDrawerMenuEntry dynamicDrawerMenuEntry = (DynamicDrawerMenuEntry) entry;
                switch (dynamicDrawerMenuEntry.getDynamicMenuType()) {
                    case PND_NOT_PAIRED:
                        dynamicDrawerMenuEntry.setShouldBeShown(device.getType() == NavigationDevice.Type.UNKNOWN);
                        break;
                    case PND_PAIR_NOT_NEEDED:
                        dynamicDrawerMenuEntry.setShouldBeShown(device.getType() == NavigationDevice.Type.WITHOUT_BT);
                        break;
                    default:
                        dynamicDrawerMenuEntry.setShouldBeShown(false);
                }
            }
        }
        mDrawerListAdapter.reconsiderItems();
    }

    /*
     * Back handling is delegated to the navigator
     */
    @Override
    public void onBackPressed() {
        navigator.back();
    }

    /*
     * States: 0 normal, 1 search, 2 route planner, 3 title, 4 preview, 5 pedestrian route
     */
    private void changeActionBarTo(final int state) {
        mMainActivityPresenter.onActionBarChange(state);
        mRoutePlannerPresenter.onActionBarChange(state);
        mPedestrianRoutePresenter.onActionBarChange(state);
        switch (state) {
            case 0: {
                showMenuButton();
                showSearchBox();
                showSearchBoxClearButton(false);
            }
            break;
            case 1: {
                showBackButton();
                showSearchBox();
            }
            break;
            case 3: {
                showBackButton();
                showTitle();
            }
            break;
            case 2: {
                showBackButton();
                showToolBarRoutePlanner();
            }
            break;
            case 4: {
                hideToolBars();
                mActionBarPreview.setVisibility(View.VISIBLE);
                mTVPreviewTitle.setAlpha(0f);
            }
            break;
            case 5: {
                showBackButton();
                showToolBarPedestrianRoute();
            }
            break;
        }
        mActionBarState = state;
    }

    @Override
    public void setPndStatusIcon(boolean connectedToPnd) {
        mActionBarPndStatusButton.setImageResource(connectedToPnd ? R.drawable.pnd : R.drawable.pnd_disconnected);
    }

    @Override
    public void showPndStatus(boolean show) {
        mActionBarPndStatusButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void extendStatusBar(boolean show) {
        runOnUiThread(() -> mActionBarPndStatusContainer.setVisibility(show ? View.GONE : View.VISIBLE));
    }

    /**
     * Replaces the current fragment in the content frame with the new one.
     *
     * @param fragment fragment to display
     * @param tag      tag for new fragment
     * @param force    If true new fragment is replaced into stack even if one with same tag is already present
     */
    @Override
    public void replaceFragmentWithTag(Fragment fragment, String tag, boolean force) {
        addMissingArguments(fragment);
        Fragment sameFragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        Animations.applyTransitionAnimations(tr);
        if (force || sameFragment == null) {
            tr.replace(R.id.content_frame, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Replaces the current fragment in the content frame with the new one.
     *
     * @param fragment fragment to display
     */
    @Override
    public void replaceFragment(Fragment fragment) {
        addMissingArguments(fragment);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        Animations.applyTransitionAnimations(tr);
        tr.replace(R.id.content_frame, fragment, getTagForFragment(fragment))
                .addToBackStack(getTagForFragment(fragment))
                .commitAllowingStateLoss();
    }

    /**
     * Method used during replace fragment from drawer <br>
     *
     * @param fragment fragment to display
     */
    private void replaceFragmentWithoutAnimation(Fragment fragment) throws IllegalStateException {
        addMissingArguments(fragment);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, R.anim.in_from_left, R.anim.out_to_right);
        fragmentTransaction.replace(R.id.content_frame, fragment, getTagForFragment(fragment))
                .addToBackStack(getTagForFragment(fragment))
                .commitAllowingStateLoss();
    }

    @Override
    public void showDialogFragment(DialogFragment fragment) {
        Fragment existing = getSupportFragmentManager().findFragmentByTag(getTagForFragment(fragment));
        if (existing == null || !existing.isAdded()) {
            fragment.show(getSupportFragmentManager(), getTagForFragment(fragment));
        }
    }

    @Override
    public void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, 0, R.anim.in_from_left, R.anim.out_to_right);
        fragmentTransaction.add(R.id.content_frame, fragment, getTagForFragment(fragment))
                .addToBackStack(getTagForFragment(fragment))
                .commitAllowingStateLoss();
    }

    @Override
    public void clearBackStack() {
        if (!isFinishing() && !isChangingConfigurations()) {
            try {
                getSupportFragmentManager()
                        .popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException ex) {
                Logger.e("Failed to popBackStackImmediate - " + ex);
            }
        }

        if (mMapFragment != null) {
            mMapFragment.clearBackStack();
        }
    }

    @Override
    public void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS);
        }
    }

    @Override
    public boolean popBackStack() {
        boolean poppedImmediate = false;
        try {
            if (!isFinishing() && !isChangingConfigurations()) {
                poppedImmediate = getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (IllegalStateException ignored) {
        }
        return poppedImmediate;
    }

    @Override
    public boolean handleBackOnToolbar() {
        return mMainActivityPresenter.onBackPressed();
    }

    /**
     * Callback method called by android framework after back stack change.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && getMapFragment().getChildFragmentManager().getBackStackEntryCount() == 0) {
            if (mIsRoutePlannerOpen) {
                mRoutePlannerPresenter.openRoutePlanner(false);
            } else if (mIsPedestrianRouteOpen) {
                mPedestrianRoutePresenter.showPedestrianRoute();
            } else {
                changeActionBarTo(0);
            }
        }
    }

    /**
     * While the back arrow shows, the drawer is locked closed, so a swipe cannot open it.
     */
    private void makeDrawerInaccessible() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void makeDrawerAccessible() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Method used to get map fragment.
     *
     * @return mapFragment
     */
    private MapFragment getMapFragment() {
        return mMapFragment;
    }

    /**
     * Changes text in action bar.
     *
     * @param title new title name
     */
    @Override
    public void setTitle(final String title) {
        changeTitle(title);
        changeActionBarTo(3);
    }

    private void changeTitle(String title) {
        if (title != null) {
            mActionBarTitle.setText(title.toUpperCase());
        }
    }

    /**
     * Each of these show methods makes exactly one of the four toolbar contents visible: search
     * box, title, route planner or pedestrian route.
     */
    @Override
    public void showSearchBox() {
        mActionBarSearchBox.setVisibility(View.VISIBLE);
        mActionBarTitle.setVisibility(View.GONE);
        mActionBarRoutePlanner.setVisibility(View.GONE);
        mActionBarPedestrianRoute.setVisibility(View.GONE);
    }

    @Override
    public void showSearchBoxClearButton(boolean show) {
        mActionBarClearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showToolBarRoutePlanner() {
        mActionBarSearchBox.setVisibility(View.GONE);
        mActionBarTitle.setVisibility(View.GONE);
        mActionBarPedestrianRoute.setVisibility(View.GONE);
        mActionBarRoutePlanner.setVisibility(View.VISIBLE);
    }

    private void showToolBarPedestrianRoute() {
        mActionBarSearchBox.setVisibility(View.GONE);
        mActionBarTitle.setVisibility(View.GONE);
        mActionBarRoutePlanner.setVisibility(View.GONE);
        mActionBarPedestrianRoute.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTitle() {
        mActionBarSearchBox.setVisibility(View.GONE);
        mActionBarTitle.setVisibility(View.VISIBLE);
        mActionBarRoutePlanner.setVisibility(View.GONE);
        mActionBarPedestrianRoute.setVisibility(View.GONE);
    }

    @Override
    public void hideToolBars() {
        mMapFragment.hideRouteInformationPanel();
        mToolbar.animate()
                .setDuration(mToolBarsAnimationDuration)
                .translationY(-mToolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mActionBarSearchEditText.setOnTouchListener(null);
                        mRoutePlannerPresenter.disableTouchListeners();
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        mToolbar.clearAnimation();
                        mToolbar.setVisibility(View.GONE);
                        mActionBarSearchEditText.setOnTouchListener(mOnActionBarSearchBoxTouchListener);
                        mRoutePlannerPresenter.enableTouchListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //This is necessary method, do nothing here
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        //This is necessary method, do nothing here
                    }
                })
                .start();
    }

    @Override
    public void showToolBars() {
        mMapFragment.showRouteInformationPanel();
        mToolbar.animate()
                .setDuration(mToolBarsAnimationDuration)
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mToolbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mToolbar.clearAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //This is necessary method, do nothing here
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        //This is necessary method, do nothing here
                    }
                })
                .start();
    }

    @Override
    public void disableToolBar() {
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    public void enableToolBar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSearchPhrase(String query) {
        mActionBarSearchEditText.setText(query);
        mActionBarSearchEditText.setSelection(query.length());
    }

    @Override
    public void searchEditTextRequestFocus() {
        UIUtils.showKeyBoard(this, mActionBarSearchEditText);
    }

    @Override
    public void searchEditTextReleaseFocus() {
        mActionBarSearchEditText.clearFocus();
    }

    @Override
    public void clearSearchBoxText() {
        mActionBarSearchEditText.setText("");
    }

    @Override
    public void hideKeyboard() {
        UIUtils.hideKeyboard(this, mActionBarSearchEditText);
    }

    /**
     * Adds text watcher for search edit text. Also executes onTextChanged method with edit text's current stored text.
     *
     * @param watcher searchBoxWatcher
     */
    @Override
    public void addOnSearchQueryChangeListener(final TextWatcher watcher) {
        this.mActionBarSearchEditText.addTextChangedListener(watcher);
        // Called as if the whole current text had just been inserted. For "abc" the call is (text,
        // 0, 0, 3), so the new watcher sees a query that is already in the field.
        watcher.onTextChanged(this.mActionBarSearchEditText.getText(), 0, 0, this.mActionBarSearchEditText.getText().length());

        // Hide keyboard when enter key or search action is pressed
        this.mActionBarSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                UIUtils.hideKeyboard(MainActivity.this, getCurrentFocus());
            }
            return false;
        });
        // Registering a search listener switches the toolbar to the search state.
        changeActionBarTo(1);
    }

    @Override
    public void removeOnSearchQueryChangeListener(TextWatcher watcher) {
        this.mActionBarSearchEditText.removeTextChangedListener(watcher);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for REQUEST_SELECT_DEVICE is not forwarded to any fragment. Every other
        // result goes to the top content fragment, or to the map when content_frame is empty.
        if (requestCode == YourTomTomDeviceFragment.REQUEST_SELECT_DEVICE && resultCode == Activity.RESULT_OK) {
            mClearByOnActivityResult = true;
            return;
        }

        Fragment resultFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // When content_frame is empty, the result goes to the map fragment.
        if (null == resultFragment) {
            resultFragment = mMapFragment;
        }
        if (null != resultFragment) {
            resultFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void clearRoutePlanOnAddRoute() {
        // new Handler() uses the looper of the calling thread, here the main thread. After 1500 ms
        // the planner is closed and then opened again with true.
        new Handler().postDelayed(() -> {
            mRoutePlannerPresenter.closeRoutePlanner();
            mRoutePlannerPresenter.openRoutePlanner(true);
        }, 1500);
    }


    @Override
    public void onNavCloudConsentAccepted() {
        Logger.d("onNavCloudConsentAccepted() called");
    }

    @Override
    public void onNavCloudLoginFailedInvalidCredentials() {
        Logger.d("onNavCloudLoginFailedInvalidCredentials() called");
    }

    @Override
    public void onNavCloudLoginFailedConnectionError() {
        Logger.d("onNavCloudLoginFailedConnectionError() called");
    }

    @Override
    public void showMenuButton() {
        makeDrawerAccessible();
        closeDrawer();
        mActionBarBackIcon.setVisibility(View.GONE);
        mActionBarIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBackButton() {
        makeDrawerInaccessible();
        mActionBarIcon.setVisibility(View.GONE);
        mActionBarBackIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void goToSearchScreen(Bundle actionBundle) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchResultsFragment.class.getName());
        if (fragment != null) {
            getSupportFragmentManager().popBackStack();
        } else {
            final Fragment searchFragment = new SearchResultsFragment();
            searchFragment.setArguments(actionBundle);
            replaceFragment(searchFragment);
        }
    }

    @Override
    public void showCenterMapButton(boolean show) {
        mMapFragment.showCenterMapButton(show);
    }

    @Override
    public void showErrorDialog(final String message) {
        runOnUiThread(() -> UIUtils.showErrorDialog(MainActivity.this, message));
    }

    @Override
    public void hideRoutePlanningProgress() {
        mMapFragment.closeRoutePlanningProgress();
    }

    @Override
    public void showAddRouteStopButton(boolean show) {
        mRoutePlannerView.showAddRouteStopButton(show);
    }

    @Override
    public void showLastMilePopup() {
        new PedestrianRouteDialogFragment().show(getSupportFragmentManager(), "PedestrianRouteDialogFragment");
    }

    @Override
    public void showPreviewTitle() {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200L);
        mTVPreviewTitle.clearAnimation();
        mTVPreviewTitle.startAnimation(anim);
        mTVPreviewTitle.setAlpha(1f);
        mTVPreviewIcon.setTextColor(Color.BLACK);
        mTVPreviewIcon.setShadowLayer(2, 2, 2, Color.TRANSPARENT);
    }

    @Override
    public void hidePreviewTitle() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200L);
        mTVPreviewTitle.clearAnimation();
        mTVPreviewTitle.startAnimation(anim);
        mTVPreviewTitle.setAlpha(0f);
        mTVPreviewIcon.setTextColor(Color.WHITE);
        mTVPreviewIcon.setShadowLayer(2, 2, 2, Color.BLACK);
    }

    @Override
    public void pedestrianNavigationToDestination() {
        mMapFragment.startPedestrianNavigationToActiveDestination();
    }

    @Override
    public void onRoutePlannerStopsExpanded(final boolean stopsExpanded) {
        mMainActivityPresenter.onRoutePlannerStopsExpanded(stopsExpanded);
    }

    @Override
    public void goToRouteOptionsScreen() {
        // The stored route options model goes along as an extra under RouteOptionsActivity.TAG.
        Intent intent = new Intent(this, RouteOptionsActivity.class);
        intent.putExtra(RouteOptionsActivity.TAG, RouteOptionsModel.getStoredRouteOptionsModel(getApplicationContext()));
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void hideRouteInformationPanel() {
        mMapFragment.hideRouteInformationPanel();
    }

    @Override
    public void showSearchResult(Bundle bundle) {
        // Does nothing unless the bundle holds a SearchResultItem.
        final Serializable serializable = bundle.getSerializable("SEARCH_RESULT_KEY");
        if (serializable instanceof SearchResultItem) {
            final SearchResultItem searchResultItem = (SearchResultItem) serializable;

            searchEditTextReleaseFocus();
            // With the planner closed, the result and any imported location are written into the
            // map's own arguments. The toolbar goes back to state 0, and the map is updated with
            // the incoming bundle.
            if (!mIsRoutePlannerOpen) {
                mMapFragment.getArguments().putSerializable("ADDRESS_KEY", searchResultItem);
                ImportedLocationBundle importedLocationBundle = bundle.getParcelable("BUNDLE-IMPORTED-LOCATION-KEY");
                if (importedLocationBundle != null) {
                    mMapFragment.getArguments().putParcelable("BUNDLE-IMPORTED-LOCATION-KEY", importedLocationBundle);
                }
                changeActionBarTo(0);
                mMapFragment.updateArguments(bundle);
            } else {
                // With the planner open, the search screen is popped at once. The result is passed
                // to the planner as coordinates, address and POI flag. The POI name stays empty
                // unless isPOI() is true.
                getSupportFragmentManager().popBackStackImmediate();
                boolean isPOI = false;
                String address = searchResultItem.getAddress().getFormattedAddress();
                String poiName = "";

                if (searchResultItem.isPOI()) {
                    isPOI = true;
                    poiName = searchResultItem.getPoi().getName();
                }

                Position position = searchResultItem.getPosition();
                MADCoordinates coordinates = new MADCoordinates(position.getLatitude(), position.getLongitude());
                mRoutePlannerView.showSearchResult(coordinates, address, poiName, isPOI);
            }
        }
    }

    @Override
    public void showContactSearchResult(Bundle bundle) {
        final ContactBundle contactBundle = bundle.getParcelable("BUNDLE-CONTACT-KEY");
        final SearchResultItem searchResultItem = (SearchResultItem) bundle.getSerializable("NKW-ADDRESS-BUNDLE-KEY");
        // Both the contact and the address are required. If either is missing, nothing changes.
        if (contactBundle != null && searchResultItem != null) {
            searchEditTextReleaseFocus();
            Bundle mapBundle = mMapFragment.getArguments();
            mapBundle.putParcelable("BUNDLE-CONTACT-KEY", contactBundle);
            mapBundle.putSerializable("NKW-ADDRESS-BUNDLE-KEY", searchResultItem);
            mMapFragment.updateArguments(mapBundle);
            changeActionBarTo(0);
        }
    }

    @Override
    public void exitApplication() {
        finish();
    }


    @Override
    public Fragment getTopFragment() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && fragment.isAdded()) {
            return fragment;
        }
        return mMapFragment;
    }

    @Override
    public boolean closeDrawer() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void onSingleTapOnMap() {
        mMainActivityPresenter.onSingleTapOnMap();
    }

    @Override
    public void onRouteShown(RoutePlan routePlan) {
        mRoutePlannerPresenter.onRouteShown(routePlan);
    }

    @Override
    public void notifyDataSearchItemsSetChanged() {
        runOnUiThread(() -> mRoutePlannerView.notifyDataSetChanged());
    }

    @Override
    public void onRouteCalculationError(int errorCode) {
        mRoutePlannerPresenter.onRouteCalculationError(errorCode);
    }

    @Override
    public void onMapTouched() {
        mMainActivityPresenter.onMapTouched();
    }

    @Override
    public boolean isMapInFullScreen() {
        return mMainActivityPresenter.isMapInFullScreen();
    }

    @Override
    public void onRouteInformationPanelCLicked() {
        mMainActivityPresenter.onRouteInformationPanelClicked();
    }

    @Override
    public void showRoutePlanner() {
        if (mMapFragment != null) {
            mMapFragment.setRoutePlannerMode(true);
            mMapFragment.closeBalloons();
        }
        if ((getSupportFragmentManager().getBackStackEntryCount() == 0) && (mMapFragment.getChildFragmentManager().getBackStackEntryCount() == 0)) {
            changeActionBarTo(2);
            mIsRoutePlannerOpen = true;
        }
    }

    @Override
    public void closeRoutePlanner() {
        if (mMapFragment != null) {
            mMapFragment.setRoutePlannerMode(false);
            mMapFragment.closeBalloons();
            mMapFragment.clearRoute();
            mMapFragment.clearEditingRoute();
        }
        changeActionBarTo(0);
        mIsRoutePlannerOpen = false;
    }

    @Override
    public void showPedestrianRoute() {
        if (mMapFragment != null) {
            mMapFragment.setPedestrianRouteMode(true);
        }
        changeActionBarTo(5);
        mIsPedestrianRouteOpen = true;
    }

    @Override
    public void closePedestrianRoute() {
        if (mMapFragment != null) {
            mMapFragment.setPedestrianRouteMode(false);
        }
        changeActionBarTo(0);
        mIsPedestrianRouteOpen = false;
    }

    @Override
    public void showLocationServicesDialog() {
        // Shown without a tag, so showDialogFragment's duplicate check does not cover it.
        LocationServicesFragment dialog = new LocationServicesFragment();
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * True means the link is an error case: a MyDrive link that is not an itinerary link.
     */
    private boolean isUnsupportedAppLink(String linkUrl) {
        // For example, a link with the domain string but without the itinerary-mode string returns
        // true. A link without the domain string returns false, and so does null.
        boolean unsupportedLink = false;
        if (linkUrl != null) {
            if (linkUrl.contains(getString(R.string.tt_mydrive_domain))
                    && !linkUrl.contains(getString(R.string.tt_mydrive_mode_itinerary))) {
                unsupportedLink = true;
            }
        }
        return unsupportedLink;
    }

    @Override
    public void showPreview(String previewId) {
        mPreviewMode = true;

        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        if (mTVPreviewTitle != null) {
            mTVPreviewTitle.setText(previewId);
        }
        changeActionBarTo(4);
    }

    @Override
    public void openRoutePlanner() {
        mRoutePlannerPresenter.openRoutePlanner(false);
    }

    @Override
    public void closePreview() {
        mPreviewMode = false;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);

        mActionBarPreview.setVisibility(View.GONE);
        showToolBars();
        changeActionBarTo(0);
    }

    @Override
    public void updateMapArguments(Bundle bundle) {
        if (mMapFragment != null) {
            mMapFragment.updateArguments(bundle);
        }
    }

    /**
     * Holds the activity only through a WeakReference, so the flow that keeps this callback does
     * not keep the activity alive. Each method does nothing once the activity has been collected.
     */
    private static class ImportLocationFlowCallBack implements ImportLocationFlow.ImportLocationCallback {

        final WeakReference<MainActivity> mMainActivityWeakReference;

        ImportLocationFlowCallBack(MainActivity mainActivity) {
            mMainActivityWeakReference = new WeakReference<>(mainActivity);
        }

        @Override
        public void runCoordinatesFlow(Bundle coordinatesBundle) {
            final MainActivity mainActivity = mMainActivityWeakReference.get();
            if (mainActivity != null && mainActivity.getMapFragment() != null) {
                mainActivity.getMapFragment().getArguments().putAll(coordinatesBundle);
            }
        }

        @Override
        public void runAddressFlow(ImportedLocationProgressIndicatorFragment importedLocationProgressIndicatorFragment) {
            MainActivity mainActivity = mMainActivityWeakReference.get();
            if (mainActivity != null) {
                mainActivity.replaceFragment(importedLocationProgressIndicatorFragment);
            }
        }

        @Override
        public void runWrongIntentFlow() {
            MainActivity mainActivity = mMainActivityWeakReference.get();
            if (mainActivity != null) {
                Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.tt_mobile_error_wrong_location), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void moveMapToForeground() {
            MainActivity mainActivity = mMainActivityWeakReference.get();
            if (mainActivity != null) {
                mainActivity.goToMainScreen();
            }
        }
    }

}
