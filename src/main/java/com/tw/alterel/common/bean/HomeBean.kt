/*
 * Home-screen entry holding a title, an icon, an optional tip resource and a HomeType. It also
 * tracks headState, which starts at readyScan for every new item and moves through the
 * HomeHeadState values as scanning and clearing progress.
 */
package com.tw.alterel.common.bean

class HomeBean {

    constructor(title: String?, icon: Int, homeType: HomeType?, titleTip: Int?) {
        this.title = title
        this.icon = icon
        this.homeType = homeType
        this.titleTip = titleTip
    }


    var title: String? = null
    var icon: Int = 0
    private var homeType: HomeType? = null
    var homeHeadState = HomeHeadState.readyScan
    /**
     * Nullable, so an entry may carry no tip.
     */
    var titleTip: Int? = null

    enum class HomeType {
        notice,//通知图标权限
        accelerate,//基础清理加速
        weixin,//微信清理
        qq,//QQ清理
        shortVideo,//短视频缓存
        software,//获取手机中所有应用
    }

    enum class HomeHeadState {//首页头布局显示状态
        readyScan,//准备开始  且没有扫描到任何垃圾
        scanning,//扫描中
        clear,//清理完成或正在清理
        continues//继续清理
    }


}
