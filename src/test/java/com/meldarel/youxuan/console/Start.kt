/*
 * Runs the app interactively inside Robolectric. main prepares the JVM (a stdout watcher, graphics
 * mode, time zone and backend URL), then runs this class through JUnit so that Robolectric's
 * sandbox hosts session. session launches the launcher activity and reads one command per line;
 * each command goes through run, which counts failures, settles the looper and echoes new toasts.
 * The stack, origins and resumed fields mimic the activity manager: start and close move
 * controllers through their lifecycle and deliver results, while settle, activities and await poll
 * for new starts and finishing activities. The screen helpers walk window roots to print and find
 * views, and touch, type, scroll, row and back feed input events into them.
 */
package com.meldarel.youxuan.console

import android.app.Activity
import android.app.Instrumentation
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.Rect
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.system.exitProcess

/**
 * The start (README "Start"): the backend stand-in on 127.0.0.1, then the app under Robolectric as a phone runs it
 * (the manifest's Application, then its launcher activity), driven by commands read from standard input.
 * A JUnit class only so that Robolectric's runner can host it; named unlike a test, so the test command skips it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    companion object {
        /**
         * Everything here is set before JUnitCore runs the class, so it is in place for the whole
         * session. The exit code is 1 when any command failed or the session threw.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            // Everything later printed to System.out, including the backend server's lines, passes
            // through SmsInbox, so $SMS can be filled in.
            System.setOut(PrintStream(SmsInbox(System.out), true, "UTF-8"))
            // native graphics (for shot) where the android-all jar or Robolectric ship a native runtime for this platform
            val os = System.getProperty("os.name").lowercase().let { if (it.startsWith("mac")) "mac" else if (it.startsWith("win")) "windows" else it }
            // os and arch name the native/<os>/<arch>/ resource folder; for example, macOS on
            // amd64 gives mac and x86_64.
            val arch = System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else it }
            // A graphics mode set on the command line wins. Otherwise NATIVE is chosen only when
            // that folder is on the classpath, else LEGACY, which shot refuses.
            if (System.getProperty("robolectric.graphicsMode") == null) System.setProperty("robolectric.graphicsMode",
                if (Start::class.java.classLoader.getResource("native/$os/$arch/") != null) "NATIVE" else "LEGACY")
            // a phone in China: its clock shows the times the server writes (chat times, date pickers)
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"))
            // Without -Dstart.port the server is started with port 0; baseUrl then reports the
            // address actually used.
            val server = BackendServer.start(Integer.getInteger("start.port", 0))
            System.setProperty("youxuan.base_url", server.baseUrl())
            println("backend stand-in: ${server.baseUrl()}   (app log: target/start-logcat.txt)")
            // Blocks here while session runs, that is, until input ends or quit is read.
            val result = JUnitCore().run(Start::class.java)
            // The failed-command count from session arrives as an AssertionError and prints only
            // its message; anything else prints its full trace.
            result.failures.forEach { println(if (it.exception is AssertionError) it.message else it.trace) }
            server.stop()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }

    /** Standard output, watched for the stand-in's "SMS to PHONE (type): ... CODE" lines: `$SMS` in a command is the last code. */
    private class SmsInbox(val out: PrintStream) : OutputStream() {
        /**
         * Holds the bytes of the current line and decodes them only at the newline, so multi-byte
         * UTF-8 characters are never split.
         */
        private val line = ByteArrayOutputStream()
        override fun write(b: Int) {
            out.write(b)
            // Each byte is passed on at once; only the copy kept for matching waits for the end of
            // the line.
            if (b != '\n'.code) line.write(b) else {
                // The group takes the first run of 4 to 8 digits after the phone number and some
                // non-digits. For "SMS to 13800000000 (login): 123456" it gives 123456, kept in
                // start.sms for session's $SMS replacement.
                Regex("SMS to \\d+\\D+(\\d{4,8})").find(line.toString("UTF-8"))?.let { System.setProperty("start.sms", it.groupValues[1]) }
                line.reset()
            }
        }
        override fun flush() = out.flush()
    }

    /**
     * Looked up on each use, since the application exists only inside the Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val stack = ArrayList<ActivityController<out Activity>>()   // bottom .. top
    /**
     * The controller last resumed. start pauses it before another comes on top, and close hands
     * this role to the topmost activity that is not finishing.
     */
    private var resumed: ActivityController<out Activity>? = null
    /**
     * What close needs in order to deliver a result: the starting activity, the intent as the
     * caller built it, and whether a result was asked for.
     */
    private class Origin(val starter: Activity?, val intent: Intent, val forResult: Boolean)
    private val origins = HashMap<Activity, Origin>()
    /**
     * An IdentityHashMap, because the very Intent instance seen by the monitor must be found again
     * in start; Intent has no value equality anyway. start removes each entry as it uses it.
     */
    private val parcelled = java.util.IdentityHashMap<Intent, Intent>()   // each started intent, as parcelled when started
    private var toastsPrinted = 0
    /**
     * toastsPrinted marks toasts already echoed after any command; toastsAtCommand marks where the
     * current command began, so screen lists only the toasts since then.
     */
    private var toastsAtCommand = 0
    private var failures = 0
    /**
     * Whether the stack was already empty after the previous command, so the "app is closed" note
     * prints only once.
     */
    private var closed = false
    /**
     * Kept in a field so the logger, with the handler added to it, stays reachable;
     * java.util.logging holds loggers only weakly.
     */
    private val okhttpLog = Logger.getLogger("okhttp3.OkHttpClient")
    /**
     * View.onAnimationEnd is protected, so settle calls it through this reflective handle.
     */
    private val animationEnd = View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }

    @Test
    fun session() {
        // The path is relative to the working directory, so the target folder must exist when the
        // session starts.
        val log = PrintStream(FileOutputStream("target/start-logcat.txt"), true, "UTF-8")
        ShadowLog.stream = log
        okhttpLog.useParentHandlers = false   // the app's OkHttp logging (java.util.logging here) joins its log
        okhttpLog.addHandler(object : Handler() {
            override fun publish(r: LogRecord) = log.println("okhttp: " + r.message)
            override fun flush() = log.flush()
            override fun close() = Unit
        })
        println("app: ${app.javaClass.name}")
        // the permissions the manifest asks for are granted, as after `adb install -g`
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty())
        // a phone parcels the intent as startActivity hands it on: the new activity gets a copy of the extras
        ShadowInstrumentation.getInstrumentation().addMonitor(object : Instrumentation.ActivityMonitor() {
            // Returning null lets the start go ahead as usual; the monitor only records a
            // parcelled copy keyed by the original intent.
            override fun onStartActivity(intent: Intent): Instrumentation.ActivityResult? {
                parcelled[intent] = Parcel.obtain().run {
                    // Writing the intent out and reading it back gives the new activity its own
                    // copy of the extras. setDataPosition(0) rewinds the parcel before reading.
                    intent.writeToParcel(this, 0); setDataPosition(0); Intent.CREATOR.createFromParcel(this).also { recycle() } }
                return null
            }
        })
        // This sits outside run, so a manifest without a launcher fails the whole session instead
        // of counting as one command.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: refuse("the manifest has no launcher activity")
        // Wrapped in run, so a crash during launch counts as a failed command and input is still
        // read.
        run { start(launcher, null, false) }
        // With no console, as when input is piped from a file, no prompt is printed and each
        // command is echoed instead, so the output reads as a transcript.
        val interactive = System.console() != null
        val input = System.`in`.bufferedReader()
        while (true) {
            if (interactive) { print("> "); System.out.flush() }
            // readLine gives null at the end of input, which ends the session just as quit does.
            val line = (input.readLine() ?: break).trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            if (!interactive) println("> $line")
            if (line == "quit") break
            // $SMS becomes the last code seen and is left as written when none has arrived yet.
            // Splitting on runs of whitespace puts the command in words[0].
            val words = line.replace("\$SMS", System.getProperty("start.sms") ?: "\$SMS").split(Regex("\\s+"))
            run { command(words[0], words.drop(1)) }
        }
        // Turning the count into an AssertionError makes the JUnit run fail, so main prints this
        // message and exits with 1.
        if (failures > 0) throw AssertionError("$failures command(s) failed")
    }

    /**
     * Every command passes through here. A Refused is a bad command and prints only its message.
     * Any other Throwable is treated as an app crash: it prints the first 12 frames of the last
     * cause in its chain. settle runs only when the block succeeds.
     */
    private fun run(block: () -> Unit) {
        try {
            block()
            settle()
        } catch (e: Refused) {
            failures++
            println("error: ${e.message}")
        } catch (e: Throwable) {   // the app's own exception: on a phone, a crash
            failures++
            println("app error: $e")
            generateSequence(e) { it.cause }.last().stackTrace.take(12).forEach { println("    at $it") }
        }
        val toasts = shadowOf(app).shownToasts
        // Toasts are echoed even after a failed command, and toastsPrinted keeps any toast from
        // printing twice.
        toasts.drop(toastsPrinted).forEach { println("toast: ${text(it)}") }
        toastsPrinted = toasts.size
        if (stack.isEmpty() && !closed) println("(no activity left: the app is closed)")
        // closed keeps the state as of this command, so the note above prints only when the stack
        // first becomes empty.
        closed = stack.isEmpty()
    }

    private class Refused(message: String) : Exception(message)
    /**
     * Returns Nothing, so callers can place it after ?: and the compiler treats the value as
     * present.
     */
    private fun refuse(message: String): Nothing = throw Refused(message)

    private fun command(cmd: String, args: List<String>) {
        /**
         * screen leaves the mark where it was, so a screen after a tap still lists the tap's
         * toasts.
         */
        if (cmd != "screen") toastsAtCommand = shadowOf(app).shownToasts.size
        val rest = args.joinToString(" ")
        when (cmd) {
            "screen" -> screen()
            "tap" -> touch(find(rest))
            "long" -> touch(find(rest), long = true)
            "type" -> type(find(args[0]), args.drop(1).joinToString(" "))
            "row" -> touch(row(find(args[0]), args[1].toInt()).let { if (args.size > 2) find(args.drop(2).joinToString(" "), it) else it })
            "back" -> back()
            "scroll" -> scroll(args)
            "shot" -> shot(File(rest))
            "open" -> open(args)
            "wait" -> await(args.firstOrNull())
            "notification" -> notification(args.firstOrNull()?.toInt() ?: 0)
            else -> refuse("unknown command '$cmd' (screen, tap, long, type, row, back, scroll, shot, open, wait, notification, quit)")
        }
    }

    // ---- activities, as the activity manager would run them

    /** Lets the main looper run a phone's moment (300 ms and more), starting and finishing activities as asked. */
    private fun settle() {
        var quiet = 0
        var rounds = 0
        // Stops after three rounds in a row with nothing started or finished, or after 100 rounds,
        // which is 10 s of looper time at 100 ms a round.
        while (quiet < 3 && rounds++ < 100) {
            // Robolectric runs a view's animation to its end but, unlike a phone's draw, does not then call the view's
            // onAnimationEnd (where SwipeRefreshLayout's spinner starts the refresh)
            val running = windows().flatMap { collect(it) }.mapNotNull { v -> v.animation?.takeIf { !it.hasEnded() }?.let { v to it } }
            looper.idleFor(Duration.ofMillis(100))
            // The view must still hold that animation, or none, so an animation replaced by a
            // newer one is not ended on the newer one's behalf.
            running.filter { (v, a) -> a.hasEnded() && (v.animation == null || v.animation === a) }.forEach { animationEnd.invoke(it.first) }
            // a phone draws frames: pages and smooth scrolls finish in draw (computeScroll)
            windows().forEach { v -> if (v.width > 0) Picture().run { v.draw(beginRecording(v.width, v.height)); endRecording() } }
            // activities() is true when anything started or finished, which resets the count of
            // quiet rounds.
            quiet = if (activities()) 0 else quiet + 1
        }
    }

    private fun activities(): Boolean {
        val sa = shadowOf(app)
        // An Activity's plain startActivity arrives with requestCode -1, so dropping negative
        // codes leaves only true for-result intents, matched by identity below.
        val forResult = generateSequence { sa.nextStartedActivityForResult }.filter { it.requestCode >= 0 }.map { it.intent }.toList()
        val started = generateSequence { sa.nextStartedActivity }.toList().asReversed()   // Robolectric hands out the newest first
        // Each intent starts on top of the current top activity, which becomes its starter for any
        // result; both queues above are drained, so each start is handled once.
        for (i in started) start(i, stack.lastOrNull()?.get(), forResult.any { it === i })
        // Closing from the top down lets a result from the top activity reach its starter before
        // that starter is itself closed.
        val finishing = stack.filter { it.get().isFinishing }.asReversed()
        finishing.forEach { close(it) }
        return started.isNotEmpty() || finishing.isNotEmpty()
    }

    private fun start(intent: Intent, starter: Activity?, forResult: Boolean) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        // An intent that resolves to nothing, or to another package, is only printed, and the
        // stack is left untouched.
        if (info == null || info.packageName != app.packageName) return println("(leaves the app: $intent)")
        // The parcelled copy is used when the monitor made one; launch and open intents never pass
        // through the monitor. The resolved class is pinned, so an implicit intent builds the
        // right activity.
        val i = Intent(parcelled.remove(intent) ?: intent).setClassName(info.packageName, info.name)
        val cls = Class.forName(info.name).asSubclass(Activity::class.java)
        val flags = intent.flags
        // CLEAR_TASK only marks every activity finishing; a later settle round closes them through
        // activities().
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.get().finish() }
        // Gives the newest live instance of the same class, or -1. Finishing instances are
        // skipped, so a cleared task is never reused.
        val at = stack.indexOfLast { it.get().javaClass == cls && !it.get().isFinishing }
        val singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        val clearTop = flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0
        // singleTask and singleTop (or CLEAR_TOP with SINGLE_TOP) bring the one there forward with onNewIntent;
        // CLEAR_TOP alone finishes it too and makes it anew
        val keep = at >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ||
            singleTop && (clearTop || at == stack.size - 1))
        // For example, with stack A > B > C and B started with CLEAR_TOP alone: at is 1 and keep
        // is false, so B and C finish and a new B is built. With SINGLE_TOP as well, keep is true,
        // only C finishes, and B gets onNewIntent.
        if (at >= 0 && (keep || clearTop)) stack.subList(if (keep) at + 1 else at, stack.size).forEach { it.get().finish() }
        val prev = resumed
        // The current activity is paused before the next one resumes, as on a phone. It is stopped
        // only at the end, and only if it is still live and not the one brought forward.
        prev?.pause()
        // A kept controller gets the new intent. It is restarted first unless it is the one just
        // paused, because only then was it stopped. A new one has its origin recorded before setup
        // runs it through create, start and resume.
        val c = if (keep) stack[at].also { it.newIntent(i); if (it !== prev) it.restart(); it.resume() } else
            Robolectric.buildActivity(cls, i).also { origins[it.get()] = Origin(starter, intent, forResult); stack.add(it); it.setup() }
        resumed = c
        // A finishing activity is not stopped here; close stops and destroys it.
        if (prev != null && prev !== c && !prev.get().isFinishing) prev.stop()
    }

    private fun close(c: ActivityController<out Activity>) {
        // Removed first, so the search for the next activity to resume cannot pick it.
        stack.remove(c)
        val a = c.get()
        val wasResumed = c === resumed
        if (wasResumed) c.pause()
        val o = origins[a]
        // A result goes back only when a result was asked for, a starter exists and that starter
        // is not destroyed. The code and data are whatever the activity passed to setResult, read
        // from its shadow.
        if (o?.forResult == true && o.starter != null && !o.starter.isDestroyed)
            shadowOf(o.starter).receiveResult(o.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        // Only the activity that was resumed hands the role on, to the topmost one that is not
        // finishing; that one was stopped, so it is restarted before it resumes.
        if (wasResumed) resumed = stack.lastOrNull { !it.get().isFinishing }?.also { it.restart().resume() }
        c.stop().destroy()
        origins.remove(a)
    }

    private fun open(args: List<String>) {
        val acts = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities.orEmpty().map { it.name }
        // Matches the full class name or a dotted suffix, so LoginActivity and ui.LoginActivity
        // both work; the first match in manifest order wins.
        val name = acts.firstOrNull { it == args[0] || it.endsWith("." + args[0]) } ?: refuse("no activity ${args[0]} in the manifest")
        val i = Intent().setClassName(app.packageName, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        for (kv in args.drop(1)) {
            // Each extra is split at its first '=', so values may contain '='. A key suffix of
            // :int, :long or :bool picks the type; any other key, colon included, is used as
            // written with a string value.
            val (k, v) = kv.split("=", limit = 2).takeIf { it.size == 2 } ?: refuse("extras are KEY=VALUE (or KEY:int=, KEY:long=, KEY:bool=)")
            when (k.substringAfter(':', "")) {
                "int" -> i.putExtra(k.substringBefore(':'), v.toInt())
                "long" -> i.putExtra(k.substringBefore(':'), v.toLong())
                "bool" -> i.putExtra(k.substringBefore(':'), v.toBoolean())
                else -> i.putExtra(k, v)
            }
        }
        // A null starter means any result set by this activity goes nowhere.
        start(i, null, false)
    }

    /** Runs the main looper, with the clock, until no network call or database work is out and nothing is left to run (at most 30 s). */
    private fun await(seconds: String?) {
        // With SECONDS, that much looper time passes first (1.5 gives 1500 ms), and activities
        // started meanwhile are handled.
        seconds?.let { looper.idleFor(Duration.ofMillis((it.toDouble() * 1000).toLong())); activities() }
        val end = System.currentTimeMillis() + 30_000
        var quiet = 0
        // Quiet means 25 checks in a row, about half a second of real time, with nothing pending.
        while (quiet < 25) {
            if (System.currentTimeMillis() > end) return println("(still busy after 30 s)")
            // A real sleep gives background threads time to post their results back to the main
            // looper.
            Thread.sleep(20)
            // isIdle is read before idling, so a task posted during the sleep counts as work.
            val pending = !looper.isIdle
            looper.idleFor(Duration.ofMillis(20))
            // OkHttp names a thread "OkHttp <url>" while it runs a call; Room and coroutines work on these pools
            val busy = pending || activities() || Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") ||
                it.state == Thread.State.RUNNABLE && (it.name.startsWith("arch_disk_io") || it.name.startsWith("DefaultDispatcher-worker")) }
            quiet = if (busy) 0 else quiet + 1
        }
    }

    // ---- the screen

    /** The top activity's windows (its own, then dialogs and popups over it, even those shown before it), bottom to top. */
    private fun windows(): List<View> {
        val a = stack.lastOrNull()?.get() ?: return emptyList()
        val g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        // mViews is WindowManagerGlobal's private list of every attached root view, read by
        // reflection. A root is kept when it is the top activity's decor view, or a visible window
        // owned by that activity. The stable sort moves the decor view first and keeps the rest in
        // the order they were added.
        val roots = g.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<*>
        // roots in the order they were added; the activity's own window (added when it first resumes) lies under its dialogs
        return roots.filterIsInstance<View>().filter { it === a.window.decorView || it.visibility == View.VISIBLE && owner(it) === a }
            .sortedBy { it !== a.window.decorView }
    }

    /**
     * peekDecorView does not create a decor view, so asking about a dialog has no side effect on
     * its window.
     */
    private fun dialogOf(root: View) = ShadowDialog.getShownDialogs().lastOrNull { it.window?.peekDecorView() === root }
    /**
     * A dialog's owner is its ownerActivity, or else the activity found under its context; other
     * roots, such as popups, go by their own context.
     */
    private fun owner(root: View): Activity? = dialogOf(root)?.let { it.ownerActivity ?: activityOf(it.context) } ?: activityOf(root.context)
    /**
     * Unwraps ContextWrapper layers, such as a theme wrapper around the activity, and gives null
     * when no Activity lies beneath.
     */
    private fun activityOf(c: Context?): Activity? = if (c is Activity) c else if (c is ContextWrapper) activityOf(c.baseContext) else null
    private fun name(o: Any) = o.javaClass.name.substringAfterLast('.')
    private fun top() = windows().lastOrNull() ?: refuse("no activity: the app is closed")

    /** The notifications in the shade, oldest first. */
    private fun notifications() = app.getSystemService(NotificationManager::class.java).activeNotifications.sortedBy { it.postTime }

    /** A tap on notification n of the shade: its content intent is sent, and an auto-cancel one leaves the shade. */
    private fun notification(n: Int) {
        // n counts from 0 in order of post time, the same numbering that screen prints.
        val shown = notifications().getOrNull(n) ?: refuse("no notification $n in the shade")
        // A notification with no content intent does nothing when tapped.
        shown.notification.contentIntent?.send()
        // Auto-cancel notifications are removed by tag and id, as the shade would remove them
        // after a tap.
        if (shown.notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
            app.getSystemService(NotificationManager::class.java).cancel(shown.tag, shown.id)
    }

    private fun screen() {
        notifications().forEachIndexed { i, it -> println("notification $i: " + quote(it.notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString()) +
            " " + quote(it.notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) }
        val ws = windows()
        if (ws.isEmpty()) return println("(no activity: the app is closed; open CLASS starts one)")
        val root = ws.last()
        val a = stack.last().get()
        // Names the top window: the activity itself, a dialog class over it, or "popup" for any
        // other root.
        val what = if (root === a.window.decorView) name(a) else (dialogOf(root)?.let { "dialog " + name(it) } ?: "popup") + " over " + name(a)
        println("== $what   [${stack.joinToString(" > ") { name(it.get()) }}]")
        // Only the top window is walked, so an activity under a dialog is not listed.
        walk(root, 1, "")
        val toasts = shadowOf(app).shownToasts.drop(toastsAtCommand)
        if (toasts.isNotEmpty()) println("toasts: " + toasts.joinToString(" | ") { text(it) })
    }

    private fun walk(v: View, depth: Int, label: String) {
        // A hidden or fully clipped view is skipped along with all its children.
        if (!shown(v)) return
        val line = describe(v)
        // A view with nothing to describe and no row label is not printed, and its children stay
        // at its depth, so plain layout wrappers add no indentation.
        val printed = label.isNotEmpty() || line.isNotEmpty()
        if (printed) println("  ".repeat(depth) + (label + " " + line).trim())
        // TabLayout's children are not walked, because describe already lists its tabs.
        if (v is ViewGroup && v !is TabLayout) for (i in 0 until v.childCount) {
            val child = v.getChildAt(i)
            // Rows are numbered by adapter position in a RecyclerView, and by first visible
            // position plus child index in an AbsListView; for example, the third child of a list
            // scrolled to 10 is row 12.
            val row = when (v) {
                is RecyclerView -> "row ${v.getChildAdapterPosition(child)}:"
                is AbsListView -> "row ${v.firstVisiblePosition + i}:"
                else -> ""
            }
            walk(child, if (printed) depth + 1 else depth, row)
        }
    }

    /**
     * isShown needs this view and all its ancestors visible; a false getGlobalVisibleRect means no
     * part of the view is on screen.
     */
    private fun shown(v: View) = v.isShown && v.getGlobalVisibleRect(Rect())

    /**
     * An id whose package byte (the top 8 bits) is zero, as with generated ids, has no resource
     * name and gives null; a failed lookup gives null too.
     */
    private fun idName(v: View): String? = if (v.id ushr 24 == 0 || v.id == View.NO_ID) null else try {
        val r = v.resources
        (if (r.getResourcePackageName(v.id) == "android") "android:" else "") + r.getResourceEntryName(v.id)
    } catch (e: Exception) { null }

    private fun describe(v: View): String {
        val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        val hint = (v as? TextView)?.takeIf { it.text.isEmpty() }?.hint?.toString()
        val rows = when (v) { is RecyclerView -> "${v.adapter?.itemCount ?: 0} rows"; is AbsListView -> "${v.count} rows"; else -> null }
        val tabs = (v as? TabLayout)?.let { t -> (0 until t.tabCount).mapNotNull { t.getTabAt(it) }
            .joinToString(" | ", "tabs: ") { tab -> (tab.text ?: tab.customView?.let { c -> collect(c).mapNotNull { (it as? TextView)?.text }
                .joinToString(" ") }).toString() + if (tab.isSelected) " (selected)" else "" } }
        // Framework android: ids are shown only on views with text or on clickable ones, which
        // keeps system containers out of the listing.
        val id = idName(v)?.takeIf { !it.startsWith("android:") || text != null || v.isClickable }
        // A MaterialButton is always Checkable, but it counts only when it was made checkable.
        val checkable = v is Checkable && !(v is MaterialButton && !v.isCheckable)
        // A view with no text, hint, rows, tabs or check state prints nothing, unless it has an id
        // and is clickable or is an ImageView.
        if (text == null && hint == null && rows == null && tabs == null && !checkable &&
            (id == null || !v.isClickable && v !is ImageView)) return ""
        return listOfNotNull(id, name(v), text?.let { quote(it) }, hint?.let { "hint " + quote(it) }, rows, tabs,
            (v as? Checkable)?.takeIf { checkable }?.let { if (it.isChecked) "[x]" else "[ ]" },
            "selected".takeIf { v.isSelected && v !is TabLayout }, "disabled".takeIf { !v.isEnabled }).joinToString(" ")
    }

    private fun quote(s: String) = "\"" + s.replace("\n", "\\n") + "\""

    /**
     * Reads the private text field of ShadowToast. For a toast without text it falls back to the
     * first TextView in the toast's view, and otherwise to an empty string.
     */
    private fun text(t: Toast): String = ShadowToast::class.java.getDeclaredField("text").let { f ->
        f.isAccessible = true
        (f.get(Shadow.extract(t)) as String?) ?: (t.view?.let { v -> collect(v).firstNotNullOfOrNull { (it as? TextView)?.text } }?.toString() ?: "")
    }

    /**
     * Depth-first with the root first, so "first" in find means first in tree order.
     */
    private fun collect(v: View, out: MutableList<View> = ArrayList()): List<View> {
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
        return out
    }

    /** The first (KEY#N: the Nth) shown view whose id name, then text, description or hint is KEY, then whose text contains it. */
    private fun find(keyN: String, root: View = top()): View {
        // Save#2 gives the key Save and n = 2; without #N, n is 1. Any key ending in # and digits
        // is split this way.
        val (key, n) = Regex("(.+)#(\\d+)").matchEntire(keyN)?.destructured?.let { (k, i) -> k to i.toInt() } ?: (keyN to 1)
        fun TextView.t() = text.toString().trim()
        // The tests, in order of priority: exact id (also with an android: prefix), exact trimmed
        // text, content description, hint, and finally text containing the key.
        val tests = listOf<(View) -> Boolean>({ idName(it).let { id -> id == key || id == "android:$key" } },
            { it is TextView && it.t() == key }, { it.contentDescription?.toString() == key },
            { it is TextView && it.hint?.toString() == key }, { it is TextView && it.t().contains(key) })
        // The first test with any match decides, so one exact text match hides every partial one.
        fun among(vs: List<View>) = tests.map { vs.filter(it) }.firstOrNull { it.isNotEmpty() }
        val all = collect(root)
        // Shown views are searched first. If only hidden views match, the error names the first of
        // them; otherwise it says nothing matches.
        val vs = among(all.filter { shown(it) }) ?: refuse(among(all)?.let { "${describe(it[0]).ifEmpty { name(it[0]) }} is not shown" }
            ?: "nothing shown has the id or text '$key'")
        // n counts from 1 among the matches, in tree order.
        return vs.getOrNull(n - 1) ?: refuse("only ${vs.size} shown view(s) have the id or text '$key'")
    }

    // ---- a finger

    private fun touch(v: View, long: Boolean = false) {
        val r = Rect()
        if (!v.getGlobalVisibleRect(r)) refuse("${describe(v)} is not on the screen")
        // the view that takes the touch (it, or the clickable one around it) ignores it when disabled, as on a phone
        val taker = generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable || it.isLongClickable } ?: v
        if (!taker.isEnabled) refuse("${describe(taker).removeSuffix(" disabled")} is disabled: the app ignores the touch")
        val root = v.rootView
        val t = SystemClock.uptimeMillis()
        // Down and up land at the centre of the view's visible part. They are sent to the root, so
        // the usual dispatch finds the target.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0))
        // A tap holds for 60 ms. A long press holds 100 ms past the long-press timeout, so the
        // long click fires before the finger lifts.
        looper.idleFor(Duration.ofMillis(if (long) ViewConfiguration.getLongPressTimeout() + 100L else 60L))
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0))
    }

    private fun type(v: View, text: String) {
        // onCheckIsTextEditor is true only for editable text views, so plain labels are refused.
        if (v !is TextView || !v.onCheckIsTextEditor() || !v.isEnabled) refuse("${describe(v)} is not a text field")
        v.requestFocus()
        // The edit goes through an InputConnection, as a keyboard's would, so the field's own
        // input handling sees it.
        val ic = v.onCreateInputConnection(EditorInfo()) ?: refuse("${describe(v)} takes no input")
        ic.beginBatchEdit()
        ic.setSelection(0, v.text.length)   // select all, then type over it
        // A cursor position of 1 leaves the cursor after the inserted text.
        ic.commitText(text, 1)
        ic.endBatchEdit()
    }

    private fun row(v: View, n: Int): View {
        // The list may be the given view or any list inside it; the first one in tree order is
        // used.
        val list = collect(v).firstOrNull { it is RecyclerView || it is AbsListView } ?: refuse("${describe(v)} is not a list")
        // n is an adapter position. Both calls ask the list to bring that position into view.
        if (list is RecyclerView) list.scrollToPosition(n) else (list as AbsListView).setSelection(n)
        // Gives the list a chance to lay out the new rows before the lookup.
        looper.idleFor(Duration.ofMillis(100))
        val row = if (list is RecyclerView) list.findViewHolderForAdapterPosition(n)?.itemView
            else (list as AbsListView).getChildAt(n - list.firstVisiblePosition)
        row ?: refuse("${describe(list)} has no row $n")
        row.requestRectangleOnScreen(Rect(0, 0, row.width, row.height), true)   // as a finger would scroll it into view
        looper.idleFor(Duration.ofMillis(100))
        return row
    }

    private fun back() {
        val root = top()
        val t = SystemClock.uptimeMillis()
        // Sent to the top window's root, so a dialog or popup gets the back key before the
        // activity does.
        root.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        root.dispatchKeyEvent(KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
    }

    /** scroll [ID] [down|up|left|right]: a slow swipe over the view (default: the largest one that can scroll that way). */
    private fun scroll(args: List<String>) {
        val dirs = listOf("down", "up", "right", "left")
        // A direction counts only as the last word, so "scroll list" scrolls list down.
        val dir = args.lastOrNull()?.takeIf { it in dirs } ?: "down"
        val key = args.filter { it !in dirs }.joinToString(" ")
        // canScrollVertically(1) means more content lies below, which a finger reveals by swiping
        // upward.
        val can = { v: View -> when (dir) { "down" -> v.canScrollVertically(1); "up" -> v.canScrollVertically(-1)
            "right" -> v.canScrollHorizontally(1); else -> v.canScrollHorizontally(-1) } }
        // over ID, or the view around it that scrolls that way (a wheel around its text)
        val v = if (key.isNotEmpty()) find(key).let { k -> generateSequence(k) { it.parent as? View }.firstOrNull(can) ?: k }
            else collect(top()).filter { shown(it) && can(it) }
            .maxByOrNull { it.width.toLong() * it.height } ?: refuse("nothing on the screen scrolls $dir")
        // Without ID, the largest shown view that can scroll that way is used, with width times
        // height computed as a Long. r is the view's visible part, which the swipe stays inside.
        val r = Rect().also { v.getGlobalVisibleRect(it) }
        // The finger travels 70% of the view's size against the scroll direction; scrolling down
        // drags upward.
        val (dx, dy) = when (dir) { "down" -> 0f to -0.7f; "up" -> 0f to 0.7f; "right" -> -0.7f to 0f; else -> 0.7f to 0f }
        val x0 = r.exactCenterX() - dx * r.width() / 2
        // The start point lies half the travel from the centre, so the swipe is centred. For a
        // view 1000 px tall scrolling down, y goes from centre + 350 to centre − 350.
        val y0 = r.exactCenterY() - dy * r.height() / 2
        val t = SystemClock.uptimeMillis()
        val root = v.rootView
        fun ev(action: Int, f: Float) = root.dispatchTouchEvent(
            MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x0 + dx * r.width() * f, y0 + dy * r.height() * f, 0))
        ev(MotionEvent.ACTION_DOWN, 0f)
        // Ten moves, 20 ms apart, each advancing a tenth of the travel.
        for (i in 1..10) { looper.idleFor(Duration.ofMillis(20)); ev(MotionEvent.ACTION_MOVE, i / 10f) }
        looper.idleFor(Duration.ofMillis(200))   // hold still, so it does not fling
        // A last move at the end point after the pause leaves the velocity near zero before the
        // finger lifts.
        ev(MotionEvent.ACTION_MOVE, 1f)
        ev(MotionEvent.ACTION_UP, 1f)
    }

    // ---- shot

    /** Where the window manager puts a window on the screen (a floating one with no gravity is centred). */
    private fun place(root: View, w: Int, h: Int): Rect {
        val lp = root.layoutParams as? WindowManager.LayoutParams
        // An explicit gravity wins. Otherwise a window smaller than the screen in either dimension
        // is centred, and a full-size one is placed at the top left.
        val gravity = lp?.gravity?.takeIf { it != 0 } ?: if (root.width < w || root.height < h) Gravity.CENTER else Gravity.TOP or Gravity.START
        // Gravity.apply also adds the window's x and y offsets. A 600 × 400 centred dialog on a
        // 720 × 1280 screen lands at left 60, top 440.
        return Rect().also { Gravity.apply(gravity, root.width, root.height, Rect(0, 0, w, h), lp?.x ?: 0, lp?.y ?: 0, it) }
    }

    /**
     * Only a window flagged FLAG_DIM_BEHIND darkens what lies beneath it; otherwise the result is
     * null.
     */
    private fun dim(root: View) = (root.layoutParams as? WindowManager.LayoutParams)
        ?.takeIf { it.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0 }?.dimAmount

    private fun shot(file: File) {
        val dm = app.resources.displayMetrics
        // With the w360dp-h640dp-xhdpi qualifiers this is 720 × 1280 pixels.
        val (w, h) = dm.widthPixels to dm.heightPixels
        // Refuses before any folder or file is created.
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") refuse("Robolectric has no native graphics for this platform")
        // absoluteFile gives even a bare file name a parent folder to create.
        file.absoluteFile.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(android.graphics.Color.WHITE)
        // Windows are drawn bottom to top, so dialogs land over the activity. A dimming window
        // first darkens everything drawn so far; a dimAmount of 0.6 draws black at alpha 153.
        for (root in windows()) {
            dim(root)?.let { canvas.drawColor(android.graphics.Color.argb((it * 255).toInt(), 0, 0, 0)) }
            val p = place(root, w, h)
            canvas.save()
            canvas.translate(p.left.toFloat(), p.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("shot: ${file.path}")
    }
}
