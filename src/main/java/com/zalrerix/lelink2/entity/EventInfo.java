package com.zalrerix.lelink2.entity;

import java.util.List;
import java.util.Map;

/**
 * Reply of events: the events array, newest first (create_time and the event fields).
 */
public class EventInfo extends Response {
	private List<Map<String, Object>> events;

	public List<Map<String, Object>> getEvents() {
		return events;
	}
}
