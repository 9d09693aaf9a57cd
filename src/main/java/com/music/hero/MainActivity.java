/*
 * Hosts the music library screen: it builds the layout, a hand-drawn side menu that swaps library
 * fragments, an embedded audio player fragment, a splash overlay that ends in an open ad, and the
 * search box. onCreate wires everything and starts the media scan. Touch, back and menu handling
 * then route through the shared open/closed state of the side menu and the player's collapse
 * state. The media library reports scan progress through UiHandler, which drives the info panel
 * and the keep-screen-on flag. The current fragment tag is saved in onPause and
 * onSaveInstanceState, and read back in onRestart, onCreate and onResumeFragments to restore the
 * same screen.
 */
package com.music.hero;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.atomic.AtomicInteger;

import com.music.hero.music.player.mp3.free.R;

import org.videolan.vlc.VLCApplication;
import org.videolan.vlc.gui.SecondaryActivity;
import org.videolan.vlc.gui.audio.widget.SlidingPaneLayout;
import org.videolan.vlc.widget.HackyDrawerLayout;
import org.videolan.vlc.widget.VLCAppWidgetProviderBlack;
import org.videolan.vlc.widget.VLCAppWidgetProviderWhite;

public class MainActivity extends PlayerHostActivity implements AdapterView.OnItemClickListener, FilterQueryProvider, DrawerControl {
	public DrawerToggle mDrawerToggle;

	/**
	 * Static, so the ad gate in maybeShowAd is shared by every instance of this activity in the
	 * process; it is true from the moment an ad is requested until the ad's close callback runs.
	 */
	public static boolean adLoading = false;
	/**
	 * Counts ad-eligible taps; onCreate resets it to zero, and maybeShowAd uses it modulo 13.
	 */
	public static int adCounter = 0;
	/**
	 * Elapsed-realtime milliseconds of the last closed ad; onCreate sets it to the launch time, so
	 * the minute timer starts from launch.
	 */
	public static long lastAdTime = 0;
	/**
	 * Tag of the fragment shown in the placeholder; it names fragment transactions and back stack
	 * entries, and is persisted under "fragment" and "current".
	 */
	public String currentFragment = "music";

	// Navigation drawer
	public HackyDrawerLayout mDrawerLayout;

	/**
	 * onCreate sets this to 1 and writes it to "first_run" whenever the stored value differs.
	 */
	public int mFirstRunVersion = -1;
	/**
	 * Set in onPause from the scan state so onResume can restart an interrupted scan.
	 */
	public boolean mResumeRescan = false;
	/**
	 * Passed to the media library in onCreate as its UI handler, so scan messages reach the info
	 * panel.
	 */
	public Handler mUiHandler = new UiHandler(this);
	/**
	 * Static flag set when the splash overlay appears; while it is true, isDrawerSwipeAllowed
	 * returns false.
	 */
	public static boolean splash_in_progress = false;

	public MediaLibrary mediaLibrary;
	public PreferenceHelper preferenceHelper;
	public Menu menu;
	public VLCAppWidgetProviderWhite widgetReceiverWhite;
	public VLCAppWidgetProviderBlack widgetReceiverBlack;

	// Info panel
	public View mInfoLayout; // The main layout
	public ProgressBar mInfoProgress;
	public TextView mInfoText;

	/**
	 * Opens one of two companion apps by id (1 or 2). It first asks the package manager for the
	 * package; a NameNotFoundException means it is not installed. If it is installed, an explicit
	 * launcher intent starts its main activity. Otherwise id 2 opens a store page, and id 1 shows
	 * a promotion dialog whose OK button hands the package name to PromoteOkListener.
	 */
	public static void launchOtherApp(MainActivity activity, int id) {
		String packageName = "";
		String packageClass = "";
		switch (id) {
			case 1:
				packageName = "com.music.hero.free.music.new";
				packageClass = "com.music.hero.free.music.ui.activity.MainActivity";
				break;

			case 2:
				packageName = "com.music.hero.free.mp3.cutter.ringtone.maker";
				packageClass = "com.music.hero.free.mp3.cutter.ringtone.maker.activity.MainActivity";
				break;
		}

		PackageManager pm = activity.getPackageManager();
		boolean installedApp = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installedApp = true;
		}
		catch (PackageManager.NameNotFoundException ignored) {
			installedApp = false;
		}

		if (installedApp) {
			ComponentName componentName = new ComponentName(packageName, packageClass);
			Intent appIntent = new Intent(Intent.ACTION_MAIN);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			appIntent.setComponent(componentName);
			// Only the id 1 launch carries the "from" extra.
			if (id == 1) {
				appIntent.putExtra("from", "FromMusicPlayer");
			}
			activity.startActivity(appIntent);
			activity.overridePendingTransition(-1, -1);
		}
		else if (id == 2) {
			MarketLauncher.open(activity, "com.music.hero.free.mp3.cutter.ringtone.maker");
		}
		else if (id == 1) {
			Dialog dialog = new Dialog(activity, R.style.dialog);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout lyPromote = (RelativeLayout) inflater.inflate(R.layout.promote_dialog, null);
			// background
			ImageView imgBg = (ImageView) lyPromote.findViewById(R.id.ivPromoteBg);
			imgBg.setImageResource(R.drawable.promote_free_music_bg);
			// title
			String strPromoteTitle = activity.getString(R.string.promote_free_music_title);
			// instruction
			String strInstruction = activity.getString(R.string.promote_free_music_instru);
			// set Listener and text for the Button of Dialog
			LinearLayout lyPromoteOK = (LinearLayout) lyPromote.findViewById(R.id.lyPromoteOK);
			lyPromoteOK.setOnClickListener(new PromoteOkListener(activity, dialog, "com.music.hero.free.music.new"));
			// Set title
			TextView txtTitle = (TextView) lyPromote.findViewById(R.id.tvPromoteTitle);
			txtTitle.setText(strPromoteTitle);
			// Set instruction
			TextView txtInstruction = (TextView) lyPromote.findViewById(R.id.tvPromoteInstruction);
			txtInstruction.setText(strInstruction);
			// Run close dialog
			ImageView imgClose = (ImageView) lyPromote.findViewById(R.id.ivPromoteClose);
			imgClose.setOnClickListener(new PromoteCloseListener(activity, dialog));
			// set View for Dialog and show
			dialog.setContentView(lyPromote);
			// Showing a dialog on a finishing activity would fail, so the dialog is only shown
			// while the activity is alive.
			if (!activity.isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Rate-limits full-screen ads shown on menu taps. A request is skipped entirely while one is
	 * loading. Otherwise a tap is only counted when the counter is not a multiple of 13 and fewer
	 * than 7 whole minutes have passed. Example: counter 5 at 3 minutes goes to 6 with no ad.
	 * Counter 13, or 7 or more minutes, triggers an ad if the manager is ready and online. The
	 * counter advances past a multiple of 13 only in the close callback. So while the manager is
	 * not ready, every tap retries.
	 */
	public static void maybeShowAd(final Activity activity) {
		long maxMinutesBetweenAds = 7;
		// Integer division truncates: 419,999 ms gives 6 minutes, still below the 7-minute limit.
		long minutesSinceLastAd = (SystemClock.elapsedRealtime() - lastAdTime) / 1000 / 60;

		if (adLoading) {
			return;
		}
		if ((adCounter % 13 != 0) && (minutesSinceLastAd < maxMinutesBetweenAds)) {
			adCounter++;
		}
		else if (AdManager.getInstance().isReady() && AdManager.getInstance().isConnected()) {
			adLoading = true;
			AdManager ads = AdManager.getInstance();
			// The close callback reopens the gate, restarts the minute timer and advances the
			// counter, so the next ad needs another 13 taps or 7 minutes.
			AdCloseCallback callback = new AdCloseCallback() {
				@Override
				public void onClosed(boolean b) {
					adLoading = false;
					lastAdTime = SystemClock.elapsedRealtime();
					adCounter++;
				}
			};
			// Prefers the configured ad unit, then a request with a null unit, and falls back to
			// the configured unit when neither reports available.
			if (ads.isAdUnitAvailable(ads.getConfig().adUnit)) {
				ads.showAd(activity, new AdRequest(ads.getConfig().adUnit, "", false, true), callback);
			}
			else if (ads.isAdUnitAvailable(null)) {
				ads.showAd(activity, new AdRequest(null, "", false, true), callback);
			}
			else {
				ads.showAd(activity, new AdRequest(ads.getConfig().adUnit, "", false, true), callback);
			}
		}
	}

	/**
	 * Drawer swipes are refused while the splash overlay is up.
	 */
	@Override
	public boolean isDrawerSwipeAllowed() {
		return !splash_in_progress;
	}

	public float screenWidth;
	public View menuView;
	public View mainView;
	public ListView menuList;
	public MenuAdapter menuAdapter;
	public boolean isMenuOpen;
	public Typeface fontMedium;
	public Typeface fontLight;
	/**
	 * Touch tracking for the menu swipe in dispatchTouchEvent: start and current x are reset on
	 * every ACTION_DOWN.
	 */
	public boolean touchDragging = false;
	public int touchStartX = 0;
	public int touchCurrentX = 0;
	public View rootLayout;
	public View noTouchView;
	/**
	 * Snapshot of the theme preferences taken in onCreate; onPause compares against it to log a
	 * theme change once.
	 */
	public int themeType = 0;
	public String themePicPath = null;

	/**
	 * Intercepts touches before any child sees them to open or close the side menu by swiping. The
	 * threshold is 5% of the screen width: on a 1080-pixel-wide screen that is 54 pixels. With the
	 * menu closed and the player not visible, a touch that starts within 54 pixels of the left
	 * edge is consumed. Dragging more than 54 pixels to the right then opens the menu. With the
	 * menu open, a leftward drag over 54 pixels closes it. So does a touch that both starts and
	 * ends inside the shifted main view. Every other event goes to the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isMenuOpen == false) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					touchDragging = false;
					touchStartX = 0;
					touchCurrentX = 0;
					touchStartX = (int) event.getX();

					// Edge touches are swallowed here so views under the left edge do not also
					// react to the start of a swipe.
					if (!audioPlayer.getUserVisibleHint()) {
						if ((float) touchStartX < screenWidth * 0.05f) {
							return true;
						}
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					touchCurrentX = (int) event.getX();
					if (!audioPlayer.getUserVisibleHint()) {
						if ((float) touchStartX < screenWidth * 0.05f) {
							if (audioPlayer.getUserVisibleHint() == false) {
								if ((float) (touchCurrentX - touchStartX) > screenWidth * 0.05f) {
									menuView.setVisibility(View.VISIBLE);
									SpectrumAnimations.openMenu(this, menuView, mainView);
									return true;
								}
							}
						}
					}
					break;
				}
			}
		}
		else {
			switch (event.getAction()) {
				// Remembers whether the press began on the visible part of the main view, so
				// ACTION_UP can treat it as a tap that closes the menu.
				case MotionEvent.ACTION_DOWN: {
					touchDragging = false;
					touchStartX = 0;
					touchCurrentX = 0;
					touchStartX = (int) event.getX();

					Rect rect = new Rect();
					mainView.getGlobalVisibleRect(rect);

					if (rect.contains((int) event.getX(), (int) event.getY())) {
						touchDragging = true;
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					touchCurrentX = (int) event.getX();
					// Measured from the press position, so a leftward drag larger than the
					// threshold closes the menu even before the finger lifts.
					if ((float) (touchStartX - touchCurrentX) > screenWidth * 0.05f) {
						SpectrumAnimations.closeMenu(this, menuView, mainView);
						return true;
					}
					break;
				}
				// Both the press and the release must fall inside the main view's visible
				// rectangle; a drag that ends elsewhere just passes through.
				case MotionEvent.ACTION_UP: {
					if (touchDragging) {
						Rect rect = new Rect();
						mainView.getGlobalVisibleRect(rect);
						if (rect.contains((int) event.getX(), (int) event.getY())) {
							SpectrumAnimations.closeMenu(this, menuView, mainView);
							return true;
						}
					}
					break;
				}
			}
		}

		return super.dispatchTouchEvent(event);
	}


	/**
	 * The three drawer controls only switch between locked-closed and unlocked; both unlock
	 * variants behave the same here.
	 */
	@Override
	public void lockDrawer() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void unlockDrawerOnPanel() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void unlockDrawerOnSlide() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Handles request code 1: result 2 forces a media rescan. Result 3 restarts this activity with
	 * its launch intent, but only if that intent carries an action. Other codes and results are
	 * left to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == 2) {
				mediaLibrary.rescan(true);
			}
			else if (resultCode == 3) {
				// finish followed by startActivity with the same intent recreates the screen from
				// scratch.
				Intent intent = getIntent();
				if (intent != null && intent.getAction() != null) {
					finish();
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Back is handled in priority order, and each step ends the handling. First an open menu is
	 * closed. Then an expanded player is collapsed and its bar and playlist hidden. Then a
	 * directories fragment that implements BackHandler handles back itself. After that comes the
	 * one-time rate dialog, and finally the device home screen. The activity is sent behind home
	 * rather than finished.
	 */
	@Override
	public void onBackPressed() {

		if (isMenuOpen == true) {
			// A non-zero lastFocusId means key navigation is in use, so focus is moved back to the
			// search item before the menu closes.
			if (lastFocusId != 0) {
				focusSearchMenu();
			}
			SpectrumAnimations.closeMenu(this, menuView, mainView);
		}
		else {
			if (collapsePlayer()) {
				audioPlayer.playbackBar.setVisibility(View.GONE);
				audioPlayer.playlistView.setVisibility(View.GONE);
				return;
			}

			if (currentFragment != null && currentFragment.equals("directories") && getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof BackHandler) {
				BackHandler backHandler = (BackHandler) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
				if (backHandler != null) {
					backHandler.handleBack();
					return;
				}
			}

			// The rate prompt only appears with an available network. The "donotshowrate" flag is
			// stored before the dialog shows, so later presses skip it. Without a network the flag
			// stays false and the prompt is tried again on a later press.
			if (!Analytics.getBoolean(this, "donotshowrate", false)) {
				boolean hasInternet = false;
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = null;
				if (connectivityManager != null) netInfo = connectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					hasInternet = true;
				}
				if (hasInternet) {
					Analytics.putBoolean(this, "donotshowrate", true);
					Dialog dialog = new Dialog(this, R.style.dialog);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout lyRateApp = (LinearLayout) inflater.inflate(R.layout.music_rateapp, null);

					TextView txtTitle1 = (TextView) lyRateApp.findViewById(R.id.rate_title1);
					txtTitle1.setText(R.string.rate_title1);
					txtTitle1.setTypeface(fontMedium);

					TextView txtTitle2 = (TextView) lyRateApp.findViewById(R.id.rate_title2);
					txtTitle2.setText(R.string.rate_title2);
					txtTitle2.setTypeface(fontLight);

					TextView txtYes = (TextView) lyRateApp.findViewById(R.id.rate_yes_tv);
					txtYes.setText(R.string.rate_ok);
					txtYes.setTypeface(fontMedium);

					RelativeLayout rlYes = (RelativeLayout) lyRateApp.findViewById(R.id.rate_yes);
					rlYes.setOnClickListener(new RateYesListener(this, dialog));

					TextView txtNotYes = (TextView) lyRateApp.findViewById(R.id.rate_cancel_tv);
					txtNotYes.setTypeface(fontMedium);
					txtNotYes.setText(R.string.rete_no);

					RelativeLayout rlNo = (RelativeLayout) lyRateApp.findViewById(R.id.rete_no);
					rlNo.setOnClickListener(new RateNoListener(this, dialog));

					dialog.setContentView(lyRateApp);
					// Outside taps dismiss it, but setCancelable(false) means the back key does
					// not.
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(false);

					if (!isFinishing()) {
						dialog.show();
					}
				}
				else {
					// A home-category MAIN intent moves the task to the background without
					// destroying this activity.
					Intent intent = new Intent("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.HOME");
					startActivity(intent);
				}
			}
			else {
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.HOME");
				startActivity(intent);
			}
		}
	}

	/**
	 * Returns the fragment for a menu tag. The fragment manager's instance is used if one exists.
	 * Otherwise the menu adapter's selection is updated and the adapter's cached instance is
	 * reused. If none is cached, a new fragment is created and cached. Creation: "music" gives
	 * MusicFragment, any tag ending in "directories" gives DirectoriesFragment, and any other tag
	 * also gives MusicFragment. For example the default "video" yields a MusicFragment.
	 */
	public final Fragment getFragmentForTag(String tag) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			return fragment;
		}
		// The adapter's highlight is only updated on this path; when the fragment manager already
		// holds the tag, the selection is left unchanged.
		MenuAdapter adapter = menuAdapter;
		adapter.selectedKey = tag;
		adapter.notifyDataSetChanged();
		Fragment cached;
		if (adapter.fragments.indexOfKey(tag) >= 0 && adapter.fragments.getOrDefault(tag, null) != null) {
			cached = adapter.fragments.getOrDefault(tag, null);
		}
		else {
			if (tag.equals("music")) {
				cached = new MusicFragment();
			}
			else if (tag.endsWith("directories")) {
				cached = new DirectoriesFragment();
			}
			else {
				cached = new MusicFragment();
			}
			// Retained fragments keep their instance across configuration changes, which is what
			// makes caching them in the adapter's map useful.
			cached.setRetainInstance(true);
			adapter.fragments.put(tag, cached);
		}
		return cached;
	}

	/**
	 * Sets up the screen in a fixed order. It runs the launch check, the media library and scan,
	 * and the layout. Then come ad config, the splash, the toolbar and sliding pane, and the audio
	 * player fragment. The side menu and its click handling follow, then restored state, theme
	 * snapshot and widget receivers. The layout must be set before any findViewById. The splash's
	 * onPreExecute, which runs inside execute, also looks up views from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().post(new UiFlagsRunnable(this));

		// A failed launch check ends the activity before any receiver is registered; onDestroy
		// relies on that.
		if (!LaunchCheck.check(this)) {
			finish();
			return;
		}

		getWindowHelper().setFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mFirstRunVersion = 1;
		if (settings.getInt("first_run", -1) != mFirstRunVersion) {
			settings.edit().putInt("first_run", mFirstRunVersion).apply();
		}

		// The library is a process-wide singleton; pointing its handler at this activity routes
		// its progress messages to UiHandler.
		mediaLibrary = MediaLibrary.getInstance(VLCApplication.instance);
		mediaLibrary.uiHandler = mUiHandler;
		// A scan only starts when the library holds no items. With "auto_rescan" (default true) a
		// full scan starts; otherwise ScanRunnable runs on a background thread.
		if (mediaLibrary.mediaItems.isEmpty()) {
			if (settings.getBoolean("auto_rescan", true)) {
				mediaLibrary.startScan();
			}
			else {
				VLCApplication.runBackground(mediaLibrary.new ScanRunnable());
			}
		}

		setContentView(R.layout.layout_main);

		String app_name = getResources().getString(getResources().getIdentifier("app_name", "string", getPackageName()));

		Analytics.packageName = getPackageName();
		Analytics.getSdkVersion(this);

		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		String countryCode = telephonyManager.getSimOperator();

		// "ad_config_params" is true only when the SDK version is known and at least 23 and a SIM
		// operator code is present. For example SDK 22 or a device without a SIM stores false.
		if (Analytics.getSdkVersion(this) == 0 || countryCode == null || countryCode.equals("")) {
			Analytics.putBoolean(this, "ad_config_params", false);
		}
		else {
			if (Analytics.getSdkVersion(this) < 23) {
				Analytics.putBoolean(this, "ad_config_params", false);
			}
			else {
				Analytics.putBoolean(this, "ad_config_params", true);
			}
		}

		preferenceHelper = new PreferenceHelper(this);

		//splash
		SplashTask splashTask = new SplashTask();
		// execute runs onPreExecute on this thread immediately, so the splash covers the screen
		// before the rest of the layout is wired.
		splashTask.execute();

		// Set up the action bar.
		mDrawerLayout = (HackyDrawerLayout) findViewById(R.id.root_container);

		contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		toolbar = (Toolbar) findViewById(R.id.top_toolbar);
		setToolbar(toolbar);

		actionBarHelper = createActionBarHelper();

		slidingPane = (SlidingPaneLayout) findViewById(R.id.slidingPane);
		slidingPane.setPanelSlideListener(panelListener);

		// The player fragment starts with its visible hint false. dispatchTouchEvent and the back
		// handling read that hint to decide whether the player is showing.
		audioPlayer.setUserVisibleHint(false);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().
				replace(R.id.frameLayoutAudioPlayer, audioPlayer).commit();

		mInfoLayout = findViewById(R.id.info_layout);
		mInfoProgress = (ProgressBar) findViewById(R.id.info_progress);
		mInfoText = (TextView) findViewById(R.id.info_text);

		actionBarHelper.setDisplayHomeAsUp(true);
		actionBarHelper.setHomeEnabled(true);

		// The toggle overrides only the closed event. It resets the indicator to the closed
		// position and restores the open-drawer description. The shown fragment is told the drawer
		// closed only if it implements DrawerAwareFragment.
		mDrawerToggle = new DrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				// Default closed-drawer handling, then tell the shown fragment
				setPosition(0.0F);
				if (drawerIndicatorEnabled) {
					int descRes = openDrawerContentDescRes;
					activityImpl.setActionBarDescription(descRes);
				}
				if (MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof DrawerAwareFragment) {
					((DrawerAwareFragment) MainActivity.this.getSupportFragmentManager()
							.findFragmentById(R.id.fragment_placeholder)).setDrawerClosed(true);
				}
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		PermissionUtils.drawerShadowHelper.applyShadow(mDrawerLayout.getContext(), R.drawable.drawer_shadow);

		// The saved tag is read here and may be replaced below by the instance-state value.
		currentFragment = settings.getString("fragment", "video");

		audioPlayer.moreMenuListener = new PlayerMenuListener() {

		};

		fontMedium = Typeface.createFromAsset(getAssets(), "fonts/gotham-medium.otf");
		fontLight = Typeface.createFromAsset(getAssets(), "fonts/Gotham-XLight.ttf");
		menuView = findViewById(R.id.viewMenu);
		mainView = findViewById(R.id.viewMain);
		noTouchView = findViewById(R.id.viewNoTouch);
		noTouchView.setClickable(false);
		screenWidth = SpectrumAnimations.getScreenWidth(this);
		menuList = (ListView) findViewById(R.id.lvMenu);
		menuAdapter = new MenuAdapter(this);
		menuList.setAdapter(menuAdapter);
		// Side menu clicks. Entries of type 0 swap the placeholder fragment. Entries of type 1 run
		// an action keyed by entry.key. The menu closes whenever an entry exists or no fragment is
		// shown yet. Entries with a null key are ignored after that.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				MenuAdapter.MenuItemEntry entry = (MenuAdapter.MenuItemEntry) menuList.getItemAtPosition(i);
				if (getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) == null
						|| (entry != null)) {
					if (lastFocusId != 0) {
						focusSearchMenu();
					}
					SpectrumAnimations.closeMenu(MainActivity.this, menuView, mainView);
				}
				if (entry == null) {
					return;
				}
				if (entry.key == null) {
					return;
				}
				if (entry.type == 0) {
					collapsePlayer();
					Fragment fragment = getFragmentForTag(entry.key);

					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_placeholder, fragment, entry.key);
					// The back stack entry is named after the tag being left. Example: going from
					// "music" to "directories" pushes an entry named "music", then currentFragment
					// becomes "directories".
					ft.addToBackStack(currentFragment);
					ft.commit();
					if (entry.key != null)
						currentFragment = entry.key;
					else
						currentFragment = "music";
					menuAdapter.selectedKey = currentFragment;
					menuAdapter.notifyDataSetChanged();

					if (currentFragment.equals("music")) {
						Analytics.logEvent(MainActivity.this, "drawer", "drawer_music");
					}
					else if (currentFragment.endsWith("directories")) {
						Analytics.logEvent(MainActivity.this, "drawer", "drawer_category");
					}

					if (lastFocusId != 0) {
						focusSearchMenu();
					}
				}
				else if (entry.type == 1) {
					// Each action logs its own drawer event. For "themes", "more_our_apps",
					// "free_music" and "ringtone_maker", a pressed flag is stored and the adapter
					// is invalidated so the list redraws.
					switch (entry.key) {
						case "feedback":
							Analytics.logEvent(MainActivity.this, "drawer", "drawer_feedback");
							FeedbackHelper.sendFeedback(MainActivity.this, "MH Player");
							break;

						case "themes":
							Analytics.logEvent(MainActivity.this, "drawer", "drawer_skin_choose");
							Analytics.putBoolean(PreferenceHelper.appContext, "KEY_THEME_PRESSED", true);
							menuAdapter.notifyDataSetInvalidated();
							Intent intent = new Intent(MainActivity.this, SecondaryActivity.class);
							intent.putExtra("fragment", "theme");
							startActivity(intent);
							break;

						case "scan_music":
							Analytics.logEvent(MainActivity.this, "drawer", "drawer_scan");
							Intent scanIntent = new Intent(MainActivity.this, SecondaryActivity.class);
							scanIntent.putExtra("fragment", "scan");
							startActivity(scanIntent);
							break;

						case "more_our_apps":
							Analytics.logEvent(MainActivity.this, "drawer", "drawer_more_our_app");
							Analytics.putBoolean(PreferenceHelper.appContext, "KEY_MORE_PRESSED", true);
							menuAdapter.notifyDataSetInvalidated();
							// Both exceptions are caught, so a device without a store app simply
							// does nothing on this entry.
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Example Apps Studio")));
							}
							catch (ActivityNotFoundException anfe) {
							}
							catch (NullPointerException e) {
							}
							break;

						case "privacy_policy":
							startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));

							break;

						case "equalizer":
							Analytics.logEvent(MainActivity.this, "drawer", "drawer_eq");
							Intent intentEq = new Intent(MainActivity.this, SecondaryActivity.class);
							intentEq.putExtra("fragment", "equalizer");
							startActivity(intentEq);
							collapsePlayer();
							break;

						case "free_music":
							Analytics.logEvent(MainActivity.this, "drawer", "drawer_ad_1");

							Analytics.putBoolean(PreferenceHelper.appContext, "KEY_FREE_MUSIC_PRESSED", true);
							MainActivity.launchOtherApp(MainActivity.this, 1);
							menuAdapter.notifyDataSetInvalidated();
							break;

						case "ringtone_maker":
							Analytics.logEvent(MainActivity.this, "drawer", "drawer_ad_2");

							Analytics.putBoolean(PreferenceHelper.appContext, "KEY_RINGTONE_MAKER_PRESSED", true);
							MainActivity.launchOtherApp(MainActivity.this, 2);
							menuAdapter.notifyDataSetInvalidated();
							break;

						case "sleep":
							Analytics.logEvent(MainActivity.this, "drawer", "drawer_sleep_alarm");
							SleepTimer.show(MainActivity.this);
							break;
					}
				}
			}
		});
		isMenuOpen = false;

		rootLayout = findViewById(R.id.lyMainAll);

		// A restored instance state wins over the tag loaded from settings, and the menu highlight
		// follows it.
		if (savedInstanceState != null) {
			currentFragment = savedInstanceState.getString("current", "music");
			if (currentFragment != null) {
				menuAdapter.selectedKey = currentFragment;
				menuAdapter.notifyDataSetChanged();
			}
		}

		audioPlayer.setUserVisibleHint(false);

		// Restarting the counter at zero and the timer at now means the first options-menu tap
		// after launch already passes the modulo-13 test in maybeShowAd.
		adCounter = 0;
		lastAdTime = SystemClock.elapsedRealtime();

		ScreenHelper.ready = true;

		SharedPreferences mySharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		themePicPath = mySharedPref.getString("theme_pref_pic_path",
				ThemeDefaults.defaultPicPath);
		themeType = mySharedPref.getInt("theme_pref_type", 2);

		// Two widget receivers share the UPDATE action; each also gets its own cover-update
		// action. Both are unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("org.videolan.vlc.widget.UPDATE");
		filter.addAction("org.videolan.vlc.widget.UPDATE_COVER_W");
		widgetReceiverWhite = new VLCAppWidgetProviderWhite();
		this.registerReceiver(widgetReceiverWhite, filter);

		IntentFilter filter2 = new IntentFilter("org.videolan.vlc.widget.UPDATE");
		filter2.addAction("org.videolan.vlc.widget.UPDATE_COVER_B");
		widgetReceiverBlack = new VLCAppWidgetProviderBlack();
		this.registerReceiver(widgetReceiverBlack, filter2);
	}

	/**
	 * Shows the splash overlay, waits three seconds off the UI thread, then hands control to the
	 * open-ad flow. The SplashAdCallback receives the task, and through getActivity the activity.
	 */
	public class SplashTask extends AsyncTask<Void, Void, Void> {
		public MainActivity getActivity() {
			return MainActivity.this;
		}

		/**
		 * The only background work is the fixed three-second wait; an interrupt just ends the wait
		 * early.
		 */
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.sleep(3000);

			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Picks the open-ad path from the config's openAdMode. Mode 1 with a non-null unit, and
		 * every other case, call showOpenAd with the "OpenAd_Enter" placement. Mode 2 with a
		 * non-null unit instead goes through AppOpenManager, with the callback wrapped and the
		 * request marked as coming from the splash.
		 */
		protected void onPostExecute(Void result) {
			AdConfigManager mgr = AdConfigManager.getInstance();
			MainActivity activity = MainActivity.this;
			SplashAdCallback callback = new SplashAdCallback(this);
			AdParams params = new AdParams(mgr.getConfig().adUnit, "OpenAd_Enter", false);
			AdNetworkState.instance.prepare();
			if (mgr.getConfig().openAdMode == 1 && mgr.getConfig().adUnit != null) {
				PayloadDecoder.decode(new byte[]{},
						new byte[]{});
				mgr.showOpenAd(activity, params, callback);
			}
			else if (mgr.getConfig().openAdMode == 2 && mgr.getConfig().adUnit != null) {
				PayloadDecoder.decode(new byte[]{},
						new byte[]{});
				OpenAdCallbackWrapper wrapper = new OpenAdCallbackWrapper(mgr, callback);
				AppOpenManager openAdManager = AppOpenManager.shared;
				// The show options are copied field by field from the AdParams built above, with
				// the unit resolved to its entity.
				AppOpenShowOptions request = new AppOpenShowOptions(mgr.getEntity(params.adUnit), params.placement, params.loadingDialog,
						params.timeoutMillis, params.priority, false, params.showLoading);
				request.fromSplash = true;
				openAdManager.presentAd(activity, request, wrapper);
			}
			else {
				PayloadDecoder.decode(new byte[]{}, new byte[]{});
				mgr.showOpenAd(activity, params, callback);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			View v = findViewById(R.id.lyStatusSpace);
			v.setVisibility(View.GONE);
			v = findViewById(R.id.layoutSplash);
			v.setVisibility(View.VISIBLE);
			findViewById(R.id.layoutSplash).setOnClickListener(null);
			// Set here but not cleared in this class; while it stays true, drawer swipes are
			// refused.
			splash_in_progress = true;
		}

	}

	/**
	 * Id assigned by onKeyUp_Overlay to a focused view that had no id; NO_ID until that happens.
	 */
	public int generatedFocusId = View.NO_ID;

	/**
	 * Sets the down-focus target of every toolbar menu item view, plus the generated focus view,
	 * for key navigation. On a later call each points to the given id. On the first call the
	 * target depends on the sliding pane state. State 2 targets play_pause and state 1 targets
	 * btnPlayPauseAPB. State 0 makes each view point to itself. Any other state changes nothing.
	 * Views not currently found are skipped.
	 */
	public void setMenuFocusDownIds(boolean firstTime, int id) {
		if (menu == null)
			return;
		// One extra slot holds generatedFocusId, which may still be NO_ID; findViewById then
		// returns null and the slot is skipped.
		int[] ids = new int[menu.size() + 1];
		for (int i = 0; i < menu.size(); ++i) {
			ids[i] = menu.getItem(i).getItemId();
		}
		ids[ids.length - 1] = generatedFocusId;
		int state = slidingPane.getState();
		for (int i = 0; i < ids.length; ++i) {
			View view = findViewById(ids[i]);
			if (view == null)
				continue;
			if (!firstTime) {
				view.setNextFocusDownId(id);
			}
			else if (state == 2) {
				view.setNextFocusDownId(R.id.play_pause);
			}
			else if (state == 1) {
				view.setNextFocusDownId(R.id.btnPlayPauseAPB);
			}
			else if (state == 0) {
				view.setNextFocusDownId(ids[i]);
			}
		}
	}

	/**
	 * First call: the player bar's play button moves up to the search item. Later calls look up
	 * the view by id inside v, or in the activity when v is null. In state 0 its down target
	 * becomes itself. In state 1 it moves down to the play button, and the play button moves up to
	 * it.
	 */
	public void setMenuFocusUpIds(boolean firstTime, View v, int id) {
		View buttonPlay = findViewById(R.id.btnPlayPauseAPB);
		if (firstTime) {
			buttonPlay.setNextFocusUpId(R.id.ml_menu_search);
		}
		else {
			int state = slidingPane.getState();
			View view = (v == null) ? findViewById(id) : v.findViewById(id);
			if (view != null) {
				if (state == 0) {
					view.setNextFocusDownId(id);
				}
				else if (state == 1) {
					view.setNextFocusDownId(R.id.btnPlayPauseAPB);
					buttonPlay.setNextFocusUpId(id);
				}
			}
		}
	}

	/**
	 * Gives key navigation a way out of a focused view that has no id and no focus links. That
	 * happens at most once per activity, because generatedFocusId stays set afterwards. The view
	 * gets a fresh id from the shared counter. Up, down, left and forward lead back to itself, and
	 * right leads to the search item, which in turn leads left back to it.
	 */
	private boolean onKeyUp_Overlay(int keyCode, KeyEvent event) {
		View currentFocus = getCurrentFocus();
		if (currentFocus == null)
			return super.onKeyUp(keyCode, event);

		if (generatedFocusId == View.NO_ID
				&& currentFocus.getId() == View.NO_ID
				&& currentFocus.getNextFocusDownId() == View.NO_ID
				&& currentFocus.getNextFocusUpId() == View.NO_ID
				&& currentFocus.getNextFocusLeftId() == View.NO_ID
				&& currentFocus.getNextFocusRightId() == View.NO_ID) {
			// Take the next free view id, wrapping before the reserved range
			AtomicInteger nextId;
			int result;
			int newValue;
			// Compare-and-set loop: if another thread changes the shared counter between get and
			// compareAndSet, the read is repeated. When the counter reaches 0x00FFFFFF, that value
			// is used and the counter restarts at 1.
			do {
				nextId = ThemeUtils.nextGeneratedId;
				result = nextId.get();
				newValue = result + 1;
				if (newValue > 0x00FFFFFF) {
					newValue = 1;
				}
			} while (!nextId.compareAndSet(result, newValue));
			generatedFocusId = result;
			currentFocus.setId(generatedFocusId);
			currentFocus.setNextFocusUpId(generatedFocusId);
			currentFocus.setNextFocusDownId(generatedFocusId);
			currentFocus.setNextFocusLeftId(generatedFocusId);
			currentFocus.setNextFocusRightId(R.id.ml_menu_search);
			currentFocus.setNextFocusForwardId(generatedFocusId);
			if (findViewById(R.id.ml_menu_search) != null) {
				findViewById(R.id.ml_menu_search).setNextFocusLeftId(generatedFocusId);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// TargetApi only silences lint for the API level; the behaviour is all in onKeyUp_Overlay.
		return onKeyUp_Overlay(keyCode, event);
	}

	/**
	 * Id of the view focused at the last key press. Non-zero means the user is navigating by keys,
	 * so menu and back handling return focus to the search item. onPause resets it to 0.
	 */
	public int lastFocusId = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first key press since creation or the last pause sets up the first-time down-focus
		// links before focus is recorded.
		if (lastFocusId == 0) {
			setMenuFocusDownIds(true, 0);
		}
		if (getCurrentFocus() != null) {
			lastFocusId = getCurrentFocus().getId();
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void focusSearchMenu() {
		View view = findViewById(R.id.ml_menu_search);
		if (view != null) {
			view.requestFocus();
		}
	}

	/**
	 * Handles media library messages on the UI thread. Through WeakActivityHandler it drops
	 * messages once getActivity returns null. Message 2 shows the info panel. Messages 3 and 4
	 * refresh the screen state and set or clear keep-screen-on. Message 5 carries the text, the
	 * maximum and the progress.
	 */
	public static class UiHandler extends WeakActivityHandler<MainActivity> {
		public UiHandler(MainActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = getActivity();
			if (activity == null)
				return;

			switch (msg.what) {
				case 2:
					activity.mInfoLayout.setVisibility(View.VISIBLE);
					break;
				case 3:
					activity.updateScreenState();
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				case 4:
					activity.updateScreenState();
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				case 5:
					final String text = (String) msg.obj;
					final int max = msg.arg1;
					final int progress = msg.arg2;
					activity.mInfoText.setText(text);
					activity.mInfoProgress.setMax(max);
					activity.mInfoProgress.setProgress(progress);
					// A null text ends the progress: the pending show is cancelled and the panel
					// hidden. Otherwise the panel is shown 300 ms later, and only one show is
					// queued. So a scan that sends its null text within 300 ms never shows the
					// panel.
					if (text == null) {
						removeMessages(2);
						activity.mInfoLayout.setVisibility(View.GONE);
					}
					else if (!hasMessages(2)) {
						Message rmsg = new Message();
						rmsg.what = 2;
						sendMessageDelayed(rmsg, 300);
					}
					break;
			}
		}
	}

	/**
	 * Restored in onCreate under the same "current" key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("current", currentFragment);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Captured before the library is told to stop, so onResume can start a scan again if one
		// was running.
		mResumeRescan = mediaLibrary.isScanning();
		mediaLibrary.stopped = true;
		settings.edit().putString("fragment", currentFragment).apply();

		lastFocusId = 0;

		//theme
		SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
		final String picPath = preferences1.getString("theme_pref_pic_path",
				ThemeDefaults.defaultPicPath);
		final int type = preferences1.getInt("theme_pref_type", 2);
		// Compares the stored theme with the onCreate snapshot. Type 2 logs the picture path, type
		// 1 logs that a picture file was chosen, and other types are not logged. The snapshot is
		// then updated, so each change is logged once.
		if (type != themeType || !picPath.equals(themePicPath)) {
			if (type == 2) {
				Analytics.logEvent(this, "change_theme", picPath);
			}
			else if (type == 1) {
				Analytics.logEvent(this, "change_theme", "use_own_file");
			}
			themeType = type;
			themePicPath = picPath;
		}
	}

	/**
	 * Brings the drawer indicator in line with whether the start drawer is open. Position is 1
	 * when open and 0 when closed. When the indicator is enabled it gets the description for the
	 * opposite action.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the drawer indicator with the drawer's current state
		DrawerToggle toggle = this.mDrawerToggle;
		DrawerLayout drawerLayout = toggle.drawerLayout;
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			toggle.setPosition(1.0F);
		}
		else {
			toggle.setPosition(0.0F);
		}
		if (toggle.drawerIndicatorEnabled) {
			int descRes = toggle.drawerLayout.isDrawerOpen(Gravity.START)
					? toggle.closeDrawerContentDescRes : toggle.openDrawerContentDescRes;
			if (!toggle.warnedForDisplayHomeAsUp && !toggle.activityImpl.isNavigationVisible()) {
				toggle.warnedForDisplayHomeAsUp = true;
			}
			toggle.activityImpl.setActionBarUpIndicator(toggle.slider, descRes);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ScreenHelper.applyLayout(this, mainView, rootLayout);
		// Only restarts a scan that onPause found running.
		if (mResumeRescan)
			mediaLibrary.startScan();
		// The action bar helper is only resynced when the sliding pane reports state 2.
		if (slidingPane.getState() == 2) {
			actionBarHelper.sync();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reads back the tag that onPause stored, so onResumeFragments can restore the same
		// fragment.
		currentFragment = settings.getString("fragment", "video");
	}

	/**
	 * The menu is kept in a field because setMenuFocusDownIds walks its items. The search item is
	 * hidden on the directories screen. Elsewhere it is wired to the searchable config, a hint and
	 * a suggestions adapter. That adapter's filtering calls this activity's runQuery.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.menu_library, menu);
		if (currentFragment.equals("directories")) {
			menu.findItem(R.id.ml_menu_search).setVisible(false);
		}
		else {
			SearchManager searchManager = (SearchManager) VLCApplication.instance.getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.ml_menu_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setQueryHint(getString(R.string.search_hint));
			final CursorAdapter suggestionsAdapter = new SearchSuggestionsAdapter(this, null);
			suggestionsAdapter.setFilterQueryProvider(this);
			searchView.setSuggestionsAdapter(suggestionsAdapter);
			// A chosen song plays the library's songs from it, as a tap in the song list does
			searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
				@Override
				public boolean onSuggestionSelect(int position) {
					return false;
				}

				@Override
				public boolean onSuggestionClick(int position) {
					Cursor cursor = (Cursor) suggestionsAdapter.getItem(position);
					if (playbackService != null) {
						// The list's monitor is held while the library is handed to the playback
						// service, so code that also synchronizes on it waits. Playback starts at
						// the _id value of the chosen row.
						synchronized (mediaLibrary.mediaItems) {
							playbackService.load(mediaLibrary.mediaItems, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
						}
					}
					menu.findItem(R.id.ml_menu_search).collapseActionView();
					return true;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The sort submenu is shown only while a SortableFragment is in the placeholder; returning
	 * false means the menu is not shown. Each title changes to its descending label when the
	 * fragment reports direction 1 for that key. The keys are 0 for name, 1 for length and 2 for
	 * date, the same numbers onOptionsItemSelected passes to sortBy.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (menu == null)
			return false;

		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
		if (fragment == null || !(fragment instanceof SortableFragment)) {
			MenuItem item = menu.findItem(R.id.ml_menu_sortby);
			if (item != null) {
				item.setEnabled(false);
				item.setVisible(false);
			}
			else
				return false;
		}
		else {
			SortableFragment sortable = (SortableFragment) fragment;
			MenuItem item = menu.findItem(R.id.ml_menu_sortby);
			if (item == null)
				return false;

			item.setEnabled(true);
			item.setVisible(true);

			MenuItem sortByName = menu.findItem(R.id.ml_menu_sortby_name);
			int ascending = sortable.sortDirection(0);
			if (ascending == 1) {
				sortByName.setTitle(R.string.sortby_name_desc);
			}
			else {
				sortByName.setTitle(R.string.sortby_name);
			}

			MenuItem sortByLength = menu.findItem(R.id.ml_menu_sortby_length);
			ascending = sortable.sortDirection(1);
			if (ascending == 1) {
				sortByLength.setTitle(R.string.sortby_length_desc);
			}
			else {
				sortByLength.setTitle(R.string.sortby_length);
			}

			MenuItem sortByDate = menu.findItem(R.id.ml_menu_sortby_date);
			ascending = sortable.sortDirection(2);
			if (ascending == 1) {
				sortByDate.setTitle(R.string.sortby_date_desc);
			}
			else {
				sortByDate.setTitle(R.string.sortby_date);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item tap counts toward the ad limits before the item itself is handled.
		maybeShowAd(this);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);

		switch (item.getItemId()) {
			case android.R.id.home:
				Analytics.logEvent(this, "music_mainpage", "drawer_icon");
				// When the tap only collapsed the player, handling falls through to the base class
				// and the menu stays closed.
				if (collapsePlayer()) {
					break;
				}
				menuView.setVisibility(View.VISIBLE);
				SpectrumAnimations.openMenu(this, menuView, mainView);
				return true;
			case R.id.ml_menu_refresh:
				// Ignored while a scan runs. Otherwise a RefreshableFragment refreshes itself, and
				// anything else triggers a full library rescan.
				if (!mediaLibrary.isScanning()) {
					if (fragment != null && fragment instanceof RefreshableFragment) {
						((RefreshableFragment) fragment).refresh();
					}
					else {
						mediaLibrary.rescan(true);
					}
				}
				break;
			case R.id.ml_menu_search:
				Analytics.logEvent(this, "music_mainpage", "search");
				break;
			case R.id.ml_menu_equalizer:
				Intent intentEq = new Intent(MainActivity.this, SecondaryActivity.class);
				intentEq.putExtra("fragment", "equalizer");
				startActivity(intentEq);
				collapsePlayer();
				break;
			case R.id.ml_menu_sortby_name:
			case R.id.ml_menu_sortby_length:
			case R.id.ml_menu_sortby_date:
				if (fragment == null || !(fragment instanceof SortableFragment))
					break;

				int sortBy = 0;
				if (item.getItemId() == R.id.ml_menu_sortby_length)
					sortBy = 1;
				else if (item.getItemId() == R.id.ml_menu_sortby_date)
					sortBy = 2;

				final SortableFragment sortableFragment = (SortableFragment) fragment;
				sortableFragment.sortBy(sortBy);
				// Rebuilding the options menu makes onPrepareOptionsMenu rewrite the sort titles
				// for the new direction.
				supportInvalidateOptionsMenu();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * If the placeholder is empty when fragments resume, the fragment for currentFragment is put
	 * back without a back stack entry. A null tag becomes "video", which getFragmentForTag turns
	 * into a MusicFragment.
	 */
	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) == null) {
			Fragment fragment;
			System.out.println("Reloading displayed fragment");
			if (currentFragment == null)
				currentFragment = "video";
			fragment = getFragmentForTag(currentFragment);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_placeholder, fragment, currentFragment);
			ft.commit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		MenuAdapter.MenuItemEntry entry = (MenuAdapter.MenuItemEntry) menuList.getItemAtPosition(i);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
		// Acts only when a fragment is shown and the entry is null or has a different tag. A null
		// entry returns here without closing the menu. Otherwise a non-null key closes it, and
		// type 0 entries also swap the fragment first. A tap on the current entry, or one made
		// when no fragment is shown, reaches the bottom, which refocuses search and closes the
		// menu.
		if (fragment != null && (entry == null || !fragment.getTag().equals(entry.key))) {
			if (entry != null && entry.key != null) {

				if (entry.type == 0) {
					collapsePlayer();
					Fragment newFragment = getFragmentForTag(entry.key);
					boolean isFragmentDrawerAware = newFragment instanceof DrawerAwareFragment;

					// The incoming fragment is told the drawer is not closed; the toggle's
					// onDrawerClosed later sets it back to true.
					if (isFragmentDrawerAware)
						((DrawerAwareFragment) newFragment).setDrawerClosed(false);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_placeholder, newFragment, entry.key);
					ft.addToBackStack(currentFragment);
					ft.commit();
					currentFragment = entry.key;
					menuAdapter.selectedKey = currentFragment;
					menuAdapter.notifyDataSetChanged();

					if (lastFocusId != 0) {
						focusSearchMenu();
					}
				}
				SpectrumAnimations.closeMenu(this, menuView, mainView);
			}
			return;
		}
		if (lastFocusId != 0) {
			focusSearchMenu();
		}
		SpectrumAnimations.closeMenu(this, menuView, mainView);
	}

	/**
	 * Supplies search suggestion cursors from the library search. Suggestion filtering can run off
	 * the UI thread, so the no-results view is changed through a post to the placeholder view. It
	 * is shown only for a non-null query with zero rows. A null query hides it and still returns a
	 * cursor from the search helper.
	 */
	@Override
	public Cursor runQuery(CharSequence s) {
		if (s != null) {
			Cursor c = LibrarySearch.getInstance().search(s.toString());
			if (c.getCount() > 0) {
				findViewById(R.id.fragment_placeholder).post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.lyNoSearch).setVisibility(View.INVISIBLE);
					}
				});
			}
			else {
				findViewById(R.id.fragment_placeholder).post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.lyNoSearch).setVisibility(View.VISIBLE);
					}
				});
			}
			return c;
		}
		else {
			findViewById(R.id.fragment_placeholder).post(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.lyNoSearch).setVisibility(View.INVISIBLE);
				}
			});
		}
		return LibrarySearch.getInstance().search("");
	}

	@Override
	public void onDestroy() {
		// onCreate registers them only when the launch check passes
		if (widgetReceiverWhite != null) {
			unregisterReceiver(widgetReceiverWhite);
			// Both receivers are registered together at the end of onCreate, so a non-null white
			// receiver means the black one is registered too.
			unregisterReceiver(widgetReceiverBlack);
		}
		super.onDestroy();
	}
}
