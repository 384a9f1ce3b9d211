/*
 * Shows the given loading view when the SDK reports that a one-key login click has started. It
 * hides the view again when the SDK reports that the click is complete.
 */
package com.qiniu.qloin_cmcc

import android.content.Context
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import com.cmic.gen.sdk.view.GenLoginClickListener
import org.json.JSONObject

class LoginLoadingListener(private val loadingView: ViewGroup) : GenLoginClickListener {
    override fun onLoginClickStart(context: Context?, jsonObject: JSONObject?) {
        loadingView.visibility = VISIBLE
    }

    override fun onLoginClickComplete(context: Context?, jsonObject: JSONObject?) {
        loadingView.visibility = GONE
    }

}
