package com.baidu.a.a;

/**
 * Stand-in for the Baidu ad SDK's ad size: width a, height b.
 */
public class f {

	public int a;
	public int b;

	public f(int width, int height) {
		this.a = width;
		this.b = height;
	}
}
