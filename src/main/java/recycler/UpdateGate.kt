/*
 * Holds two untyped fields, target and extra, that most methods cast to whatever they work on, so
 * which methods can be called depends on what the instance was built or filled with. One group
 * runs a saved-state registry over a SavedStateAttacher: providers register under unique keys,
 * restore runs once before STARTED, keys are then consumed from the restored bundle, and save
 * merges any leftover restored state with fresh provider output. Another group tracks pre- and
 * post-layout info per holder in pooled ViewRecords. The rest fetch a JSON document over HTTP,
 * apply window insets to a bottom sheet, parse a constraint set from XML and set card padding.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // LegacySavedStateHandleController is internal

package recycler

import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LegacySavedStateHandleController
import androidx.lifecycle.Lifecycle
import bundles.BundleUtils
import card.CardFrame
import collection.LongKeyedArray
import collection.Sentinels
import androidx.collection.SimpleArrayMap as SimpleMap
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garberix.app.MainActivity
import compat.HolderInfo
import compat.InsetsListener
import compat.WindowInsetsImpl
import compat.WindowInsetsInfo
import constraints.ConstraintEntry
import constraints.ConstraintTable
import constraints.CustomAttributes
import androidx.core.graphics.Insets as InsetValues
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import recreate.RecreationProvider
import app.savedstate.SavedStateAttacher
import sheet.SheetInsetsCallback
import stateprovider.StateProvider
import app.url.AppUrls
import viewutil.PaddingSnapshot
import viewutil.ViewHelpers
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class UpdateGate() : InsetsListener {
    /**
     * Its type depends on the caller: a SavedStateAttacher, a SimpleMap of holders to ViewRecords,
     * a SheetInsetsCallback or a MainActivity. A mismatched cast fails with ClassCastException at
     * first use.
     */
    @JvmField var target: Any? = null
    @JvmField var extra: Any? = null

    /**
     * Mode 3 also puts a mode-2 UpdateGate over the same registry into extra; every other mode
     * only stores the registry in target.
     */
    constructor(registry: SavedStateAttacher, mode: Int) : this() {
        when (mode) {
            3 -> {
                target = registry
                extra = UpdateGate(registry, 2)
            }
            else -> target = registry
        }
    }

    companion object {
        /**
         * Sends a GET with five-second connect and read timeouts and a User-Agent built from
         * gate.target, which must be a MainActivity. Only status 200 is parsed; any other status
         * is logged and yields null. The connection is closed in finally on every path, including
         * the early null return, while I/O and malformed-JSON errors propagate to the caller.
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun fetchJson(gate: UpdateGate, url: String): JSONObject? {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 5_000
                readTimeout = 5_000
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("User-Agent", AppUrls.getUserAgent(gate.target as MainActivity))
            }
            return try {
                if (connection.responseCode != 200) {
                    Log.i("UpdateGate", "version.json -> HTTP ${connection.responseCode} (no update policy published)")
                    return null
                }
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * Creates a pooled record for a holder not yet tracked, then sets bit 8 without clearing other
     * bits, so one record can carry both pre (4) and post (8) info.
     */
    fun addPostInfo(holder: ItemHolder, info: HolderInfo) {
        val records = this.target as SimpleMap<ItemHolder, ViewRecord>
        var record: ViewRecord? = records.get(holder)
        if (record == null) {
            record = ViewRecord.obtain()
            records.put(holder, record)
        }
        record!!.postInfo = info
        // flag 8 marks post-layout info
        record.flags = record.flags or 8
    }

    /**
     * Only valid after a restore. Reading a key removes it, so a second call for that key returns
     * null, and once the last key is taken the whole saved bundle is dropped and every later call
     * returns null.
     */
    fun consumeRestoredStateForKey(key: String): Bundle? {
        (this.target as SavedStateAttacher).run {
            check(restored) {
                "You can 'consumeRestoredStateForKey' only after the corresponding component " +
                        "has moved to the 'CREATED' state"
            }
            return savedState?.let {
                val bundle = if (it.containsKey(key)) BundleUtils.requireBundle(it, key) else null
                it.remove(key)
                if (it.isEmpty) {
                    savedState = null
                }
                bundle
            }
        }
    }

    /**
     * Padding is rebuilt from the snapshot in extra plus the current insets, so repeated calls
     * never stack insets on earlier ones. In RTL the snapshot's end goes on the left: start 16,
     * end 8 and left inset 24 give left padding 40 in LTR and 32 in RTL.
     */
    override fun onApplyInsets(view: View, insets: WindowInsetsInfo): WindowInsetsInfo {
        val callback = this.target as SheetInsetsCallback
        val padding = this.extra as PaddingSnapshot
        val start = padding.start
        val end = padding.end
        val bottom = padding.bottom

        val impl: WindowInsetsImpl = insets.impl
        // Two masks are read from the same insets: 519 feeds the padding and margins, 32 only the
        // gesture bottom inset.
        val systemInsets: InsetValues = impl.getInsets(519)
        val gestureInsets: InsetValues = impl.getInsets(32)

        val bottomSheetBehavior: BottomSheetBehavior<*> = callback.behavior
        val insetTop = systemInsets.top
        val insetRight = systemInsets.right
        val insetLeft = systemInsets.left

        // insetTop is stored on every pass, whatever the padding flags say.
        callback.insetTop = insetTop

        val isRtl: Boolean = ViewHelpers.isLayoutRtl(view)
        // Sides whose flag is off keep the view's current padding, and the top padding is never
        // changed here.
        var paddingBottom: Int = view.paddingBottom
        var paddingLeft: Int = view.paddingLeft
        var paddingRight: Int = view.paddingRight

        val padBottom = callback.paddingBottomSystemWindowInsets
        if (padBottom) {
            callback.insetBottom = insets.bottomInset()
            paddingBottom = callback.insetBottom + bottom
        }
        if (callback.paddingLeftSystemWindowInsets) {
            paddingLeft = (if (isRtl) end else start) + insetLeft
        }
        if (callback.paddingRightSystemWindowInsets) {
            paddingRight = (if (isRtl) start else end) + insetRight
        }

        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // A margin is written only when its flag is set and the value differs, and layoutParams is
        // reassigned only then, which avoids an extra layout request when nothing moved.
        var changed = false
        if (callback.marginLeftSystemWindowInsets && layoutParams.leftMargin != insetLeft) {
            layoutParams.leftMargin = insetLeft
            changed = true
        }
        if (callback.marginRightSystemWindowInsets && layoutParams.rightMargin != insetRight) {
            layoutParams.rightMargin = insetRight
            changed = true
        }
        if (callback.marginTopSystemWindowInsets && layoutParams.topMargin != systemInsets.top) {
            layoutParams.topMargin = systemInsets.top
            changed = true
        }
        if (changed) {
            view.layoutParams = layoutParams
        }

        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        val handleGestureInsets = callback.handleGestureInsets
        if (handleGestureInsets) {
            callback.gestureInsetBottom = gestureInsets.bottom
        }
        // The sheet is laid out again only when this pass stored a new bottom inset or gesture inset.
        if (padBottom || handleGestureInsets) {
            view.requestLayout()
        }
        return insets
    }

    /**
     * Scans the registered providers under the registry lock and returns the one under the
     * SavedStateHandlesProvider key, or null when none is registered.
     */
    fun getSavedStateHandlesProvider(): StateProvider? {
        val registry = this.target as SavedStateAttacher
        synchronized(registry.savedStateRegistry) {
            for (entry in registry.providers.entries) {
                val key = entry.key as String
                val provider = entry.value as StateProvider
                if (key == "androidx.lifecycle.internal.SavedStateHandlesProvider") {
                    return provider
                }
            }
            return null
        }
    }

    /**
     * Acts only on the first attribute named id: the set is parsed from the parser's current
     * position and stored in extra under that id, then the method returns. With no id attribute,
     * nothing is parsed or stored.
     */
    fun loadConstraintSet(context: Context, xmlConstraintsID: XmlResourceParser) {
        val constraintSet = ConstraintTable()
        val n: Int = xmlConstraintsID.attributeCount
        val parser = xmlConstraintsID
        for (i in 0 until n) {
            if ("id" == parser.getAttributeName(i)) {
                val value = parser.getAttributeValue(i)
                // A value with a slash is resolved by resource name. One without a slash falls
                // back to the number after its first character, so "x12" gives 12, and a
                // non-numeric remainder throws NumberFormatException. A one-character value is
                // only logged and leaves mId at -1.
                var mId =
                    if (value.contains("/")) context.resources.getIdentifier(
                        value.substring(value.indexOf('/') + 1),
                        "id",
                        context.packageName
                    ) else -1
                if (mId == -1) {
                    if (value.length > 1) {
                        mId = value.substring(1).toInt()
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }
                var constraintID: ConstraintEntry? = null
                try {
                    // Walks events until END_DOCUMENT or the ConstraintSet end tag. Constraint,
                    // Guideline and Barrier each open a new entry, and the nested tags fill the
                    // open entry, throwing with the parser line number when none is open.
                    var eventType: Int = parser.eventType
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        when (eventType) {
                            XmlPullParser.START_DOCUMENT -> parser.name
                            XmlPullParser.START_TAG -> when (parser.name) {
                                "Constraint" -> constraintID = ConstraintTable.createConstraint(context, Xml.asAttributeSet(parser))
                                "Guideline" -> {
                                    constraintID = ConstraintTable.createConstraint(context, Xml.asAttributeSet(parser))
                                    constraintID.layout.isGuideline = true
                                }
                                "Barrier" -> {
                                    constraintID = ConstraintTable.createConstraint(context, Xml.asAttributeSet(parser))
                                    constraintID.layout.helperType = 1
                                }
                                "CustomAttribute" -> constraintID?.run {
                                    CustomAttributes.parse(context, parser, customAttributes)
                                } ?: throw RuntimeException(
                                    "XML parser error must be within a Constraint " + parser.lineNumber
                                )
                                "PropertySet" -> constraintID?.run {
                                    propertySet.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                } ?: throw RuntimeException(
                                    "XML parser error must be within a Constraint "
                                            + parser.lineNumber
                                )
                                "Layout" -> constraintID?.run {
                                    layout.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                } ?: throw RuntimeException(
                                    "XML parser error must be within a Constraint " + parser.lineNumber
                                )
                                "Transform" -> constraintID?.run {
                                    transform.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                } ?: throw RuntimeException(
                                    "XML parser error must be within a Constraint "
                                            + parser.lineNumber
                                )
                                "Motion" -> constraintID?.run {
                                    motion.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                } ?: throw RuntimeException(
                                    "XML parser error must be within a Constraint "
                                            + parser.lineNumber
                                )
                                else -> {
                                }
                            }
                            XmlPullParser.END_TAG -> {
                                val name = parser.name
                                if ("ConstraintSet" == name) {
                                    break
                                }
                                // Only Constraint and Guideline end tags commit the open entry,
                                // keyed by its viewId, and then reset it to null.
                                if (name.equals("Constraint", ignoreCase = true) || name.equals("Guideline", ignoreCase = true)) {
                                    constraintSet.constraints.put(constraintID!!.viewId, constraintID)
                                    constraintID = null
                                }
                            }
                        }
                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                (this.extra as SparseArray<ConstraintTable>).put(mId, constraintSet)
                return
            }
        }
    }

    /**
     * Attaches if needed, then requires the lifecycle state to be below STARTED and allows
     * only one restore. A null bundle or a missing key still marks the registry restored, with no
     * saved state.
     */
    fun performRestore(bundle: Bundle?) {
        (this.target as SavedStateAttacher).run {
            val lifecycle = owner
            if (!attached) {
                attach()
            }
            check(lifecycle.lifecycle.currentState < Lifecycle.State.STARTED) {
                "performRestore cannot be called when owner is ${lifecycle.lifecycle.currentState}"
            }
            check(!restored) { "SavedStateRegistry was already restored." }
            savedState = if (bundle != null && bundle.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key"))
                BundleUtils.requireBundle(bundle, "androidx.lifecycle.BundlableSavedStateRegistry.key")
            else null
            // restored is set only after both checks pass, so a failed call leaves the registry
            // restorable and consumeRestoredStateForKey still refuses to run.
            restored = true
        }
    }

    /**
     * Starts from any restored state not yet consumed, then writes each provider's fresh bundle
     * under its key, so new output replaces stale restored data for the same key. When both are
     * empty nothing is written, and a later restore then sees null saved state.
     */
    fun performSave(outBundle: Bundle) {
        (this.target as SavedStateAttacher).run {
            val components = BundleUtils.bundleOf(*arrayOf<Pair<String, Any?>>())
            var savedState = savedState
            if (savedState != null) {
                components.putAll(savedState)
            }
            synchronized(savedStateRegistry) {
                for (entry in providers.entries) {
                    val key = entry.key as String
                    components.putBundle(
                        key,
                        (entry.value as StateProvider).saveState()
                    )
                }
            }
            if (!components.isEmpty) {
                outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components)
            }
        }
    }

    /**
     * Clears the requested bit and returns the matching info; a holder without that bit gets null
     * and nothing changes. Example: flags 12 with flag 4 leave 8, so the record stays and preInfo
     * is returned; a later call with 8 leaves 0, and the record is removed, wiped and released.
     * The info is read before the wipe, so the returned value survives recycling.
     */
    fun popInfo(holder: ItemHolder, flag: Int): HolderInfo? {
        val records = this.target as SimpleMap<ItemHolder, ViewRecord>
        val index = records.indexOfKey(holder)
        if (index >= 0) {
            val record: ViewRecord? = records.valueAt(index)
            if (record != null && (record.flags and flag) != 0) {
                record.flags = record.flags and flag.inv()
                val flags: Int = record.flags
                // 4 = PRE, 8 = POST; the record is recycled once neither is left
                val info: HolderInfo? = when (flag) {
                    4 -> record.preInfo
                    8 -> record.postInfo
                    else -> throw IllegalArgumentException("Must provide flag PRE or POST")
                }
                if (flags and 12 == 0) {
                    records.removeAt(index)
                    record.flags = 0
                    record.preInfo = null
                    record.postInfo = null
                    ViewRecord.POOL.release(record)
                }
                return info
            }
        }
        return null
    }

    /**
     * A duplicate key throws IllegalArgumentException and keeps the first provider; the check and
     * the insert share the registry lock.
     */
    fun registerSavedStateProvider(key: String, provider: StateProvider) {
        (this.target as SavedStateAttacher).run {
            synchronized(savedStateRegistry) {
                require(!providers.containsKey(key)) {
                    "SavedStateProvider with the given key is already registered"
                }
                providers[key] = provider
            }
        }
    }

    /**
     * Clears bit 1 only; the other bits and stored infos stay, and an untracked holder is ignored.
     */
    fun clearFlag(holder: ItemHolder) {
        val record: ViewRecord = (this.target as SimpleMap<ItemHolder, ViewRecord>).get(holder) ?: return
        record.flags = record.flags and 1.inv()
    }

    /**
     * Matching is by identity, from the last index down, and stops at the first match. A slot that
     * already holds DELETED is left as it is. The holder's ViewRecord, if any, is then wiped and
     * returned to the pool.
     */
    fun removeHolder(holder: ItemHolder) {
        val changes = extra as LongKeyedArray<ItemHolder>
        var index = changes.size() - 1
        // mark the holder's slot as deleted
        while (index >= 0) {
            if (holder !== changes.valueAt(index)) {
                index -= 1
                continue
            }
            val values = changes.values
            val current = values[index]
            val deleted = Sentinels.DELETED
            if (current !== deleted) {
                values[index] = deleted
                changes.garbage = true
            }
            break
        }

        (target as SimpleMap<ItemHolder, ViewRecord>).remove(holder)?.let {
            it.flags = 0
            it.preInfo = null
            it.postInfo = null
            ViewRecord.POOL.release(it)
        }
    }

    /**
     * Fails once the registry is disabled, and creates the provider in extra on the first call.
     * The reflective lookup only checks that a no-argument constructor exists, turning its absence
     * into IllegalArgumentException before the class name is added.
     */
    fun scheduleRecreation() {
        check((target as SavedStateAttacher).enabled) {
            "Can not perform this action after onSaveInstanceState"
        }
        if (extra == null) {
            extra = RecreationProvider(this)
        }
        try {
            LegacySavedStateHandleController.OnRecreation::class.java.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw IllegalArgumentException("Class ${LegacySavedStateHandleController.OnRecreation::class.java.simpleName} must have " +
                    "default constructor in order to be automatically recreated", e)
        }
        val element = LegacySavedStateHandleController.OnRecreation::class.java.name
        (extra as RecreationProvider?)?.let {
            it.classes.add(element)
        }
    }

    /**
     * Stores the requested content padding and applies it with the card's shadow padding added on
     * each side, so left 8 with a shadow inset of 4 applies 12.
     */
    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val padding = extra as CardFrame
        padding.contentPadding.set(left, top, right, bottom)
        val inset = padding.shadowPadding
        CardFrame.applyPadding(
            padding,
            left + inset.left,
            top + inset.top,
            right + inset.right,
            bottom + inset.bottom
        )
    }
}
