/*
 * Lets a logged-in user post a reply to one comment. The parent comment's id comes from the
 * launching Intent and the text from an edit field, and the top bar's right button sends both to
 * the add-comment endpoint. Without a login the screen opens Login and closes. On a "success"
 * answer it returns to the comment list; otherwise it shows the server's text.
 */
package com.mall.comment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;

public class Replay extends Activity
{
	private String lmsj;
	private String md5Pwd="";

	private User user;
	private UserInfo userInfo;
	
	private String message="";
	/**
	 * Id of the comment being answered, taken from the parentID extra that the comment list puts
	 * as a string.
	 */
	private String parentID="";
	
	private EditText replay_edit;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.replay);
		initView();
	}
	private void initView()
	{
		
		if(Util.checkLoginOrNot())
		{
			userInfo = new UserInfo();
			user = userInfo.getUser();
			md5Pwd = userInfo.getMd5Pwd();
			lmsj = user.getLmsjId();
			
		}
		else
		{
			// Closes, as the other screens that need a user do; opened again after the login, it
			// has the user.
			Util.showIntent(this, Login.class);
			finish();
			return;
		}
		// The left button goes back to the comment list; the right button posts the reply.
		Util.initTop(this, "回复评论", R.drawable.replay_button, new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Util.showIntent(Replay.this, LMSJComment.class);
			}
		}, new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				replay();
			}
		});
		
		// getExtras() is read without a check, so this screen must be started with a parentID
		// extra, as the comment list does.
		parentID= this.getIntent().getExtras().getString("parentID");
		
		replay_edit=(EditText) this.findViewById(R.id.replay_edit);
	}
	
	
	
	
	private void replay()
	{
		Util.asynTask(this, "", new IAsynTask()
		{
			
			@Override
			public void updateUI(Serializable runData)
			{
				String result=(String) runData;
				// Only the exact text "success" counts as posted; any other answer is shown to the
				// user as it is.
				if(result.equals("success"))
				{
					Toast.makeText(Replay.this, "回复成功！",Toast.LENGTH_LONG).show();
					Util.showIntent(Replay.this, LMSJComment.class);
				}
				else
				{
					Toast.makeText(Replay.this,result, Toast.LENGTH_LONG).show();
				}
				
			}
			
			@Override
			public Serializable run()
			{
				String messagexx = replay_edit.getText().toString();
				// The rating is fixed at 0 for replies. userid and message pass through Util.get
				// before going into the query, while md5Pwd, lmsj and parentID go in as they are.
				Web web = new Web(Web.url3, "/addLMSJComment", "userid=" + Util.get(user.getUserid()) + "&md5Pwd=" + md5Pwd
						+ "&lmsj=" + lmsj + "&message=" + Util.get(messagexx)+"&parentID="+parentID+"&rating="+"0");
						
				String result=web.getPlan();		
				Log.i("replayresult=============================", result);
				return  result;
			}
			
			@Override
			public void onError(Throwable e)
			{
				Toast.makeText(Replay.this, "回复失败!", Toast.LENGTH_LONG).show();
			}
		});
	}
}
