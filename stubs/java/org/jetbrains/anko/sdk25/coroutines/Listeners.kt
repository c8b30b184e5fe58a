// Stand-in for Anko's onClick (org.jetbrains.anko.sdk25.coroutines), written for this project: a plain click listener.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
