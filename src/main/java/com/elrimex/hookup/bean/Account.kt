package com.elrimex.hookup.bean

import java.io.Serializable

/**
 * An account as the backend sends it. Every field has a default, so a partial JSON still parses.
 */
data class Account(
        val id: Long = 0,
        val userId: String = "",
        val chatId: String = "",
        val chatPassword: String = "",
        val password: String = "",
        var token: String = "",
        val nick: String = "",
        val avatar: String = "",
        val signature: String = "",
        val audio: String = "",
        val gender: Int = 0,
        val age: Int = 0,
        val height: Int = 0,
        val foot: Int = 0,
        val inch: Int = 0,
        val weight: Int = 0,
        val constellation: Int = 0,
        val income: String = "",
        val occupation: Int = 0,
        val phone: String = "",
        val facebook: String = "",
        val whatsApp: String = "",
        val other: String = "",
        val vipType: String = "1000",
        val distance: String = "",
        val images: ArrayList<String> = ArrayList(),
        val privateImages: ArrayList<String> = ArrayList()
) : Serializable
