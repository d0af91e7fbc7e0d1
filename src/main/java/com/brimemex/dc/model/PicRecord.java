package com.brimemex.dc.model;

import java.io.Serializable;

/**
 * One entry of the paged list built by parseNotices. ID and picType stay 0 when the server
 * omits them.
 */
public class PicRecord implements Serializable{
	
	/**
	 * Fixed so serialized instances stay readable after compatible field changes; change it only
	 * when older stored forms should be rejected.
	 */
	private static final long serialVersionUID = -6976376090793415730L;
	private int ID;
	private String content;
	private String picUrl;
	private int picType;
	private String createTime;
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @return the picType
	 */
	public int getPicType() {
		return picType;
	}
	/**
	 * @return the iD
	 */
	public int getID() {
		return ID;
	}
	/**
	 * @param iD the iD to set
	 */
	public void setID(int iD) {
		ID = iD;
	}
	/**
	 * @param picUrl the picUrl to set
	 */
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	
	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}
	/**
	 * @param picType the picType to set
	 */
	public void setPicType(int picType) {
		this.picType = picType;
	}
	
	
	
}
