/*
 * Draws one calendar day cell, showing the day number or a holiday label, and reports clicks to a
 * listener. setData stores the date and reloads the "intime"/"outtime" strings from the
 * "date_info" shared preferences. It marks the cell selected when the year, zero-based month and
 * day match either stored date, then asks for a redraw. onDraw recomputes focus from keyboard
 * focus or an active touch, then runs drawDayView for the background and drawDayNumber for the
 * text, both through one shared Paint. Touch release, D-pad center and Enter all end in
 * doItemClick.
 */
package com.mall.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.LanmeLia.util.Util;

import java.util.Calendar;

/**
 * 日历表格的单元格绘制控件
 *
 */
public class DateWidgetDayCell extends View
{
    /**
     * Added to the text baseline in drawDayNumber; at 0 it leaves the position unchanged.
     */
    private	static final int iMargin = 0;

    /**
     * Duration in milliseconds of the press fade in startAlphaAnimIn; being static and non-final,
     * a change applies to every cell.
     */
    public  static int ANIM_ALPHA_DURATION = 100;
  //  开始时间与结束时间
    private  String intime;
    /**
     * Expected as year-month-day separated by "-", with a one-based month, since setData subtracts
     * 1 before comparing.
     */
    private  String outtime;
    /***
     *
     * 节日
     */
    private	 String jieshi;
    /**
     * Only tested for being non-empty and never parsed: any non-empty value switches drawDayView
     * from a gray outline to a white-to-light-gray gradient fill.
     */
    private	 String bgColor;

    /**
     * Used for the shared preferences and the dp conversion, so it must be non-null before setData
     * or onDraw run.
     */
    private Context appContext;
    /**
     * 绘制的星期日期的文字大小
     */
    private	 float	fTextSize = 18.0f;
    /**
     * 当前控件中所代表的日期的年份
     */
    private	 int	iDateYear = 0;
    /**
     * 当前控件中所代表的日期的月份
     */
    private	 int	iDateMonth = 0;
    /**
     * 当前控件中所代表的日期的天
     */
    private	 int	iDateDay = 0;
    /**
     * 监听器
     */
    private OnItemClick itemClick = null;

    /**
     * 绘图用的笔
     */
    private	Paint 	pt = new Paint();

    /**
     * 绘图区域
     */
    private RectF	rect	= new	RectF();
    /**
     * 要显示的文本
     */
    private	String	sDate	= "";

    /**
     * setData only ever sets this true, so a cell given new data keeps its highlight until
     * setSelected(false) is called.
     */
    private	boolean	bSelected		= false;

    /**
     * 这一天是否属于当前显示的月份
     */
    private	boolean	bIsActiveMonth = false;
    private	boolean	bToday = false;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so the cell shows as focused while
     * pressed.
     */
    private	boolean	bTouchedDown = false;
    /**
     * Overwritten at the start of every onDraw from IsViewFocused, so values assigned in setData
     * never reach drawing.
     */
    private	boolean	bFocused = false;


    /**
     * 非当前月份单元格的透明度
     */
    private	final	static	int	iAlphaInactiveMonth	= 136;

    /**
     *
     * @param context
     * @param w	控件的宽度
     * @param h	控件的高度
     */
    public DateWidgetDayCell(Context context, final int w, final int h, Context appcontext)
    {
        super(context);

        // Focusable so D-pad navigation can reach the cell, which makes onKeyDown and
        // onFocusChanged fire.
        setFocusable(true);
        // LinearLayout params, so the cell is sized as a child of a LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(w, h));
        appContext=appcontext;

    }
    /**
     *
     * @param y	当前单元格所代表的日历日期的年份
     * @param m	月
     * @param d	日
     * @param bTd	这一天是否是当天
     * @param bHoliday	这一天是否是节日
     * @param iMonthViewCurMonth	当前日历控件显示的月份
     * @param iDayOfWeek	这一天是星期几
     */
    public void setData(final	int	y, final int m, final int d, final boolean bTd, final boolean bHoliday, final int iMonthViewCurMonth,final int iDayOfWeek,final String bgcolor,final String jieshis){
        iDateYear	= y;
        iDateMonth	= m;
        iDateDay	= d;
        // Must run before the matching below, because the stored start and end dates are re-read
        // on every call.
        getSp();
        /**
         * 开始时间 intime 与结束时间 outtime，格式为 年-月-日
         */
        if(intime!=null && outtime!=null) {
            if ((!intime.equals("")) && (!outtime.equals(""))) {
				   /*判断这一天是否为开始日期或结束日期*/
                bFocused = false;
                // The stored month is one-based while m is zero-based like Calendar.MONTH, so a
                // stored month of 3 matches m == 2; a non-numeric part throws
                // NumberFormatException and fewer than three parts throws
                // ArrayIndexOutOfBoundsException.
                if (y == Integer.parseInt(intimes()[0])) {
                    if (m == (Integer.parseInt(intimes()[1]) - 1)) {
                        if (d == Integer.parseInt(intimes()[2])) {

                            bSelected = true;

                            System.out.println(y +"    "+  m +"      "+ d+"这个单元也是被选中的单元");

                        }
                    }
                }
                if (y == Integer.parseInt(outtimes()[0])) {
                    if (m == (Integer.parseInt(outtimes()[1]) - 1)) {
                        if (d == Integer.parseInt(outtimes()[2])) {
                            bFocused = false;
                            bSelected = true;
                            System.out.println(y +"    "+  m +"      "+ d+"这个单元也是被选中的单元");
                        }
                    }
                }
            }
        }

        sDate			= Integer.toString(iDateDay);
        // Compares the month only, not the year.
        bIsActiveMonth	= (iDateMonth == iMonthViewCurMonth) ? true : false;

        bToday			= bTd;
        bgColor			=bgcolor;
        jieshi			=jieshis;
        invalidate();
    }


    /**
     *
     * @param itemClick
     */
    public	void	setItemClick(OnItemClick	itemClick){
        this.itemClick	=	itemClick;
    }
    /**
     * 获取文本的高度
     * @return
     */
    private	int getTextHeight(){
        // ascent() is negative, so negating it and adding descent gives the full line height, for
        // example 15 + 5 = 20.
        return	(int)(-pt.ascent() + pt.descent());
    }

    /**
     * 监听键盘个事件处理
     */
    @Override
    public	boolean	onKeyDown(final	int	keyCode, final KeyEvent	event){
        boolean	bResult	=	false;
        // The key is passed to super first and its result is returned unchanged.
        bResult	=	super.onKeyDown(keyCode, event);
        // The click does not change the value returned from super.
        if (keyCode	==	KeyEvent.KEYCODE_DPAD_CENTER	||
                keyCode	==	KeyEvent.KEYCODE_ENTER	){
            this.doItemClick();
        }
        return	bResult;
    }

    @Override
    public	boolean	onKeyUp(final int	keyCode, final KeyEvent	event) {
        boolean	bResult	=	false;
        bResult	=	super.onKeyUp(keyCode, event);
        return	bResult;
    }

    public	void	doItemClick(){
        if	(itemClick	!=	null){
            itemClick.OnClick	(this);
        }
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Redraw needed because onDraw derives the highlight from isFocused.
        invalidate();
    }
    /**
     *获取对应的日期
     *
     * @return
     */
    public	Calendar	getDate(){
        Calendar 	calDate	= Calendar.getInstance();
        // clear() resets every field, so the result is midnight of the stored year, zero-based
        // month and day.
        calDate.clear();
        calDate.set(Calendar.YEAR, 			iDateYear);
        calDate.set(Calendar.MONTH,			iDateMonth);
        calDate.set(Calendar.DAY_OF_MONTH,	iDateDay);

        return	calDate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, this.getWidth(), this.getHeight());

        bFocused = IsViewFocused();

        drawDayView(canvas);
        drawDayNumber(canvas,bFocused);
    }

    /**
     * 绘制日历的单元格的方法
     *
     * @param canvas	画布
     */
    private	void	drawDayView(	Canvas	canvas	){
        // 将日历的背景颜色设置为白色
        pt.setStyle(Paint.Style.FILL);
        pt.setColor(Color.WHITE);

        //如果当前日历与选中的单元日历相同或者当前是选中状态
        //填充日历区域为选中颜色 而不是默认的颜色
        if	(bSelected		|| bFocused
                )
        {
            LinearGradient lGradBkg	= null;
            // If the cell is both focused and selected, the pink gradient assigned below replaces
            // the white one; both gradients have equal end colors, so they act as solid fills.
            if	(bFocused){
                lGradBkg	= new	LinearGradient(
                        rect.left,
                        0,
                        rect.right,
                        0,
                        Color.WHITE,
                        Color.WHITE,
                        Shader.TileMode.CLAMP);
            }
            // bSelected是否被选中  Color.parseColor("#ffa1a1") 选中颜色
            if	(bSelected){
                lGradBkg	= new	LinearGradient(
                        rect.left,
                        0,
                        rect.right,
                        0,
                        Color.parseColor("#ffa1a1"),
                        Color.parseColor("#ffa1a1"),
                        Shader.TileMode.CLAMP);
            }
            //如果当前处于选中状态,设置获取自定义图片的颜色类
            if(	lGradBkg != null){
                pt.setShader(lGradBkg);
                //绘制圆角背景
                int _50dp=Util.dpToPx(appContext,50);
                canvas.drawRoundRect(rect, _50dp, _50dp, pt);
            }
            // Cleared so the shader does not carry over to the text drawn next.
            pt.setShader(null);

        }
        else
        {
            if	(!bIsActiveMonth)
            {
                // Set before the branch so the gradient fill is also dimmed; the outline branch
                // calls setColor, which resets alpha, so it sets it again afterwards.
                pt.setAlpha(iAlphaInactiveMonth);
            }
            // 判断是否设置了日历的背景
            if(bgColor!=null&&!bgColor.equals("")){
                pt.setStyle(Paint.Style.FILL);
                LinearGradient bg	= new	LinearGradient(
                        rect.left,
                        0,
                        rect.right,
                        0,
                        Color.WHITE,
                        Color.parseColor("#f0f0f0"),
                        Shader.TileMode.CLAMP);
                pt.setShader(bg);
            }else{
                pt.setColor(Color.parseColor("#6c6c6c"));
                if	(!bIsActiveMonth)
                    pt.setAlpha(iAlphaInactiveMonth);
                pt.setStyle(Paint.Style.STROKE);
                pt.setStrokeWidth(1);
            }

            //设置完画图的参数后canvas开始绘图
            canvas.drawRect(rect, pt);
            // Restores FILL so text drawn later with this Paint is solid, not outlined.
            pt.setStyle(Paint.Style.FILL);
        }
    }
    /**
     * sDate这个日期的对应的日历表格单元的天 绘制此天在表格中对应的天数
     * 实际上与sDate是对应的
     *
     * @param canvas 画布
     * @param bFocused 是否选中
     */
    public	void	drawDayNumber(Canvas canvas,boolean bFocused){
        //设置对应的字体没有
        pt.setTypeface(null);
        //把边缘抗锯齿(antialiasing)设成为“true”
        pt.setAntiAlias(true);
        //设置画笔的着色器为空,代表使用画笔的颜色,代表的是填充颜色
        pt.setShader(null);
        //设置画笔的文字大小
        pt.setTextSize(fTextSize);
        //是否使用画笔绘制文本的下划线
        pt.setUnderlineText(false);
        //设置文字的颜色
        pt.setColor(Color.BLACK);


        if (bToday)
        {
            pt.setColor(Color.WHITE);
        }
        //计算sDate的文字宽度
        int iTextPosX	= (int)(rect.right) - ((int)pt.measureText(sDate));
        //计算sDate的文字高度
        int iTextPosY	= (int)(rect.bottom) +
                (int)(-pt.ascent())	-	getTextHeight();

        // Centers the text horizontally: with a width of 100 and text width 20, X starts at 80 and
        // loses 50 - 10 = 40, ending at 40.
        iTextPosX -= (((int)rect.width()) >> 1)	-	
                (((int)pt.measureText(sDate)) >> 1);
        // Centers the text vertically: with a height of 100, ascent 15 and descent 5, Y starts at
        // 100 + 15 - 20 = 95 and loses 50 - 10 = 40, giving baseline 55, so the text spans 40 to
        // 60.
        iTextPosY -= (((int)rect.height()) >> 1) -
                (getTextHeight() >> 1);

        //最后判断上面两个条件 只要一个成立
        if ((bSelected || bFocused 	))	{
            //设置文字的颜色为白色
            pt.setColor(Color.WHITE);
            if(bSelected)
                pt.setColor(Color.WHITE);
            if(bFocused)
                pt.setColor(Color.WHITE);
        }
        else
        {
            pt.setColor(Color.BLACK);
        }

        //如果不是当前的日期对应月份的日历,则将其在控件中的透明度设为136
        if (!bIsActiveMonth)	{
            // Applied after the color because setColor also sets alpha.
            pt.setAlpha(iAlphaInactiveMonth);
        }
        // The holiday text replaces sDate itself and is drawn at the position measured from the
        // day number; sDate regains the day number on the next setData.
        boolean gg=jieshi!=null && !jieshi.equals("");
        if(gg){
            sDate	=	jieshi;//节日
        }

        canvas.drawText(sDate, iTextPosX, iTextPosY+iMargin, pt);//sDate代表日历 iTextPosX，iTextPosY

        pt.setUnderlineText(false);
    }
    /**
     * 用于判断单元view是否是选中状态
     *
     * @return
     */
    public	boolean	IsViewFocused(){
        // Keyboard focus or a finger held down both count as focused for drawing.
        return	(isFocused()	|| bTouchedDown);
    }
    /**
     * 从 date_info 中读取开始时间和结束时间
     */
    private  void getSp(){
        // Missing keys read as "", which skips date matching.
        SharedPreferences	_sp = appContext.getSharedPreferences("date_info", Context.MODE_PRIVATE);
        intime=_sp.getString("intime", "");
        outtime=_sp.getString("outtime", "");

    }
    /**
     * 拆分时间
     */
    private String[] intimes(){
        String[] fruits = intime.split("-");
        return fruits;
    }
    /**
     * 拆分时间
     */
    private String[] outtimes(){
        String[] fruits = outtime.split("-");
        return fruits;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e){
        boolean bHandled = false;
        // Each action is tested separately; any other action, such as a move, returns false.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            bHandled = true;
            bTouchedDown = true;
            invalidate();
            //调整单元格的透明度
            startAlphaAnimIn(this);
        }
        if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            bHandled = true;
            bTouchedDown = false;
            invalidate();
        }
        if (e.getAction() == MotionEvent.ACTION_UP) {
            bHandled = true;
            bTouchedDown = false;
            invalidate();
            // The click fires only on release, after the touch state is cleared; a cancel clears
            // the state without a click.
            doItemClick();
        }
        return bHandled;
    }

    /**
     *按下单元格时的淡入动画
     * @param el
     */
    public	static	void	startAlphaAnimIn(final View el){
        // Fades the cell from half to full opacity over ANIM_ALPHA_DURATION.
        AlphaAnimation	alN	= new	AlphaAnimation(0.5f, 1.0f);
        alN.setDuration(	ANIM_ALPHA_DURATION);
        alN.startNow();
        el.startAnimation(alN);
    }

    /**
     * 监听器
     *
     */
    public	interface	OnItemClick{
        /**
         * Receives the cell itself, so the listener can call getDate or getSelected on it.
         */
        void	OnClick(DateWidgetDayCell	item);
    }

    public int getiDateMonth() {
        return iDateMonth;
    }

    /**
     * Changes the month used by getDate without recomputing bIsActiveMonth or redrawing.
     */
    public void setiDateMonth(int iDateMonth) {
        this.iDateMonth = iDateMonth;
    }
    public	boolean	getSelected(){
        return	bSelected;
    }
    @Override
    public	void	setSelected(	boolean	bEnabled	){
        // Redraws only on an actual change; it does not call super, so View's own selected state
        // is left as it was.
        if (bSelected != bEnabled)
        {
            bSelected = bEnabled;
            invalidate();
        }
    }

    public float getfTextSize() {
        return fTextSize;
    }

    /**
     * In pixels, as Paint.setTextSize takes them; no redraw is requested, so the size applies at
     * the next draw.
     */
    public void setfTextSize(float fTextSize) {
        this.fTextSize = fTextSize;
    }

}
