/*
 * Declares the server's endpoints as a Retrofit interface, which API.instance implements. Every
 * call is a POST whose arguments go in the URL query string, and the upload calls add a multipart
 * body. Each call returns Observable<Response<T>>, which ResponseFunc can turn into T or an
 * APIException. Retrofit leaves out any query parameter whose value is null, so nullable arguments
 * act as optional filters. Defaults that read AccountManager.get()?.id are worked out on each
 * call, and the account id is left out when that is null.
 */
package com.elrimex.hookup.http

import com.google.gson.JsonObject
import com.elrimex.hookup.bean.Account
import com.elrimex.hookup.bean.Image
import com.elrimex.hookup.bean.VipStatus
import com.elrimex.hookup.ext.Const
import com.elrimex.hookup.internal.AccountManager
import java.util.ArrayList
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import rx.Observable

interface Service {

    @POST("/registerAccount.do")
    fun signUp(
            @Query("sex")
            gender: Int,
            @Query("muLongitud")
            longitude: Double?,
            @Query("muLatitude")
            latitude: Double?,
            @Query("clientType")
            platformType: Int = Const.INNER_PLATFORM_ANDROID,
            @Query("appid")
            packageCode: Int = 2001,
            @Query("appVer")
            versionName: String = "1.0"
    ): Observable<Response<JsonObject>>

    /**
     * The credentials are sent as the accountNumber and password query parameters.
     */
    @POST("/login/login.do")
    fun signIn(
            @Query("accountNumber")
            userId: String,
            @Query("password")
            password: String
    ): Observable<Response<JsonObject>>

    /**
     * A null token leaves the token parameter out instead of sending an empty one.
     */
    @POST("/initToken.do")
    fun refreshAccount(
            @Query("token")
            token: String?
    ): Observable<Response<JsonObject>>

    /**
     * The coordinates default to null, so a lookup by id alone sends only accountid.
     */
    @POST("/getAccount.do")
    fun queryAccountById(
            @Query("accountid")
            id: Long?,
            @Query("muLongitud")
            longitude: Double? = null,
            @Query("muLatitude")
            latitude: Double? = null
    ): Observable<Response<Account>>

    /**
     * Partial update that sends only non-null arguments; for example, update(7, nick = "Ann")
     * produces accountid=7&nickName=Ann. The Kotlin names differ from the wire names: foot goes
     * out as minFeet, inch as maxFeet and whatsApp as whatApp.
     */
    @POST("/updateAccount.do")
    fun update(
            @Query("accountid")
            id: Long?,
            @Query("signature")
            signature: String? = null,
            @Query("nickName")
            nick: String? = null,
            @Query("age")
            age: Int? = null,
            @Query("height")
            height: Int? = null,
            @Query("minFeet")
            foot: Int? = null,
            @Query("maxFeet")
            inch: Int? = null,
            @Query("weight")
            weight: Int? = null,
            @Query("constellation")
            constellation: Int? = null,
            @Query("income")
            income: String? = null,
            @Query("occupation")
            occupation: Int? = null,
            @Query("mobile")
            phone: String? = null,
            @Query("facebook")
            facebook: String? = null,
            @Query("whatApp")
            whatsApp: String? = null,
            @Query("other")
            other: String? = null
    ): Observable<Response<String>>

    /**
     * Identifies the account by accountNumber, not by the numeric accountid that most other calls
     * use.
     */
    @POST("/updatePassword.do")
    fun changePassword(
            @Query("accountNumber")
            userId: String,
            @Query("oldPassword")
            oldPassword: String,
            @Query("newPassword")
            newPassword: String
    ): Observable<Response<String>>

    /**
     * name and mobile default to empty strings rather than null, so those parameters are always
     * sent, with empty values unless given. The account id is dropped when AccountManager.get() is
     * null.
     */
    @POST("/addFeedback.do")
    fun feedback(
            @Query("content")
            content: String,
            @Query("accountid")
            id: Long? = AccountManager.get()?.id,
            @Query("name")
            name: String? = "",
            @Query("mobile")
            contact: String? = "",
            @Query("clientType")
            platformType: Int = Const.INNER_PLATFORM_ANDROID
    ): Observable<Response<String>>

    /**
     * cpBeAccountid is the account being reported, and cpAccountid is the reporter, which defaults
     * to the current account.
     */
    @POST("/addComplaint.do")
    fun report(
            @Query("cpBeAccountid")
            otherId: Long?,
            @Query("content")
            content: String,
            @Query("cpAccountid")
            selfId: Long? = AccountManager.get()?.id
    ): Observable<Response<String>>

    /**
     * Paged by currentPage, with the caller's own id sent in shieldingAccountid.
     */
    @POST("/shieldingList.do")
    fun blockList(
            @Query("currentPage")
            page: Int,
            @Query("shieldingAccountid")
            selfId: Long? = AccountManager.get()?.id
    ): Observable<Response<ArrayList<Account>>>

    /**
     * beShieldingAccountid is the other account and shieldingAccountid is the caller; unblock
     * takes the same pair.
     */
    @POST("/addShielding.do")
    fun block(
            @Query("beShieldingAccountid")
            otherId: Long?,
            @Query("shieldingAccountid")
            selfId: Long? = AccountManager.get()?.id
    ): Observable<Response<String>>

    @POST("/unShielding.do")
    fun unblock(
            @Query("beShieldingAccountid")
            otherId: Long?,
            @Query("shieldingAccountid")
            selfId: Long? = AccountManager.get()?.id
    ): Observable<Response<String>>

    /**
     * Every filter is optional. With only page and gender given, the request carries currentPage,
     * sex and, when an account is loaded, accountid. The distance argument is sent under the name
     * raidus.
     */
    @POST("/search.do")
    fun query(
            @Query("currentPage")
            page: Int,
            @Query("sex")
            gender: Int,
            @Query("muLongitud")
            longitude: Double? = null,
            @Query("muLatitude")
            latitude: Double? = null,
            @Query("raidus")
            distance: Int? = null,
            @Query("minAge")
            minAge: Int? = null,
            @Query("maxAge")
            maxAge: Int? = null,
            @Query("minHeight")
            minHeight: Int? = null,
            @Query("maxHeight")
            maxHeight: Int? = null,
            @Query("constellation")
            constellation: Int? = null,
            @Query("loginType")
            type: Int? = null,
            @Query("accountid")
            id: Long? = AccountManager.get()?.id
    ): Observable<Response<ArrayList<Account>>>

    /**
     * Without page and count, this asks for currentPage 1 with pageSize 100.
     */
    @POST("/userphoto/getPic.do")
    fun getImage(
            @Query("accountid")
            id: Long?,
            @Query("type")
            type: Int,
            @Query("currentPage")
            page: Int = 1,
            @Query("pageSize")
            count: Int = 100
    ): Observable<Response<ArrayList<Image>>>

    /**
     * Takes the photo's Int id, not the Long account id.
     */
    @POST("/userphoto/deletePic.do")
    fun deleteImage(
            @Query("photoid")
            id: Int
    ): Observable<Response<String>>

    /**
     * Looks an account up by its accountNumber string instead of the numeric accountid that
     * queryAccountById uses.
     */
    @POST("/byAccountNumberGetAccount.do")
    fun queryAccountByNumber(
            @Query("accountNumber")
            chatId: String,
            @Query("muLongitud")
            longitude: Double? = null,
            @Query("muLatitude")
            latitude: Double? = null
    ): Observable<Response<Account>>

    @POST("/closeApp.do")
    fun close(
            @Query("accountid")
            id: Long?
    ): Observable<Response<String>>

    @Multipart
    @POST("/userphoto/uploadHeadPic.do")
    fun uploadAvatar(
            @Query("accountid")
            id: Long?,
            @Part
            file: MultipartBody.Part
    ): Observable<Response<String>>

    /**
     * Same multipart shape as uploadAvatar, plus a type query parameter of the kind getImage also
     * takes.
     */
    @Multipart
    @POST("/userphoto/uploadPic.do")
    fun uploadImage(
            @Query("accountid")
            id: Long?,
            @Query("type")
            type: Int,
            @Part
            file: MultipartBody.Part
    ): Observable<Response<String>>

    @Multipart
    @POST("/useraudio/uploadAudio.do")
    fun uploadRecording(
            @Query("accountid")
            id: Long?,
            @Part
            file: MultipartBody.Part
    ): Observable<Response<String>>

    /**
     * The defaults send payType 2, clientType as the literal 2 rather than
     * Const.INNER_PLATFORM_ANDROID, appid 2001 and appVer "1.0". Only vipType, price and days must
     * be given alongside the id.
     */
    @POST("/order/getOrderNo.do")
    fun createOrder(
            @Query("accountid")
            id: Long?,
            @Query("code")
            vipType: String,
            @Query("payMoney")
            price: Double,
            @Query("days")
            days: Int,
            @Query("payType")
            payType: Int = 2,
            @Query("clientType")
            clientType: Int = 2,
            @Query("appid")
            packageCode: Int = 2001,
            @Query("appVer")
            versionName: String = "1.0"
    ): Observable<Response<String>>

    /**
     * Sends the order number, amount and an md5 value exactly as the caller supplies them; nothing
     * here computes them.
     */
    @POST("/order/paySuccess.do")
    fun purchase(
            @Query("orderNo")
            orderId: String,
            @Query("payMoney")
            price: Double,
            @Query("md5")
            md5: String
    ): Observable<Response<String>>

    @POST("/getVip.do")
    fun getVipStatus(
            @Query("accountid")
            id: Long?
    ): Observable<Response<VipStatus>>

    /**
     * limit defaults to 4 when count is not given.
     */
    @POST("/sayHello.do")
    fun generateRobots(
            @Query("accountid")
            id: Long?,
            @Query("sex")
            gender: Int,
            @Query("limit")
            count: Int = 4
    ): Observable<Response<ArrayList<Account>>>

    /**
     * Sends the same appid and appVer defaults as signUp.
     */
    @POST("/sendMessage.do")
    fun startSend(
            @Query("accountid")
            id: Long?,
            @Query("appid")
            packageCode: Int = 2001,
            @Query("appVer")
            versionName: String = "1.0"
    ): Observable<Response<String>>

}
