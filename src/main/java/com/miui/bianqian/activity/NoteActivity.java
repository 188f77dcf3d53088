/*
 * Shows a screen for writing a new text note or editing an existing one, and sends it to the
 * server. onCreate builds the views and listeners in init, then fills them from the intent in
 * initData only when the "intype" extra is "edit". The colour dialog and initData both set
 * backgound_Color, the colour name that is sent with the note. The save button reads the text and
 * calls updateNote or saveNote, chosen by intype. Each of these runs a Web request through
 * Util.asynTask and opens ImportantNote when the reply counts as success.
 */
package com.miui.bianqian.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.note.ImportantNote;
import com.miui.bianqian.db.DateTimeUtil;

import java.io.Serializable;

/**
 * Field names are kept as spelled, since the save paths and initData share them. publishTime holds
 * the current time after init, or the stored time after initData.
 */
public class NoteActivity extends Activity {

	private LinearLayout mLinearLayout_Header;
	
	private TextView tv_note_title;
	private ImageView ib_bgcolor;
	private EditText et_content;
	private String updateDate;
	private String updateTime;
	
	/**
	 * Drawable resource id of the body background last applied; backgound_Color holds the matching
	 * name that goes to the server.
	 */
	private int mBackgroud_Color;
	private User user;
	private UserInfo userInfo;
	private String userId = "";
	private String md5Pwd = "";
	private String backgound_Color = "";
	private String content = "";// 记事的内容
	private String title;
	private String publishTime="";
	
	/**
	 * Either "edit" or "new", read from the intent; any other value makes the save button do
	 * nothing.
	 */
	public String intype = "";

	/**
	 * Server id of the note being edited, filled only by initData and sent only by updateNote.
	 */
	public String id ="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_detail);
		init();
		// The intent must carry "intype": a missing extra leaves it null and the equals call below
		// throws NullPointerException.
		intype = getIntent().getStringExtra("intype");
		if (intype.equals("edit")) {
			// This must run after init, because it writes into views that init looks up.
			initData();
		}

	}

	
	/**
	 * Reads the login state, wires the header buttons and colour picker, and stamps the current
	 * time into publishTime and the header.
	 */
	public void init() {
		if (Util.checkLoginOrNot()) {
			userInfo = new UserInfo();
			user = UserInfo.getUser();
			userId = user.getUserid();
			md5Pwd = UserInfo.getMd5Pwd();
		} else {
			// Login is started, but setup still goes on, so userId and md5Pwd keep their empty
			// defaults.
			Util.showIntent(this, Login.class);
		}

		// The first listener goes back to ImportantNote. The second reads the text and saves it,
		// but only for non-empty content.
		Util.initTop2(this, "添加记事", "保存", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.showIntent(NoteActivity.this, ImportantNote.class);
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				content = et_content.getText().toString();
				if (content.equals("")) {
					Toast.makeText(NoteActivity.this, "记事内容不能为空", Toast.LENGTH_LONG).show();
				} else if (intype.equals("edit")) {
					updateNote(content, publishTime, id, backgound_Color);
				} else if(intype.equals("new")){
					saveNote(content, publishTime, backgound_Color);
				}
            }
		});

		// Date text is yyyy-mm-dd and time text is hh:mm:ss, so publishTime reads "yyyy-mm-dd
		// hh:mm:ss".
		updateDate = DateTimeUtil.getDate();
		updateTime = DateTimeUtil.getTime();
		publishTime = updateDate + " " + updateTime;

		mLinearLayout_Header = (LinearLayout) findViewById(R.id.note_detail_header);
		tv_note_title = (TextView) findViewById(R.id.tv_note_date_time);
		// substring(0, 5) keeps hours and minutes, so "14:05:33" shows as "14:05".
		tv_note_title.setText(updateDate + "\t" + updateTime.substring(0, 5));

		// 点击背景颜色图标
		ib_bgcolor = (ImageView) findViewById(R.id.imagebutton_bgcolor);
		ib_bgcolor.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The dialog is created before the listener so that the final reference can close
				// it. Each of the four buttons sets the body drawable, the header drawable and the
				// colour name together.
				AlertDialog.Builder builder = new AlertDialog.Builder(NoteActivity.this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(R.layout.dialog_note_bg_color,null);
				final AlertDialog dialog = builder.create();
				dialog.setView(view, 0, 0, 0, 0);
				ImageButton ib_pink = (ImageButton) view.findViewById(R.id.pink);
				ImageButton ib_green = (ImageButton) view.findViewById(R.id.green);
				ImageButton ib_yellow = (ImageButton) view.findViewById(R.id.yellow);
				ImageButton ib_white = (ImageButton) view.findViewById(R.id.white);
				OnClickListener listener = new OnClickListener() {

					public void onClick(View v) {
						switch (v.getId()) {

						case R.id.pink:
							mBackgroud_Color = R.drawable.item_light_pink;
							et_content.setBackgroundResource(mBackgroud_Color);
							mLinearLayout_Header.setBackgroundResource(R.drawable.notes_header_pink);
							backgound_Color = "pink";
							break;
						case R.id.green:
							mBackgroud_Color = R.drawable.item_light_green;
							et_content.setBackgroundResource(mBackgroud_Color);
							mLinearLayout_Header.setBackgroundResource(R.drawable.notes_header_green);
							backgound_Color = "green";
							break;
						case R.id.yellow:
							mBackgroud_Color = R.drawable.item_light_yellow;
							et_content.setBackgroundResource(mBackgroud_Color);
							mLinearLayout_Header.setBackgroundResource(R.drawable.notes_header_yellow);
							backgound_Color = "yellow";
							break;
						case R.id.white:
							mBackgroud_Color = R.drawable.item_light_white;
							et_content.setBackgroundResource(mBackgroud_Color);
							mLinearLayout_Header.setBackgroundResource(R.drawable.notes_header_gray);
							backgound_Color = "white";
							break;
						default:
							break;
						}
						// The dialog closes after any click, including an unknown id that changes
						// nothing.
						dialog.dismiss();
					}
				};

				ib_pink.setOnClickListener(listener);
				ib_green.setOnClickListener(listener);
				ib_yellow.setOnClickListener(listener);
				ib_white.setOnClickListener(listener);

				dialog.show();
			}
		});

		// et_content is looked up only after the listeners are attached; they use it only when
		// clicked, and by then it is set.
		et_content = (EditText) findViewById(R.id.et_content);

	}
	
	//修改记事
	private void updateNote(final String content,final String publishtime,final String id,final String color){
		Util.asynTask(this, "正在保存记事信息...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				String result = (String) runData;
				// An update needs a reply of exactly "success", while saveNote accepts any reply
				// that contains it.
				if (result.equals("success")) {
					Toast.makeText(NoteActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					Util.showIntent(NoteActivity.this, ImportantNote.class);
				} else {
					Toast.makeText(NoteActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public Serializable run() {
				String title;
				// The title is the first 20 characters: 25 characters of content give characters
				// 0–19, and 20 or fewer are used whole.
				if (content.length() > 20) {
					title = content.substring(0, 20);
				} else {
					title = content;
				}
				// userId, title, content and time are passed through Util.get; md5Pwd, colour and
				// id are appended as they are.
				Web web = new Web("/updateImportantNotes","userId="+ Util.get(userId) + "&md5Pwd=" + md5Pwd + "&title=" + Util.get(title) + "&content="+ Util.get(content) + "&publishtime=" + Util.get(publishTime) + "&color="
						+ color + "&id=" + id);
				String data = web.getPlan();
				return data;
			}
			@Override
			public void onError(Throwable e) {
				Toast.makeText(NoteActivity.this, "修改失败...", Toast.LENGTH_LONG).show();
			}
		});
	
	}
	
			//保存记事
			private void saveNote(final String content,final String publishTime,final String color){
				Util.asynTask(this, "正在保存记事信息...", new IAsynTask() {
					@Override
					public void updateUI(Serializable runData) {
						String result = (String) runData;
						//保存成功了
						if (result.contains("success")) {
							Toast.makeText(NoteActivity.this, "保存成功", Toast.LENGTH_LONG).show();
							Util.showIntent(NoteActivity.this, ImportantNote.class);
						} else {
							Toast.makeText(NoteActivity.this, "保存失败", Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public Serializable run() {
						String title;
						if (content.length() > 20) {
							title = content.substring(0, 20);
						} else {
							title = content;
						}
						// Same query as the update, but without an id, sent to the add endpoint.
						Web web = new Web("/addImportantNotes","userId="+ Util.get(userId) + "&md5Pwd=" + md5Pwd + "&title=" + Util.get(title) + "&content="+ Util.get(content) + "&publishtime=" + Util.get(publishTime) + "&color="
								+ color );
						String data = web.getPlan();
						return data;
					}
					@Override
					public void onError(Throwable e) {
						Toast.makeText(NoteActivity.this, "保存失败...", Toast.LENGTH_LONG).show();
					}
				});
			
			}
		
	private void initData() {
		
		// The separator is quoted, as split() takes a regex. The parts must be date text, content,
		// colour name and id, in that order; fewer than four throws ArrayIndexOutOfBoundsException.
		String[] inits = getIntent().getStringExtra("initcontent").split(java.util.regex.Pattern.quote("..,,..:"));
		tv_note_title.setText(inits[0]);
		// This replaces the time stamped in init, so an edit sends the note's stored time and not
		// the current one.
		publishTime = inits[0];
		et_content.setText(inits[1]);
		backgound_Color = inits[2];
		id = inits[3];
		
        // A colour name outside these four leaves the layout's default backgrounds, but
        // backgound_Color still holds that name and is sent again on save.
        if (backgound_Color.equals("pink")) {
        	mBackgroud_Color = R.drawable.item_light_pink;
			et_content.setBackgroundResource(mBackgroud_Color);
			mLinearLayout_Header.setBackgroundResource(R.drawable.notes_header_pink);
		} else if (backgound_Color.equals("yellow")) {
			mBackgroud_Color = R.drawable.item_light_yellow;
			et_content.setBackgroundResource(mBackgroud_Color);
			mLinearLayout_Header.setBackgroundResource(R.drawable.notes_header_yellow);
		} else if (backgound_Color.equals("green")) {
			mBackgroud_Color = R.drawable.item_light_green;
			et_content.setBackgroundResource(mBackgroud_Color);
			mLinearLayout_Header.setBackgroundResource(R.drawable.notes_header_green);
		} else if (backgound_Color.equals("white")) {
			mBackgroud_Color = R.drawable.item_light_white;
			et_content.setBackgroundResource(mBackgroud_Color);
			mLinearLayout_Header.setBackgroundResource(R.drawable.notes_header_gray);
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

}
