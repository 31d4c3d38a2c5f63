/*
 * Runs the main music browser screen: a toolbar, a locked side drawer, one fragment area that
 * shows one of five pages, and a mini-player bar. On start it builds the home sections. Two fixed
 * sections come first: recent plays and a favourites tile. Then mSectionItems gets one entry per
 * liked singer and per default music type, and loadSectionData searches each entry on an IO thread
 * and appends the result to mSections. Searches and album-detail loads work the same way: show the
 * progress view, query on an IO thread, then store the result and switch page on the main thread.
 * A failed load shows an error view whose click reruns it. Playback goes through a MediaService
 * bound on the first playAlbum call, which also drives the repeat icons and the mini-player.
 */
package com.norrebex.music.activity.media;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.norrebex.music.BaseActivity;
import com.norrebex.music.R;
import com.norrebex.music.activity.about.AboutView;
import com.norrebex.music.activity.about.WebViewActivity;
import com.norrebex.music.activity.media.Fragment.AlbumFragment;
import com.norrebex.music.activity.media.Fragment.AlbumListFragment;
import com.norrebex.music.activity.media.Fragment.FavorFragment;
import com.norrebex.music.activity.media.Fragment.HomeFragment;
import com.norrebex.music.activity.setting.SettingActivity;
import com.norrebex.music.data.MusicDataManager;
import com.norrebex.music.data.repository.PreferenceStore;
import com.norrebex.music.data.repository.media.LikeMusicTypeRepository;
import com.norrebex.music.data.repository.media.LikeSingersRepository;
import com.norrebex.music.error.ErrorReporter;
import com.norrebex.music.media.MediaService;
import com.norrebex.music.service.firebase.FirebaseTracker;
import com.norrebex.music.util.SystemUtils;
import com.norrebex.music.util.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import music.norrebex.com.medialibrary.playlist.PlaylistResponse;
import music.norrebex.com.medialibrary.store.LikeRecordStore;
import music.norrebex.com.medialibrary.store.RecentPlayStore;

public class MediaActivity extends BaseActivity {
    /**
     * Toolbar modes accepted by setToolbarMode; any other value leaves the toolbar as it is.
     */
    public static final int MODE_FIRST = 21;
    public static final int MODE_DETAIL = 22;
    public static final int MODE_SEARCH = 23;
    /**
     * Section kinds understood by buildSection; SECTION_PLAYLIST and SECTION_FAVOR_TYPE also tag
     * SectionEntry.type.
     */
    private static final int SECTION_RECENT = 11;
    private static final int SECTION_PLAYLIST = 12;
    private static final int SECTION_FAVOR_LIST = 13;
    private static final int SECTION_FAVOR_TYPE = 14;
    /**
     * Page indices: keys of mFragments, values of mCurrentPage and mLastPage, and arguments to
     * switchPage.
     */
    public static final int PAGE_FAVOR = 0;
    private static final int PAGE_FIRST = 1;
    private static final int PAGE_SEARCH = 2;
    private static final int PAGE_DETAIL = 3;
    private static final int PAGE_ABOUT = 4;

    // Data provider:
    private MusicDataManager mDataManager;

    // For window width measurement:
    private WindowManager mWindowManager;
    /**
     * Stays 0 until measureScreenWidth runs; getScreenWidth returns this cached value without
     * measuring.
     */
    private int mScreenWidth;

    // For view:
    @BindView(R.id.iv_back)
    ImageView mIgvBack;
    @BindView(R.id.iv_more)
    ImageView mIgvMore;
    @BindView(R.id.iv_search)
    ImageView mIgvSearch;
    @BindView(R.id.iv_playing_album)
    ImageView mIgvPlaying;
    @BindView(R.id.iv_repeat)
    ImageView mIgvRepeat;
    @BindView(R.id.iv_repeat_one)
    ImageView mIgvRepeatOne;
    @BindView(R.id.txv_title)
    TextView mTxvBarTitle;
    @BindView(R.id.txv_playing_name)
    TextView mTxvPlayingName;
    @BindView(R.id.frameLayout_playing_album)
    FrameLayout mFlPlayingAlbum;
    @BindView(R.id.frameLayout_search_bar)
    FrameLayout mFlSearchBar;
    @BindView(R.id.layout_pb)
    LinearLayout mLinPb;
    @BindView(R.id.layout_error)
    LinearLayout mLinError;
    @BindView(R.id.frameLayout_fragment)
    FrameLayout mFlFragment;
    @BindView(R.id.layout_main)
    LinearLayout mLinMain;
    @BindView(R.id.edt_keyword)
    EditText mEdtKeyword;
    @BindView(R.id.drawerlayout_more)
    DrawerLayout mDlMore;
    @BindView(R.id.nv)
    NavigationView mNv;
    @BindView(R.id.constraintLayout_toolbar)
    ConstraintLayout mCslToolBar;

    /**
     * Resource fields are filled by ButterKnife binding, which has to happen before initData,
     * since it reads STR_DEFAULT_TYPE and calls setToolbarMode, which reads STR_DISCOVERY.
     */
    @BindString(R.string.media_txt_favor_singer)
    String STR_FAVOR_SINGER;
    @BindString(R.string.media_txt_discovery)
    String STR_DISCOVERY;
    @BindString(R.string.media_txt_recent_play)
    String STR_RECENT_PLAY;
    @BindString(R.string.media_txt_favor_list)
    String STR_FAVOR_LIST;
    @BindString(R.string.media_txt_default_music_type)
    String STR_DEFAULT_TYPE;
    @BindDrawable(R.drawable.ic_repeat)
    Drawable DB_IC_REPEAT;
    @BindDrawable(R.drawable.ic_shuffle)
    Drawable DB_IC_SHUFFLE;
    @BindDrawable(R.drawable.ic_search_black_24dp)
    Drawable DB_IC_SEARCH;
    @BindDrawable(R.drawable.ic_clear_black_24dp)
    Drawable DB_IC_CLEAR;
    @BindDrawable(R.mipmap.ic_launcher)
    Drawable DB_ALBUM_DEFAULT;
    @BindString(R.string.media_txt_repeat_close)
    String STR_REPEAT_CLOSE;
    @BindString(R.string.media_txt_repeat_open)
    String STR_REPEAT_OPEN;
    @BindString(R.string.media_txt_repeat_one_open)
    String STR_REPEAT_ONE_OPEN;
    @BindString(R.string.media_txt_repeat_one_close)
    String STR_REPEAT_ONE_CLOSE;
    @BindString(R.string.media_txt_replay_hint)
    String STR_REPLAY_HINT;
    /**
     * Background and text colours of the top snackbar shown by showSnackbar.
     */
    @BindColor(R.color.bg_onlinedetail_red)
    int COLOR_RED;
    @BindColor(R.color.white_F5F5F5)
    int COLOR_WHITE;

    /**
     * Time of the last back press on the home page. A second press within 3000 ms of it finishes
     * the activity.
     */
    private long mLastBackTime;
    /**
     * One Toast object reused by showHintToast. cancelToast and onBackPressed cancel it, next to
     * the inherited toast field.
     */
    private Toast mToast = null;
    private TextView mTxvError;
    private FirebaseTracker mTracker;
    private ErrorReporter mErrorHandler;

    // Last active page:
    private int mLastPage;

    // Fragments:
    private FragmentTransaction mFragmentTransaction;
    /**
     * Filled once by initFragments, so each page keeps the same fragment instance across every
     * switch.
     */
    private HashMap<Integer, Fragment> mFragments = new HashMap<>();

    // Current page:
    private int mCurrentPage = 1;

    // Playing the album selected:
    private MediaService mMediaService;
    /**
     * The album last given to the service; getPlayingName reads its etag.
     */
    private PlaylistResponse mPlayingAlbum;
    /**
     * Non-null from the first playAlbum until the close callback or onServiceDisconnected resets
     * it. Its presence decides whether playAlbum binds again and whether hideAllViews shows the
     * mini-player.
     */
    private ServiceConnection mServiceConnection;

    // Recent song list:
    private List<RecentPlayStore.RecentPlayRecord> mRecentSongs = new ArrayList<>();

    // Section list in home page:
    private List<Section> mSections = new ArrayList<>();
    /**
     * One entry per section still to fetch. reloadSections rebuilds it on the main thread and
     * loadSectionData reads it on the IO thread.
     */
    private List<SectionEntry> mSectionItems = new ArrayList<>();
    // True while loadSectionData fills mSections in the background. A reload asked for meanwhile
    // waits in mReloadPending and starts when that load ends.
    private boolean mSectionsLoading;
    private boolean mReloadPending;

    // Album list:
    private List<String> mFavorIds = new ArrayList<>();
    /**
     * Replaced in initData by splitting the comma-separated STR_DEFAULT_TYPE; each value becomes
     * one type section, whether or not it is liked.
     */
    private List<String> mMusicTypes = new ArrayList<>();
    /**
     * Rebuilt by every loadAlbums call and sorted by rank, so callers holding this list see it
     * change in place.
     */
    private List<AlbumItem> mAlbums = new ArrayList<>();
    /**
     * A new list is assigned on each successful search, so a caller holding the old reference
     * keeps the old results.
     */
    private List<AlbumItem> mSearchResults = new ArrayList<>();

    // Current album:
    private PlaylistResponse mCurrentAlbum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_02;
    }

    /**
     * The order of steps matters. The data manager must exist before loadRecentSongs, and the
     * fragments must exist before any switchPage. The two fixed sections must be added before
     * reloadSections, which keeps exactly the first two entries of mSections.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Prepare data:
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDataManager = MusicDataManager.getInstance(context);

        // Initialize error handler:
        mErrorHandler = new ErrorReporter();

        // Initialize firebase:
        initTracker();

        // Initialize listeners:
        initListeners();

        // Initialize navigation:
        initNavigation();

        // Initialize fragments:
        initFragments();

        // Set default toolbar mode:
        setToolbarMode(MODE_FIRST);

        // Calculate sections' content:
        // Music types:
        mMusicTypes = new ArrayList<>(Arrays.asList(TextUtils.split(STR_DEFAULT_TYPE, ",")));

        // Add sections:
        // 最近播放
        loadRecentSongs();
        // mSections is still empty here, so the loadRecentSongs call above filled only
        // mRecentSongs and skipped its index-0 update; buildSection turns those records into
        // section 0.
        mSections.add(buildSection(SECTION_RECENT, null));
        // 我的收藏
        mSections.add(buildSection(SECTION_FAVOR_LIST, null));
        // 最近搜尋 & 歌種
        reloadSections();
    }

    /**
     * Nothing happens until the service has connected.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshPlayer();
    }

    private void refreshPlayer() {
        // mServiceConnection is assigned before binding completes, while mMediaService is only set
        // in onServiceConnected, so the guard checks the service.
        if (mMediaService != null) {
            mMediaService.refreshLayout();
        }
    }

    /**
     * Polls the two settings flags on each start, so a change made on another screen is applied
     * when this activity returns to the front.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Reload sections when the settings have been finished:
        Boolean singerChanged = PreferenceStore.getInstance(this)
                .getBoolean("FINISH_SETTING_SINGER").get();
        // The flag is reset before reloading, so each finished setting triggers one reload. If
        // both flags are set, the second reload waits for the first to end.
        if(singerChanged){
            PreferenceStore.getInstance(this)
                    .getBoolean("FINISH_SETTING_SINGER")
                    .set(false);

            reloadSections();
        }

        Boolean musicTypeChanged = PreferenceStore.getInstance(this)
                .getBoolean("FINISH_SETTING_MUSIC_TYPE").get();
        if(musicTypeChanged){
            PreferenceStore.getInstance(this)
                    .getBoolean("FINISH_SETTING_MUSIC_TYPE")
                    .set(false);

            reloadSections();
        }
    }

    private void initTracker() {
        mTracker = FirebaseTracker.getInstance(context);
    }

    // Calculate display width:
    private void updateScreenWidth() {
        // getSize reports the usable display size in pixels, which changes with rotation; that is
        // why callers re-measure through measureScreenWidth instead of trusting the cached field.
        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        mScreenWidth = point.x;
    }

    /**
     * Returns 0 if measureScreenWidth has never run.
     */
    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * throttleClicks returns a click stream that the callbacks subscribe to. The subscriptions are
     * never stored, which is why CheckResult is suppressed.
     */
    @SuppressLint({"CheckResult", "RtlHardcoded", "InflateParams", "ClickableViewAccessibility"})
    private void initListeners() {
        // Tap event for search page:
        mEdtKeyword.setOnFocusChangeListener(this::onSearchFocusChanged);
        // Only the keyboard's search action starts a query; see onSearchEditorAction.
        mEdtKeyword.setOnEditorActionListener(this::onSearchEditorAction);

        // Error text for retry page:
        mTxvError = findViewById(R.id.txv_error);

        // Tap event for playing controller:
        mIgvRepeat.setOnClickListener(this::onRepeatClick);
        // Both repeat buttons act on mMediaService, so they only work once the service has
        // connected.
        mIgvRepeatOne.setOnClickListener(this::onRepeatOneClick);
        mIgvBack.setOnClickListener(this::onBackClick);
        // The mini-player and the toolbar buttons go through throttleClicks, unlike the repeat and
        // back buttons, which use plain click listeners.
        throttleClicks(mFlPlayingAlbum).subscribe(this::onPlayingAlbumClick);

        // Tap events for toolbar:
        throttleClicks(mIgvMore).subscribe(this::onMoreClick);
        throttleClicks(mIgvSearch).subscribe(this::onSearchClick);

    }

    /**
     * Any loss of focus hides the soft keyboard, for example when the user taps outside the search
     * field.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        // Hide keyboard if edit text has lost focus:
        if (!hasFocus) {
            ViewUtils.hideKeyboard(context, mEdtKeyword);
        }
    }

    /**
     * Returns true for the search action even when the trimmed keyword is empty, so input such as
     * three spaces is consumed without a search. Any other action returns false and gets the
     * editor's default handling.
     */
    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Trimming means a keyword such as " rock " is logged and searched as "rock".
            String keyword = mEdtKeyword.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                // Log search keyword:
                mTracker.logEvent("execute", "search_keyword", keyword);
                // Search the keyword:
                searchKeyword(mEdtKeyword.getText().toString().trim());
            }
            return true;
        }
        return false;
    }

    /**
     * The service flips the state first; updateRepeatIcon then reads it back, sets the icon and
     * shows a toast because message is true.
     */
    private void onRepeatClick(View view) {
        mMediaService.toggleRepeat();

        // Update repeat icon:
        updateRepeatIcon(true);
    }

    /**
     * Same order as onRepeatClick: the service toggles, then the icon reflects the new state with
     * a toast.
     */
    private void onRepeatOneClick(View view) {
        mMediaService.toggleRepeatOne();

        // Update repeat icon:
        updateRepeatOneIcon(true);
    }

    /**
     * Example: on favourites (0), opening detail makes switchPage store 0. Back returns to
     * favourites, switchPage stores 3, and the assignment below then replaces it with PAGE_FIRST.
     */
    private void onBackClick(View view) {
        // From search, back always returns to the home page. From any other page it returns to the
        // page recorded by switchPage, and the next back from there returns home.
        if (getCurrentPage() == PAGE_SEARCH) {
            switchPage(PAGE_FIRST);
        }else{
            switchPage(mLastPage);
            mLastPage = PAGE_FIRST;
        }
    }

    /**
     * Asks the service to open its full player together with the track list.
     */
    private void onPlayingAlbumClick(Object o) {
          mMediaService.showPlayerWithList();
    }

    /**
     * openDrawer still works while the drawer is locked closed, so this button is the only way to
     * open it.
     */
    private void onMoreClick(Object o) {
        mDlMore.openDrawer(GravityCompat.START);
    }

    /**
     * On the search page, setToolbarMode swaps this icon for the clear drawable, so the same
     * button clears the keyword instead of switching page.
     */
    private void onSearchClick(Object o) {
        // Switch mode:
        if (getCurrentPage() == PAGE_SEARCH) {
            clearSearchText();
        } else {
            switchPage(PAGE_SEARCH);
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open; it opens only through
     * onMoreClick.
     */
    private void initNavigation() {
        mDlMore.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Put version string:
        Menu menu = mNv.getMenu();
        MenuItem mi = menu.findItem(R.id.nav_version);
        // The inflated row is set as the version item's action view, so the version text shows
        // beside the item title.
        View lin = View.inflate(context, R.layout.layout_menu_item, null);
        ((TextView) lin.findViewById(R.id.txv_menu_version)).setText("1.0.2");
        mi.setActionView(lin);

        // Change font color on title:
        tintMenuTitle(menu.findItem(R.id.about), R.color.menu_title);
        // The colour argument is a resource id; tintMenuTitle resolves it to a colour.
        tintMenuTitle(menu.findItem(R.id.contact), R.color.menu_title);

        mNv.setNavigationItemSelectedListener(this::onNavigationItemSelected);
    }

    /**
     * Whatever item is picked, it cancels toasts and closes the drawer. Returning false keeps the
     * item from being shown as selected.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.singer: {
                Intent intent = new Intent(context, SettingActivity.class);
                Bundle bundle = new Bundle();
                // The singer and music-type entries open the same settings activity and differ
                // only in the "sets" extra, 1 or 2.
                bundle.putInt("sets",1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.music_type: {
                Intent intent = new Intent(context, SettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("sets",2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.favor: {
                switchPage(PAGE_FAVOR);
            }
            break;
            case R.id.about: {
                switchPage(PAGE_ABOUT);
            }
            break;
            case R.id.nav_fb: {
                // First tries the fbPage resource URI. If no activity can open it, startActivity
                // throws and the fbPageUrl resource is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fbPage))));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fbPageUrl))));
                }
            }
            break;
            case R.id.nav_email: {
                // Builds a mailto URI with an empty cc. Subject and body are passed through
                // Uri.encode so that spaces and the body's newlines survive in the URI. The body
                // starts with blank lines, then device model, SDK level with release, and app
                // version.
                String versionRelease = Build.VERSION.RELEASE;
                int versionSdk = Build.VERSION.SDK_INT;
                String phoneModel = Build.MODEL;
                String versionCode = "1.0.2";
                String recipient = getResources().getString(R.string.cs_mail);
                String subject = getResources().getString(R.string.cs_mail_subject);
                String body = "\n\n\nDevice：" + phoneModel + "\nAndroid SDK：" + versionSdk + "(" + versionRelease + ")" + "\nApp version：" + versionCode;
                String sendTo = "mailto:" + recipient + "?cc=" + "" + "&subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse(sendTo));
                startActivity(i);
            }
            break;
            case R.id.nav_rate: {
                try {
                    // setPackage limits the intent to the market app named by the market_package
                    // resource. If that app is missing, startActivity throws and the un_open toast
                    // is shown.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setPackage(getResources().getString(com.norrebex.music.R.string.market_package));
                    i.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(i);
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.un_open));
                }

            }
            break;
            case R.id.nav_service: {
                // Both legal entries open the same web view activity and differ only in the "url"
                // extra.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "http://www.musicapp.example/terms");
                startActivity(intent);
            }
            break;
            case R.id.nav_privacy: {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "http://www.musicapp.example/privacy");
                startActivity(intent);
            }
            break;
            default:
                break;
        }

        cancelToast();

        mDlMore.closeDrawer(GravityCompat.START);
        // False means the tapped item is not kept as the drawer's checked item.
        return false;
    }

    /**
     * Applies a ForegroundColorSpan over the whole title, from 0 to its length. getColor resolves
     * the resource id passed in color.
     */
    private void tintMenuTitle(MenuItem item, int color) {
        SpannableString s = new SpannableString(item.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, s.length(), 0);
        item.setTitle(s);
    }

    /**
     * Cancels both the inherited toast and mToast, so no hint from the previous page stays on
     * screen.
     */
    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * MODE_DETAIL changes only visibility. It keeps the current title text and search icon; the
     * title comes from showAlbumDetail or setTitle.
     */
    public void setToolbarMode(int mode) {
        switch (mode) {
            case MODE_FIRST:
                mIgvBack.setVisibility(View.GONE);
                mIgvMore.setVisibility(View.VISIBLE);
                mIgvSearch.setVisibility(View.VISIBLE);
                mFlSearchBar.setVisibility(View.GONE);
                mTxvBarTitle.setVisibility(View.VISIBLE);
                mTxvBarTitle.setText(STR_DISCOVERY);
                mIgvSearch.setImageDrawable(DB_IC_SEARCH);
                break;
            case MODE_DETAIL:
                mIgvBack.setVisibility(View.VISIBLE);
                mIgvMore.setVisibility(View.GONE);
                mIgvSearch.setVisibility(View.GONE);
                mFlSearchBar.setVisibility(View.GONE);
                mTxvBarTitle.setVisibility(View.VISIBLE);
                break;
            case MODE_SEARCH:
                mIgvBack.setVisibility(View.VISIBLE);
                mIgvMore.setVisibility(View.GONE);
                mIgvSearch.setVisibility(View.VISIBLE);
                mFlSearchBar.setVisibility(View.VISIBLE);
                mTxvBarTitle.setVisibility(View.GONE);
                mIgvSearch.setImageDrawable(DB_IC_CLEAR);
                break;
            default:
                break;
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * mLastPage changes only when the page really changes. Re-showing the same page, as
     * onSectionsLoaded does, keeps the back target. showFragment also sets mCurrentPage.
     */
    public void switchPage(int page) {
        cancelToast();

        // Save from page:
        if (mCurrentPage != page) {
            mLastPage = mCurrentPage;
        }

        // Update page index:
        mCurrentPage = page;

        // Show page content:
          showFragment(page);
    }

    /**
     * Null until the first album detail load succeeds.
     */
    public PlaylistResponse getCurrentAlbum() {
        return mCurrentAlbum;
    }

    /**
     * Reloads the like records on every call and returns the same list object, which the next call
     * clears and refills.
     */
    public List<String> getFavorIds() {
        // Load album:
        loadAlbums();

        return mFavorIds;
    }

    /**
     * Same reload as getFavorIds; the list returned is sorted by rank.
     */
    public List<AlbumItem> getAlbums() {
        // Load album:
        loadAlbums();

        return mAlbums;
    }

    /**
     * Each PAGE_ constant has an entry, so showFragment finds a fragment for every page index
     * defined here.
     */
    private void initFragments() {
        mFragments.put(PAGE_FAVOR, new FavorFragment());
        mFragments.put(PAGE_FIRST, new HomeFragment());
        mFragments.put(PAGE_SEARCH, new AlbumFragment());
        mFragments.put(PAGE_DETAIL, new AlbumListFragment());
        mFragments.put(PAGE_ABOUT, new AboutView());
    }

    /**
     * Detaching and attaching the fragment in the same transaction makes its view rebuild even
     * when the same instance is already shown, so it reads fresh data from the activity. An index
     * with no fragment makes requireNonNull throw. commit only schedules the transaction.
     */
    private void showFragment(int page) {
        // Start:
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Show:
        mFragmentTransaction.replace(R.id.fl_fragment, Objects.requireNonNull(mFragments.get(page)));
        // requireNonNull throws NullPointerException here if the page index has no fragment,
        // instead of passing null to the transaction.
        mFragmentTransaction.detach(Objects.requireNonNull(mFragments.get(page)));
        mFragmentTransaction.attach(Objects.requireNonNull(mFragments.get(page)));
        // This also sets mCurrentPage directly, so calling showFragment without switchPage would
        // skip the mLastPage bookkeeping.
        mCurrentPage = page;
        // Finish:
        mFragmentTransaction.commit();
    }

    /**
     * Reverses the returned records in place, then rebuilds the items of section 0. A null result
     * leaves mRecentSongs as a new empty list and section 0 unchanged. If mSections is still
     * empty, the records are kept only for buildSection.
     */
    public void loadRecentSongs() {
        // Query recent played:
        List<RecentPlayStore.RecentPlayRecord> list = mDataManager.getRecentPlays();
        if (list != null) {
            mRecentSongs.clear();
            mRecentSongs = list;
            Collections.reverse(mRecentSongs);

            Section section = new Section();
            List<AlbumItem> items = new ArrayList<>();
            section.title = STR_RECENT_PLAY;
            if (mRecentSongs != null && mRecentSongs.size() > 0) {
                for (RecentPlayStore.RecentPlayRecord record : mRecentSongs) {
                    AlbumItem item = new AlbumItem();
                    // Recent items spread the record over the fields: video id in subtitle, song
                    // title in category, singer in title.
                    item.subtitle = record.videoId;
                    item.category = record.title;
                    item.title = record.singer;
                    item.imageUrl = record.thumbnail;
                    item.liked = false;
                    items.add(item);
                }
            }
            // Index 0 is the recent section because initData adds it first and reloadSections
            // never removes the first two entries.
            if (mSections.size() > 0) {
                mSections.get(0).items = items;
            }
        } else {
            mRecentSongs = new ArrayList<>();
        }
    }

    public List<Section> getSections() {
        return mSections;
    }

    /**
     * SECTION_PLAYLIST needs a non-null response; the other kinds ignore it. An unknown type gives
     * a section with a null title and no items.
     */
    private Section buildSection(int type, PlaylistResponse response) {
        Section section = new Section();
        List<AlbumItem> items = new ArrayList<>();
        AlbumItem item;

        // If the content is recent play, show recent songs. Otherwise show related search:
        switch (type) {
            case SECTION_RECENT:
                // Section settings:
                section.title = STR_RECENT_PLAY;

                // Items:
                if (mRecentSongs != null && mRecentSongs.size() > 0) {
                    for (RecentPlayStore.RecentPlayRecord record : mRecentSongs) {
                        item = new AlbumItem();
                        item.subtitle = record.videoId;
                        item.category = record.title;
                        item.title = record.singer;
                        item.imageUrl = record.thumbnail;
                        item.liked = false;
                        items.add(item);
                    }
                }
                break;
            // The section takes the response name. Each playlist becomes one tile whose subtitle
            // is the playlist etag.
            case SECTION_PLAYLIST:
                // Section settings:
                section.title = response.getName();

                // Items:
                if (response.getPlaylists() != null && response.getPlaylists().size() > 0) {
                    for (PlaylistResponse.Playlist playlist : response.getPlaylists()) {
                        item = new AlbumItem();
                        item.category = response.getName();
                        item.title = playlist.getDesc();
                        item.subtitle = playlist.getEtag();
                        item.imageUrl = playlist.getThumbnail();
                        item.liked = false;
                        items.add(item);
                    }
                } else if (response.getItems() != null && response.getItems().size() > 0) {
                    // With no playlists, the first item gives the single tile. A response with
                    // neither leaves the section without tiles.
                    PlaylistResponse.VideoItem videoItem = response.getItems().get(0);

                    item = new AlbumItem();
                    item.category = response.getDesc();
                    item.title = response.getDesc();
                    item.subtitle = response.getEtag();
                    item.imageUrl = videoItem.getThumbnail();
                    item.liked = false;
                    items.add(item);
                }
                break;
            // The favourites section always holds one tile that uses STR_FAVOR_LIST as category,
            // title and subtitle.
            case SECTION_FAVOR_LIST:
                // Favor
                section.title = STR_FAVOR_LIST;

                item = new AlbumItem();
                item.category = STR_FAVOR_LIST;
                item.title = STR_FAVOR_LIST;
                item.subtitle = STR_FAVOR_LIST;
                item.imageUrl = "url";
                item.liked = false;
                items.add(item);
                break;
            default:
                break;
        }

        // Finish:
        section.items = items;
        return section;
    }

    // Reload home page sections:
    private void reloadSections() {
        // Keeps sections 0 and 1 (recent and favourites) and rebuilds the rest. Singer entries
        // come before type entries, and sections are appended in that order. For example, 2 liked
        // singers and 3 default types give 5 entries, and mSections ends with 7 sections.
        if (mSectionsLoading) {
            mReloadPending = true;
            return;
        }
        // Clear:
        if (mSections.size() > 2)
            mSections.subList(2, mSections.size()).clear();
        // Without this clear, entries from the previous reload would be fetched again next to the
        // new ones.
        if (mSectionItems != null && mSectionItems.size() > 0)
            mSectionItems.clear();

        // Related search:
        loadPlaylistEntries();
        // Music type:
        loadTypeEntries();

        // Start to load:
        loadSectionsAsync();
    }

    // Build playlist entries:
    private void loadPlaylistEntries() {
        // Adds one entry per liked singer; the record value becomes the search text for that
        // section.
        List<LikeSingersRepository.SingerRecord> list = mDataManager.getLikeSingers();
        // Build list:
        if (list != null && list.size() > 0) {
            for (LikeSingersRepository.SingerRecord record : list) {
                SectionEntry entry = new SectionEntry();
                entry.type = SECTION_PLAYLIST;
                entry.title = record.value;
                mSectionItems.add(entry);
            }
        }
    }

    // Build music type entries:
    private void loadTypeEntries() {
        // Adds one entry for every default type, liked or not. Each entry shares the same list of
        // liked type values, which loadSectionData passes to the search as its filter.
        List<LikeMusicTypeRepository.LikeMusicTypeRecord> list = mDataManager.getLikeMusicTypes();
        List<String> likeType = new ArrayList<>();
        // Favor:
        if (list != null && list.size() > 0) {
            for (LikeMusicTypeRepository.LikeMusicTypeRecord record : list) {
                likeType.add(record.value);
            }
        }

        // All:
        for (int i = 0; i < mMusicTypes.size(); i++) {
            SectionEntry entry = new SectionEntry();
            entry.type = SECTION_FAVOR_TYPE;
            entry.title = mMusicTypes.get(i);
            entry.values = likeType;
            mSectionItems.add(entry);
        }
    }

    // Load section contents:
    @SuppressLint("CheckResult")
    private void loadSectionsAsync() {
        // Show pb:
        showExclusiveView(mLinPb);

        // Set before subscribing, so a reloadSections call that arrives while the chain runs is
        // deferred. doFinally runs after onSectionsLoaded or onLoadError and clears the flag on
        // success and failure alike.
        mSectionsLoading = true;
        Observable.just(this).observeOn(Schedulers.io())
                .doOnNext(host -> loadSectionData(host))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onSectionsLoadEnded)
                .subscribe(
                        host -> onSectionsLoaded(host),
                        (Throwable e) -> onLoadError(e)
                );
    }

    /**
     * Runs on the IO thread and searches each entry one after another. Every result is appended as
     * a playlist section, in entry order. If one search throws, the remaining entries are skipped,
     * and the sections already appended stay until the next reloadSections trims them.
     */
    private void loadSectionData(MediaActivity host) {
        for (int i = 0; i < mSectionItems.size(); i++) {
            int type = mSectionItems.get(i).type;
            String title = mSectionItems.get(i).title;
            List<String> list = mSectionItems.get(i).values;

            PlaylistResponse response = new PlaylistResponse();
            if (type == SECTION_PLAYLIST) {
                response = MusicDataManager.getInstance(context).searchMusic(title, null, null);
            } else if (type == SECTION_FAVOR_TYPE) {
                // Type entries pass the liked type values as the third argument; singer entries
                // pass null.
                response = MusicDataManager.getInstance(context).searchMusic(title, null, list);
            }

            // Every entry is built as SECTION_PLAYLIST whatever its own type, so both kinds
            // produce the same tile layout.
            mSections.add(buildSection(SECTION_PLAYLIST, response));
        }
    }

    /**
     * Re-shows the home page only if the user is still on it. switchPage then runs showFragment
     * again with the same page and keeps mLastPage. On any other page the new sections wait until
     * home is shown again.
     */
    private void onSectionsLoaded(MediaActivity host) {
        // Show content if is first page:
        if (getCurrentPage() == PAGE_FIRST) {
            switchPage(PAGE_FIRST);
        }
    }

    /**
     * Runs on the main thread after the terminal event. A reload deferred by reloadSections starts
     * only now, so two loads never fill mSections at once.
     */
    private void onSectionsLoadEnded() {
        mSectionsLoading = false;
        if (mReloadPending) {
            mReloadPending = false;
            reloadSections();
        }
    }

    /**
     * Routes the failure through the error reporter. The retry view calls retryLoad, which runs
     * reloadSections again.
     */
    private void onLoadError(Throwable e) {
        handleLoadError(this::retryLoad, e);
    }

    /**
     * The retry argument is always null; see invokeCallback.
     */
    private void retryLoad(String retry) {
        // Re-start sections loading, without the sections the failed load appended:
        reloadSections();
    }

    /**
     * Same pattern as the section load, with no loading flag: progress view, IO query, then
     * showSearchResult or the error view on the main thread.
     */
    @SuppressLint("CheckResult")
    private void searchKeyword(String keyword) {
        // Hide keyboard:
        ViewUtils.hideKeyboard(context, mEdtKeyword);

        // Show pb:
        showExclusiveView(mLinPb);

        Observable.just(this).observeOn(Schedulers.io())
                .map(host -> querySearchResult(keyword, host))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (PlaylistResponse result) -> showSearchResult(result),
                        (Throwable e) -> onSearchError(keyword, e)
                );


    }

    /**
     * Free-text search passes null for both the name and the filter list.
     */
    private PlaylistResponse querySearchResult(String keyword, MediaActivity host) {
        return MusicDataManager.getInstance(context).searchMusic(keyword, null, null);
    }

    /**
     * Playlists give one result per playlist, with the singer as summary. Otherwise the first
     * video item stands for the whole result, so that branch expects at least one item. The
     * keyword is cleared only after a successful search.
     */
    private void showSearchResult(PlaylistResponse response) {
        // Saving albums:
        mSearchResults = new ArrayList<>();
        AlbumItem item;

        // Show video playlist:
        if (response.getPlaylists() != null && response.getPlaylists().size() > 0) {
            for (PlaylistResponse.Playlist playlist : response.getPlaylists()) {
                item = new AlbumItem();
                item.category = response.getName();
                item.title = playlist.getDesc();
                item.subtitle = playlist.getEtag();
                item.imageUrl = playlist.getThumbnail();
                item.summary = playlist.getSinger();
                item.liked = false;
                mSearchResults.add(item);
            }
        }
        // Show single video title:
        else {
            PlaylistResponse.VideoItem videoItem = response.getItems().get(0);

            item = new AlbumItem();
            item.category = response.getDesc();
            item.title = response.getDesc();
            item.subtitle = response.getEtag();
            item.imageUrl = videoItem.getThumbnail();
            // A single-video result gets one space as its summary instead of a singer name.
            item.summary = " ";
            item.liked = false;
            mSearchResults.add(item);
        }

        // Clear keyword field:
        clearSearchText();

        // Switch to search page:
        switchPage(PAGE_SEARCH);


    }

    /**
     * The keyword captured by onSearchError is searched again; retry is ignored.
     */
    private void retrySearch(String keyword, String retry) {
        // Re-search:
        searchKeyword(keyword);
    }

    /**
     * The error view keeps the keyword through this closure, so a retry searches the same text
     * even after the field has changed.
     */
    private void onSearchError(String keyword, Throwable e) {
        handleLoadError(retry -> retrySearch(keyword, retry), e);
    }

    /**
     * Returns the list built by the last successful search; empty before any search.
     */
    public List<AlbumItem> getSearchResults() {
        return mSearchResults;
    }

    /**
     * Show a view exclusively. And hide other views.
     *
     * @param view view to be shown.
     */
    private void showExclusiveView(View view) {
        // The target view is made visible only after hideAllViews, so the progress, error and
        // fragment views never show together.
        hideAllViews();

        view.setVisibility(View.VISIBLE);
    }

    /**
     * Every showExclusiveView checks the mini-player again: it shows only when a service
     * connection exists and the current page is home.
     */
    private void hideAllViews() {
        // Hide permanent views:
        mLinPb.setVisibility(View.GONE);
        mLinError.setVisibility(View.GONE);
        mFlFragment.setVisibility(View.GONE);

        if (mServiceConnection != null && getCurrentPage() == PAGE_FIRST) {
            mFlPlayingAlbum.setVisibility(View.VISIBLE);
        } else {
            mFlPlayingAlbum.setVisibility(View.GONE);
        }

    }

    /**
     * Posts to the main thread so that showErrorView changes views there, whatever thread the
     * reporter calls back on.
     */
    private void loadWithRetry(Consumer<String> consumer, String retry) {
        ViewUtils.postToMainThread(o -> showErrorView(retry, consumer, o));
    }

    /**
     * Flow: the reporter passes a retry key to loadWithRetry, which posts showErrorView with that
     * key as the error text. A click on the error layout then calls consumer with null.
     */
    public void handleLoadError(Consumer<String> consumer, Throwable e) {
        mErrorHandler.reportError(e, retry -> loadWithRetry(consumer, retry));
    }

    /**
     * Show error text and retry button on screen.
     *
     * @param errorKey error text to show.
     * @param consumer callback when retry button is clicked.
     */
    private void showErrorView(String errorKey, Consumer<String> consumer, Object o) {
        // The text shown is the string the error reporter passed as the retry key.
        mTxvError.setText(errorKey);

        // Mode to error page:
        showExclusiveView(mLinError);

        // Retry Action:
        throttleClicks(mLinError)
                .subscribe(click -> invokeCallback(consumer, click));
    }

    /**
     * Always passes null to the consumer, so the retry argument in retryLoad, retrySearch and
     * reloadAlbumDetail is null and the click object is ignored.
     */
    @SuppressWarnings("unchecked")
    private static void invokeCallback(Consumer consumer, Object o) throws Exception {
        consumer.accept(null);
    }

    /**
     * Shows a long-duration snackbar anchored to mLinMain, with centred white text on a red
     * background.
     */
    private void showSnackbar(String msg) {
        TSnackbar snackbar = TSnackbar.make(mLinMain, msg, TSnackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(COLOR_RED);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(COLOR_WHITE);
        textView.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * When the network is unavailable it shows a snackbar and returns before touching the service
     * or the connection.
     */
    public void playAlbum(int index, PlaylistResponse album) {
        // Check internet:
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            showSnackbar("無網路連線");
            return;
        }

        // Check service connection:
        if (mServiceConnection == null) {
            // On the first call, index and album are captured and applied once the service
            // connects. Later calls while bound apply them directly; those made while the bind is
            // still pending are dropped.
            mServiceConnection = new ServiceConnection() {
                // Service connected:
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The LocalBinder cast only works because the service runs in this process and
                    // returns that binder.
                    mMediaService = ((MediaService.LocalBinder) service).getService();
                    // Uses the index and album captured by the first playAlbum call, which has
                    // already returned by now.
                    mMediaService.setPlayList(index, album);
                    // set callback
                    mMediaService.setCloseCallback(o -> onPlaybackClosed(o));

                    updatePlayingAlbum(album);

                    // Update repeat icons:
                    updateRepeatIcon(false);
                    updateRepeatOneIcon(false);
                }

                // Finish service:
                private void onPlaybackClosed(String o) {
                    if(mServiceConnection != null) {
                        Log.d("unbindService","ok");
                        unbindService(mServiceConnection);
                        mServiceConnection = null;
                    }
                    mFlPlayingAlbum.setVisibility(View.GONE);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The system calls this when the service's process is lost, not after
                    // unbindService. Both fields are cleared, so the next playAlbum binds again.
                    mMediaService = null;
                    mServiceConnection = null;
                    Log.d("onServiceDisconnected","ok");
                }
            };

            Intent intent = new Intent(this, MediaService.class);
            // BIND_AUTO_CREATE starts the service if it is not running. onServiceConnected arrives
            // later on the main thread.
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else if (mMediaService != null) {
            // The service is already connected, so the new list applies at once and the UI is
            // synced the same way as in onServiceConnected.
            mMediaService.setPlayList(index, album);

            // Update album:
            updatePlayingAlbum(album);

            // Update repeat icons:
            updateRepeatIcon(false);
            updateRepeatOneIcon(false);
        }
    }

    /**
     * Refreshes recent plays first, then names the mini-player and loads its thumbnail. An etag
     * equal to STR_FAVOR_LIST shows that string; any other etag, or none, shows the album desc.
     * The thumbnail comes from the first item, so the album needs at least one item.
     */
    private void updatePlayingAlbum(PlaylistResponse album) {
        // Update recent songs:
        loadRecentSongs();

        mPlayingAlbum = album;

        // Replace album name:
        if (mPlayingAlbum.getEtag() != null) {
            if (mPlayingAlbum.getEtag().equals(STR_FAVOR_LIST)) {
                mTxvPlayingName.setText(STR_FAVOR_LIST);
            } else {
                mTxvPlayingName.setText(mPlayingAlbum.getDesc());
            }
        } else {
            mTxvPlayingName.setText(mPlayingAlbum.getDesc());
        }


        // Replace thumbnail:
        PlaylistResponse.VideoItem videoItem = mPlayingAlbum.getItems().get(0);
        ViewUtils.loadImage(context, videoItem.getThumbnail(), mIgvPlaying);
    }

    /**
     * Reads the repeat state from the service and writes the same value back. message is true only
     * for a user click: that case shows a toast, and turning repeat off also reshuffles. With
     * false it only syncs the icon after a play.
     */
    private void updateRepeatIcon(boolean message) {
        // Repeat:
        boolean repeat = mMediaService.isRepeat();

        if(repeat) {
            mIgvRepeat.setImageDrawable(DB_IC_REPEAT);
            if (message)
                showHintToast(STR_REPEAT_OPEN);
        } else{
            mIgvRepeat.setImageDrawable(DB_IC_SHUFFLE);
            if(message) {
                showHintToast(STR_REPEAT_CLOSE);
                mMediaService.reshuffle();
            }
        }

        mMediaService.setRepeat(repeat);
    }

    /**
     * Shows the repeat-one state through alpha, 1.0 when on and 0.5 when off. A toast appears only
     * when message is true.
     */
    private void updateRepeatOneIcon(boolean message) {
        // Repeat one:
        boolean repeatOne = mMediaService.isRepeatOne();

        if(repeatOne) {
            mIgvRepeatOne.setAlpha(1.0f);
            if (message)
                showHintToast(STR_REPEAT_ONE_OPEN);
        } else{
            mIgvRepeatOne.setAlpha(0.5f);
            if (message)
                showHintToast(STR_REPEAT_ONE_CLOSE);
        }

        mMediaService.setRepeatOne(repeatOne);
    }

    /**
     * Cancels the inherited toast, then reuses mToast and inflates a fresh custom view with the
     * message each time. The text given to makeText is replaced by that view.
     */
    public void showHintToast(String msg) {
        // Cancel previous toast:
        if (toast != null)
            toast.cancel();

        // Show toast hint:
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            View containerView = LayoutInflater.from(context).inflate(R.layout.layout_medialibrary_toast, null);
            TextView txvMessage = containerView.findViewById(R.id.txv_msg);
            txvMessage.setText(msg);
            mToast.setView(containerView);
        } else {
            View containerView = LayoutInflater.from(context).inflate(R.layout.layout_medialibrary_toast, null);
            TextView txvMessage = containerView.findViewById(R.id.txv_msg);
            txvMessage.setText(msg);
            mToast.setView(containerView);
        }
        mToast.show();
    }

    /**
     * The first hop to the main thread lets showLoading change views before the IO query. A result
     * goes to showAlbumDetail; a failure goes to an error view whose retry loads the same album
     * again.
     */
    @SuppressLint("CheckResult")
    public void loadAlbumDetail(String id, String name, String category) {
        // Load album:
        Observable.just(this).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(host -> showLoading(host))
                .observeOn(Schedulers.io())
                .map(host -> queryAlbumDetail(id, name, category, host))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (PlaylistResponse response) -> showAlbumDetail(response),
                        (Throwable e) -> onAlbumDetailError(id, name, category, e)
                );
    }

    private void showLoading(MediaActivity host) {
        showExclusiveView(mLinPb);
    }

    /**
     * id is the search text; name and a one-item category list are the other two arguments.
     */
    private PlaylistResponse queryAlbumDetail(String id, String name, String category, MediaActivity host) {
        return mDataManager.searchMusic(id, name, Collections.singletonList(category));
    }

    private void reloadAlbumDetail(String id, String name, String category, String retry) {
        loadAlbumDetail(id, name, category);
    }

    private void onAlbumDetailError(String id, String name, String category, Throwable e) {
        handleLoadError(retry -> reloadAlbumDetail(id, name, category, retry), e);
    }

    /**
     * Stores the album for getCurrentAlbum, titles the toolbar with its name and opens the detail
     * page. getItems must not be null.
     */
    @SuppressLint("SetTextI18n")
    private void showAlbumDetail(PlaylistResponse album) {
        // Record current album:
        mCurrentAlbum = album;

        // Update title and change page:
        if(mCurrentAlbum.getItems().size() == 0){
            mTxvBarTitle.setText(mCurrentAlbum.getName());
        }else {
            if(STR_FAVOR_SINGER.equals(mCurrentAlbum.getName())) {
                mTxvBarTitle.setText(STR_FAVOR_SINGER);
            } else {
                mTxvBarTitle.setText(mCurrentAlbum.getName());
            }
        }

        switchPage(PAGE_DETAIL);
    }

    /**
     * Clears and refills both lists from the like records. mFavorIds keeps store order, while
     * mAlbums is sorted by rank, which is the record time. For example, times 300, 100, 200 give
     * albums in the order 100, 200, 300, while the ids stay 300, 100, 200.
     */
    public void loadAlbums() {
        // Load liked album records:
        List<LikeRecordStore.LikeRecord> list = mDataManager.getLikeRecords();
        // Build list:
        mAlbums.clear();
        mFavorIds.clear();
        for (LikeRecordStore.LikeRecord record : list) {
            AlbumItem item = new AlbumItem();
            item.albumId = record.videoId;
            item.title = record.name;
            item.rank = record.time;
            item.liked = true;
            // Each item's callbacks capture their own record. A removal deletes it with an empty
            // name, time 0 and action 2. A restore stores the record's name and time with action
            // 1.
            item.onRemove = s -> removeLike(record, s);
            item.onRestore = integer -> restoreLike(record, integer);
            mAlbums.add(item);
            mFavorIds.add(record.videoId);
        }

        // Sort the list:
        Collections.sort(mAlbums, MediaActivity::compareAlbumIndex);
    }

    private void removeLike(LikeRecordStore.LikeRecord record, String s) {
        mDataManager.postLikeRecord(record.videoId, "", 0L, 2);
    }

    private void restoreLike(LikeRecordStore.LikeRecord record, Integer integer) {
        mDataManager.postLikeRecord(record.videoId, record.name, record.time, 1);
    }

    /**
     * Ascending by rank. Explicit comparisons avoid the overflow that subtracting two longs and
     * casting to int could cause.
     */
    private static int compareAlbumIndex(AlbumItem al1, AlbumItem al2) {
        return al1.rank < al2.rank ? -1 : (al1.rank > al2.rank ? 1 : 0);
    }

    /**
     * This String overload takes precedence over the platform setTitle for String arguments and
     * sets the toolbar text, not the window title.
     */
    public void setTitle(String name) {
        mTxvBarTitle.setText(name);
    }

    /**
     * Action codes match those used by the item callbacks: 1 stores the record and 2 deletes it.
     */
    public void saveLikeRecord(String id, String name, long time, int action) {
        mDataManager.postLikeRecord(id, name, time, action);
    }

    /**
     * Hides the progress and error views and shows the fragment area.
     */
    public void showFragmentArea() {
        showExclusiveView(mFlFragment);
    }

    /**
     * Measures again on each call and caches the width for getScreenWidth.
     */
    public int measureScreenWidth() {
        updateScreenWidth();
        return mScreenWidth;
    }

    // Show favor music message:
    public void showFavorMessage(String msg) {
        if (STR_FAVOR_LIST.equals(getPlayingName())) {
            showHintToast(msg + STR_REPLAY_HINT);
        } else {
            showHintToast(msg);
        }
    }

    /**
     * Returns an empty string before anything has played or when the etag is null, so comparisons
     * with STR_FAVOR_LIST never hit null.
     */
    public String getPlayingName() {
        // Check whether playing album is ready:
        if (mPlayingAlbum == null || mPlayingAlbum.getEtag() == null) {
            return "";
        } else {
            return mPlayingAlbum.getEtag();
        }
    }

    public void clearSearchText() {
        mEdtKeyword.setText("");
    }

    @Override
    public void onBackPressed() {
        // Away from home, this clicks the toolbar back button, so the back key follows
        // onBackClick. On home, a second press within 3000 ms finishes. Example: a press at 10000
        // stores the time; a press at 12500 is 2500 ms later and finishes.
        if (getCurrentPage() != PAGE_FIRST) {
            mIgvBack.performClick();
        } else {
            long curTime = System.currentTimeMillis();
            if (curTime - mLastBackTime < 3000) {
                finish();
            } else {
                mLastBackTime = curTime;
                // Cancelling mToast first keeps a repeat or favourites hint from hiding the exit
                // hint.
                if (mToast != null) {
                    mToast.cancel();
                }
                String hint = getResources().getString(R.string.leave_please_repeat_click);
                showToast(hint);
            }
        }
    }
    /**
     * unbindService throws when the connection is not registered, so the exception is caught and
     * ignored. Then the data manager singleton is cleared and the field nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mServiceConnection != null) {
            try{
                unbindService(mServiceConnection);
            }catch(Exception e){
            }
        }

        if (mDataManager != null) {
            mDataManager.clearInstance();
            mDataManager = null;
        }
    }

    /**
     * A titled row of tiles on the home page. loadRecentSongs can replace the items of section 0.
     */
    public static class Section {
        public String title;
        public List<AlbumItem> items;
    }

    /**
     * type is SECTION_PLAYLIST for a liked singer or SECTION_FAVOR_TYPE for a music type. values
     * is set only for type entries.
     */
    public static class SectionEntry {
        public int type;
        public String title;
        public List<String> values;
    }

    /**
     * Fields are filled differently by each source. Recent plays put the video id in subtitle, the
     * song title in category and the singer in title. Liked albums use albumId, title and rank.
     * Search results also set summary.
     */
    public static class AlbumItem {
        public String albumId;
        public String title;
        public String subtitle;
        public String imageUrl;
        public String category;
        public String summary;
        public boolean liked;
        public long rank;

        /**
         * By default these callbacks do nothing; loadAlbums replaces both for each liked album.
         */
        public Consumer<String> onRemove = s -> onStringChanged(s);
        public Consumer<Integer> onRestore = integer -> onIntegerChanged(integer);

        private static void onStringChanged(String s) {
        }

        private static void onIntegerChanged(Integer integer) {
        }
    }
}
