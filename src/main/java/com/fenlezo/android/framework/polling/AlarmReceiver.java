/*
 * Schedules and runs background polling from system broadcasts. After boot it registers a
 * repeating alarm every Config.POLLING_INTERVAL; on other broadcasts it instantiates the class
 * named by Config.ALARM_POLLING_NAME and either polls or stores a push_flag_has timestamp in
 * Preferences, which a later connectivity or power broadcast consumes.
 */
package com.fenlezo.android.framework.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.AlarmSign;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.Utils;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			//系统启动后注册定时器
			AlarmSign registerAlarm = new AlarmSign(context);
			registerAlarm.setAlarmTime(AlarmSign.RA_ACTION, System.currentTimeMillis() + Config.POLLING_INTERVAL, Config.POLLING_INTERVAL);
		}else{
			//当接到广播时，做定时相关操作
			try {
				// Loaded by reflection on each broadcast, so the class must be an AbstractPolling
				// with a public no-argument constructor.
				AbstractPolling mPolling = (AbstractPolling)Class.forName(Config.ALARM_POLLING_NAME).newInstance();
				
				//夜间直接buffer轮询标记等待调入
				Date current=new Date();
				// Night runs from 22:00 to 08:59: at 08:30 getHours() is 8 and the poll is
				// deferred, at 09:00 it runs. This check precedes the action check, so
				// connectivity and power broadcasts at night also only set the flag.
				if(current.getHours()>=22 || current.getHours()<=8){
					Preferences.getInstance().save("push_flag_has", String.valueOf(current.getTime()));
					return;
				}

				if(AlarmSign.RA_ACTION.equals(intent.getAction())){
					//当为提醒定时器的时候
					if(Utils.isConnected(context)){
						//当有网络连接的时候执行轮询
						mPolling.doPolling();
					}else{
						//存到本地，下次网络连接的时候自动触发
						Preferences.getInstance().save("push_flag_has", String.valueOf(current.getTime()));
					}
				}else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
					//当网络变化或者联入电源的时候执行，存在轮询标记时
					if(Utils.isConnected(context) && !TextUtils.isEmpty(Preferences.getInstance().get("push_flag_has"))){
						mPolling.doPolling();
						// The flag is deleted only after doPolling returns; if polling throws, the
						// flag stays for the next broadcast.
						Preferences.getInstance().delete("push_flag_has");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.d("handle alarm polling error...");
			}
		}
        
	} 

}
