/*
 * Sets up the application process: onCreate stores the instance in a static field and enables
 * Umeng push. It saves the registration id to user preferences when registration reports it,
 * routes push intents to NewOrderPushService, and starts that service.
 */
package com.calvedor.sender;

import android.app.Application;
import android.content.Intent;

import com.calvedor.sender.services.NewOrderPushService;
import com.calvedor.sender.sharef.UserInfosPref;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class SenderApplication extends Application {
	
	/**
	 * Assigned in onCreate, so getContext returns null if called before the Application is
	 * created.
	 */
	private static SenderApplication instance;
	private PushAgent mPushAgent;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this ;
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				UserInfosPref.getInstance(getApplicationContext()).setUmengToken(registrationId);
				
			}
		});

		mPushAgent.setPushIntentServiceClass(NewOrderPushService.class);
		
		
		//启动推送服务
		startService(new Intent(this, NewOrderPushService.class));
	}
	

	public static SenderApplication getContext() {
		return instance;
	}
	
	/**
	 * Fetches the agent itself if onCreate has not yet set the field.
	 */
	public PushAgent getPushAgent() {
		if (null == mPushAgent) {
			mPushAgent = PushAgent.getInstance(this);
		}
		return mPushAgent ;
	}
	
}
