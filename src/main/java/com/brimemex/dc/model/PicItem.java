package com.brimemex.dc.model;

import java.io.Serializable;

/**
 * One entry of the unpaged news list built by parseNews. Unlike PicRecord it has no ID;
 * absent fields stay null and picType 0.
 */
public class PicItem implements Serializable{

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
	 * @return the picUrl
	 */
	public String getPicUrl() {
		return picUrl;
	}
	/**
	 * @param picUrl the picUrl to set
	 */
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	/**
	 * @param picType the picType to set
	 */
	public void setPicType(int picType) {
		this.picType = picType;
	}
	
	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	
}
