/*
 * Keeps a recent-visitors list as Gson JSON under the "visitor" key in SharedPreferences. init
 * must run before any other call, because it assigns the lateinit preferences.
 */
package com.elrimex.hookup.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elrimex.hookup.bean.Visitor

object VisitorManager {

    private lateinit var mSharedPreferences: SharedPreferences

    fun init(context: Context) {
        mSharedPreferences = context.getSharedPreferences("com.elrimex.hookup", Context.MODE_PRIVATE)
    }

    fun get(): List<Visitor> {
        // Any read or parse failure, including stored text that does not parse to a list, falls
        // back to an empty list.
        return try {
            val gson = Gson()
            val list = gson.fromJson<List<Visitor>>(mSharedPreferences.getString("visitor", ""),
                object : TypeToken<List<Visitor>>() {}.type)
            // Only the first 20 entries are returned. save puts the newest visitor first, so these
            // are the 20 most recent.
            if (list.size > 20) {
                list.subList(0, 20)
            } else {
                list
            }
        } catch (exception: Exception) {
            arrayListOf()
        }
    }

    fun save(visitor: Visitor) {
        synchronized(this) {
            // This starts from the capped list, so storage holds at most 21 entries. For example,
            // with 20 stored, saving a new visitor writes 21, and the next get returns the newest
            // 20.
            val visitors = get().toMutableList()
            // An equal visitor already in the list is moved to the front instead of being
            // duplicated.
            if (visitors.contains(visitor)) {
                visitors.removeAt(visitors.indexOf(visitor))
            }
            visitors.add(0, visitor)
            mSharedPreferences.edit().apply {
                putString("visitor", Gson().toJson(visitors))
                apply()
            }
        }
    }

    fun delete(id: String) {
        val visitors = get()
        (visitors as MutableList<Visitor>).remove(visitors.findLast {
            it.id == id
        })
        mSharedPreferences.edit().apply {
            putString("visitor", Gson().toJson(visitors))
            apply()
        }
    }

    @SuppressLint("ApplySharedPref")
    fun delete() {
        mSharedPreferences.edit().apply {
            putString("visitor", "")
            // commit writes synchronously, so a get right after this already sees the cleared
            // value and returns an empty list.
            commit()
        }
    }

}
