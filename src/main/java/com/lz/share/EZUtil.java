/*
 * Holds card status values set by other code: the newest file's creation time and name, the core,
 * resource and hole versions, and card speed. Strings start as null and the time starts at 0.
 */
package com.lz.share;

public class EZUtil {

	
	private long latestFileCTime = 0;
	private String latestFileName = null;
	private String coreVersion = null;
	private String resVersion = null;
	/**
	 * Written by setSpeed and read by getCardSpeed, the one pair whose names differ.
	 */
	private String speed = null;
	private String holeVersion = null;
	public long getLatestFileCTime() {
		return latestFileCTime;
	}
	public String getCoreVersion(){
		return coreVersion;
	}
	public String getResVersion(){
		return resVersion;
	}
	public String getCardSpeed(){
		return speed;
	}
	public void setLatestFileCTime(long time){
		this.latestFileCTime = time;
	}
	public void setCoreVersion(String coreV){
		this.coreVersion = coreV;
	}
	public void setResVersion(String resV){
		this.resVersion = resV;
	}
	public void setSpeed(String sp){
		this.speed = sp;
	}
	public String getLatestFileName() {
		return latestFileName;
	}
	public void setLatestFileName(String latestFileName) {
		this.latestFileName = latestFileName;
	}
	public String getHoleVersion() {
		return holeVersion;
	}
	public void setHoleVersion(String holeVersion) {
		this.holeVersion = holeVersion;
	}
}
