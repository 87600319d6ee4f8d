/*
 * Holds a serializable record with a string tp, an integer status and a nested TaskDetail that
 * carries one task's id, title, video URL, video time and skip URL. It is a plain bean with
 * getters and setters only, no checks or defaults, so any field may be null or zero.
 */
package com.quavatro.cyvozo.business.room.adsvideo.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class CloseAndOpenEntity implements ProguardKeep, Serializable {

	private String tp;
	private int status;
	private TaskDetail data;

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public TaskDetail getData() {
		return data;
	}

	public void setData(TaskDetail data) {
		this.data = data;
	}

	/**
	 * Serializable on its own because serializing the outer object also serializes this nested
	 * field. Its setters take snake_case parameter names but store into camelCase fields.
	 */
	public static class TaskDetail implements Serializable {

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String task_id) {
			this.taskId = task_id;
		}

		public int getVideoTime() {
			return videoTime;
		}

		public void setVideoTime(int video_time) {
			this.videoTime = video_time;
		}

		public String getSkipUrl() {
			return skipUrl;
		}

		public void setSkipUrl(String skip_url) {
			this.skipUrl = skip_url;
		}

		public String getTaskTitle() {
			return taskTitle;
		}

		public void setTaskTitle(String task_title) {
			this.taskTitle = task_title;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setVideoUrl(String video_url) {
			this.videoUrl = video_url;
		}

		private String taskId;
		private int videoTime;
		private String skipUrl;
		private String taskTitle;
		private String videoUrl;


	}
}
