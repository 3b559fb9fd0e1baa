/*
 * Handles a LinkedME deep link: it stores the link's "id" control parameter under the preference
 * key "inviteId", then opens MainActivity and finishes. Without the "lmLinkProperties" extra it
 * neither navigates nor finishes.
 */
package com.misaria.g08android.ui.mine.family

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.blankj.utilcode.util.SPUtils
import com.misaria.g08android.ui.MainActivity
import com.microquation.linkedme.android.util.LinkProperties

class MiddleActivity:AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val linkProperties = intent.getParcelableExtra<LinkProperties>("lmLinkProperties")
        if (linkProperties != null) {
            val controlParams = linkProperties.controlParams
            var inviteId = controlParams.get("id")

            SPUtils.getInstance().put("inviteId",inviteId)

            startActivity(Intent(this, MainActivity::class.java))
            finish()

        }
    }
}
