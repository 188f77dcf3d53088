/*
 * Lists the comments on the merchant tied to the logged-in user and lets that user post a new one.
 * The list is fetched again on every resume as one page of up to 999 entries. It replaces the
 * contents of a list the inner adapter also holds, so notifyDataSetChanged redraws from that same
 * object. Tapping a comment whose exp4 text is empty opens ReplyToCommentsActivity with that
 * comment, and a successful post clears the input, hides the comment bar and reloads. Each row
 * shows text, a star score and an optional image grid whose tap opens a preview of all its images.
 */
package com.LanmeLia.alainmall2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.Bean.LMSJCommentBean;
import com.LanmeLia.util.GetPictureHelp;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MyGridView;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.hedgehog.ratingbar.RatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.activity_lmsjcomment)
public class LMSJCommentActivity extends AppCompatActivity {
    @ViewInject(R.id.configuration_navigateback)
    private TextView configuration_navigateback;
    @ViewInject(R.id.lmsj_comment_list)
    private ListView listView ;
    LMSJCommentAdapter myadapter ;
    /**
     * This instance is handed to the adapter, so changes made here show once notifyDataSetChanged
     * is called.
     */
    List<LMSJCommentBean> lmsjCommentBeans = new ArrayList<>();
    Context context;
    @ViewInject(R.id.lmsj_comment_comment_bar)
    public View lmsj_bar;
    @ViewInject(R.id.lmsj_comment_comment_value)
    private EditText commentMessage;
    /**
     * Written by LayoutHeightListener with a measured view height.
     */
    int viewhight = 0 ;
    /**
     * Sent as parentID with every new comment; nothing here changes it from -1.
     */
    private String parentID = "-1";
    private String shopid = "";

    String id = "" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        ViewUtils.inject(this);
        myadapter = new LMSJCommentAdapter(context,lmsjCommentBeans);
        listView.setAdapter(myadapter);
        // Merchant id of the logged-in user; a null user at this point would throw.
        id = UserInfo.getUser().getLmsjId();

        configuration_navigateback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LMSJCommentActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes straight into the shared list, which matches the adapter's
                // rows because both hold the same list.
                LMSJCommentBean model = lmsjCommentBeans.get(position);
                User tempUser = UserInfo.getUser();
                Log.e("1","0");
                if(tempUser==null)
                {
                    Log.e("1","1");
                }else{
                    // exp4 is the text shown in a row's reply line; only rows where it is empty
                    // open the reply screen, and with no user the tap does nothing.
                    if(!model.getExp4().equals(""))
                    {
                        Log.e("1","3");

                    }else{
                        Intent intent = new Intent(LMSJCommentActivity.this,ReplyToCommentsActivity.class);
                        intent.putExtra("info",model);
                        startActivity(intent);
                    }

                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume rather than in onCreate also refreshes the list after returning from
        // the reply screen.
        readComment(id);



    }

    private void readComment(final String lid) {
        Util.asynTask2(this, "正在获取网友评论...", new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                // runData is read as a map keyed "list", the shape that run builds.
                @SuppressWarnings("unchecked")
                List<LMSJCommentBean> list = (List<LMSJCommentBean>) ((HashMap<String, Object>) runData)
                        .get("list");
                // A null or empty result leaves the old rows on screen rather than clearing them.
                if (list != null && list.size() != 0) {
                    Log.e("listbean","lsitlength"+list.size());
                    lmsjCommentBeans.clear();
                    lmsjCommentBeans.addAll(list);
                    myadapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public Serializable run() {
                // One request for page 1 with size 999, so no more than 999 comments can be shown.
                Web web = new Web(Web.url2, "/getLMSJCommentPage", "page=1&size=999&id="
                        + lid);
                HashMap<String, List<LMSJCommentBean>> map = new HashMap<String, List<LMSJCommentBean>>();
                map.put("list", web.getList(LMSJCommentBean.class));
                return map;
            }
        });
    }

    class LMSJCommentAdapter extends BaseAdapter {

        private Context context;
        private List<LMSJCommentBean> list;
        private LayoutInflater flater;

        public LMSJCommentAdapter(Context context,
                                  List<LMSJCommentBean> list) {
            this.context = context;
            this.list = list;
            this.flater = LayoutInflater.from(context);
        }

        public void addData(List<LMSJCommentBean> list) {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the bean's hashCode, so they are only as stable as that method.
            return this.list.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (list == null || list.size() == 0) {
                return convertView;
            }
            // 绑定视图和赋值
            LMSJCommentBean model = list.get(position);
            final LMSJCommentHolder holder;
            // New rows look up their child views once and keep them in a holder set as the tag;
            // recycled rows read the holder back.
            if (convertView == null) {
                convertView = flater.inflate(
                        R.layout.lmsj_comment_list_item, null);
                // 创建一个viewholder类，减少资源消耗
                holder = new LMSJCommentHolder();
                holder.rootitem=convertView.findViewById(R.id.rootitem);
                holder.csg_images=(MyGridView)convertView.findViewById(R.id.csg_images);
                holder.user = (TextView) convertView
                        .findViewById(R.id.lmsj_comment_list_item_user);
                holder.date = (TextView) convertView
                        .findViewById(R.id.lmsj_comment_list_item_date);
                holder.star = (RatingBar) convertView
                        .findViewById(R.id.lmsj_comment_list_item_star);
                holder.content = (TextView) convertView
                        .findViewById(R.id.lmsj_comment_list_item_content);
                holder.callback=(TextView)convertView.findViewById(R.id.callbackmessage);
                convertView.setTag(holder);
            } else {
                holder = (LMSJCommentHolder) convertView.getTag();
            }
            // 绑定赋值
            holder.user.setText(model.getUser());
            holder.date.setText(model.getDate());
            // The score string must parse as a float, or binding the row throws
            // NumberFormatException.
            holder.star.setStar(Float.parseFloat(model.getScore()));
            holder.content.setText(model.getContent());
            // Set on every bind so a recycled row never keeps the previous comment's reply text.
            holder.callback.setText(model.getExp4());
            // When the current user's id equals the comment's huifu_user value, the same text is
            // shown with a label prefix.
            if(UserInfo.getUser().getUserId().equals(model.getHuifu_user()))
            {
                holder.callback.setText(" 商家回复:"+model.getExp4());
            }
            //显示图片
            final String imagefiles = model.getFiles();
            if(!imagefiles.equals("")){
            // Image names are joined by the literal separator *|-_-|*, escaped for the regex;
            // "a.jpg*|-_-|*b.jpg" yields two names and so two grid cells.
            final String[] imags = imagefiles.split("\\*\\|-_-\\|\\*");
                Log.e("图片长度1",imags.length+"LLLL");
            Log.e("打印地址",Arrays.toString(imags)+"LLL");

                final List<String> piclist = Arrays.asList(imags);
                Log.e("图片长度2",piclist.size()+"LLLL");

                    // Visibility is set in both branches because a recycled row may still show the
                    // grid of an earlier comment.
                    holder.csg_images.setVisibility(View.VISIBLE);
                    holder.csg_images.setAdapter(new BaseAdapter() {



                        @Override
                        public int getCount() {

                            return piclist.size();
                        }

                        @Override
                        public Object getItem(int i) {
                            return i;
                        }

                        @Override
                        public long getItemId(int i) {
                            return i;
                        }

                        @Override
                        public View getView(int position, View view, ViewGroup viewGroup) {

                            // Each cell inflates a new layout and loads the image host URL plus
                            // the file name, with the launcher icon as placeholder and error
                            // image.
                            View itView = LayoutInflater.from(context).inflate(R.layout.imageitem,viewGroup,false);
                            ImageView imageview = (ImageView)itView.findViewById(R.id.upImageView);
                            ViewGroup.LayoutParams para = imageview.getLayoutParams();

                            Log.e("设置图片大小","高"+para.height+"宽"+para.width);
                            Picasso.with(context).load("http://img.shop.example/"+piclist.get(position)).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(imageview);
                            return itView;
                        }
                    });
                    holder.csg_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped position is not used; the preview always gets every image
                            // URL of the comment, built with the same host prefix as the cells.
                            ArrayList<String> arrayList = new ArrayList<String>();
                            for(int i=0;i < piclist.size();i++) {
                                arrayList.add("http://img.shop.example/"+piclist.get(i));
                            }
                            for(String images : arrayList){
                                Log.e("图片ss","images"+images);
                            }
                            GetPictureHelp.PicturePreviewShow(context,arrayList,new GetPictureHelp.StateResh() {
                                @Override
                                public void callback() {

                                }
                            },2);

                        }
                    });
            }else{
                holder.csg_images.setVisibility(View.GONE);
            }
            return convertView;
        }

        class LMSJCommentHolder {
            public TextView user;
            public TextView date;
            public TextView content;
            public TextView callback;
            public RatingBar star;
            public MyGridView csg_images;
            public View rootitem;

        }

    }

    @OnClick(R.id.lmsj_comment_button)
    public void submitClick(View v)
            {
             // Blank input is rejected with a prompt before any request is made.
             if (Util.isNull(commentMessage.getText().toString())) {
                Util.show("请输入要评论的内容",this);
                return;
        }
        Util.asynTask2(this, "正在发表您的评论...", new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                // A null result is reported as a timeout; any text other than "success" is shown
                // to the user as it came back.
                if (runData == null) {
                    Util.show("评论超时，请重试", context);
                } else {
                    String result = "" + runData;
                    if ("success".equals(result)) {
                        commentMessage.setText("");
                        lmsj_bar.setVisibility(View.GONE);
                        readComment(UserInfo.getUser().getLmsjId());

                    } else {
                        Util.show("" + runData, context);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public Serializable run() {
                // Sends the user id, password hash, merchant id and message, plus a fixed rating
                // string "0.0 ", the parentID field and an empty files field.
                Web web = new Web(Web.url2, "/addLMSJComment",
                        "userid=" + UserInfo.getUser().getUserId() + "&md5Pwd="
                                + UserInfo.getMd5Pwd() + "&lmsj="
                                +UserInfo.getUser().getLmsjId()+ "&message="
                                + Util.get(commentMessage.getText().toString())
                                + "&rating="+ "0.0 "+ "&parentID="+parentID+"&files=");
                Serializable plan = web.getPlan();
                return plan;
            }
        });

    }


}
