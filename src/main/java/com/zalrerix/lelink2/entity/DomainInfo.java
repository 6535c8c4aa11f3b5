/*
 * Response bean whose result holds a set of server domain strings. DomainConfig stores nine named
 * domains, shadow_domain through shadow_domain6 plus twinkle, message and sirius, each with a
 * plain getter and setter. Nothing here validates or defaults them, so an unset domain reads as
 * null and callers must check for that before using it.
 */
package com.zalrerix.lelink2.entity;

public class DomainInfo extends Response {
	/**
	 * Null until set; holds the domain values carried by this response.
	 */
	private DomainConfig result;

	public DomainConfig getResult() {
		return result;
	}

	public void setResult(DomainConfig result) {
		this.result = result;
	}

	/**
	 * The shadow domains are separate fields, not a list, so adding another means adding a new
	 * field with its own getter and setter.
	 */
	public static class DomainConfig {
		private String shadow_domain;
		private String twinkle_domain;
		private String message_domain;
		private String sirius_domain;
		private String shadow_domain2;
		private String shadow_domain3;
		private String shadow_domain4;
		private String shadow_domain5;
		private String shadow_domain6;

		public String getShadow_domain() {
			return shadow_domain;
		}

		public void setShadow_domain(String shadow_domain) {
			this.shadow_domain = shadow_domain;
		}

		public String getTwinkle_domain() {
			return twinkle_domain;
		}

		public void setTwinkle_domain(String twinkle_domain) {
			this.twinkle_domain = twinkle_domain;
		}

		public String getMessage_domain() {
			return message_domain;
		}

		public void setMessage_domain(String message_domain) {
			this.message_domain = message_domain;
		}

		public String getSirius_domain() {
			return sirius_domain;
		}

		public void setSirius_domain(String sirius_domain) {
			this.sirius_domain = sirius_domain;
		}

		public String getShadow_domain2() {
			return shadow_domain2;
		}

		public void setShadow_domain2(String shadow_domain2) {
			this.shadow_domain2 = shadow_domain2;
		}

		public String getShadow_domain3() {
			return shadow_domain3;
		}

		public void setShadow_domain3(String shadow_domain3) {
			this.shadow_domain3 = shadow_domain3;
		}

		public String getShadow_domain4() {
			return shadow_domain4;
		}

		public void setShadow_domain4(String shadow_domain4) {
			this.shadow_domain4 = shadow_domain4;
		}

		public String getShadow_domain5() {
			return shadow_domain5;
		}

		public void setShadow_domain5(String shadow_domain5) {
			this.shadow_domain5 = shadow_domain5;
		}

		public String getShadow_domain6() {
			return shadow_domain6;
		}

		public void setShadow_domain6(String shadow_domain6) {
			this.shadow_domain6 = shadow_domain6;
		}
	}
}
