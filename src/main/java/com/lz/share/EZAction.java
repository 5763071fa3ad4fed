/*
 * Plain holder whose two values start at 0 until EZActionHandler sets them.
 */
package com.lz.share;

/**
 * The card's reply to a push command, filled by EZActionHandler from its updatestatus and
 * pushstatus values.
 */
public class EZAction {

	private int updateStatus = 0;
	private int status = 0;

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 自动备份状态，大于0表示已开启
	 */
	public int pushStatus() {
		return status;
	}
}
