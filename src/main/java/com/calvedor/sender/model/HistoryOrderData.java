/*
 * Carries a PagingOrders page plus wait_today and processing_today counts, the same three values
 * as FetchOrderData, held without any checks or derived logic.
 */
package com.calvedor.sender.model;

public class HistoryOrderData{
	
	PagingOrders orders; //PagingOrders 分页类
    
    int wait_today;
    
    int processing_today;

	public PagingOrders getOrders() {
		return orders;
	}

	public void setOrders(PagingOrders orders) {
		this.orders = orders;
	}

	public int getWait_today() {
		return wait_today;
	}

	public void setWait_today(int wait_today) {
		this.wait_today = wait_today;
	}

	public int getProcessing_today() {
		return processing_today;
	}

	public void setProcessing_today(int processing_today) {
		this.processing_today = processing_today;
	}

}
