/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur and returns that same bitmap. It
 * destroys every RenderScript object it created, whether or not the blur succeeds.
 */
package com.elrimex.hookup.ext

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RSRuntimeException
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object RSBlur {
    /**
     * BlurTransformation catches this exception type and switches to FastBlur when it is thrown.
     */
    @Throws(RSRuntimeException::class)
    fun blur(context: Context, bitmap: Bitmap, radius: Int): Bitmap {
        var rs: RenderScript? = null
        var input: Allocation? = null
        var output: Allocation? = null
        var blur: ScriptIntrinsicBlur? = null

        try {
            rs = RenderScript.create(context)
            rs!!.messageHandler = RenderScript.RSMessageHandler()
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
            output = Allocation.createTyped(rs, input!!.type)
            // U8_4 means four 8-bit channels, which matches the ARGB_8888 bitmaps that
            // BlurTransformation passes in.
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            blur!!.setInput(input)
            // setRadius accepts only values above 0 and up to 25; any other value throws.
            blur.setRadius(radius.toFloat())
            blur.forEach(output)
            // The result is copied back into the caller's bitmap, so the bitmap returned is the
            // input object.
            output.copyTo(bitmap)
        } finally {
            // Each handle is nullable because any create call may throw before the later ones run,
            // and only the objects that exist are destroyed.
            rs?.destroy()
            input?.destroy()
            output?.destroy()
            blur?.destroy()
        }

        return bitmap
    }
}
