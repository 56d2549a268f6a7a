/*
 * Holds one row of sales data as eight strings: balance quantity, DO number, on-date, MTD and YTD
 * sales quantities, product name, base price and DO validity. The constructor fills every field,
 * and each field has a plain getter and setter that does no checks or conversion. Because the
 * values stay as strings, any arithmetic or date handling falls to the caller.
 */
package com.elvatix.mjunction.elvatix;

public class Inspection {
	
	String balance_qty;
	String DONumber;
	String OnDateSalesQty;
	String MTDSalesQty;
	String YTDSalesQty;
	String productName;
	String basePrice;
	String doValidity;
	
	/**
	 * The arguments come in the same order as the fields are declared, so callers must pass them
	 * in that order. null is stored as given.
	 */
	public Inspection(
			String balance_qty,
			String dONumber,
			String onDateSalesQty,
			String mTDSalesQty,
			String yTDSalesQty,
			String productName,
			String basePrice,
			String doValidity) {
		this.balance_qty = balance_qty;
		DONumber = dONumber;
		OnDateSalesQty = onDateSalesQty;
		MTDSalesQty = mTDSalesQty;
		YTDSalesQty = yTDSalesQty;
		this.productName = productName;
		this.basePrice = basePrice;
		this.doValidity = doValidity;
	}
	public String getBalance_qty() {
		return balance_qty;
	}

	public void setBalance_qty(String balance_qty) {
		this.balance_qty = balance_qty;
	}

	public String getDONumber() {
		return DONumber;
	}

	public void setDONumber(String dONumber) {
		DONumber = dONumber;
	}

	public String getOnDateSalesQty() {
		return OnDateSalesQty;
	}

	public void setOnDateSalesQty(String onDateSalesQty) {
		OnDateSalesQty = onDateSalesQty;
	}

	public String getMTDSalesQty() {
		return MTDSalesQty;
	}

	public void setMTDSalesQty(String mTDSalesQty) {
		MTDSalesQty = mTDSalesQty;
	}

	public String getYTDSalesQty() {
		return YTDSalesQty;
	}

	public void setYTDSalesQty(String yTDSalesQty) {
		YTDSalesQty = yTDSalesQty;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}

	public String getDoValidity() {
		return doValidity;
	}

	public void setDoValidity(String doValidity) {
		this.doValidity = doValidity;
	}
}
