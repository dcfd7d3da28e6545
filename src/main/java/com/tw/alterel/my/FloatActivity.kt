/*
 * Settings screen for a floating window with two switches, both persisted as booleans in the
 * "config" preferences and mirrored by on/off icons. The first switch starts or stops
 * FloatingService and passes the desk-only flag as an extra. On API 23+ it first detours through
 * the system overlay permission page when drawing over other apps is not allowed, and
 * onActivityResult completes that detour. The second switch only broadcasts the new desk-only
 * flag, which reaches FloatingService while its receiver is registered.
 */
package com.tw.alterel.my

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.qingmang.alterel.R
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.utils.Candy
import com.tw.alterel.common.utils.FloatWindowManager

class FloatActivity : BaseActivity() {
    //标记是否打开悬浮窗
    private var isOpenFloat = false
    //标记是否显示桌面
    private var isShowOnDesk = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_float_ball_setting)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.title_suspended_window);
        //读取存储的标记数据
        isOpenFloat = Candy.spReadBoolean("config", "isOpenFloat", false)
        isShowOnDesk = Candy.spReadBoolean("config", "isShowOnDesk", false)
        //初始化显示图标
        findViewById<ImageView>(R.id.open_float_window).setImageResource(
                if (isOpenFloat) R.drawable.icon_on else R.drawable.icon_off
        )
        findViewById<ImageView>(R.id.show_on_desk).setImageResource(
                if (isShowOnDesk) R.drawable.icon_on else R.drawable.icon_off
        )
        initListener();
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the about and feedback screens, back here just finishes.
                finish();
            }
        });

        //悬浮窗开关监听
        findViewById<ImageView>(R.id.open_float_window).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //反转标签
                isOpenFloat = !isOpenFloat
                //存储标记数据
                Candy.spWrite("config", "isOpenFloat", isOpenFloat)
                //保存新的UI效果
                findViewById<ImageView>(R.id.open_float_window).setImageResource(
                        if (isOpenFloat) R.drawable.icon_on else R.drawable.icon_off
                )
                //"加强校验"
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this@FloatActivity)){
                    // Request code 3 is what onActivityResult matches on; the package URI opens
                    // the overlay setting for this app directly.
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" +this@FloatActivity.packageName))
                    startActivityForResult(intent,3)
                }else{
                    //传递isShowOnDesk
                    val serviceIntent = Intent(this@FloatActivity, FloatingService::class.java)
                    // The extra sets the service's display mode when it starts; the service reads
                    // the stored preference only when it is restarted without an intent.
                    serviceIntent.putExtra("isShowOnDesk", isShowOnDesk)
                    if (isOpenFloat) {
                        //启动服务
                        startService(serviceIntent)
                    } else {
                        stopService(serviceIntent)
                        //双保险，这里也需要删除除
                        FloatWindowManager.removeSmallWindow(applicationContext)
                        FloatWindowManager.removeBigWindow(applicationContext)
                    }
                }

            }
        });
        findViewById<ImageView>(R.id.show_on_desk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //反转标签
                isShowOnDesk = !isShowOnDesk
                //存储标记数据
                Candy.spWrite("config", "isShowOnDesk", isShowOnDesk)
                findViewById<ImageView>(R.id.show_on_desk).setImageResource(
                        if (isShowOnDesk) R.drawable.icon_on else R.drawable.icon_off
                )
                // The action string must match the one FloatingService registers its receiver for.
                // If the service is not running, nothing receives this broadcast, and the new mode
                // applies from the extra or preference on the next start.
                val intent = Intent("com.fengchi.broadcastreceiver.MYRECEIVER")
                intent.putExtra("isShowOnDesk",isShowOnDesk);

                //发送数据
                this@FloatActivity.sendBroadcast(intent)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Example: the user enables the switch, is sent to settings and returns without granting;
        // canDrawOverlays is still false, so isOpenFloat is reset to false, saved and shown off.
        // If permission was granted, the service is started or stopped per the flag, as in the
        // click handler but without the window removal calls.
        if (requestCode == 3) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)){
                isOpenFloat = false
                Candy.spWrite("config", "isOpenFloat", isOpenFloat)
                //保存新的UI效果
                findViewById<ImageView>(R.id.open_float_window).setImageResource(
                        if (isOpenFloat) R.drawable.icon_on else R.drawable.icon_off
                )
            }else{
                //传递isShowOnDesk
                val serviceIntent = Intent(this, FloatingService::class.java)
                serviceIntent.putExtra("isShowOnDesk", isShowOnDesk)
                if (isOpenFloat) {
                    //启动服务
                    startService(serviceIntent)
                } else {
                    stopService(serviceIntent)
                }
            }
        }
    }
}
