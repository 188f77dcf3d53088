/*
 * Lists monthly chart figures, one row each, showing the month, money in and two outgoing amounts.
 * The row count and row contents come only from the month list, which either constructor or
 * setMonthChartList supplies.
 */
package com.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.model.MonthChart;
import com.mall.model.YearChart;

import java.util.ArrayList;
import java.util.List;

public class SearchChartAdapter extends BaseAdapter {
	private List<YearChart> yearChart;
	private List<MonthChart>  monthChart;
	
	/**
	 * Reassigned at the start of each getView call for the row being bound.
	 */
	private MonthChart monthModel;
	private Context context;
	private LayoutInflater inflater;
	
	public SearchChartAdapter(Context context){
		this.yearChart = new ArrayList<YearChart>();
		this.monthChart = new ArrayList<MonthChart>();
		this.context = context;
		inflater = LayoutInflater.from(context);
			
	}
	public SearchChartAdapter(Context context,List<MonthChart> month){
		this.yearChart = new ArrayList<YearChart>();
		this.monthChart = month;
		this.context = context;
		inflater = LayoutInflater.from(context);
			
	}
	
	/**
	 * Replaces the year list by reference without redrawing.
	 */
	public void setYearChartList(List<YearChart> year){
		this.yearChart = year;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * Replaces the month list by reference and redraws, so getCount and getView read the new list
	 * at once.
	 */
	public void setMonthChartList(List<MonthChart> month){
		this.monthChart = month;
		inflater = LayoutInflater.from(context);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return monthChart.size();
	}

	@Override
	public Object getItem(int position) {
		return monthChart.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    monthModel = monthChart.get(position);
	    if(convertView==null){
	    	convertView = inflater.inflate(R.layout.month_chart_item, null);
	    }
	    TextView t2 = (TextView) convertView.findViewById(R.id.month_t2);
	    TextView t3 = (TextView) convertView.findViewById(R.id.month_t3);
	    TextView t4 = (TextView) convertView.findViewById(R.id.month_t4);
	    TextView t5 = (TextView) convertView.findViewById(R.id.month_t5);
	    t2.setText(monthModel.getMonth());
	    t3.setText(monthModel.getInMoney());
	    t4.setText(monthModel.getOutSB());
	    t5.setText(monthModel.getOutJF());
	    
	    // Income is shown in green and both outgoing columns in red, reset on each bind because
	    // rows are reused.
	    t2.setTextColor(Color.BLACK);
	    t3.setTextColor(Color.GREEN);
	    t4.setTextColor(Color.RED);
	    t5.setTextColor(Color.RED);
		return convertView;
	}

}
