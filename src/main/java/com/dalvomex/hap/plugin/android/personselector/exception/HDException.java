/*
 * Checked exception that carries either a plain message, optionally with a cause, or a resource
 * key with format parameters, optionally with a cause. The key-based constructors leave the
 * message field unset.
 */
package com.dalvomex.hap.plugin.android.personselector.exception;

/**
 * 自定义异常信息类
 */
public class HDException extends Exception {
	private static final long serialVersionUID = -1088284949446610293L;
	// 错误异常信息资源文件的key
	private String msgkey;
	// 错误异常信息
	private String message;
	// 错误异常信息 参数
	private Object[] params;

	public HDException() {
		super();
	}

	public HDException(String message) {
		super(message);
		this.message = message;
	}

	public HDException(String message, Exception e) {
		super(message, e);
		this.message = message;
	}

	/**
	 * Only the key and parameters are stored, so the superclass message stays null.
	 */
	public HDException(String key, Object[] objects) {
		msgkey = key;
		params = objects;
	}

	public HDException(String key, Object[] objects, Exception e) {
		super(e);
		msgkey = key;
		params = objects;
	}
}
