/*
 * Unchecked exception that carries only a message, so no throws clause is needed to raise it.
 */
package com.dorsara.www.model;

/**停止递归循环的异常情况*/
public class StopDiGuiException extends RuntimeException{
	
	private static final long serialVersionUID = 1L;
	
	public StopDiGuiException(String detailMessage) {
		super(detailMessage);
	}
}
