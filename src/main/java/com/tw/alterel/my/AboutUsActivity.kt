/*
 * Shows a static about screen: a title, the app name formatted with a fixed version string, and
 * three tappable views that each start another activity without finishing this one.
 */
package com.tw.alterel.my

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.qingmang.alterel.R
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity

class AboutUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.setting_about_us);
        // The version is passed as the format argument of app_name_tip, so changing the shown
        // version means editing this literal.
        findViewById<TextView>(R.id.about_us_name).text = resources.getString(R.string.app_name_tip,"1.2.0");
        initListener();
    }

    private fun initListener() {
        // The top icon opens MainActivity through a new Intent instead of finishing this screen.
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@AboutUsActivity,MainActivity::class.java))
            }
        });
        // The view with id agreement_privacy leads to the service agreement, while
        // agreement_private leads to the privacy policy.
        findViewById<TextView>(R.id.agreement_privacy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@AboutUsActivity,ServiceAgreementActivity::class.java));
            }
        });
        findViewById<TextView>(R.id.agreement_private).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@AboutUsActivity,PrivacyPolicyActivity::class.java))
            }
        });
    }

}
