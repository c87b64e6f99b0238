/*
 * Mutable holder for one update download and its status-bar notification: the texts to show, the
 * download URL, icon, layout and view resource ids, the market partner and the name of the file to
 * install.
 */
package com.fenlezo.android.framework.update;

public class UpdateBuilder {

    public String description;
    public String downloadStr;
    public String downloadUrl;
    public String failMsg;                 //下载失败的信息（显示在notification上）
    public int iconId;                    // 状态栏里面的图标（小图标）
    public String successMsg;

    public int notifyLayout;              //所显示的RemoteView
    public int imageId;                   //方式一时对应ImageView控件的id值，显示安装结果图片
    public int progressBarId;             //方式二时对应progressDialog控件的id值；显示下载详情

    public int imageViewId;               //更新安装结果的视图ImageView
    public int notificationTvId;          //更新安装结果的视图的文字TextView
    public RemoteStableVersion.Partner partner; //应用市场
    public String installFileName;

    /**
     * Only setter here; every other field is public and assigned directly.
     */
    public void setPartner(RemoteStableVersion.Partner partner) {
        this.partner = partner;
    }
}
