/*
 * Parcelable conversation entry whose identity is chatId alone. equals and hashCode ignore every
 * other field, so sets and lookups treat two entries with the same chatId as one. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so both must change
 * together.
 */
package com.elrimex.hookup.bean

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class Conversation(val chatId: String, val nick: String, val avatar: String, val info: String, val vipType: String, val time: Long) : android.os.Parcelable {

    override fun equals(other: Any?): Boolean {
        return chatId == (other as Conversation).chatId
    }

    override fun hashCode(): Int {
        return chatId.hashCode()
    }

    /**
     * The field order here (five strings, then the long time) must match writeToParcel, or values
     * land in the wrong fields.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(chatId)
        writeString(nick)
        writeString(avatar)
        writeString(info)
        writeString(vipType)
        writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Conversation> = object : Parcelable.Creator<Conversation> {
            override fun createFromParcel(source: Parcel): Conversation = Conversation(source)
            override fun newArray(size: Int): Array<Conversation?> = arrayOfNulls(size)
        }
    }
}
