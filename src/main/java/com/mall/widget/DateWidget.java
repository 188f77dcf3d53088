/*
 * Activity that draws three month calendars, today's month and the two after it, each as a 7-by-6
 * grid of day cells. updateCalendar fills a grid by walking a Calendar one day per cell, starting
 * from the date that updateStartDateForMonth computes, and greys past days and removes their click
 * handler. The "comefrom" extra chooses the flow. For ImportantNote, a tap opens DayNote with that
 * date. For ResturantIndex, the first tap records check-in and the second records check-out, and
 * both are returned as a result with code 200. calToday, calSelected and the iMonthViewCurrent
 * fields are shared by the grid code, the click handler, Back and onStop.
 */
package com.mall.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.note.DayNote;
import com.mall.resturant.ResturantIndex;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateWidget extends Activity {
	public static final int  SELECT_DATE_REQUEST =111;
	/**
	 * Cell size in pixels. It stays 50 only until onCreate sets it to a seventh of the screen
	 * width, and because it is static every instance shares it.
	 */
	private static int iDateWidgetDayCellSize = 50;//日期每一格的高度
	private TextView nowDate;
	private TextView tx;
	private String comefrom;
	private String intime_weekofday;
	private String outtime_weekofday;
	private String check_in_time;
	private String check_out_time;
	/**
	 * Cells of each grid, 42 after generateCalendar, in row order starting from the grid's first
	 * week-start day.
	 */
	private ArrayList<DateWidgetDayCell> month1days = new ArrayList<DateWidgetDayCell>();
	private ArrayList<DateWidgetDayCell> month2days = new ArrayList<DateWidgetDayCell>();
	private ArrayList<DateWidgetDayCell> month3days = new ArrayList<DateWidgetDayCell>();
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calToday = Calendar.getInstance();
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Starts as the current time, not zero, so updateCalendar treats a date as selected from the
	 * start and marks today's cell until a tap changes it.
	 */
	private Calendar calSelected = Calendar.getInstance();
	
	LinearLayout layContent = null;
	Button btnToday = null;
	/**
	 * updateStartDateForMonth handles only SUNDAY and MONDAY as week starts.
	 */
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	/**
	 * Year, month, day and weekday of the date last passed to updateStartDateForMonth; Back and
	 * onStop build their date string from these.
	 */
	private int iMonthViewCurrentDay = 0;
	private int iMonthViewCurrentDayOfWeek = 0;
	private LinearLayout container;
	private LayoutInflater inflater;
	private int mYear=0;
	private int mMonth=0;
	private int mDay=0;
	/**
	 * Step of the restaurant flow: 0 waits for check-in, 1 waits for check-out.
	 */
	private int index=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datewidget);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int windowWidth = display.getWidth(); 
		// Example: a 1080-pixel-wide display gives 154-pixel cells, so seven fill a row with 2
		// pixels to spare.
		iDateWidgetDayCellSize = windowWidth/7;
		
		// The starting intent must carry this extra, because it is compared with equals here, in
		// the click handler, in onKeyDown and in onStop.
		comefrom=getIntent().getStringExtra("comefrom");
		
		// Only the restaurant flow looks up and shows the prompt view tx, and the click handler's
		// restaurant branch depends on it.
		if(comefrom.equals("ResturantIndex")){
			tx = (TextView)findViewById(R.id.tx);
			tx.setVisibility(View.VISIBLE);
			
			// An alpha of 100 out of 255 makes the prompt background partly see-through.
			tx.getBackground().setAlpha(100);
			updateControlsState();
		}
		container = (LinearLayout)findViewById(R.id.calandarContainer);
		
		calToday.setTimeInMillis(System.currentTimeMillis());//当前时间
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		// The second and third months pass MONTH+1 and MONTH+2 with day 1. Calendar is lenient,
		// so a month past 11 rolls into the next year.
		container.addView(generateContentView(header(0),month1days,1,calToday.get(Calendar.YEAR),calToday.get(Calendar.MONTH),calToday.get(Calendar.DAY_OF_MONTH)));//开始的前三个月
		container.addView(generateContentView(header(1),month2days,1,calToday.get(Calendar.YEAR),calToday.get(Calendar.MONTH)+1,1));
		container.addView(generateContentView(header(2),month3days,2,calToday.get(Calendar.YEAR),calToday.get(Calendar.MONTH)+2,1));
		// Last, so that the viewed date that Back and onStop hand over is today.
		calStartDate = getCalendarStartDate((Calendar) calToday.clone());//根据当前日期得到日期控件的开始日期
		
	}
	
	/**
	 * "yyyy.MM" of the month that is add months after today's.
	 */
	private String header(int add) {
		Calendar c = (Calendar) calToday.clone();
		// Example: with today in November and add 2, c moves into January of the next year, and
		// the header gives that year followed by ".01".
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, add);
		return c.get(Calendar.YEAR) + "." + format(c.get(Calendar.MONTH) + 1);
	}

	//生成布局日期一样的view
	  private View generateContentView(String yearmonth,List<DateWidgetDayCell> list,int index,int year,int month ,int day){
		  // Kept in a field because generateCalendar uses it to inflate the weekday header.
		  inflater = LayoutInflater.from(this);
		  LinearLayout layMain = (LinearLayout) inflater.inflate(R.layout.datawidgetlayout,null);
		  layMain.setPadding(0,0,0,0);
		  //添加日期控件
		 
		  layContent = createLayout(LinearLayout.VERTICAL);
		  
		  LinearLayout topcontrolls=(LinearLayout) inflater.inflate(R.layout.topcontrols,null);
		  nowDate=(TextView) topcontrolls.findViewById(R.id.nowdate);//显示当前月
		  nowDate.setText(yearmonth);//yaer.month
		 
		 
		  // 生成当前月日历
		  Calendar c=Calendar.getInstance();
		  
		  // c keeps the current time of day. Only its date changes here, and getCalendarStartDate
		  // then moves it back to the grid's first cell.
		  c.set(year, month, day);
		  System.out.println("c.getyear"+c.get(Calendar.YEAR)+"  "+c.get(Calendar.MONTH)+"   "+c.get(Calendar.DAY_OF_MONTH));
		  // The cells must exist before updateCalendar runs, because it fills the list position by
		  // position.
		  generateCalendar(layContent,list);
		 
		  updateCalendar(list,getCalendarStartDate(c));
		  
		  //添加顶部操作栏
		  
		  layMain.addView(topcontrolls);
		  layMain.addView(layContent);
			

		
		
		  return layMain;
	  }
	  
	  private View generateCalendarRow(List<DateWidgetDayCell> list) {
			LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
			DateWidgetDayCell dayCell;
			// Seven square cells per row, all wired to the shared click handler; updateCalendar
			// later removes the handler from past days.
			for (int iDay = 0; iDay < 7; iDay++) {
				dayCell = new DateWidgetDayCell(this,
						iDateWidgetDayCellSize,
						iDateWidgetDayCellSize,
						this);
				dayCell.setfTextSize(Util.dpToPx(this,18.0f));
				dayCell.setItemClick(mOnDateWidgetDayCellClick);//每一格的点击入住时间
				list.add(dayCell);
				layRow.addView(dayCell);
			}
			return layRow;
	    }
	  private void generateCalendar(LinearLayout layContent,List<DateWidgetDayCell> list) {
		  layContent.addView(inflater.inflate(R.layout.dateheader,null));
		  // Clearing first keeps the list at exactly 42 cells. Six rows are enough for any month,
		  // even a 31-day month that starts in the last column.
		  list.clear();
		  for (int iRow = 0; iRow < 6; iRow++) {
				View vwRow = generateCalendarRow(list);
				layContent.addView(vwRow);
			}
	  }
	  /**
	   * Changes and returns the same Calendar: it is moved back to the first cell of its month's
	   * grid, and the month view fields are updated along the way.
	   */
	  private Calendar getCalendarStartDate(Calendar cal) {
			if (calSelected.getTimeInMillis() == 0) {
				cal.setFirstDayOfWeek(iFirstDayOfWeek);
			} else {
				cal.setFirstDayOfWeek(iFirstDayOfWeek);
			}

			updateStartDateForMonth(cal);

			return cal;
		}
		//获取日期控件的每一天
		private DateWidgetDayCell updateCalendar(List<DateWidgetDayCell>list, Calendar cal) {
			DateWidgetDayCell daySelected = null;// 当前选择项
			boolean bIsSelection = (calSelected.getTimeInMillis() != 0);
			final int iSelectedYear = calSelected.get(Calendar.YEAR);
			final int iSelectedMonth = calSelected.get(Calendar.MONTH);
			final int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);

			// cal moves forward one day per cell, so the cells before the 1st and after the
			// month's last day show dates from the neighbouring months.
			for (int i = 0; i < list.size(); i++) {
				final int iYear = cal.get(Calendar.YEAR);
				final int iMonth = cal.get(Calendar.MONTH);
				final int iDay = cal.get(Calendar.DAY_OF_MONTH);
				final int iDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				final DateWidgetDayCell dayCell = (DateWidgetDayCell) list
						.get(i);
				//每天的背景
				boolean bToday = false;
				// The nested ifs mean that year, month and day all match today.
				if (calToday.get(Calendar.YEAR) == iYear)
					if (calToday.get(Calendar.MONTH) == iMonth)
						if (calToday.get(Calendar.DAY_OF_MONTH) == iDay)
							bToday = true;

				//每天的文字(周末、节日)
				boolean bHoliday = false;
				if ((iDayOfWeek == Calendar.SATURDAY)
						|| (iDayOfWeek == Calendar.SUNDAY))
					bHoliday = true;
				if ((iMonth == Calendar.JANUARY) && (iDay == 1))
					bHoliday = true;

				// Days in earlier months, and earlier days of today's month, are greyed and lose
				// their click handler.
				int todayMonths = calToday.get(Calendar.YEAR) * 12 + calToday.get(Calendar.MONTH);
				// Months are compared as year*12+month. Example: year 10, month 3 gives 123, which
				// is more than 122 for year 10, month 2, so month boundaries and year boundaries
				// are handled the same way.
				if(todayMonths>iYear*12+iMonth){
					dayCell.setItemClick(null);
					dayCell.setData(iYear, iMonth, iDay, bToday,
							bHoliday, iMonthViewCurrentMonth,iDayOfWeek,"#6c6c6c","");
				}
				else if(todayMonths==iYear*12+iMonth){
					// In today's month only the days before today are disabled; today itself stays
					// clickable.
					if(calToday.get(Calendar.DAY_OF_MONTH)>iDay){
						dayCell.setItemClick(null);
						dayCell.setData(iYear, iMonth, iDay, bToday,
								bHoliday, iMonthViewCurrentMonth,iDayOfWeek,"#6c6c6c","");
					}
					else
						dayCell.setData(iYear, iMonth, iDay, bToday,
								bHoliday, iMonthViewCurrentMonth,iDayOfWeek,"","");
				}else{
					dayCell.setData(iYear, iMonth, iDay, bToday,
							bHoliday, iMonthViewCurrentMonth,iDayOfWeek,"","");
				}

				boolean bSelected = false;//只有与已选日期相同的那一天被选中
				if (bIsSelection)
					if ((iSelectedDay == iDay) && (iSelectedMonth == iMonth)
							&& (iSelectedYear == iYear)) {
						bSelected = true;
					}
				// Called for every cell, so the previous selection is cleared on each pass.
				dayCell.setSelected(bSelected);
				if (bSelected)
					daySelected = dayCell;//给选中的控件赋值
				
				
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			layContent.invalidate();
			// Returns the selected cell, or null; the callers here ignore it.
			return daySelected;
		}
		/**
		 * One handler shared by every cell of all three grids. After a tap, only the first grid
		 * (month1days) is repainted.
		 */
		private DateWidgetDayCell.OnItemClick mOnDateWidgetDayCellClick = new DateWidgetDayCell.OnItemClick() {
			@Override
			public void OnClick(DateWidgetDayCell item) {
				calSelected.setTimeInMillis(item.getDate().getTimeInMillis());//获取当前每格日期
			
				item.setSelected(true);

				// c is now, so the repaint lays out today's month, and getCalendarStartDate also
				// resets the month view fields to today.
				Calendar c=Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				// 设置日历
				
				updateCalendar(month1days, getCalendarStartDate(c));
				updateControlsState();
				// mYear and mDay are non-zero from here on, which onStop reads as a date having
				// been chosen.
				mYear=calSelected.get(Calendar.YEAR);
				mMonth=calSelected.get(Calendar.MONTH);
				mDay=calSelected.get(Calendar.DAY_OF_MONTH);
				int weekofDay=calSelected.get(Calendar.DAY_OF_WEEK);
				// Example: month index 2 and day 5 in year Y give "Y-03-05". compareDate relies on
				// this zero-padded form.
				String s=mYear+"-"+format(mMonth+1)+"-"+format(mDay);
				
				if(comefrom.equals("ImportantNote")){
					Intent intent = new Intent(DateWidget.this,
							DayNote.class);
					intent.putExtra("time", s);
					intent.putExtra("weekofday",""+weekofDay);

					startActivity(intent);
				}else{
				 if(comefrom.equals("ResturantIndex")){
					
					if(index==1){//表示已选择入住
						
						check_out_time=s;
						outtime_weekofday=""+weekofDay;
						
						// compareDate returns false only when check-in is later than check-out, so
						// a same-day pair is accepted. On failure the flow goes back to asking for
						// check-in.
						if(compareDate(check_in_time,check_out_time)==false){
							Animation ani= AnimationUtils.loadAnimation(DateWidget.this,R.anim.left_to_right);
							tx.  setAnimation(ani);
							tx.startAnimation(ani);
							
							tx.setText("请选择入住日期");
							index=0;
							return;
						}else{
						
						Calendar calendar=Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						SharedPreferences sp=getSharedPreferences("date_info", MODE_PRIVATE);
						// Each commit writes one key into the "date_info" preferences.
						sp.edit().putString("intime", check_in_time).commit();
						sp.edit().putString("outtime", check_out_time).commit();
						updateCalendar(month1days,getCalendarStartDate(calendar));
						}
						
						// The result carries "checkin-xcheckout" plus both weekdays as
						// Calendar.DAY_OF_WEEK numbers, where 1 is Sunday.
						Intent intent = new Intent(DateWidget.this,
								ResturantIndex.class);//赋值给相应的activity并实现跳转
							intent.putExtra("time", check_in_time+"-x"+check_out_time);
							System.out.println("选择的时间==="+check_in_time+"-x"+check_out_time+"  "+intime_weekofday+"   "+outtime_weekofday);
							intent.putExtra("intime_weekofday", intime_weekofday);
							intent.putExtra("outtime_weekofday",outtime_weekofday);
							// onKeyDown also uses code 200 when it returns on Back.
							setResult(200, intent);
							finish();
						
					}else{//表示选择入住日期
						check_in_time=s;
						intime_weekofday=""+weekofDay;
						
						Animation ani= AnimationUtils.loadAnimation(DateWidget.this,R.anim.left_to_right);
						tx.  setAnimation(ani);
						tx.startAnimation(ani);
						
						tx.setText("请选择退房日期");
						// index becomes 1, so the next tap is taken as check-out.
						index++;
					}
				}
			}
			
		}
	};
	
		
		

		/**
		 * Compares the fields most significant first, and the first field that differs decides.
		 * Example: "Y-03-05" against "Y-03-04": the years and months are equal, then 05 > 04
		 * returns false. Equal strings return true.
		 */
		private boolean compareDate(String checkintime, String checkouttime) {
			String[] intime = checkintime.split("-");
			String[] outtime = checkouttime.split("-");
			boolean bool=true;
			// outtime needs at least as many fields as intime; here both come from the same
			// formatting in the click handler.
			for (int i = 0; i < intime.length; i++) {
				if(Integer.parseInt(intime[i])>Integer.parseInt(outtime[i])){//如果入住日期大于退房日期，则返回false
					
					System.out.println("如果入住日期大于退房日期，则返回false");
					return false;
				}
				// 高位已较小，后面的部分无需再比
				if(Integer.parseInt(intime[i])<Integer.parseInt(outtime[i])){
					return true;
				}
			}
			return bool;
			
		}

		/**
		 * Full-width, wrap-height layout, used for each grid's column and for each week row.
		 */
		private LinearLayout createLayout(int iOrientation) {
			LinearLayout lay = new LinearLayout(this);
			lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			lay.setOrientation(iOrientation);
			return lay;
		}
		
		/**
		 * Records the date as the month view date, then moves cal to day 1 and back to the week
		 * start on or before it.
		 */
		private void updateStartDateForMonth(Calendar cal) {
			
			iMonthViewCurrentMonth = cal.get(Calendar.MONTH);
			iMonthViewCurrentYear = cal.get(Calendar.YEAR);

			// update days for week
			iMonthViewCurrentDay = cal.get(Calendar.DAY_OF_MONTH);
			iMonthViewCurrentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

			cal.set(Calendar.DAY_OF_MONTH, 1);

			int iDay = 0;
			int iStartDay = iFirstDayOfWeek;
			if (iStartDay == Calendar.MONDAY) {
				// With MONDAY, a 1st that falls on a Sunday gives -1, which is replaced by 6, a
				// step back to the Monday before.
				iDay = cal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
				if (iDay < 0)
					iDay = 6;
			}
			if (iStartDay == Calendar.SUNDAY) {
				// Example: if the 1st is a Wednesday (DAY_OF_WEEK 4), iDay = 4 - 1 = 3 and cal
				// steps back to Sunday. With SUNDAY the result is never negative.
				iDay = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
				if (iDay < 0)
					iDay = 6;
			}
			// Adding to DAY_OF_WEEK shifts the date by whole days and crosses into the previous
			// month when needed.
			cal.add(Calendar.DAY_OF_WEEK, -iDay);
		}
		/**
		 * In the restaurant flow onCreate calls this while calSelected is still now, so mYear and
		 * mDay are non-zero before any tap.
		 */
		private void updateControlsState() {
			
			mYear=calSelected.get(Calendar.YEAR);
			mMonth=calSelected.get(Calendar.MONTH);
			mDay=calSelected.get(Calendar.DAY_OF_MONTH);
		}

		
		/**
		 * Pads to two digits: 3 becomes "03" and 12 stays "12".
		 */
		private String format(int x)
		{
			String s=""+x;
			if(s.length()==1) s="0"+s;
			return s;
		}
		
		/**
		 * On Back, ImportantNote opens DayNote with the month view date, and ResturantIndex
		 * returns it with code 200. The activity finishes in every case, and the key is still
		 * passed to super.onKeyDown.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				String s=iMonthViewCurrentYear+"-"+format(iMonthViewCurrentMonth+1)+"-"
				+format(iMonthViewCurrentDay);
				
				
				if(comefrom.equals("ImportantNote")){
					Intent i=new Intent(DateWidget.this,DayNote.class);
					i.putExtra("time", s);
					i.putExtra("weekofday",""+iMonthViewCurrentDayOfWeek);
					startActivity(i);
				}
				else if(comefrom.equals("ResturantIndex")){
					Intent i=new Intent(DateWidget.this,ResturantIndex.class);
					i.putExtra("time", s);
					i.putExtra("weekofday",""+iMonthViewCurrentDayOfWeek);
					setResult(200, i);
					finish();
				}
				
				finish();
			}
			
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onStop() {
			// mYear and mDay still 0 means no date was chosen. The viewed date is then handed to
			// DayNote, unless Back (which hands it over itself) is finishing this screen.
			if(mYear==0&&mDay==0&&!isFinishing())
			{
				String s=iMonthViewCurrentYear+"-"+format(iMonthViewCurrentMonth+1)+"-"
				+format(iMonthViewCurrentDay);

				if(comefrom.equals("ImportantNote")){
				Intent i=new Intent(DateWidget.this,DayNote.class);
				i.putExtra("time", s);
				i.putExtra("weekofday",""+iMonthViewCurrentDayOfWeek);
				startActivity(i);
				}
				else if(comefrom.equals("ResturantIndex")){
					// The restaurant flow hands nothing over here and only finishes the screen.
					finish();
				}
				
			}
			// Runs on every stop, so leaving this screen for any other activity, DayNote included,
			// closes it.
			finish();
			super.onStop();
		}
		
}
