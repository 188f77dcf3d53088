/*
 * Lets the logged-in user answer one comment: onCreate reads the LMSJCommentBean from the "info"
 * extra, shows its user, date and content, and wires the button to reply. reply checks the trimmed
 * text, then posts it on a background task with the user id, password hash, lmsj id and the
 * comment's id as parentID. updateUI reads the server's plain answer: only an exact "success"
 * closes the screen, null means the call returned nothing, and any other answer is shown as the
 * message.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.LanmeLia.Bean.LMSJCommentBean;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.UserInfo;

import java.io.Serializable;

/**
 * The merchant's reply to one shop comment (extra "info", an LMSJCommentBean, from
 * LMSJCommentActivity): shows the comment and posts the reply to url2 /addLMSJComment with the
 * comment's id as parentID. On "success" it closes, and LMSJCommentActivity reloads and shows the
 * reply under the comment.
 */
public class ReplyToCommentsActivity extends Activity {
    private LMSJCommentBean info;
    private EditText value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_to_comments);
        Util.initTop(this, "回复评论", 0, null, null);
        info = (LMSJCommentBean) getIntent().getSerializableExtra("info");
        // Without a comment to answer or a login there is nothing to post, so the screen closes
        // before any view is bound; the return leaves value null and the button unwired.
        if (info == null || !Util.checkLoginOrNot()) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.reply_comment_user)).setText(info.getUser());
        ((TextView) findViewById(R.id.reply_comment_date)).setText(info.getDate());
        ((TextView) findViewById(R.id.reply_comment_content)).setText(info.getContent());
        value = (EditText) findViewById(R.id.reply_comment_value);
        findViewById(R.id.reply_comment_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });
    }

    private void reply() {
        final String message = value.getText().toString().trim();
        // Text made only of spaces is refused as well, because the trim above reduces it to "".
        if (Util.isNull(message)) {
            Util.show("请输入回复内容", this);
            return;
        }
        Util.asynTask2(this, "正在回复...", new IAsynTask() {
            @Override
            public Serializable run() {
                // The rating is always sent as 0 and files as empty; parentID links the reply to
                // the comment shown on this screen.
                Web web = new Web(Web.url2, "/addLMSJComment", "userid=" + Util.get(UserInfo.getUser().getUserId())
                        + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&lmsj=" + UserInfo.getUser().getLmsjId()
                        + "&message=" + Util.get(message) + "&rating=0&parentID=" + info.getId() + "&files=");
                return web.getPlan();
            }

            @Override
            public void updateUI(Serializable runData) {
                if (runData == null) {
                    Util.show("回复超时，请重试", ReplyToCommentsActivity.this);
                } else if ("success".equals(runData)) {
                    Util.show("回复成功！", ReplyToCommentsActivity.this);
                    finish();
                } else {
                    // Any answer other than "success" is shown as it came, as the error text.
                    Util.show("" + runData, ReplyToCommentsActivity.this);
                }
            }

            @Override
            public void onError(Throwable e) {
                Util.show("回复失败！", ReplyToCommentsActivity.this);
            }
        });
    }
}
