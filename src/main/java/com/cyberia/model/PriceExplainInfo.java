/*
 * One price tier: a lower bound, an upper bound, a grade and a price, all strings. It is
 * Serializable so it can travel inside PriceCheckInfo's lists.
 */
package com.cyberia.model;

import java.io.Serializable;

/**
 * 价格区间
 */
public class PriceExplainInfo implements Serializable {
	
	/**
	 * The bounds are text, and whether their ends are inclusive is not fixed here; parsing the
	 * empty default as a number fails.
	 */
	private String rangeLeft; // 区间下限
	private String rangeRight; // 区间上限
	private String rangeGrade; // 区间等级
	private String price; // 价格
	
	/**
	 * All four fields start as "" rather than null.
	 */
	public PriceExplainInfo() {
		rangeLeft = "";
		rangeRight = "";
		rangeGrade = "";
		price = "";
	}

	public String getRangeLeft() {
		return rangeLeft;
	}

	public void setRangeLeft(String rangeLeft) {
		this.rangeLeft = rangeLeft;
	}

	public String getRangeRight() {
		return rangeRight;
	}

	public void setRangeRight(String rangeRight) {
		this.rangeRight = rangeRight;
	}

	public String getRangeGrade() {
		return rangeGrade;
	}

	public void setRangeGrade(String rangeGrade) {
		this.rangeGrade = rangeGrade;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
