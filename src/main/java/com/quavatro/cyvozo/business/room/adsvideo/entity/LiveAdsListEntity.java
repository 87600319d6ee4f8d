/*
 * Models a list of ad video tasks: a task time, a tutorial string and a list of TasksBean entries.
 * Each entry carries the award and its unit, cover, id, skip and video URLs, title, status, video
 * time and a shortcut time. LiveAdsAdapter reads each entry's title, status, award and cover to
 * fill one row. Status 1 and status 2 each get their own label, and every other value shares a
 * third label.
 */
package com.quavatro.cyvozo.business.room.adsvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Explain:直播广告任务列表信息
 */

public class LiveAdsListEntity extends BaseModel {

    private int task_time;
    private String task_tutorial;
    /**
     * May be null; LiveAdsAdapter treats a null or empty list as zero rows.
     */
    private List<TasksBean> tasks;

    public int getTask_time() {
        return task_time;
    }

    public void setTask_time(int task_time) {
        this.task_time = task_time;
    }

    public String getTask_tutorial() {
        return task_tutorial;
    }

    public void setTask_tutorial(String task_tutorial) {
        this.task_tutorial = task_tutorial;
    }



    public List<TasksBean> getTasks() {
        return tasks;
    }

    public void setTasks(List<TasksBean> tasks) {
        this.tasks = tasks;
    }

    /**
     * One task row. Serializable so a single task can be passed on by itself, as LiveAdsAdapter
     * does when it hands the bound bean to showTask.
     */
    public static class TasksBean implements Serializable {

        private int task_awards;
        private String task_cover;
        private String task_id;
        private String skip_url;
        private String task_awards_unit;
        private String task_title;
        /**
         * LiveAdsAdapter compares this to 1 and 2. Status 2 blocks playback with a toast, while
         * any value other than 2 can still start the task once the countdown is over.
         */
        private int task_status;
        private int video_time;
        private String video_url;
        /**
         * Unlike the other fields, starts at 5 instead of zero whenever the setter is not called.
         */
        private int shortcut_time=5;



        public int getTask_awards() {
            return task_awards;
        }

        public void setTask_awards(int task_awards) {
            this.task_awards = task_awards;
        }

        public String getTask_cover() {
            return task_cover;
        }

        public void setTask_cover(String task_cover) {
            this.task_cover = task_cover;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getSkip_url() {
            return skip_url;
        }

        public void setSkip_url(String skip_url) {
            this.skip_url = skip_url;
        }

        public String getTask_awards_unit() {
            return task_awards_unit;
        }

        public void setTask_awards_unit(String task_awards_unit) {
            this.task_awards_unit = task_awards_unit;
        }

        public String getTask_title() {
            return task_title;
        }

        public void setTask_title(String task_title) {
            this.task_title = task_title;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public int getTask_status() {
            return task_status;
        }

        public void setTask_status(int task_status) {
            this.task_status = task_status;
        }

        public int getVideo_time() {
            return video_time;
        }

        public void setVideo_time(int video_time) {
            this.video_time = video_time;
        }

        public int getShortcut_time() {
            return shortcut_time;
        }

        public void setShortcut_time(int shortcut_time) {
            this.shortcut_time = shortcut_time;
        }
    }
}
