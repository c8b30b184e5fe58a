/*
 * Holds one visitor's profile fields and a time value, and can go through Java serialization;
 * identity rests on id alone.
 */
package com.elrimex.hookup.bean

import java.io.Serializable

data class Visitor(
    val id: String,
    val nick: String,
    val avatar: String,
    val info: String,
    val vipType: String,
    val time: Long
) : Serializable {
    /**
     * Hashes by id alone to match equals, so visitors sharing an id count as one entry in hash
     * sets.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    // Visitors are compared by id only
    override fun equals(other: Any?): Boolean {
        return id == (other as Visitor).id
    }
}
