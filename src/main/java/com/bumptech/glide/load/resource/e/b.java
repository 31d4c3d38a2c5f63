package com.bumptech.glide.load.resource.e;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.h.h;
import com.bumptech.glide.load.engine.r;
import com.bumptech.glide.load.j;
import com.bumptech.glide.load.resource.bitmap.o;

/**
 * 位图转Drawable
 */

public class b implements d<Bitmap, BitmapDrawable> {

    private final Resources resources;
    private final com.bumptech.glide.load.engine.a.e bitmapPool;

    /**
     * Both collaborators pass through h.a before they are stored, and they stay fixed for the life
     * of this transcoder.
     */
    public b(Resources resources, com.bumptech.glide.load.engine.a.e bitmapPool) {
        this.resources = h.a(resources);
        this.bitmapPool = h.a(bitmapPool);
    }

    @Override
    public r<BitmapDrawable> a(r<Bitmap> toTranscode, j options) {
        // The options argument is never read. The result depends only on the resources, the pool
        // and toTranscode.c().
        return o.a(resources, bitmapPool, toTranscode.c());
    }
}
