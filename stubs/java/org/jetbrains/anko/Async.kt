// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko), written for this project.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs on: a weak hold on the object that started it. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/** Runs [task] on a background thread; an exception goes to [exceptionHandler], or to the log. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null,
                  task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (error: Throwable) {
            if (exceptionHandler != null) exceptionHandler(error) else Log.e("anko", "doAsync task failed", error)
        }
    }
}

private fun isAlive(receiver: Any?) = receiver != null && !(receiver is Activity && receiver.isFinishing)

/** Runs [f] on the main thread with the receiver, unless it is gone (or a finishing Activity). */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get()
    if (!isAlive(receiver)) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(receiver as T)
    } else {
        Handler(Looper.getMainLooper()).post {
            val current = weakRef.get()
            if (isAlive(current)) f(current as T)
        }
    }
    return true
}
