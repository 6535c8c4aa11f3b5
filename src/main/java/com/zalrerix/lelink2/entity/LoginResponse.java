package com.zalrerix.lelink2.entity;

/**
 * Reply of user/login: the session token and the user id.
 */
public class LoginResponse extends Response {
	private String token;
	private String user_id;

	public String getToken() {
		return token;
	}

	public String getUser_id() {
		return user_id;
	}
}
