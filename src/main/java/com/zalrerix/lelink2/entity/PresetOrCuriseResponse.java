/*
 * Response bean whose data is a list of Info entries, each holding an id, a type, begin and end
 * times, a switch value, an interval and a file path, all stored as strings. There is no parsing
 * or validation, so times and switch values keep whatever text was set. The spellings curise and
 * inyerval appear in both fields and accessors and must be used exactly as spelled.
 */
package com.zalrerix.lelink2.entity;

import java.util.List;

public class PresetOrCuriseResponse extends Response {
	
	/**
	 * Null until set; the list is stored and returned as the same reference that was passed in.
	 */
	private List<Info> data;

	public List<Info> getData() {
		return data;
	}

	public void setData(List<Info> data) {
		this.data = data;
	}

	public static class Info {
		private String id;
		private String curise_type;
		private String curise_begin_time;
		private String curise_end_time;
		private String curise_switch;
		private String cruise_inyerval_time;
		private String file_path;


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCurise_begin_time() {
			return curise_begin_time;
		}

		public void setCurise_begin_time(String curise_begin_time) {
			this.curise_begin_time = curise_begin_time;
		}

		public String getCurise_end_time() {
			return curise_end_time;
		}

		public void setCurise_end_time(String curise_end_time) {
			this.curise_end_time = curise_end_time;
		}

		public String getCurise_switch() {
			return curise_switch;
		}

		public void setCurise_switch(String curise_switch) {
			this.curise_switch = curise_switch;
		}

		public String getCruise_inyerval_time() {
			return cruise_inyerval_time;
		}

		public void setCruise_inyerval_time(String cruise_inyerval_time) {
			this.cruise_inyerval_time = cruise_inyerval_time;
		}

		public String getCurise_type() {
			return curise_type;
		}

		public void setCurise_type(String curise_type) {
			this.curise_type = curise_type;
		}

		public String getFile_path() {
			return file_path;
		}

		public void setFile_path(String file_path) {
			this.file_path = file_path;
		}
	}
}
