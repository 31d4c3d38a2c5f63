/*
 * Static view helpers that convert dp to pixels, hide the keyboard, recolor a view's background,
 * post a callback to the main thread and load thumbnails with Glide.
 */
package com.norrebex.music.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.norrebex.music.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Objects;

public class ViewUtils {
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel. For example, 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px, where dipToPxFloor gives 4.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int dipToPxFloor(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale);
    }

    /**
     * @param token 載入來源View的WindowToken
     */
    public static void hideKeyboard(Context context, View token) {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(
                context.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Uses the window token of the given view; flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(token.getWindowToken(), 0);
    }

    /**
     * 設置背景顏色
     */
    public static void setBackgroundColor(View view, int color) {
        // mutate() gives this view its own drawable state, so views sharing the same resource keep
        // their color. Other background types are left unchanged.
        Drawable bg = view.getBackground();
        if (bg instanceof ShapeDrawable) {
            ShapeDrawable paint = (ShapeDrawable) bg.mutate();
            paint.getPaint().setColor(color);
        } else if (bg instanceof GradientDrawable) {
            GradientDrawable paint = (GradientDrawable) bg.mutate();
            paint.setColor(color);
        } else if (bg instanceof ColorDrawable) {
            ColorDrawable paint = (ColorDrawable) bg.mutate();
            paint.setColor(color);
        }
    }

    @SuppressLint("CheckResult")
    public static void postToMainThread(Consumer run) {
        // Unlike SystemUtils.runOnMainThread, this always posts asynchronously through observeOn,
        // even when already on the main thread. The callback receives null.
        Observable
                .just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> acceptValue(run, s))
        ;
    }

    private static void acceptValue(Consumer run, Integer s) throws Exception {
        run.accept(null);
    }

    public static void loadImage(Context context, String url, ImageView img) {
        // The music note icon shows while loading and on error. Images skip the disk cache and are
        // sized to 100 by 100 pixels. They are then center-cropped and given 2-pixel rounded
        // corners, in that order.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.baseline_music_note_white_48dp)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .error(R.drawable.baseline_music_note_white_48dp)
                        .override(100, 100)
                        .transforms(new Transformation[]{
                                new CenterCrop(),
                                new RoundedCorners(2)
                        })
                )
                .into(img);
    }
}
