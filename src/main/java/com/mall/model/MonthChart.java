package com.mall.model;

/**
 * One month of a year report: the ledger sums (in, out) or the sales sums (inMoney, outSB, outJF, outZZ); day is "".
 */
public class MonthChart extends DayChartModel {
	private static final long serialVersionUID = 1L;
}
