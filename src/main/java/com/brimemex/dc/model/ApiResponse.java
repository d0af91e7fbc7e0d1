package com.brimemex.dc.model;

import java.util.List;

/**
 * Common result of every ResponseParser method. errorCode 0 means success. On failure, data and
 * list stay null, so callers check errorCode first.
 */
public class ApiResponse {
    private int errorCode;
    private String message;
    /**
     * data holds a single parsed object. list holds records, and total is either the server's
     * count or the list size.
     */
    private Object data;
    private int total;
    private List<Object> list;
	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}
	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(Object data) {
		this.data = data;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setList(List<Object> list) {
		this.list = list;
	}
	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<Object> getList() {
		return list;
	}
	public int getTotal() {
		return total;
	}
    
    
}
