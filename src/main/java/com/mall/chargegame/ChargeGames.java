/*
 * Lets the user pick a game, a face value and a quantity for a recharge, then passes the choice on
 * to ChargeGamesStub. Selections cascade: the game list loads into s1 in the background; picking a
 * game stores its categoryId and fetches that game's face values into s2. Picking a face value
 * shows its money and price and expands its amounts string into the quantity list for s3. Picking
 * a quantity shows the total. The listeners write the shared string fields that the purchase
 * button reads.
 */
package com.mall.chargegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.AddVaule;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.GamesModel;
import com.mall.model.GamesTwoModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ChargeGames extends Activity {

	private Spinner s1;
	private Spinner s2;
	private Spinner s3;

	private TextView t1;

	private TextView t2;

	private TextView t3;
	private String[] names;
	private String[] types;

	private List<GamesModel> GamesList = new ArrayList<GamesModel>();
	private List<GamesTwoModel> GameTypeList = new ArrayList<GamesTwoModel>();

	private Button btn;
	/**
	 * Id of the selected game; getGameTwoClass sends it as the query parameter, so it must be set
	 * before that fetch runs.
	 */
	private String categoryId = "";

	/**
	 * One adapter field is reused for all three spinners, and each load replaces it.
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * Quantity options shown in s3; GamesAmountSpinner reads it by position, so its order must
	 * match what s3 displays.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	private LinearLayout header_chargegame;
	private TextView chargegame_navigateback;

	/**
	 * Selection state written by the spinner listeners and read by the button; each stays empty
	 * until its spinner first reports a selection.
	 */
	private String money = "";
	private String price = "";
	private String amount = "";
	private String gameType = "";
	private String gameName = "";
	private String cardid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_games);
		header_chargegame = (LinearLayout) findViewById(R.id.header_chargegame);
		// Unlike the back link below, this does not call finish, but onStop finishes the activity
		// once AddVaule covers it.
		header_chargegame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChargeGames.this, AddVaule.class);
				startActivity(intent);

			}
		});

		chargegame_navigateback = (TextView) findViewById(R.id.chargegame_navigateback);
		chargegame_navigateback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChargeGames.this, AddVaule.class);
				startActivity(intent);
				finish();
			}
		});

		t1 = (TextView) findViewById(R.id.games_t1);

		t2 = (TextView) findViewById(R.id.games_t2);

		t3 = (TextView) findViewById(R.id.games_t3);

		s1 = (Spinner) findViewById(R.id.games_name);
		// The adapter is set later in updateUI; once set, the spinner reports position 0 as
		// selected, which starts the fetch that fills s2 and then s3.
		getGameList();
		s1.setOnItemSelectedListener(new GamesListSpinner());
		s1.setVisibility(View.VISIBLE);

		// 游戏面值列表
		s2 = (Spinner) findViewById(R.id.games_type);
		s2.setOnItemSelectedListener(new GamesTyepsSpinner());
		s2.setVisibility(View.VISIBLE);

		s3 = (Spinner) findViewById(R.id.games_amount);
		// 数量列表
		s3.setOnItemSelectedListener(new GamesAmountSpinner());
		s3.setVisibility(View.VISIBLE);

		btn = (Button) findViewById(R.id.games_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isNull(price) || Util.isNull(amount)) {
					Toast.makeText(ChargeGames.this, "您的充值信息不完善，请检查！",
							Toast.LENGTH_LONG).show();
				} else {

					// price comes from the server and amount from the quantity list; a non-numeric
					// value throws NumberFormatException here.
					double pri = Double.parseDouble(price);

					int num = Integer.parseInt(amount);

					// BigDecimal keeps the product exact before it is turned back into a double:
					// price 0.1 with quantity 3 gives "0.3" rather than 0.30000000000000004.
					String total = BigDecimal.valueOf(pri)
							.multiply(BigDecimal.valueOf(num)).doubleValue() + "";

					Intent intent = new Intent(ChargeGames.this,
							ChargeGamesStub.class);

					// The zero check only runs after total is computed, so a quantity of "0" from
					// the server list is still blocked before the next screen opens.
					if (num == 0) {
						Toast.makeText(ChargeGames.this, "游戏数量不能为零",
								Toast.LENGTH_LONG).show();
					} else {

						// Every value is passed as a string extra under these keys.
						intent.putExtra("name", gameName);
						intent.putExtra("mz", money);
						intent.putExtra("num", amount);
						intent.putExtra("price", price);
						intent.putExtra("cardId", cardid);
						intent.putExtra("total", total);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Fetches /getGameClass with an empty categoryId in the background and wraps the list under
	 * key 0 so it can cross to updateUI as one Serializable. updateUI then builds the names shown
	 * in s1.
	 */
	public void getGameList() {
		Util.asynTask(this, "", new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				HashMap<Integer, List<GamesModel>> hashmap = (HashMap<Integer, List<GamesModel>>) runData;
				GamesList = hashmap.get(0);

				System.out.println("GamesList -------------------size------------"
						+ GamesList.size());
				names = new String[GamesList.size()];
				for (int i = 0; i < GamesList.size(); i++) {
					System.out.println(GamesList.get(i).getCardName());
				}

				// names runs parallel to GamesList, so s1 position i is GamesList.get(i), which
				// GamesListSpinner relies on.
				names = new String[GamesList.size()];
				for (int i = 0; i < GamesList.size(); i++) {
					names[i] = GamesList.get(i).getCardName();
				}

				adapter = new ArrayAdapter<String>(ChargeGames.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				s1.setAdapter(adapter);

			}

			@Override
			public Serializable run() {
				// 0:充值游戏
				Web web = new Web(Web.url2, "/getGameClass", "categoryId=");
				List<GamesModel> gameList = web.getList(GamesModel.class);
				HashMap<Integer, List<GamesModel>> hashmap = new HashMap<Integer, List<GamesModel>>();
				hashmap.put(0, gameList);
				return hashmap;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(ChargeGames.this, "获取充值游戏列表失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Same pattern as getGameList, but run reads categoryId when it executes, so it fetches the
	 * face values of the most recently selected game.
	 */
	public void getGameTwoClass() {
		Util.asynTask(new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				HashMap<Integer, List<GamesTwoModel>> hashmap = (HashMap<Integer, List<GamesTwoModel>>) runData;
				// Replacing GameTypeList together with types keeps s2 positions aligned with
				// GamesTyepsSpinner's lookups.
				GameTypeList = hashmap.get(0);
				types = new String[GameTypeList.size()];

				for (int i = 0; i < GameTypeList.size(); i++) {
					types[i] = GameTypeList.get(i).getCardName();
				}

				adapter = new ArrayAdapter<String>(ChargeGames.this,
						android.R.layout.simple_spinner_item, types);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				s2.setAdapter(adapter);

			}

			@Override
			public Serializable run() {
				// 0:充值游戏
				Web web = new Web(Web.url2, "/getGameTwoClass", "categoryId="
						+ categoryId);
				List<GamesTwoModel> gameList = web
						.getList(GamesTwoModel.class);
				HashMap<Integer, List<GamesTwoModel>> hashmap = new HashMap<Integer, List<GamesTwoModel>>();
				hashmap.put(0, gameList);
				return hashmap;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(ChargeGames.this, "获取充值游戏列表失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown still runs, so the back key also gets its default handling after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 这里重写返回键
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Finishing here means leaving the screen, for example to ChargeGamesStub, ends it; coming
		// back builds it again with empty selections.
		finish();
		super.onStop();
	}

	// 游戏列表菜单
	class GamesListSpinner implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			gameName = GamesList.get(position).getCardName().trim();

			categoryId = GamesList.get(position).getCardid();

			// Every game selection triggers a fresh fetch; the new s2 adapter then fires
			// GamesTyepsSpinner for its first entry.
			getGameTwoClass();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	// 游戏面值菜单
	class GamesTyepsSpinner implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			gameType = GameTypeList.get(position).getCardName();
			cardid = GameTypeList.get(position).getCardid();
			money = GameTypeList.get(position).getMoney();
			price = GameTypeList.get(position).getPrice();

			t1.setText(money + "元");

			t2.setText(price + "元");

			// amounts is comma-separated, and each entry is a single number or a range "a-b". For
			// example, "1-3,5,2" gives 1, 2, 3, 5: the range adds 1, 2 and 3, "5" is added, the
			// repeated "2" is skipped, and the sort orders the result.
			String[] arr = GameTypeList.get(position).getAmounts().split(",");

			System.out
					.println("------------------arr.length---------------"
							+ arr.length);

			// 数量列表只保留当前面值可选的数量
			list.clear();
			for (int i = 0; i < arr.length; i++) {
				// 如果arr[i]包含"-"
				if (arr[i].contains("-")) {
					System.out.println("a[i]============================="
							+ arr[i]);

					// Start is the text before the first '-' and end the text after it; both must
					// parse as ints.
					int beginNumber = Integer.parseInt(arr[i].substring(0,
							arr[i].indexOf("-")));

					int endNumber = Integer.parseInt(arr[i].substring(
							arr[i].indexOf("-") + 1, arr[i].length()));
					// Bounds are inclusive; if the start is greater than the end, the range adds
					// nothing.
					for (int j = beginNumber; j <= endNumber; j++) {
						if (!list.contains(j + "")) {
							list.add(j + "");
						}
					}
				} else {
					if (!list.contains(arr[i] + "")) {
						list.add(arr[i] + "");
					}
				}
			}

			// Sorting by numeric value puts "10" after "9", where string order would put it after
			// "1".
			Collections.sort(list, new SortComparator());

			for (int i = 0; i < list.size(); i++) {
				System.out.println("list--------------------------" + list.get(i));
			}

			adapter = new ArrayAdapter<String>(ChargeGames.this,
					android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// s3 gets a new adapter over the refilled list, and its first item fires
			// GamesAmountSpinner.
			s3.setAdapter(adapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * A raw Comparator that casts each element to String and compares the values as doubles; an
	 * entry that is not numeric throws during the sort.
	 */
	private class SortComparator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {// 实现接口中的方法

			Double d1 = new Double((String) object1); // 强制转换

			Double d2 = new Double((String) object2);

			return d1.compareTo(d2);
		}
	}

	// 游戏数量菜单
	class GamesAmountSpinner implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// list holds exactly what s3 shows, so position picks the displayed quantity.
			amount = list.get(position).trim();

			System.out.println("总金额："
					+ (Double.parseDouble(price) * Integer.parseInt(amount))
					+ "元");

			double pri = Double.parseDouble(price);
			int num = Integer.parseInt(amount);

			// Same exact product as the button computes, shown here before the user confirms.
			String total = BigDecimal.valueOf(pri)
					.multiply(BigDecimal.valueOf(num)).doubleValue() + "";

			// Cuts the text one digit after the point and truncates rather than rounds: 9.5 × 3
			// gives "28.5", 10 × 2 gives "20.0", and 3.33 × 3 (9.99) shows as "9.9".
			t3.setText(total.subSequence(0, total.indexOf(".") + 2) + "元");
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
