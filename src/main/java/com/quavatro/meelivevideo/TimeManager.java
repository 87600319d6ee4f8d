/*
 * Wraps one shared java.util.Timer thread so callers can run a TimerTask now and then every time
 * milliseconds, and cancel it later. A null task is replaced by one that does nothing.
 */
package com.quavatro.meelivevideo;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeManager {
	private static TimeManager timerManager =  null;
	private Timer timer;
	private TimeManager(){ 
		timer = new Timer("videoSenderH264");
	} 
	
	public static TimeManager getInstance() { 
		if(timerManager == null){ 
			timerManager = new TimeManager(); 
		} 
		return timerManager; 
	} 
	public void startTimerTask(TimerTask timerTask,int time){
		// Removes cancelled tasks from the queue before the new one is added.
		timer.purge();
		if (timerTask == null) {
			timerTask = new TimerTask(){
				public void run() {
				}
			};
		} 
		timer.schedule(timerTask, new Date(), time);
	}
	
	public void stopTimerTask(TimerTask timerTask){
		timerTask.cancel();
	}
}
