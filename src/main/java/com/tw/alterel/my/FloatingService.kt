/*
 * Keeps a small floating window shown or hidden according to a display mode: in desk mode the
 * window belongs only on a home screen, otherwise on every screen. The mode comes from the start
 * intent, a broadcast from the settings screen, or stored preferences. It lives in isShowOnDesk,
 * which the receiver, showFloatingWindow and the timer task all read. A Timer checks every 500 ms
 * on its own thread and posts window changes to the handler, while the receiver and start path
 * call FloatWindowManager directly.
 */
package com.tw.alterel.my

import android.app.ActivityManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.IBinder
import com.tw.alterel.common.utils.Candy
import com.tw.alterel.common.utils.FloatWindowManager
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class FloatingService : Service(){
    private var timer: Timer? = null
    /**
     * Created when the service is constructed, which happens on the main thread, so posts from the
     * timer thread run window changes on the main looper.
     */
    private val handler = android.os.Handler()
    /**
     * true 显示桌面模式
     * false 所有界面模式
     * */
    var isShowOnDesk = false //是否显示桌面

    //广播接收者
    var deskModeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Desk mode on a home screen and all-screens mode both toggle the window: create it if
            // none is showing, otherwise remove the small and big windows. Desk mode away from
            // home only removes. A window removed here is created again by the next RefreshTask
            // tick while the mode still calls for it.
            if (intent.action == "com.fengchi.broadcastreceiver.MYRECEIVER") {
                isShowOnDesk = intent.getBooleanExtra("isShowOnDesk",false);
                if(isShowOnDesk){//显示桌面模式
                    if(isHome()){
                        if(!FloatWindowManager.isWindowShowing()){
                            FloatWindowManager.createSmallWindow(applicationContext)
                        }else if(FloatWindowManager.isWindowShowing()){
                            FloatWindowManager.removeSmallWindow(applicationContext)
                            FloatWindowManager.removeBigWindow(applicationContext)
                        }
                    }else{
                        FloatWindowManager.removeSmallWindow(applicationContext)
                        FloatWindowManager.removeBigWindow(applicationContext)
                    }
                }else{//所有界面模式
                    if(!FloatWindowManager.isWindowShowing()){
                        FloatWindowManager.createSmallWindow(applicationContext)
                    }else if(FloatWindowManager.isWindowShowing()){
                        FloatWindowManager.removeSmallWindow(applicationContext)
                        FloatWindowManager.removeBigWindow(applicationContext)
                    }
                }
            }
        }
    }


    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        /**
         * 采用动态注册广播接收者
         * */
        val filter = IntentFilter()
        filter.addAction("com.fengchi.broadcastreceiver.MYRECEIVER")//注册广播
        registerReceiver(deskModeReceiver, filter)
        showFloatingWindow(intent)
        // The null check keeps repeated start commands from scheduling a second timer; the first
        // tick runs at once and then every 500 ms.
        if (timer == null) {
            timer = Timer()
            timer!!.scheduleAtFixedRate(RefreshTask(), 0, 500)
        }
        // Returning the base class result keeps Service's default restart behaviour, which is why
        // showFloatingWindow has to cope with a null intent.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showFloatingWindow(intent: Intent?) {
        // A restart by the system after the process died brings no intent: the stored mode holds.
        isShowOnDesk = intent?.getBooleanExtra("isShowOnDesk",false) ?: Candy.spReadBoolean("config", "isShowOnDesk", false)

        if(isShowOnDesk){//显示桌面模式
            if(isHome()){
                if(!FloatWindowManager.isWindowShowing()){
                    FloatWindowManager.createSmallWindow(applicationContext)
                }else if(FloatWindowManager.isWindowShowing()){
                    FloatWindowManager.removeSmallWindow(applicationContext)
                    FloatWindowManager.removeBigWindow(applicationContext)
                }
            }else{
                FloatWindowManager.removeSmallWindow(applicationContext)
                FloatWindowManager.removeBigWindow(applicationContext)
            }
        }else{//所有界面模式
            if(!FloatWindowManager.isWindowShowing()){
                FloatWindowManager.createSmallWindow(applicationContext)
            }else if(FloatWindowManager.isWindowShowing()){
                FloatWindowManager.removeSmallWindow(applicationContext)
                FloatWindowManager.removeBigWindow(applicationContext)
            }
        }
    }

    private fun isHome(): Boolean {//返回是否是桌面
        val activityManager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = activityManager.getRunningTasks(1)
        // Only the top task is asked for; the current screen counts as home when its top
        // activity's package is among the launcher packages, and a null top activity never
        // matches.
        return getHomes().contains(runningTasks.get(0).topActivity?.packageName)
    }

    private fun getHomes(): List<String> {//获得属于桌面的应用的应用包名称
        // Launchers are found as activities handling ACTION_MAIN with CATEGORY_HOME; the list is
        // rebuilt on each call, so every timer tick queries the package manager again.
        val names: MutableList<String> = ArrayList()
        val packageManager = this.packageManager
        //属性
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        val resolveInfo = packageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY)
        for (ri in resolveInfo) {
            names.add(ri.activityInfo.packageName)
        }
        return names
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling and clearing the timer stops further ticks and lets a later start create a
        // fresh one.
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
        unregisterReceiver(deskModeReceiver)
    }

    /**
     * 定时任务
     */
    inner class RefreshTask : TimerTask() {
        override fun run() {
            //监听Home事件
            if(isShowOnDesk){
                if(isHome()){
                    if(!FloatWindowManager.isWindowShowing()){
                        handler.post { FloatWindowManager.createSmallWindow(applicationContext)}
                    }
                }else{
                    handler.post {
                        FloatWindowManager.removeSmallWindow(applicationContext)
                        FloatWindowManager.removeBigWindow(applicationContext)
                    }
                }
            }else{
                if(!FloatWindowManager.isWindowShowing()){
                    handler.post { FloatWindowManager.createSmallWindow(applicationContext)}
                }
            }
        }
    }
}
