// Stand-in for the Baidu cloudsdk BaiduException: the error an IBaiduListener is given.
package com.baidu.cloudsdk;

public class BaiduException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
