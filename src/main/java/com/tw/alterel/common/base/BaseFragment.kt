/*
 * Keeps each subclass fragment registered on the default EventBus from onCreate to onDestroy, with
 * GlobalEvent posts delivered on the main thread to onMsgEvent, which subclasses override.
 */
package com.tw.alterel.common.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tw.alterel.common.utils.GlobalEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws when an object is registered twice, so the check avoids that.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMsgEvent(event: GlobalEvent) {
    }
}
