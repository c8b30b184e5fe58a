/*
 * Holds the app's compile-time constants in one object with no state or methods, grouped by
 * comment headings. The groups are server settings, code tables for gender, platform, subscription
 * length, VIP level and image kind, blur settings, notification channel identifiers, command
 * strings, origin tags, purchase result tags, Bundle keys, account data field names, storage names
 * and endpoint paths. Every entry is a const val, so Kotlin inlines the value at each use site. A
 * change only takes effect in code compiled against the new value.
 */
package com.elrimex.hookup.ext

object Const {

    // common value
    const val API_TIMEOUT = 5000L
    /**
     * API_HOST has no trailing slash, while every endpoint path below starts with one.
     */
    const val API_HOST = "https://www.api.example"
    const val API_PURCHASE_KEY = "YOUR_PURCHASE_KEY"

    /**
     * Male is 1 and female is 0, so a zero value reads as female rather than as unset.
     */
    const val INNER_MALE = 1
    const val INNER_FEMALE = 0

    /**
     * Platform codes start at 1, and no platform uses 0.
     */
    const val INNER_PLATFORM_IOS = 1
    const val INNER_PLATFORM_ANDROID = 2

    /**
     * Each price type holds its own number, 1, 3 and 12, which matches the _01, _03 and _12
     * suffixes of the SUCCESS_LEVEL tags.
     */
    const val INNER_PRICE_TYPE_1 = 1
    const val INNER_PRICE_TYPE_3 = 3
    const val INNER_PRICE_TYPE_12 = 12

    /**
     * VIP types are strings, so compare them with equals. All five have four digits, so text order
     * and numeric order agree: 1000 is none, 1001 to 1003 are the levels, and 9999 stands apart.
     */
    const val INNER_VIP_TYPE_NONE = "1000"
    const val INNER_VIP_TYPE_LEVEL1 = "1001"
    const val INNER_VIP_TYPE_LEVEL2 = "1002"
    const val INNER_VIP_TYPE_LEVEL3 = "1003"
    const val INNER_VIP_TYPE_SERVICE = "9999"

    const val INNER_IMAGE_TYPE_NORMAL = 1
    const val INNER_IMAGE_TYPE_PRIVATE = 2

    /**
     * If these reach BlurTransformation, sampling 2 halves each side before blurring. Radius 48 is
     * above the 25 that ScriptIntrinsicBlur.setRadius accepts, so RSBlur throws and the FastBlur
     * fallback runs.
     */
    const val INNER_BLUR_RADIUS = 48
    const val INNER_BLUR_SAMPLING = 2


    // notification
    const val APP_NOTIFICATION_CHANNEL_MESSAGE = "com.elrimex.hookup.CHANNEL_MESSAGE"
    const val APP_NOTIFICATION_CHANNEL_VISITOR = "com.elrimex.hookup.CHANNEL_VISITOR"
    const val APP_NOTIFICATION_CHANNEL_VISITOR_ID = 10972


    // cmd
    const val CMD_VISITOR = "guest"
    const val CMD_STATUS_APP = "com.elrimex.hookup.STATUS_APP"
    const val CMD_STATUS_LISTEN = "com.elrimex.hookup.STATUS_LISTEN"


    // from
    const val FROM_SEND_TEXT_MESSAGE = "FROM_SEND_TEXT_MESSAGE"
    const val FROM_SEND_NORMAL_IMAGE = "FROM_SEND_NORMAL_IMAGE"
    const val FROM_SEND_PRIVATE_IMAGE = "FROM_SEND_PRIVATE_IMAGE"
    const val FROM_SEND_VOICE_MESSAGE = "FROM_SEND_VOICE_MESSAGE"
    const val FROM_VIEW_PURCHASE = "FROM_VIEW_PURCHASE"
    const val FROM_VIEW_PRIVATE_IMAGE_IN_CHAT = "FROM_VIEW_PRIVATE_IMAGE_IN_CHAT"
    const val FROM_VIEW_PRIVATE_IMAGE_IN_PROFILE = "FROM_VIEW_PRIVATE_IMAGE_IN_PROFILE"
    const val FROM_FILTER_AGE = "FROM_FILTER_AGE"
    const val FROM_FILTER_HEIGHT = "FROM_FILTER_HEIGHT"
    const val FROM_FILTER_DISTANCE = "FROM_FILTER_DISTANCE"
    const val FROM_FILTER_CONSTELLATION = "FROM_FILTER_CONSTELLATION"
    const val FROM_VIEW_VISITOR = "FROM_VIEW_VISITOR"


    // result
    const val SUCCESS_LEVEL_1_01 = "SUCCESS_LEVEL_1_01"
    const val SUCCESS_LEVEL_1_03 = "SUCCESS_LEVEL_1_03"
    const val SUCCESS_LEVEL_1_12 = "SUCCESS_LEVEL_1_12"
    const val SUCCESS_LEVEL_2_01 = "SUCCESS_LEVEL_2_01"
    const val SUCCESS_LEVEL_2_03 = "SUCCESS_LEVEL_2_03"
    const val SUCCESS_LEVEL_2_12 = "SUCCESS_LEVEL_2_12"
    const val SUCCESS_LEVEL_3_03 = "SUCCESS_LEVEL_3_03"
    const val SUCCESS_LEVEL_3_12 = "SUCCESS_LEVEL_3_12"


    // bundle
    const val BUNDLE_ID = "id"
    const val BUNDLE_EVENT = "event"
    const val BUNDLE_DATA = "data"
    const val BUNDLE_ACTION = "action"
    const val BUNDLE_HINT = "hint"
    const val BUNDLE_TYPE = "type"
    const val BUNDLE_POSITION = "position"
    const val BUNDLE_LOCAL = "local"
    const val BUNDLE_REMOTE = "remote"
    const val BUNDLE_TITLE = "title"
    const val BUNDLE_ALLOW_EMPTY = "allow_empty"
    const val BUNDLE_IMAGE_TYPE = "imageType"


    // data
    const val DATA_ID = "accountid"
    const val DATA_NICK = "nickName"
    const val DATA_AVATAR = "headPic"
    const val DATA_INFO = "other"
    const val DATA_VIP_TYPE = "vip"


    // db
    const val DB_NAME = "com.elrimex.hookup"
    const val DB_ACCOUNT_KEY = "account"
    const val DB_CHAT_KEY = "chat"
    const val DB_VISITOR_KEY = "visitor"


    // api
    const val API_SIGN_IN = "/login/login.do"
    const val API_SIGN_UP = "/registerAccount.do"
    const val API_REFRESH_ACCOUNT = "/initToken.do"
    const val API_QUERY_USER = "/search.do"
    const val API_UPLOAD_IMAGE = "/userphoto/uploadPic.do"
    const val API_UPLOAD_AVATAR = "/userphoto/uploadHeadPic.do"
    const val API_DELETE_IMAGE = "/userphoto/deletePic.do"
    const val API_GET_IMAGE = "/userphoto/getPic.do"
    const val API_QUERY_ACCOUNT_BY_ID = "/getAccount.do"
    const val API_CREATE_ORDER = "/order/getOrderNo.do"
    const val API_PURCHASE = "/order/paySuccess.do"
    const val API_UPLOAD_RECORDING = "/useraudio/uploadAudio.do"
    const val API_CLOSE_APP = "/closeApp.do"
    const val API_VIP_STATUS = "/getVip.do"
    const val API_BLOCK = "/addShielding.do"
    const val API_BLOCK_LIST = "/shieldingList.do"
    const val API_UNBLOCK = "/unShielding.do"
    const val API_CHANGE_PASSWORD = "/updatePassword.do"
    const val API_UPDATE_ACCOUNT = "/updateAccount.do"
    const val API_QUERY_ACCOUNT_BY_NUMBER = "/byAccountNumberGetAccount.do"
    const val API_REPORT = "/addComplaint.do"
    const val API_FEEDBACK = "/addFeedback.do"
    const val API_GENERATE_ROBOTS = "/sayHello.do"
    const val API_START_SEND = "/sendMessage.do"
}
