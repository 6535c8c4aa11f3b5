package com.zalrerix.lelink2.base;

import android.app.Application;

import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.context.AppContextHolder;
import com.zalrerix.lelink2.util.bus.RxBus;

import rx.Observable;

/**
 * Base application: holds the process-wide instance, the event bus that screens post to and
 * subscribe on, and the debug switch that LogUtil reads.
 */
public class FApplication extends Application {

	public static boolean debugEnabled = true;

	private static FApplication instance = null;
	private static final RxBus bus = new RxBus();

	/** Subclasses clear this before super.onCreate(). */
	protected boolean initFlag = true;

	private ApiConfig.Operation videoSource = ApiConfig.Operation.OPERATION_CLOUD;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppContextHolder.init(this);
	}

	public static FApplication getInstance() {
		return instance;
	}

	public static RxBus getBus() {
		return bus;
	}

	public static RxBus getEventBus() {
		return bus;
	}

	public static RxBus getRxBus() {
		return bus;
	}

	public Observable<Object> toObservable() {
		return bus.observe();
	}

	public Observable<Object> observeBus() {
		return bus.observe();
	}

	public void post(Object event) {
		bus.post(event);
	}

	public void postEvent(Object event) {
		bus.post(event);
	}

	public void postAction(Object action) {
		bus.post(action);
	}

	public void postLifecycleEvent(Object event) {
		bus.post(event);
	}

	/** Where recordings play back from, as the player's source dialog set it last. */
	public ApiConfig.Operation getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(ApiConfig.Operation videoSource) {
		this.videoSource = videoSource;
	}
}
