/*
 * Kotlin extension helpers shared across the app, compiled into one JVM class called Extension.
 * They load images with Glide, convert between centimetres and feet/inches, turn empty Account
 * fields into a localized placeholder, and configure the image picker before starting its grid
 * screen. They also build multipart upload parts, parse a login JSON into an Account and store it,
 * show or hide the soft keyboard, format timestamps, compute MD5 hex strings and pass strings on
 * to OnceManager.
 */
@file:JvmName("Extension")

package com.elrimex.hookup.ext

import android.app.Activity
import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.elrimex.hookup.R
import com.elrimex.hookup.base.ILoader
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.internal.AccountManager
import com.elrimex.hookup.internal.OnceManager
import com.elrimex.picker.ImageCropView
import com.elrimex.picker.ImageGridActivity
import com.elrimex.picker.ImagePicker
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.view.inputmethod.InputMethodManager

/**
 * Sets the common picker options on the ImagePicker instance in place. Each selector below calls
 * this first and then overrides only what it needs, so single mode falls back to a select limit of
 * 20.
 */
private fun getCommonPicker() = ImagePicker
        .getInstance()
        .apply {
            imageLoader = ILoader()
            isShowCamera = true
            selectLimit = 20
            style = ImageCropView.Style.RECTANGLE
        }

//region imageView
fun ImageView.setRemoteImage(url: String?, @DrawableRes holder: Int, blur: Boolean = false, center: Boolean = true, host: String? = System.getProperty("hookup.media.host", "http://www.media-server.example")) {
    // The blur branch forces CENTER_CROP on the view, so the blurred bitmap fills it. The center
    // flag is ignored when blur is true.
    if (blur) {
        scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context)
                .load(host + url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(BlurTransformation(context, Const.INNER_BLUR_RADIUS, Const.INNER_BLUR_SAMPLING))
                .error(holder)
                .into(this)
    } else if (center) {
        Glide.with(context)
                .load(host + url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .error(holder)
                .into(this)
    } else {
        Glide.with(context)
                .load(host + url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(holder)
                .into(this)
    }
}

fun ImageView.setImage(remoteUrl: String, localUrl: String, blur: Boolean, center: Boolean = true) {
    // A local file wins over the remote copy. The empty host passed on fallback makes remoteUrl
    // the whole address, because setRemoteImage only prepends the host.
    if (File(localUrl).exists()) {
        setLocalImage(localUrl, blur)
    } else {
        setRemoteImage(remoteUrl, R.drawable.ic_holder_image, blur, center, "")
    }
}

fun ImageView.setLocalImage(path: String?, blur: Boolean = false) {
    // Unlike the remote loader, no error placeholder is set here, so a missing path leaves
    // whatever Glide shows on failure.
    if (blur) {
        scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(BlurTransformation(context, Const.INNER_BLUR_RADIUS, Const.INNER_BLUR_SAMPLING))
                .into(this)
    } else {
        Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this)
    }
}

fun ImageView.setLocalImage(@DrawableRes resId: Int) {
    // A resId of 0 means no drawable, so nothing is loaded and the view keeps its current image.
    if (resId != 0) {
        Glide.with(context)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(this)
    }
}

/**
 * The VIP badge for an account's vipType. "9999" shares the level-3 badge. Any other value clears
 * the icon, so that an earlier account's badge does not linger.
 */
fun ImageView.setVipBadge(vipType: String?) = when (vipType) {
    Const.INNER_VIP_TYPE_LEVEL1 -> setImageResource(R.drawable.ic_vip_level_1)
    Const.INNER_VIP_TYPE_LEVEL2 -> setImageResource(R.drawable.ic_vip_level_2)
    Const.INNER_VIP_TYPE_LEVEL3, Const.INNER_VIP_TYPE_SERVICE -> setImageResource(R.drawable.ic_vip_level_3)
    else -> setImageDrawable(null)
}
//endregion

//region log
// verbose, debug and info output is switched off
fun Any.log_v(message: Any?, tag: String = "[verbose_${javaClass.name}]") {
}

fun Any.log_d(message: Any?, tag: String = "[debug_${javaClass.name}]") {
}

fun Any.log_i(message: Any?, tag: String = "[info_${javaClass.name}]") {
}

/**
 * Only warnings and errors reach Logcat. The default tag carries the caller's class name, so
 * output can be filtered per class.
 */
fun Any.log_w(message: Any?, tag: String = "[warn_${javaClass.name}]") {
    Log.w(tag, "$message")
}

fun Any.log_e(message: Any?, tag: String = "[error_${javaClass.name}]") {
    Log.e(tag, "$message")
}
//endregion

//region conversion
fun Int.toImperialUnit(): IntArray {
    // Centimetres to total inches, rounded to the nearest inch: 180 cm gives 2160 / 30.48 = 70.87,
    // which rounds to 71, then 5 ft 11 in.
    val inches = Math.round(this * 12 / 30.48).toInt()
    val feet = inches / 12
    val inch = inches % 12
    return intArrayOf(feet, inch)
}

/**
 * Feet and inches back to centimetres, truncated: 5 ft 11 in is 71 in, 71 × 2.54 = 180.34, so 180.
 */
fun Any.toMetricUnit(foot: Int, inch: Int): Int {
    val inches = foot * 12 + inch
    return (inches * 2.54).toInt()
}
//endregion

//region account
fun Account.getNick(context: Context): String = if (nick == "") context.getString(R.string.text_unfilled) else nick

/**
 * A height of 0 counts as unfilled. Otherwise 180 is shown as 5’11” through toImperialUnit.
 */
fun Account.getHeight(context: Context): String = if (height == 0) context.getString(R.string.text_unfilled) else height.toImperialUnit().let { "${it[0]}’${it[1]}”" }

fun Account.getAge(context: Context): String = if (age == 0) context.getString(R.string.text_unfilled) else "$age"

/**
 * Weight is a 1-based index into the profile_weight array, with 0 reserved for unfilled.
 */
fun Account.getWeight(context: Context): String = if (weight == 0) context.getString(R.string.text_unfilled) else context.resources.getStringArray(R.array.profile_weight)[weight - 1]

/**
 * The constellation value is used as the array index directly, and 0 is shown as unfilled instead
 * of array element 0.
 */
fun Account.getConstellation(context: Context): String = if (constellation == 0) context.getString(R.string.text_unfilled) else context.resources.getStringArray(R.array.filter_constellation)[constellation]

fun Account.getIncome(context: Context): String = if (income == "") context.getString(R.string.text_unfilled) else income

/**
 * Occupation, like weight, is stored 1-based, so value n shows element n-1 of profile_occupation.
 */
fun Account.getOccupation(context: Context): String = if (occupation == 0) context.getString(R.string.text_unfilled) else context.resources.getStringArray(R.array.profile_occupation)[occupation - 1]

fun Account.getPhone(context: Context): String = if (phone.isEmpty()) context.getString(R.string.text_unfilled) else phone

fun Account.getFacebook(context: Context): String = if (facebook.isEmpty()) context.getString(R.string.text_unfilled) else facebook

fun Account.getWhatsApp(context: Context): String = if (whatsApp.isEmpty()) context.getString(R.string.text_unfilled) else whatsApp

fun Account.getOther(context: Context): String = if (other.isEmpty()) context.getString(R.string.text_unfilled) else other
//endregion

//region ImageSelector
fun Activity.startSingleImageSelector(requestCode: Int, crop: Boolean) {
    val imagePicker = getCommonPicker()
    imagePicker.apply {
        isMultiMode = false
        isCrop = crop
        // The crop frame is a square as wide as the display, and the cropped result is scaled to
        // 800×800.
        focusWidth = windowManager.defaultDisplay.width
        focusHeight = focusWidth
        outPutX = 800
        outPutY = 800
    }
    // The selected image comes back through onActivityResult with this requestCode.
    startActivityForResult<ImageGridActivity>(requestCode)
}

fun Activity.startMultiImageSelector(requestCode: Int, max: Int = 20, selected: ArrayList<String> = ArrayList()) {
    val imagePicker = getCommonPicker()
    imagePicker.apply {
        isMultiMode = true
        isCrop = false
        selectLimit = max
    }
    // Images chosen earlier are passed in, so the grid opens with them already marked.
    startActivityForResult<ImageGridActivity>(requestCode, ImagePicker.EXTRA_SELECTED_IMAGES to selected)
}

fun Fragment.startSingleImageSelector(requestCode: Int, crop: Boolean) {
    val imagePicker = getCommonPicker()
    imagePicker.apply {
        isMultiMode = false
        isCrop = crop
        // A fragment has no window of its own, so the host activity supplies the display width and
        // builds the intent. Starting through Fragment routes the result to the fragment's
        // onActivityResult.
        focusWidth = activity.windowManager.defaultDisplay.width
        focusHeight = focusWidth
        outPutX = 800
        outPutY = 800
    }

    startActivityForResult(activity.intentFor<ImageGridActivity>(), requestCode)
}

fun Fragment.startMultiImageSelector(requestCode: Int, max: Int = 20, selected: ArrayList<String> = ArrayList()) {
    val imagePicker = getCommonPicker()
    imagePicker.apply {
        isMultiMode = true
        isCrop = false
        selectLimit = max
    }
    startActivityForResult(activity.intentFor<ImageGridActivity>(ImagePicker.EXTRA_SELECTED_IMAGES to selected), requestCode)
}
//endregion

//region File
fun File.toImageBody(): MultipartBody.Part = MultipartBody.Part
        .createFormData(
                "uploadfile", "${System.nanoTime()}.jpg",
                RequestBody
                        .create(MediaType.parse("image/jpeg"),
                                this))

/**
 * Both upload helpers use the form field name uploadfile and a file name made from
 * System.nanoTime, so two parts built in a row get different names. Only the extension and media
 * type differ.
 */
fun File.toVoiceBody(): MultipartBody.Part = MultipartBody.Part
        .createFormData(
                "uploadfile", "${System.nanoTime()}.amr",
                RequestBody
                        .create(MediaType.parse("audio/amr"),
                                this))
//endregion

//region JsonObject
fun JsonObject.toAccount(): Account {
    // The account comes from the accountDto member, and the session token from a top-level token
    // member beside it. The parsed account is saved in AccountManager before it is returned, so
    // calling this has a side effect.
    return Gson()
            .fromJson(this["accountDto"], Account::class.java)
            .apply { token = this@toAccount["token"].asString }
            .also { AccountManager.save(it) }
}
//endregion

//region EditText
fun EditText.showKeyboard(){
    // requestFocus runs at once, but showSoftInput waits 100 ms on a background thread. uiThread
    // then moves the call back to the main thread, where view and input-method calls belong.
    this.run {
        requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        doAsync {
            Thread.sleep(100)
            uiThread {
                imm.showSoftInput(this@run, 0)
            }
        }

    }
}

fun EditText.hideKeyboard(){
    this.run {
        clearFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hiding needs the view's window token, so this only has an effect while the EditText is
        // attached to a window.
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}
//endregion

//region Long
fun Long.toTime():String{
    //秒
    val second = 1
    //分钟
    val minute = second * 60
    //小时
    val hour = minute * 60
    //天
    val day = hour * 24
    //月
    val month = day * 30
    //年
    val year = day * 365

    // The receiver is epoch milliseconds, and this is the elapsed time in whole seconds. A future
    // timestamp gives a value of 0 or less, which reads as A moment ago.
    val time = (Date().time - this)/1000

    var ph = ""

    // The branches run from the largest unit down, so only the biggest unit that fits is shown.
    // For example, 90000 s is under a 30-day month but at least 86400, so the result is 1 day(s)
    // ago.
    when{
        time<=0 -> ph = "A moment ago"
        time/year>0 -> {
            val l = time/year
            // Ages above 10 years collapse into Long time ago. A month is fixed at 30 days and a
            // year at 365.
            ph = if(l<=10) "$l year(s) ago" else "Long time ago"
        }
        time/month>0 -> ph = "${time/month} month(s) ago"
        time/day>0 -> ph = "${time/day} day(s) ago"
        time/hour>0 -> ph = "${time/hour} hour(s) ago"
        time/minute>0 -> ph = "${time/minute} minute(s) ago"
        time>0 -> ph = "$time second(s) ago"
    }
    return ph

}

fun Long.toSimpleTime():String{
    // The format has no year, and it uses the device's default locale and time zone.
    val formatter = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    return formatter.format(Date(this))
}
//endregion

//region String
fun String.encrypt(): String {
    // Returns the MD5 digest of the string's bytes in the platform default charset, as 32
    // lowercase hex characters. If the digest cannot be made, the input comes back unchanged.
    try {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(this.toByteArray())
        val sb = StringBuilder()
        for (b in digest) {
            sb.append(getHex(b))
        }
        return sb.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        return this
    }
}

private fun getHex(b: Byte): String {
    val h = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")
    // Kotlin bytes are signed, so negative values are shifted into 0..255 first: -5 becomes 251,
    // which is 15 × 16 + 11, giving fb.
    val i = b.toInt().let { if(it<0) it+256 else it }
    return h[i / 16] + h[i % 16]
}
//endregion

//region OnceManager
fun String.addToHiList() = OnceManager.addHi(this)
fun String.addToReList() = OnceManager.addRe(this)
fun String.addToUpList() = OnceManager.addUp(this)

/**
 * The string is passed on as the key to OnceManager. What counts as allowed is decided there.
 */
fun String.canHi() = OnceManager.canHi(this)
fun String.canRe() = OnceManager.canRe(this)
fun String.canUp() = OnceManager.canUp(this)
//endregion
