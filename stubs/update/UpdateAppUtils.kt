// Stand-in for the unserved library UpdateAppUtils (update, extension): UpdateAppUtils, only what the app calls.
package update

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import java.lang.ref.WeakReference

/**
 * Stand-in for the unserved library UpdateAppUtils (update.UpdateAppUtils): shows the update prompt
 * (title and content) as an AlertDialog on the activity in front. The foreground activity is
 * tracked with ActivityLifecycleCallbacks registered on first use; an activity already in front
 * then is found through the framework's activity records. With none in front the prompt waits for
 * the next one to resume. The download itself is a stand-in: it only logs and toasts the URL.
 */
@SuppressLint("PrivateApi", "DiscouragedPrivateApi")
object UpdateAppUtils {
    private const val TAG = "UpdateAppUtils"

    private var apkUrl: String = ""
    private var updateTitle: CharSequence = "版本更新"
    private var updateContent: CharSequence = ""
    private var resumed: WeakReference<Activity>? = null
    private var pending = false

    init {
        currentApplication()?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumed = WeakReference(activity)
                if (pending) {
                    pending = false
                    showPrompt(activity)
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (resumed?.get() === activity) resumed = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun getInstance() = this

    fun apkUrl(apkUrl: String): UpdateAppUtils {
        this.apkUrl = apkUrl
        return this
    }

    fun updateTitle(title: CharSequence): UpdateAppUtils {
        this.updateTitle = title
        return this
    }

    fun updateContent(content: CharSequence): UpdateAppUtils {
        this.updateContent = content
        return this
    }

    fun update() {
        val activity = resumed?.get()?.takeUnless { it.isFinishing } ?: findResumedActivity()
        if (activity == null) {
            pending = true
            return
        }
        showPrompt(activity)
    }

    private fun showPrompt(activity: Activity) {
        val url = apkUrl
        AlertDialog.Builder(activity)
            .setTitle(updateTitle)
            .setMessage(updateContent)
            .setPositiveButton("立即更新") { dialog, _ ->
                dialog.dismiss()
                download(activity, url)
            }
            .setNegativeButton("暂不更新") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Nothing is fetched or installed here. The UpdateAppUtils library, by contrast, downloads the
     * APK from this URL and then starts its installation.
     */
    private fun download(activity: Activity, url: String) {
        Log.i(TAG, "download: $url")
        Toast.makeText(activity.applicationContext, "download: $url", Toast.LENGTH_SHORT).show()
    }

    private fun currentApplication(): Application? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
    } catch (e: Exception) {
        Log.w(TAG, "no application to track activities on", e)
        null
    }

    /** The resumed activity among the framework's activity records, for when tracking began late. */
    private fun findResumedActivity(): Activity? = try {
        val threadClass = Class.forName("android.app.ActivityThread")
        val thread = threadClass.getMethod("currentActivityThread").invoke(null)
        val field = threadClass.getDeclaredField("mActivities").apply { isAccessible = true }
        (field.get(thread) as Map<*, *>).values.filterNotNull().mapNotNull { record ->
            val recordClass = record.javaClass
            val paused = recordClass.getDeclaredField("paused").apply { isAccessible = true }.getBoolean(record)
            val activity = recordClass.getDeclaredField("activity").apply { isAccessible = true }.get(record) as Activity?
            activity?.takeIf { !paused && !it.isFinishing }
        }.firstOrNull()
    } catch (e: Exception) {
        Log.w(TAG, "cannot look up the foreground activity", e)
        null
    }
}
