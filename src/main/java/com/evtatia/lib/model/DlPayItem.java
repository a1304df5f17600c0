/*
 * An immutable purchase record, built once and read through getters. It is what the hub's pay
 * delegate receives together with the DlPayListener it must answer.
 */
package com.evtatia.lib.model;

/**
 * One purchase: the ware, its price and the caller's signed order.
 */
public class DlPayItem {

	private final String signature;
	private final String order;
	private final String wareId;
	private final int price;
	private final String orderTs;

	public DlPayItem(String signature, String order, String wareId, int price, String orderTs) {
		this.signature = signature;
		this.order = order;
		this.wareId = wareId;
		this.price = price;
		this.orderTs = orderTs;
	}

	public String getSignature() {
		return signature;
	}

	public String getOrder() {
		return order;
	}

	public String getWareId() {
		return wareId;
	}

	public int getPrice() {
		return price;
	}

	public String getOrderTs() {
		return orderTs;
	}

	/**
	 * The signature is left out, so printing an item shows only the order, ware, price and
	 * timestamp.
	 */
	@Override
	public String toString() {
		return "DlPayItem{order='" + order + "', wareId='" + wareId + "', price=" + price + ", orderTs='" + orderTs
				+ "'}";
	}
}
