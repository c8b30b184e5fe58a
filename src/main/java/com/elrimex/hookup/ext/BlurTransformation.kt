/*
 * Produces a blurred, downscaled copy of a Glide bitmap. transform shrinks the source by the
 * sampling factor into a pooled or new ARGB_8888 bitmap and blurs it with RSBlur, falling back to
 * FastBlur.blur if RenderScript throws. The result is wrapped so Glide can return it to the same
 * pool, and getId keys the cache by radius and sampling.
 */
package com.elrimex.hookup.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.RSRuntimeException

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource

class BlurTransformation private constructor(
    context: Context,
    private val bitmapPool: BitmapPool,
    private val radius: Int,
    private val sampling: Int
) : Transformation<Bitmap> {
    private val appContext = context.applicationContext

    /**
     * Takes the pool from Glide's singleton, so result bitmaps come from and return to the pool
     * Glide itself uses.
     */
    constructor(context: Context, radius: Int, sampling: Int) : this(
        context = context,
        bitmapPool = Glide.get(context).bitmapPool,
        radius = radius,
        sampling = sampling
    )


    override fun transform(resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap>? {
        val source = resource.get()
        val width = source.width
        val height = source.height

        // Output size comes from the source, not from outWidth or outHeight: 1000x600 with
        // sampling 2 gives 500x300. Sampling must be positive, because zero makes this integer
        // division throw.
        val scaledWidth = width / sampling
        val scaledHeight = height / sampling

        var bitmap = bitmapPool[scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888]
            ?: Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        // Scaling by 1/sampling makes the full-size source fit the smaller bitmap, and the filter
        // flag smooths the downscale.
        canvas.scale(1 / sampling.toFloat(), 1 / sampling.toFloat())
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(source, 0f, 0f, paint)
        try {
            bitmap = RSBlur.blur(appContext, bitmap, radius)
        } catch (e: RSRuntimeException) {
            bitmap = FastBlur.blur(bitmap, radius)
        }
        return BitmapResource.obtain(bitmap, bitmapPool)
    }

    override fun getId(): String {
        // Radius and sampling are part of the id, so results made with different settings do not
        // share a cache entry.
        return "com.elrimex.blur[radius=$radius,sampling=$sampling]"
    }
}
