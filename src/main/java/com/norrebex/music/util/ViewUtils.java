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

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.d;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.resource.bitmap.h;
import com.bumptech.glide.load.resource.bitmap.p;
import com.norrebex.music.R;

import io.reactivex.a.b.a_2;
import io.reactivex.c.f;
import io.reactivex.h_2;

import java.util.Objects;

public class ViewUtils {
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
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
        imm.hideSoftInputFromWindow(token.getWindowToken(), 0);
    }

    /**
     * 設置背景顏色
     */
    public static void setBackgroundColor(View view, int color) {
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
    public static void postToMainThread(f run) {
        h_2
                .a(Integer.valueOf(1))
                .a(a_2.a())
                .b(s -> acceptValue(run, s))
        ;
    }

    private static void acceptValue(f run, Integer s) throws Exception {
        run.accept(null);
    }

    public static void loadImage(Context context, String url, ImageView img) {
        c_2.b(context)
                .a(url)
                .a(new d()
                        .a(R.drawable.baseline_music_note_white_48dp)
                        .b(com.bumptech.glide.load.engine.h.b)
                        .b(R.drawable.baseline_music_note_white_48dp)
                        .a(100, 100)
                        .a(new m[]{
                                new h(),
                                new p(2)
                        })
                )
                .a(img);
    }
}
