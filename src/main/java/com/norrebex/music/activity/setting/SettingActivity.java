/*
 * Lets the user pick favourite singers and music types. The "sets" extra chooses singer list,
 * music type list or search bar mode, and each list mode fills one RecyclerView through one shared
 * adapter. Singer rows come from a comma-separated default resource on the first run, or from
 * stored likes otherwise. Typing a keyword swaps in search results, and tapping a result adds that
 * singer to the list. The next button posts every row's checked state to MusicDataManager, and on
 * the first run the singer step leads into the music type step before preferences mark setup
 * finished.
 */
package com.norrebex.music.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrebex.music.BaseActivity;
import com.norrebex.music.R;
import com.norrebex.music.data.MusicDataManager;
import com.norrebex.music.data.repository.PreferenceStore;
import com.norrebex.music.data.repository.media.LikeMusicTypeRepository;
import com.norrebex.music.data.repository.media.LikeSingersRepository;
import com.norrebex.music.model.response.SingerResponse;
import com.norrebex.music.util.ViewUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 設定喜愛歌手的地方
 */
public class SettingActivity extends BaseActivity {

  @BindString(R.string.favorites_singer) String STR_FAVOR_SINGER;
  @BindString(R.string.setting_singer_tips) String STR_SINGER_TIPS;
  @BindString(R.string.setting_music_type_tips) String STR_MUSIC_TYPE_TIPS;
  @BindString(R.string.setting_music_type_tips) String STR_SONG_TYPE_TIPS;
  @BindString(R.string.sets_favor_music_type) String STR_FAVOR_MUSIC_TYPE;
  @BindString(R.string.default_singers) String STR_DEFAULT_SINGERS;

  @BindView(R.id.fl_tips) FrameLayout mFlTips;
  @BindView(R.id.lin_error) LinearLayout mLinError;
  @BindView(R.id.txv_tips) TextView mTxvTips;
  @BindView(R.id.rv) RecyclerView mRv;
  @BindView(R.id.igv_next) ImageView mBtnNext;

  @BindView(R.id.igv_back) ImageView mIgvBack;
  @BindView(R.id.igv_more) ImageView mIgvMore;
  @BindView(R.id.igv_enter) ImageView mIgvSearch;
  @BindView(R.id.fl_search_bar) FrameLayout mFlSearchBar;
  @BindView(R.id.txv_bar_title) TextView mTxvBarTitle;
  @BindView(R.id.edt_input) EditText mEdtKeyword;

  /**
   * Editable singer rows. In singer mode the adapter and the RecyclerView tag hold this same list
   * object, so rows added to it later appear on screen and are what saveSingers reads.
   */
  private List<SingerItem> singers = new ArrayList<>();
  /**
   * Names from stored likes, the baseline isSingerSelectionValid compares against. It stays empty
   * on the first run.
   */
  private List<String> singerNames = new ArrayList<>();
  private List<String> allMusicTypes = new ArrayList<>();
  /**
   * Music types stored as liked, used to pre-check rows. It is filled only when not on the first
   * run.
   */
  private List<String> favorMusicTypes = new ArrayList<>();

  private RecyclerViewAdapter adapter;
  private MusicDataManager dataManager;
  private ProgressBar progressBar;
  /**
   * 4 shows rows without checkboxes, where a tap adds the singer; 5 shows checkbox rows. The
   * adapter reads it on every bind, so set it before notifying. The initial 0 matches neither
   * branch.
   */
  private int listMode = 0;
  // The singer search in flight, cancelled when the keyword is cleared.
  private Disposable singerSearch;
  private SingerResponse searchResult;
  /**
   * Starts at 0, so the first setMode call with 1, 2 or 3 always goes through.
   */
  private int mode;
  private boolean firstInit;

  @Override protected int getLayoutId() {
    return R.layout.activity_setting;
  }

  @SuppressLint("CheckResult") @Override protected void initData(Bundle state) {
    dataManager = MusicDataManager.getInstance(context);

    Bundle bundle = getIntent().getExtras();
    int sets = bundle.getInt("sets");
    firstInit = PreferenceStore.getInstance(this).getBoolean("FIRST_INIT", false).get();

    // initViews must run before setMode because the mode methods use the adapter and progress bar
    // it creates.
    initViews();
    setMode(sets);
    ViewUtils.hideKeyboard(context, mEdtKeyword);
  }

  @SuppressLint("CheckResult") private void initViews() {
    progressBar = findViewById(R.id.pb);
    mIgvMore.setVisibility(View.GONE);
    mTxvBarTitle.setVisibility(View.VISIBLE);
    if (firstInit) {
      mIgvBack.setVisibility(View.GONE);
    } else {
      mIgvBack.setVisibility(View.VISIBLE);
    }
    throttleClicks(mIgvBack).subscribe(o -> onBackClick(o));
    throttleClicks(mIgvSearch).subscribe(o -> onSearchClick(o));

    mRv.setVisibility(View.GONE);
    adapter = new RecyclerViewAdapter();
    mRv.setHasFixedSize(true);
    mRv.setLayoutManager(new LinearLayoutManager(context));
  }

  private void onBackClick(Object o) {
    finish();
  }

  private void onSearchClick(Object o) {
    setMode(3);
  }

  // 1: singers, 2: music types, 3: search bar
  private void setMode(int sets) {
    // Asking for the current mode again does nothing, so rows are not loaded twice. A value
    // outside 1 to 3 is stored but shows nothing.
    if (mode == sets) {
      return;
    } else {
      this.mode = sets;
    }
    switch (mode) {
      case 1:
        showSingerMode();
        break;
      case 2:
        showMusicTypeMode();
        break;
      case 3:
        showSearchBar();
        break;
    }
  }

  private void showSearchBar() {
    setToolbarMode(22);
  }

  /**
   * 21 shows the title and search icon, and 22 swaps both for the search bar. Any other value
   * leaves the toolbar as it is.
   */
  private void setToolbarMode(int mode) {
    switch (mode) {
      case 21:
        mIgvMore.setVisibility(View.GONE);
        mIgvSearch.setVisibility(View.VISIBLE);
        mFlSearchBar.setVisibility(View.GONE);
        mTxvBarTitle.setVisibility(View.VISIBLE);
        break;
      case 22:
        mIgvMore.setVisibility(View.GONE);
        mIgvSearch.setVisibility(View.GONE);
        mFlSearchBar.setVisibility(View.VISIBLE);
        mTxvBarTitle.setVisibility(View.GONE);
        break;
    }
  }

  @SuppressLint("CheckResult") private void showMusicTypeMode() {
    setToolbarMode(21);
    listMode = 5;
    mTxvBarTitle.setText(STR_FAVOR_MUSIC_TYPE);
    mTxvTips.setText(STR_MUSIC_TYPE_TIPS);
    progressBar.setVisibility(View.VISIBLE);
    mRv.setVisibility(View.GONE);

    // setToolbarMode(21) just made the search icon visible; this mode hides it again.
    mIgvSearch.setVisibility(View.GONE);
    if (!firstInit) {
      List<LikeMusicTypeRepository.LikeMusicTypeRecord> dbMusicTypes = dataManager.getLikeMusicTypes();
      for (LikeMusicTypeRepository.LikeMusicTypeRecord each : dbMusicTypes) {
        favorMusicTypes.add(each.value);
      }
    }
    loadMusicTypes();

    throttleClicks(mBtnNext).subscribe(o -> saveMusicTypes(o));
  }

  private void saveMusicTypes(Object o) {
    // The tag holds the rows stored by showMusicTypes, which replaces it only when at least one
    // type loaded.
    List<SingerItem> singerItems = (List<SingerItem>) mRv.getTag();
    boolean validSinger = hasSelectedSinger(singerItems);
    if (validSinger) {
      for (int i = 0; i < singerItems.size(); i++) {
        if (singerItems.get(i).selected) {
          // Checked rows post 0 and unchecked rows post 2, so every shown type is sent, not only
          // the checked ones.
          dataManager.postLikeMusicType(singerItems.get(i).name, 0);
        } else {
          dataManager.postLikeMusicType(singerItems.get(i).name, 2);
        }
      }
      // On the first run FINISH_SETTING_FAVOR is set, which also unlocks onBackPressed.
      if (firstInit) {
        PreferenceStore.getInstance(this).getBoolean("FINISH_SETTING_FAVOR").set(true);
      } else {
        PreferenceStore.getInstance(this).getBoolean("FINISH_SETTING_MUSIC_TYPE").set(true);
      }
      finish();
    } else {
      showToast(STR_MUSIC_TYPE_TIPS);
    }
  }

  @SuppressLint("CheckResult") private void loadMusicTypes() {
    // Fetches on the IO scheduler and returns to the main thread to touch views. A failure goes to
    // onLoadError, which offers a retry through the error panel.
    Observable.just(this)
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .map(me -> fetchMusicTypes(me))
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(musicTypes -> showMusicTypes(musicTypes), e -> onLoadError(e));
  }

  private List fetchMusicTypes(SettingActivity me) {
    return dataManager.getMusicTypes();
  }

  private void onLoadError(Throwable e) {
    retryOnNetworkError(this::retryLoadMusicTypes);
  }

  private void retryLoadMusicTypes(String s) {
    loadMusicTypes();
  }

  private void showMusicTypes(List<String> musicTypeResponse) {
    mLinError.setVisibility(View.GONE);
    List<SingerItem> tempList = new ArrayList<>();
    // Rows are rebuilt on each load, pre-checked when the type is in favorMusicTypes. Example:
    // types A, B, C with stored B give rows A off, B on, C off.
    allMusicTypes = musicTypeResponse;
    if (allMusicTypes.size() > 0) {
      for (String musicType : allMusicTypes) {
        SingerItem item = new SingerItem();
        item.name = musicType;
        if (favorMusicTypes.contains(musicType)) {
          item.selected = true;
        } else {
          item.selected = false;
        }
        tempList.add(item);
      }
      adapter.setSingers(tempList);
      // Detaching and reattaching the adapter rebuilds rows from the new list. The tag is set in
      // between so saveMusicTypes reads the same list.
      mRv.setAdapter(null);
      mRv.setTag(tempList);
      mRv.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
    // Reached even when no types came back, which leaves the list as it was.
    progressBar.setVisibility(View.GONE);
    mRv.setVisibility(View.VISIBLE);
  }

  @SuppressLint("CheckResult") private void showSingerMode() {
    setToolbarMode(21);
    listMode = 5;
    mTxvBarTitle.setText(STR_FAVOR_SINGER);
    mTxvTips.setText(STR_SINGER_TIPS);
    mRv.setVisibility(View.VISIBLE);
    // The tag and the adapter share the singers list filled below.
    mRv.setTag(singers);
    adapter.setSingers(singers);
    mRv.setAdapter(adapter);
    throttleClicks(mBtnNext).subscribe(o -> saveSingers(o));

    if (firstInit) {
      // First run: split the default resource at commas, all unchecked. Otherwise: rows from
      // stored likes, all checked, with names also kept in singerNames.
      ArrayList<String> defaultSingers =
          new ArrayList<String>(Arrays.asList(TextUtils.split(STR_DEFAULT_SINGERS, ",")));
      if (defaultSingers.size() > 0) {
        for (int i = 0; i < defaultSingers.size(); i++) {
          SingerItem item = new SingerItem();
          item.name = defaultSingers.get(i);
          item.selected = false;
          singers.add(item);
        }
      }
    } else {
      List<LikeSingersRepository.SingerRecord> dbSingers = dataManager.getLikeSingers();
      for (LikeSingersRepository.SingerRecord each : dbSingers) {
        SingerItem item = new SingerItem();
        item.name = each.value;
        item.selected = true;
        singers.add(item);
        singerNames.add(each.value);
      }
    }

    // Text changes from debounceText drive onKeywordChanged.
    debounceText(mEdtKeyword).subscribe(s -> onKeywordChanged(s));
  }

  private void saveSingers(Object o) {
    ViewUtils.hideKeyboard(context, mEdtKeyword);
    // Always the full singer list from the tag, even while search results are on screen. A search
    // result counts only once onSingerAdded has put it there.
    List<SingerItem> tempList = (List<SingerItem>) mRv.getTag();
    // This check also writes FINISH_SETTING_SINGER off the first run, whether or not the selection
    // turns out valid.
    boolean validSinger = isSingerSelectionValid(tempList);
    if (validSinger) {
      for (int i = 0; i < tempList.size(); i++) {
        if (tempList.get(i).selected) {
          dataManager.postLikeSinger(tempList.get(i).name, 0);
        } else {
          dataManager.postLikeSinger(tempList.get(i).name, 2);
        }
      }
      if (firstInit) {
        // The first run goes on to the music type step instead of closing.
        setMode(2);
      } else {
        finish();
      }
    } else {
      showToast(STR_SINGER_TIPS);
    }
  }

  private void onKeywordChanged(String s) {
    // Clearing the keyword cancels the search and restores the full list with checkboxes; any
    // other text hides the list and searches the trimmed keyword.
    if (TextUtils.isEmpty(s)) {
      if (singerSearch != null) singerSearch.dispose();
      listMode = 5;
      adapter.setSingers(singers);
      adapter.notifyDataSetChanged();
      progressBar.setVisibility(View.GONE);
      mLinError.setVisibility(View.GONE);
      mRv.setVisibility(View.VISIBLE);
    } else {
      listMode = 4;
      progressBar.setVisibility(View.VISIBLE);
      mRv.setVisibility(View.GONE);
      searchSingers(s.trim());
    }
  }

  @SuppressLint("CheckResult") private void searchSingers(String keyword) {
    // The Disposable is kept so clearing the keyword can cancel the search.
    singerSearch = Observable.just(this)
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .map(me -> querySingers(keyword, me))
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(response -> showSearchResult(response), e -> onSearchError(keyword, e));
  }

  private SingerResponse querySingers(String keyword, SettingActivity me) {
    return dataManager.searchSingers(keyword);
  }

  private void researchKeyword(String keyword, String s) {
    searchSingers(keyword);
  }

  private void onSearchError(String keyword, Throwable e) {
    // The retry keeps the keyword, so tapping the error panel reruns the same search.
    retryOnNetworkError(s -> researchKeyword(keyword, s));
  }

  private void retryOnNetworkError(Consumer<String> retryAction) {
    // showNetworkError changes views, so it is handed to ViewUtils.postToMainThread.
    ViewUtils.postToMainThread(data -> showNetworkError(retryAction, data));
  }

  private void showNetworkError(Consumer retryAction, Object data) {
    progressBar.setVisibility(View.GONE);
    mLinError.setVisibility(View.VISIBLE);
    showToast("請檢查網路是否連線");
    // Tapping the panel runs the retry. retryAction passes null as its string, and the retry
    // methods ignore it.
    throttleClicks(mLinError).subscribe(o -> retryAction(retryAction, o));
  }

  private static void retryAction(Consumer retryAction, Object o) throws Exception {
    retryAction.accept(null);
  }

  private void showSearchResult(SingerResponse singerSearchResponse) {
    mLinError.setVisibility(View.GONE);
    searchResult = singerSearchResponse;
    List<SingerItem> tempList = new ArrayList<>();
    // A null singer list returns to the full checkbox list. An empty, non-null list shows an empty
    // result list.
    if (searchResult.getSingers() != null) {
      for (SingerResponse.Singer singer : searchResult.getSingers()) {
        SingerItem item = new SingerItem();
        item.name = singer.getName();
        item.selected = false;
        tempList.add(item);
      }
      adapter.setSingers(tempList);
    } else {
      listMode = 5;
      adapter.setSingers(singers);
    }
    adapter.notifyDataSetChanged();
    progressBar.setVisibility(View.GONE);
    mRv.setVisibility(View.VISIBLE);
  }

  private boolean isSingerSelectionValid(List<SingerItem> tempList) {
    int originalSingerMatchCount = 0;
    int newSingerTotalCount = 0;
    if (tempList != null) {
      for (SingerItem item : tempList) {
        if (item.selected == true) {
          // Example: stored A and B, with A and C checked, gives match 1 and total 2. That differs
          // from size 2, so the flag is set true.
          if (singerNames.contains(item.name)) {
            originalSingerMatchCount++;
          }
          newSingerTotalCount++;
        }
      }
    }
    if (firstInit) {
    } else {
      boolean isChanged = false;
      if (originalSingerMatchCount != singerNames.size()
          || newSingerTotalCount != singerNames.size()) {
        isChanged = true;
      }
      PreferenceStore.getInstance(this).getBoolean("FINISH_SETTING_SINGER").set(isChanged);
    }
    // Valid only with 1 to 3 singers checked. Example: 4 checked returns false, and the save shows
    // the tip.
    return newSingerTotalCount > 0 && newSingerTotalCount <= 3;
  }

  private boolean hasSelectedSinger(List<SingerItem> tempList) {
    int count = 0;
    if (tempList != null) {
      for (SingerItem item : tempList) {
        if (item.selected == true) {
          count++;
        }
      }
    }
    // At least one checked type is required. A null list counts as none.
    return count >= 1;
  }

  /**
   * Exact name match; returns the last matching index, or -1 when absent.
   */
  public int indexOfSinger(String name) {
    int index = -1;
    for (int i = 0; i < singers.size(); i++) {
      if (name.equals(singers.get(i).name)) {
        index = i;
      }
    }
    return index;
  }

  @Override public void onBackPressed() {
    // Back is ignored until FINISH_SETTING_FAVOR is set.
    if (PreferenceStore.getInstance(this).getBoolean("FINISH_SETTING_FAVOR").get()) {
      super.onBackPressed();
    }
  }

  class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * The list reference is swapped by setSingers, not copied, so changes to that list show on the
     * next notify.
     */
    private List<SingerItem> singers;

    public void setSingers(List<SingerItem> singers) {
      this.singers = singers;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemLayoutView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.layout_setting_item, parent, false);
      return new ViewHolder(itemLayoutView);
    }

    @SuppressLint("CheckResult") @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
      final SingerItem item = singers.get(position);
      holder.itemView.setTag(item);
      holder.txvTitle.setText(item.name);

      // listMode is read at bind time. The click handler chosen here applies until the row is
      // bound again.
      if (listMode == 4) {
        holder.ckbSelected.setVisibility(View.GONE);
        throttleClicks(holder.itemView).subscribe(o -> onSingerAdded(item, o));
      } else if (listMode == 5) {
        holder.ckbSelected.setVisibility(View.VISIBLE);
        throttleClicks(holder.itemView).subscribe(o -> toggleCheckBox(holder, o));
      }

      // The listener is replaced before setChecked, so a recycled holder never writes this item's
      // state into the previous row's item.
      holder.ckbSelected.setOnCheckedChangeListener(
          (CompoundButton buttonView, boolean isChecked) -> onCheckedChanged(item, buttonView,
              isChecked));
      holder.ckbSelected.setChecked(item.selected);
    }

    private void onSingerAdded(SingerItem item, Object o) {
      // A tapped result already in the list is only checked; otherwise it is appended checked.
      // Either way the view returns to the checkbox list.
      int searchSingerIdx = indexOfSinger(item.name);
      if (searchSingerIdx == -1) {
        item.selected = true;
        SettingActivity.this.singers.add(item);
      } else {
        SettingActivity.this.singers.get(searchSingerIdx).selected = true;
      }
      listMode = 5;
      adapter.setSingers(SettingActivity.this.singers);
      adapter.notifyDataSetChanged();
      mEdtKeyword.setText(null);
      ViewUtils.hideKeyboard(context, mEdtKeyword);
    }

    private void toggleCheckBox(ViewHolder holder, Object o) {
      // Flipping the checkbox fires onCheckedChanged, which updates item.selected.
      holder.ckbSelected.setChecked(!holder.ckbSelected.isChecked());
    }

    private void onCheckedChanged(SingerItem item, CompoundButton buttonView,
        boolean isChecked) {
      item.selected = isChecked;
    }

    @Override public int getItemCount() {
      // 0 until setSingers gives a list.
      return singers == null ? 0 : singers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.ckb_select) CheckBox ckbSelected;
      @BindView(R.id.txv_title) TextView txvTitle;

      ViewHolder(View itemLayoutView) {
        super(itemLayoutView);
        ButterKnife.bind(this, itemLayoutView);
      }
    }
  }

  public class SingerItem {

    String name;
    boolean selected;

    /**
     * Equality looks only at name; two rows with the same name are equal whatever their checked
     * state.
     */
    @Override public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      SingerItem that = (SingerItem) obj;
      return Objects.equals(name, that.name);
    }
  }
}
