/*
 * Shows a merchant's rating summary and a paged list of customer comments for the logged-in user's
 * merchant id. onCreate reads the user and binds the views, then starts two Util.asynTask jobs.
 * One sums score rows into a rater count, a weighted average and five star buckets. The other
 * loads comment pages of ten, and a scroll listener asks for the next page when the last loaded
 * row is visible and scrolling stops. currentPage is shared between the request built in run and
 * the lookup in updateUI. Each row can load up to five replies inline, or open Replay to answer
 * the comment.
 */
package com.mall.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.LMSJCommentModel;
import com.mall.model.Score;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMSJComment extends Activity
{
	private TextView lmsj_comment_person;
	private TextView lmsj_comment_score;
	private RatingBar lmsj_comment_rating;
	private ListView lmsj_comment_list;
	private ProgressBar lmsj_comment_5xing;
	private ProgressBar lmsj_comment_4xing;
	private ProgressBar lmsj_comment_3xing;
	private ProgressBar lmsj_comment_2xing;
	private ProgressBar lmsj_comment_1xing;
	private TextView lmsj_comment_5xing_ren;
	private TextView lmsj_comment_4xing_ren;
	private TextView lmsj_comment_3xing_ren;
	private TextView lmsj_comment_2xing_ren;
	private TextView lmsj_comment_1xing_ren;

	
	/**
	 * Merchant id of the logged-in user, sent as id or lmsj in every request; it is only set in
	 * initView's login branch, so it stays null otherwise.
	 */
	private String lmsj;
	private String md5Pwd="";
	private String userId="";


	private User user;
	private UserInfo userInfo;
	private String rating;
	
	
	
	
	
	
	private String parentId="";
	private String message="";
	
	/**
	 * Raw score rows from the last score request, replaced by each run of the score job.
	 */
	private List<Score> scoreList;
	
	/**
	 * Holds only the most recently fetched page; the adapter keeps the rows gathered across pages.
	 */
	private List<LMSJCommentModel> commentList;
	
	/**
	 * Number of the last page requested: 0 before any request, pre-incremented in run so the first
	 * request asks for page 1, and stepped back when a page comes back null.
	 */
	private int currentPage;
	
	private CommentListAdapter adapter;
	
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment);
		// The lists and page counter are set up before the jobs below start, since their callbacks
		// write into them.
		scoreList=new ArrayList<Score>();
		commentList=new ArrayList<LMSJCommentModel>();
		currentPage=0;
		// initView has to run before the loads, because their callbacks write into the views it
		// looks up and the requests use the merchant id it reads.
		initView();
		getScoreAndPerson();
		
		firstCommentPage();
		scrollCommentPage();
		
		
	}
	private void initView()
	{
		// Only with a login are the password hash, user and merchant id filled; otherwise a choice
		// dialog is shown and they keep their defaults.
		if(Util.checkLoginOrNot())
		{
			userInfo = new UserInfo();
			md5Pwd = userInfo.getMd5Pwd();
			user = userInfo.getUser();
			lmsj = user.getLmsjId();
			userId = userInfo.getUser().getUserid();
		}
		else
		{
			Util.showChoosedDialog(this, "温馨提示", "商家登录", "申请注册");
		}
		// Top bar: the left button returns to MainPage; no right-button listener is passed.
		Util.initTop(this, "店铺评价", 0, new View.OnClickListener()
		{//left button
			
			@Override
			public void onClick(View v)
			{
				Util.showIntent(LMSJComment.this, MainPage.class);
				
			}
		}, null);
		lmsj_comment_person=(TextView) this.findViewById(R.id.lmsj_comment_person);
		lmsj_comment_score=(TextView) this.findViewById(R.id.lmsj_comment_score);
		lmsj_comment_rating=(RatingBar) this.findViewById(R.id.lmsj_comment_rating);
		lmsj_comment_list=(ListView) this.findViewById(R.id.lmsj_comment_list);
		
		lmsj_comment_5xing=(ProgressBar) this.findViewById(R.id.lmsj_comment_5xing);
		lmsj_comment_4xing=(ProgressBar) this.findViewById(R.id.lmsj_comment_4xing);
		lmsj_comment_3xing=(ProgressBar) this.findViewById(R.id.lmsj_comment_3xing);
		lmsj_comment_2xing=(ProgressBar) this.findViewById(R.id.lmsj_comment_2xing);
		lmsj_comment_1xing=(ProgressBar) this.findViewById(R.id.lmsj_comment_1xing);
		
		lmsj_comment_5xing_ren=(TextView) this.findViewById(R.id.lmsj_comment_5xing_ren);
		lmsj_comment_4xing_ren=(TextView) this.findViewById(R.id.lmsj_comment_4xing_ren);
		lmsj_comment_3xing_ren=(TextView) this.findViewById(R.id.lmsj_comment_3xing_ren);
		lmsj_comment_2xing_ren=(TextView) this.findViewById(R.id.lmsj_comment_2xing_ren);
		lmsj_comment_1xing_ren=(TextView) this.findViewById(R.id.lmsj_comment_1xing_ren);
	}
	
	/*初次查询评论列表*/
	private void firstCommentPage()
	{
		getLMSJCommentList();
	}
	
	private void scrollCommentPage()
	{
		lmsj_comment_list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Index just past the last visible row, updated by onScroll and read when the scroll
			// state changes.
			int lastItem;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Example: with 10 rows loaded, firstVisibleItem 4 and 6 visible rows give
				// lastItem 10, which is at least getCount, so once the list goes idle the next
				// page is requested.
				if(lastItem>=adapter.getCount()&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					getLMSJCommentList();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				lastItem=firstVisibleItem+visibleItemCount;
			}
		});
	}
	
	
	
	private void getScoreAndPerson()
	{
		Util.asynTask(this, "获取店铺评论得分!", new IAsynTask()
		{
			
			@Override
			public void updateUI(Serializable runData)
			{
				
				if(runData!=null)
				{
					// Array layout from run: [0] rater count, [1] average score, [2] to [6] raters
					// in the one- to five-star buckets.
					String[] result=(String[]) runData;
					lmsj_comment_person.setText(result[0]);
					double i=0.00;
					// An average of exactly "0.0" skips Util.getDouble and shows a notice, leaving
					// the rating and the score text at 0.
					if(!result[1].equals("0.0"))
					{
						i=Util.getDouble(Double.parseDouble(result[1]),1);
					}
					else
					{
						Toast.makeText(LMSJComment.this, "获取商家", Toast.LENGTH_LONG).show();
					}
						
					lmsj_comment_rating.setRating((float) i);
					lmsj_comment_score.setText(""+((float) i));
					
					// Raw bucket counts are set as progress, so they are read against each bar's
					// maximum, which is 100 unless the layout changes it.
					lmsj_comment_1xing.setProgress(Integer.parseInt(result[2]));
					lmsj_comment_2xing.setProgress(Integer.parseInt(result[3]));
					lmsj_comment_3xing.setProgress(Integer.parseInt(result[4]));
					lmsj_comment_4xing.setProgress(Integer.parseInt(result[5]));
					lmsj_comment_5xing.setProgress(Integer.parseInt(result[6]));
					
					Log.i("result",""+result[2]+"   "+result[3]+"   "+result[4]+"  "+result[5]+"   "+result[6]);
					
					// The same counts are shown as text beside each bar.
					int person1=Integer.parseInt(result[2]);
					int person2=Integer.parseInt(result[3]);
					int person3=Integer.parseInt(result[4]);
					int person4=Integer.parseInt(result[5]);
					int person5=Integer.parseInt(result[6]);
					lmsj_comment_1xing_ren.setText(""+(person1));
					lmsj_comment_2xing_ren.setText(""+(person2));
					lmsj_comment_3xing_ren.setText(""+(person3));
					lmsj_comment_4xing_ren.setText(""+(person4));
					lmsj_comment_5xing_ren.setText(""+(person5));
				
					
				}
			}
			
			@Override
			public Serializable run()
			{
				String[] ss = null;
			
					// Each Score row carries a score and a person count, both as strings that are
					// parsed below.
					Web web=new Web(Web.url3, "/getLMSJ12345ScoreByLmsjId", "id="+ lmsj);
					scoreList=web.getList(Score.class);
					
					// An empty list returns null, which updateUI skips, so the summary views keep
					// their layout values.
					if(scoreList.size()==0)
					{
						ss=null;
					}
					else
					{
						double score=0;
						int person=0;
						
						int progress_1=0,progress_2=0,progress_3=0,progress_4=0,progress_5=0;
						// Weighted average: the rows (5.0, 3 people) and (3.0, 1 person) give
						// person 4 and score 3*5.0+1*3.0=18, so the average is 4.5, with 3 raters
						// in the five-star bucket and 1 in the three-star bucket.
						for(int i=0;i<scoreList.size();i++)
						{
							person+=Integer.parseInt(scoreList.get(i).getPerson());
							double onescore=Double.parseDouble(scoreList.get(i).getScore());
							Log.i("onScore",onescore+"");
							double one=Double.parseDouble(scoreList.get(i).getScore());
								score+=Integer.parseInt(scoreList.get(i).getPerson())*one;
								// Buckets are half-open: above 4 is five stars, (3,4] is four,
								// (2,3] is three, (1,2] is two, and 1 or below is one; each adds its raters.
								if(onescore>4)
								{
									progress_5+=Integer.parseInt(scoreList.get(i).getPerson());
								}
								else if(onescore<=4&&onescore>3)
								{
									progress_4+=Integer.parseInt(scoreList.get(i).getPerson());
								}
								else if(onescore<=3&&onescore>2)
								{
									progress_3+=Integer.parseInt(scoreList.get(i).getPerson());
								}
								else if(onescore<=2&&onescore>1)
								{
									progress_2+=Integer.parseInt(scoreList.get(i).getPerson());
								}
								else if(onescore<=1)
								{
									progress_1+=Integer.parseInt(scoreList.get(i).getPerson());
								}
						}
						Log.i("score==========",""+score);
						score=score/person;
						
						// Packed as strings in the order that updateUI reads by index; reordering
						// them here means changing the indices there.
						ss =new String[]{person+"",score+"",progress_1+"",progress_2+"",progress_3+"",progress_4+"",progress_5+""};
					}
					
					
				
				return ss;
			}
			
			@Override
			public void onError(Throwable e)
			{
				Toast.makeText(LMSJComment.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		});
		
	}
	/**
	 * 获取评论列表
	 */
	
	private void getLMSJCommentList()
	{
		Util.asynTask(this,"正在获取评论列表", new IAsynTask()
		{
			
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData)
			{
				// Keyed by the page number that run requested, so the lookup with currentPage
				// finds the same entry.
				HashMap<Integer, List<LMSJCommentModel>> map=(HashMap<Integer, List<LMSJCommentModel>>) runData;
				commentList=map.get(currentPage);
				if(commentList==null)
				{
					// No answer came: the same page is asked for again on the next scroll.
					currentPage--;
					Toast.makeText(LMSJComment.this, "获取数据失败",Toast.LENGTH_LONG).show();
					return;
				}
				// The adapter is made and attached once, when the first page arrives.
				if(adapter==null)
				{
					adapter=new CommentListAdapter(LMSJComment.this);
					lmsj_comment_list.setAdapter(adapter);
				}
				// setList appends rather than replaces, so the adapter accumulates every page
				// fetched so far. The list keeps its adapter, so it stays where it was scrolled.
				adapter.setList(commentList);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public Serializable run()
			{
				// The pre-increment advances currentPage before the URL is built, so the first
				// call asks for page 1 with size 10.
				Web web=new Web(Web.url3, "/getLMSJCommentPage", "id="  + lmsj+"&page="+ ++currentPage + "&size=10");
				List<LMSJCommentModel> result=web.getList(LMSJCommentModel.class);
				HashMap<Integer, List<LMSJCommentModel>> map=new HashMap<Integer, List<LMSJCommentModel>>();
				// Whatever getList returns is stored under that page number; a null here is what
				// updateUI treats as a failed page.
				map.put(currentPage, result);
				return map;
			}
			
			@Override
			public void onError(Throwable e)
			{
				Toast.makeText(LMSJComment.this, "获取数据失败",Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	 

	/**
	 * 获取回复列表
	 */
	private void getReplayList()
	{
		Util.asynTask(this, "",new IAsynTask()
		{
			
			@Override
			public void updateUI(Serializable runData)
			{
				
			}
			
			@Override
			public Serializable run()
			{
				return null;
			}
			
			@Override
			public void onError(Throwable e)
			{
				Toast.makeText(LMSJComment.this, "获取回复列表失败！", Toast.LENGTH_LONG).show();
			}
		});
	}
	 
	/**
	 * Views of one comment row, looked up once when the row is inflated and kept as the row's tag:
	 * the rating bar, five text fields and the container that inline replies are added to.
	 */
	public class ViewHolder
	{
		RatingBar ra;
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		LinearLayout replay_container;
	}
	
	public class CommentListAdapter extends BaseAdapter
	{

		/**
		 * Every comment loaded so far, in page order; only setList adds to it.
		 */
		private List<LMSJCommentModel> list;
		private Context c;
		private LayoutInflater inflater;
		public CommentListAdapter(Context c)
		{
			this.list=new ArrayList<LMSJCommentModel>();
			this.c=c;
			this.inflater=LayoutInflater.from(c);
		}
		public void setList(List<LMSJCommentModel> smallList)
		{
			this.list.addAll(smallList);
		}
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, since rows are only ever appended.
			return position;
		}
		Map<Integer,View> map=new HashMap<Integer,View>();
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final LMSJCommentModel lc =list.get(position);
			ViewHolder holder;
			// A new row is inflated and its views looked up unless map holds a view for this
			// position, in which case that view and its tag are used.
			if(map.get(position)==null)
			{
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.lmsj_comment_item, null);
				holder.t1=(TextView) convertView.findViewById(R.id.comment_t1);
				holder.t2=(TextView) convertView.findViewById(R.id.comment_t2);
				holder.t3=(TextView) convertView.findViewById(R.id.comment_t3);
				holder.t4=(TextView) convertView.findViewById(R.id.comment_t4);
				holder.t5=(TextView) convertView.findViewById(R.id.comment_t5);
				holder.ra=(RatingBar) convertView.findViewById(R.id.comemtn_ratingbar);
				holder.replay_container=(LinearLayout) convertView.findViewById(R.id.replay_container);
				convertView.setTag(holder);
			}
			else
			{
				convertView=map.get(position);
				holder=(ViewHolder) convertView.getTag();
			}
			// Final copies captured by the click listeners below, so each listener works on this
			// row's holder and comment.
			final LinearLayout holdercontainer=holder.replay_container;
			final LMSJCommentModel lcm = lc;
			final ViewHolder holder1=holder;
			holder.t1.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The trigger hides itself, so it can't be tapped again while this row view is
					// shown.
					holder1.t1.setVisibility(View.GONE);
					Util.asynTask( LMSJComment.this,"", new IAsynTask()
					{
						
						@SuppressWarnings("unchecked")
						@Override
						public void updateUI(Serializable runData)
						{
							HashMap<Integer, List<LMSJCommentModel>> map=(HashMap<Integer, List<LMSJCommentModel>>) runData;
							// run stores the replies under key 1, matching the single page it
							// requests.
							List<LMSJCommentModel> result= map.get(1);
							for (int i = 0; i < result.size(); i++)
							{
								// Each reply gets its own inflated replay_item holding its user,
								// time span and content, appended to this row's container in the
								// order received.
								LinearLayout container = (LinearLayout) inflater.inflate(R.layout.replay_item, null);
								TextView t1=(TextView) container.findViewById(R.id.replay_t1);
								t1.setText(result.get(i).getUser());
								
								TextView t2=(TextView) container.findViewById(R.id.replay_t2);
								t2.setText(result.get(i).getTimeSpan());
								
								
								TextView t3=(TextView) container.findViewById(R.id.replay_t3);
								t3.setText(result.get(i).getContent());
								
								
								holdercontainer.addView(container);
							}
							AnimationUtils.loadAnimation(LMSJComment.this, R.anim.scaleanima); 
							// The container is shown only after all replies have been added.
							holder1.replay_container.setVisibility(View.VISIBLE);
						}
						
						@Override
						public Serializable run()
						{
							Serializable backvalue=null;
							// Asks for the first page of up to five replies whose parent is this
							// comment.
							Web web = new Web(Web.url3, "/getLMSJCommentByParentID", "parentID="+lcm.getId()+"&lmsj="+lmsj+"&page=1&size=5");
							List<LMSJCommentModel> resultlist = web.getList(LMSJCommentModel.class);
							HashMap<Integer,List<LMSJCommentModel>> map=new HashMap<Integer, List<LMSJCommentModel>>();
							map.put(1, resultlist);
							backvalue=map;
							return backvalue;
						}
						
						@Override
						public void onError(Throwable e)
						{
							Toast.makeText(c, "获取回复失败!", Toast.LENGTH_LONG).show();
						}
					});
				}
			});
			holder.t2.setOnClickListener(new View.OnClickListener()
			{
				
							@Override
				public void onClick(View v)
				{
					// Replay reads parentID from the extras as a string, so the id is converted to
					// text before it is put.
					Intent intent = new Intent(LMSJComment.this,Replay.class);
					intent.putExtra("parentID", ""+lc.getId());
					
					startActivity(intent);
				}
			});
			holder.t3.setText(lc.getContent());
			holder.t4.setText(lc.getUser());
			holder.t5.setText(lc.getDate());
			// The score arrives as a string; it is parsed and narrowed to a float for the rating
			// bar.
			holder.ra.setRating((float) Double.parseDouble(lc.getScore()));
			return convertView;
		}
		
	}
	/**
	 * Back goes to MainPage. Returning false leaves the event unconsumed, so default handling
	 * such as Back still runs; other keys use the superclass key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.showIntent(this, MainPage.class);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onStop()
	{
		// Registers this activity in the list held by Util before the superclass handling runs;
		// onDestroy does the same.
		Util.getList().add(this);
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		Util.getList().add(this);
		super.onDestroy();
	}
	
}
