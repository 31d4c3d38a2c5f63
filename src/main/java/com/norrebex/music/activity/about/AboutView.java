/*
 * Fills a settings-style screen with three stacked sections: a version line, a team entry and two
 * policy entries. Each section is a SectionBuilder container that holds a bold centred title above
 * a coloured block of rows, and that container is appended to mLinMain. A row click is throttled,
 * plays a tap animation and calls the row's onClick. The team and policy rows start
 * WebViewActivity with a "url" extra, which that activity uses both to load the page and to choose
 * its toolbar title.
 */
package com.norrebex.music.activity.about;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;

import com.norrebex.music.R;
import com.norrebex.music.activity.LayoutViewFragment;
import com.norrebex.music.util.ViewUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AboutView extends LayoutViewFragment {
  /**
   * Parent for every section. It comes from the fragment_settings layout, so it must exist before
   * initViews runs.
   */
  @BindView(R.id.lin_main) LinearLayout mLinMain;

  /**
   * Background colour of each section's row block, resolved from a colour resource by the binding.
   */
  @BindColor(R.color.statusbar_day) int COLOR_ITEM;
  @BindString(R.string.about_version_info) String STR_VERSION_INFO;
  @BindString(R.string.about_about_team) String STR_ABOUT_TEAM;
  @BindString(R.string.about_introduction) String STR_INTRODUCTION;
  @BindString(R.string.about_policy) String STR_POLICY;
  @BindString(R.string.about_service_policy) String STR_SERVICE_POLICY;
  @BindString(R.string.about_privacy_policy) String STR_PRIVACY_POLICY;
  @BindString(R.string.about_contact_us) String STR_CONTACT_US;
  @BindString(R.string.about_email) String STR_EMAIL;
  @BindString(R.string.about_line_official) String STR_LINE_OFFICIAL;
  @BindString(R.string.about_facebook) String STR_FACEBOOK;
  @BindString(R.string.about_official_web) String STR_OFFICIAL_WEB;

  @Override protected int getLayoutId() {
    return R.layout.fragment_settings;
  }

  /**
   * Sections are appended in call order, so reordering these calls reorders them on screen.
   */
  @Override protected void initViews(Bundle savedInstanceState, View view) {
    buildVersionSection();
    buildTeamSection();
    buildPolicySection();
  }

  private void buildVersionSection() {
    SectionBuilder sBuilder = new SectionBuilder(getContext());
    sBuilder.addTitle(STR_VERSION_INFO);

    List<SectionBuilder.SettingItem> items = new ArrayList<>();
    SectionBuilder.SettingItem version = new SectionBuilder.SettingItem();
    // A literal rather than a resource. The row has no onClick, so tapping it only plays the
    // animation.
    version.title = "1.0.2";
    items.add(version);

    sBuilder.addItems(COLOR_ITEM, items);

    mLinMain.addView(sBuilder.getContainer());
  }

  public void buildTeamSection() {
    SectionBuilder sBuilder = new SectionBuilder(getContext());
    sBuilder.addTitle(STR_ABOUT_TEAM);

    List<SectionBuilder.SettingItem> items = new ArrayList<>();
    SectionBuilder.SettingItem introduction = new SectionBuilder.SettingItem();
    introduction.title = STR_INTRODUCTION;
    // Method reference to a Consumer<Integer>; the position argument it receives is not used.
    introduction.onClick = this::openTeamPage;
    items.add(introduction);

    sBuilder.addItems(COLOR_ITEM, items);

    mLinMain.addView(sBuilder.getContainer());
  }

  /**
   * Starts WebViewActivity with the page address in the "url" extra, which that activity reads in
   * initData.
   */
  private void openTeamPage(Integer position) {
    Intent intent = new Intent(getContext(), WebViewActivity.class);
    intent.putExtra("url", "http://www.vendor.example/team");
    startActivity(intent);
  }

  private void buildPolicySection() {
    SectionBuilder sBuilder = new SectionBuilder(getContext());
    sBuilder.addTitle(STR_POLICY);

    List<SectionBuilder.SettingItem> items = new ArrayList<>();
    SectionBuilder.SettingItem servicePolicy = new SectionBuilder.SettingItem();
    servicePolicy.title = STR_SERVICE_POLICY;
    servicePolicy.onClick = this::openTermsPage;
    items.add(servicePolicy);

    SectionBuilder.SettingItem privacyPolicy = new SectionBuilder.SettingItem();
    privacyPolicy.title = STR_PRIVACY_POLICY;
    privacyPolicy.onClick = this::openPrivacyPage;
    items.add(privacyPolicy);

    sBuilder.addItems(COLOR_ITEM, items);

    mLinMain.addView(sBuilder.getContainer());
  }

  private void openTermsPage(Integer position) {
    Intent intent = new Intent(getContext(), WebViewActivity.class);
    intent.putExtra("url", "http://www.vendor.example/terms");
    startActivity(intent);
  }

  private void openPrivacyPage(Integer position) {
    Intent intent = new Intent(getContext(), WebViewActivity.class);
    intent.putExtra("url", "http://www.vendor.example/privacy");
    startActivity(intent);
  }

  /**
   * Builds one section's views into a single vertical container. The constructor creates that
   * container, then addTitle and addItems append children to it in call order, and getContainer
   * hands back the finished container.
   */
  public static class SectionBuilder {
    public static class SettingItem {
      public String title;
      /**
       * Left at 0 unless set. 0 equals View.VISIBLE, so items are shown by default.
       */
      public int visibility;
      public Drawable icon;
      /**
       * Defaults to a no-op, so clicking a row without its own handler does nothing instead of
       * calling a null consumer.
       */
      public Consumer<Integer> onClick = AboutView.SectionBuilder.SettingItem::noOp;

      private static void noOp(Integer position) {
      }
    }

    private Context context;
    private LinearLayout container;
    private Animation animation;

    /**
     * Each builder loads its own copy of the tap animation, which every row in that section
     * shares.
     */
    SectionBuilder(Context context) {
      this.context = context;
      animation = AnimationUtils.loadAnimation(this.context, R.anim.smart_onclick);
      initContainer();
    }

    private void initContainer() {
      int padding16 = ViewUtils.dipToPx(context, 16f);
      LinearLayout container = new LinearLayout(context);
      LinearLayout.LayoutParams lpLinContainer = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      lpLinContainer.setMargins(padding16, padding16, padding16, padding16);
      container.setOrientation(LinearLayout.VERTICAL);
      container.setLayoutParams(lpLinContainer);
      this.container = container;
    }

    /**
     * Adds the title as a bold, centred text view above whatever addItems appends later.
     */
    private void addTitle(String titleString) {
      int padding4 = ViewUtils.dipToPx(context, 4f);
      TextView titleText = new TextView(context);
      LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
      lpTitle.gravity = Gravity.CENTER;
      lpTitle.setMargins(padding4, padding4, padding4, padding4);
      titleText.setLayoutParams(lpTitle);
      titleText.setGravity(Gravity.CENTER);
      titleText.setTextSize(20);
      titleText.setTypeface(null, Typeface.BOLD);
      titleText.setText(titleString);
      container.addView(titleText);
    }

    /**
     * The row block is attached and coloured even when the list is null or empty, in which case
     * only an empty coloured block appears.
     */
    private void addItems(int backgroundColor, List<SectionBuilder.SettingItem> settingItemList) {
      LinearLayout linItems = new LinearLayout(context);

      LinearLayout.LayoutParams lpItems = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      linItems.setOrientation(LinearLayout.VERTICAL);
      linItems.setLayoutParams(lpItems);
      container.addView(linItems);
      ViewUtils.setBackgroundColor(linItems, backgroundColor);

      if (settingItemList != null && settingItemList.size() > 0) {
        int size = settingItemList.size();

        for (int i = 0; i < size; i++) {
          SectionBuilder.SettingItem item = settingItemList.get(i);
          // Rows whose visibility is anything other than View.VISIBLE are skipped entirely rather
          // than added as hidden views.
          if (item.visibility == View.VISIBLE) {
            linItems.addView(createItemView(item));
          }
          // A separator follows every index except the last. With three items, white separators go
          // after indices 0 and 1.
          if (i < (size - 1)) {
            FrameLayout separator = new FrameLayout(context);
            LinearLayout.LayoutParams lpSeparator = new LinearLayout.LayoutParams(MATCH_PARENT, ViewUtils.dipToPx(context, 2f));
            int margin32 = ViewUtils.dipToPx(context, 32f);
            lpSeparator.setMargins(margin32, 0, margin32, 0);
            separator.setLayoutParams(lpSeparator);
            separator.setBackgroundColor(Color.WHITE);
            linItems.addView(separator);
          }
        }
      }
    }

    @SuppressLint("CheckResult")
    private View createItemView(final SectionBuilder.SettingItem item) {
      LinearLayout itemView = new LinearLayout(context);
      FrameLayout.LayoutParams itemViewParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      int padding8 = ViewUtils.dipToPx(context, 8f);
      itemViewParams.setMargins(padding8, padding8, padding8, padding8);
      itemView.setLayoutParams(itemViewParams);

      ImageView imageView = new ImageView(context);
      LinearLayout.LayoutParams lpImageView = new LinearLayout.LayoutParams(MATCH_PARENT, ViewUtils.dipToPx(context, 36f));
      lpImageView.weight = 2;
      imageView.setLayoutParams(lpImageView);
      if (item.icon != null) {
        imageView.setImageDrawable(item.icon);
      }
      itemView.addView(imageView);

      TextView textView = new TextView(context);
      LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
      lpTextView.weight = 1;
      textView.setLayoutParams(lpTextView);
      textView.setGravity(Gravity.CENTER_VERTICAL);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
      textView.setTextColor(Color.WHITE);
      textView.setText(item.title);
      itemView.addView(textView);

      // Uses this builder's own click stream, with a fixed 400 ms throttle, not the fragment's
      // resource-based value.
      setupClicks(itemView)
          .subscribe(object -> {
            onItemClicked(item, object);
          });
      return itemView;
    }

    /**
     * Calls the item's consumer with null as the position; every handler set in this class ignores
     * that argument.
     */
    private static void onItemClicked(final SectionBuilder.SettingItem item, Object object) throws Exception {
      item.onClick.accept(null);
    }

    /**
     * The caller adds this container to a parent; AboutView adds each builder's container to
     * mLinMain exactly once.
     */
    View getContainer() {
      return container;
    }


    protected Observable<Object> setupClicks(View view) {
      return com.jakewharton.rxbinding2.view.RxView.clicks(view)
          .throttleFirst(400L, TimeUnit.MILLISECONDS)
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .doOnNext(object -> playClickAnimation(view, object));
    }

    private void playClickAnimation(View view, Object object) {
      view.startAnimation(animation);
    }
  }
}
