/*
 * Splits a total count into pages of 10 with zero-based page numbers; for 23 items getPageCount
 * gives (23+9)/10 = 3, getLastPageSize gives 23-20 = 3, and page 2 starts at index 20.
 */
package com.veldelia.android.device_chart.util;

/**
 * 曲线分页：固定页大小，页码从0开始
 */
public class PageUtil {
	private static final int PAGE_SIZE = 10;
	private final int totalCount;
	private int curPage;

	public PageUtil(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getFirstIndexInPage() {
		return curPage * PAGE_SIZE;
	}

	public int getPageCount() {
		return (totalCount + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	public int getPageSize() {
		return PAGE_SIZE;
	}

	public int getLastPageSize() {
		return totalCount - (getPageCount() - 1) * PAGE_SIZE;
	}
}
