package com.zalrerix.lelink2.entity;

/** An event on the application bus: a name and the data that goes with it. */
public class BusEvent {
	private final String eventName;
	private final Object data;

	public BusEvent(String eventName, Object data) {
		this.eventName = eventName;
		this.data = data;
	}

	public String getEventName() {
		return eventName;
	}

	public Object getData() {
		return data;
	}
}
