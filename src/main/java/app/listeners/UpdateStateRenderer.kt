/*
 * Turns an update decision into UI state on the main activity. The decision is computed off the
 * main thread, then its level either clears a block, shows a dismissible banner, or raises a full
 * overlay that pauses the web view. The activity's blocked flag carries over between calls, so
 * after a required update, later hint results leave the banner hidden until a NONE result clears
 * the block.
 */
package app.listeners

import android.view.View
import com.garberix.app.MainActivity
import com.garberix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.update.UpdateDecision
import app.update.UpdateGateCheck
import app.update.UpdateLevel

object UpdateStateRenderer {

    /**
     * Fetches the update decision on IO, then shows or hides the soft-update
     * banner and the hard-update overlay.
     */
    suspend fun render(activity: MainActivity) {
        val gate = activity.updateGate
        @Suppress("UNCHECKED_CAST")
        val decision = withContext(Dispatchers.IO, UpdateGateCheck(gate, null) as suspend CoroutineScope.() -> UpdateDecision?) ?: return
        val isPlayStore = decision.viaPlayStore

        when (decision.level) {
            UpdateLevel.NONE -> {
                // The web view is resumed only when this branch ends a block, so it pairs with the
                // onPause in the REQUIRED branch and is never resumed twice.
                if (activity.blocked) {
                    activity.blocked = false
                    activity.binding.hardUpdateOverlay.visibility = View.GONE
                    activity.webView.onResume()
                }
                activity.binding.softUpdateBanner.visibility = View.GONE
            }

            UpdateLevel.HINT -> {
                if (activity.blocked) return // hard already wins
                // A non-null message from the decision wins; otherwise the text comes from a Play
                // Store or generic string resource, with latestVersionName as its format argument.
                activity.binding.softUpdateMessage.text = decision.message
                    ?: activity.getString(
                        if (isPlayStore) R.string.update_play_message else R.string.update_soft_message,
                        decision.latestVersionName
                    )
                activity.binding.softUpdateButton.text = activity.getString(
                    if (isPlayStore) R.string.update_now_play else R.string.update_now
                )
                // Both buttons get the same decision and differ only in the code passed, 1 here
                // and 2 for dismiss.
                activity.binding.softUpdateButton.setOnClickListener(UpdateClickListener(activity, decision, 1))
                activity.binding.softUpdateDismissButton.setOnClickListener(UpdateClickListener(activity, decision, 2))
                activity.binding.softUpdateBanner.visibility = View.VISIBLE
            }

            UpdateLevel.REQUIRED -> {
                // Setting blocked first makes any later HINT render return early, and the splash
                // and banner are hidden so that only the overlay is shown.
                activity.blocked = true
                activity.hideSplash(false)
                activity.binding.splash.visibility = View.GONE
                activity.binding.softUpdateBanner.visibility = View.GONE
                activity.binding.hardUpdateTitle.text = activity.getString(
                    if (isPlayStore) R.string.update_hard_play_title else R.string.update_hard_title
                )
                activity.binding.hardUpdateMessage.text = decision.message
                    ?: activity.getString(
                        if (isPlayStore) R.string.update_play_message else R.string.update_hard_message,
                        decision.latestVersionName
                    )
                activity.binding.hardUpdateButton.text = activity.getString(
                    if (isPlayStore) R.string.update_now_play else R.string.update_now
                )
                activity.binding.hardUpdateButton.setOnClickListener(UpdateClickListener(activity, decision, 0))
                activity.binding.hardUpdateOverlay.visibility = View.VISIBLE
                activity.webView.onPause()
            }
        }
    }
}
