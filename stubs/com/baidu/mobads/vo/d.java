package com.baidu.mobads.vo;

import com.baidu.mobads.interfaces.IXAdRequestInfo;

/**
 * Stand-in for the Baidu ad SDK's request info: product, publisher id and ad size.
 */
public class d implements IXAdRequestInfo {

	protected String prod;
	protected String pubId;
	protected int width;
	protected int height;

	public void f(String prod) {
		this.prod = prod;
	}

	public void d(String pubId) {
		this.pubId = pubId;
	}

	public void d(int width) {
		this.width = width;
	}

	public void e(int height) {
		this.height = height;
	}

	public String getProd() {
		return prod;
	}

	public String getPubId() {
		return pubId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
