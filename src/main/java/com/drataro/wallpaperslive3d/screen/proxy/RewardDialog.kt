/*
 * A dialog whose positive button hands the reward flow back to its host activity.
 */
package com.drataro.wallpaperslive3d.screen.proxy

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.drataro.wallpaperslive3d.R

/**
 * Offers 90 more minutes of proxy time for watching an ad.
 */
class RewardDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.reward_title)
            .setMessage(R.string.reward_text)
            .setPositiveButton(R.string.reward_get) { _, _ -> (requireActivity() as ProxyActivity).loadRewardInter() }
            .setNegativeButton(R.string.close, null)
            .create()

    companion object {
        const val TAG = "RewardDialog"
    }
}
