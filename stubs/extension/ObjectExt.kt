// Stand-in for the unserved library UpdateAppUtils (update, extension): ObjectExt, only what the app calls.
package extension

/**
 * Stand-in for the unserved library UpdateAppUtils (its extension.TAG): a log tag, the simple name
 * of the receiver's class.
 */
val Any.TAG: String
    get() = this::class.java.simpleName
