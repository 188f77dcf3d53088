package com.mall.happlylot;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StaffManager;
import com.LanmeLia.alainmall2.StandInTestBase;
import com.alibaba.fastjson.JSONObject;
import com.mall.fragment.f_StaffRule_AwardLot;
import com.mall.fragment.f_Staff_goodfortune;
import com.mall.fragment.f_Staff_staff;
import com.mall.fragment.f_staffRule_DutyLot;
import com.mall.staffmanager.a_AddStaffInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

import static com.LanmeLia.alainmall2.StaffSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** 福分 (staff merit points), from StaffManager's 福分 tab. */
public class HappyLotTest extends StandInTestBase {

    /**
     * Waits for the two members with points, then settles so no later load changes the list.
     */
    private ListView overview(StaffManager sm) {
        sm.findViewById(R.id.a_staff_manager_goodfortune).performClick();
        ListView lv = (ListView) page(sm, f_Staff_goodfortune.class).getView().findViewById(R.id.f_staff_good_listview);
        waitFor(() -> count(lv) == 2);
        settle(this);
        return lv;
    }

    /** The tab shown a second time before its first answer still lists each member once. */
    @Test
    public void overviewShownTwiceBeforeItsAnswerListsEachMemberOnce() {
        StaffManager sm = open(this);
        // Showing the tab, switching away and showing it again sends a second load before the
        // first answer arrives.
        sm.findViewById(R.id.a_staff_manager_goodfortune).performClick();
        sm.findViewById(R.id.a_staff_manager_staff).performClick();
        sm.findViewById(R.id.a_staff_manager_goodfortune).performClick();
        ListView lv = (ListView) page(sm, f_Staff_goodfortune.class).getView().findViewById(R.id.f_staff_good_listview);
        // `>= 2` rather than `== 2`, so a list filled twice also ends the wait and is then caught
        // by the name check.
        waitFor(() -> count(lv) >= 2);
        settle(this);
        assertEquals(Arrays.asList("李小红", "张强"), column(lv, R.id.item_staff_good_name));
    }

    private HapplyLotFrame history(ListView overview, int row) {
        rows(overview).get(row).performClick();
        // The history screen the row click started.
        return started(this, HapplyLotFrame.class);
    }

    private static String shown(android.app.Activity a, int id) {
        // Read through the decor view, so it works for any activity shown.
        return text(a.getWindow().getDecorView(), id);
    }

    /** A member's history opened from the staff record's menu counts its rows from the base in its header. */
    @Test
    public void historyFromTheStaffRecord() {
        StaffManager sm = open(this);
        ListView staff = (ListView) page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_listview);
        // The staff tab lists all four staff, including those without points.
        waitFor(() -> count(staff) == 4);
        // Row 1 is 李小红, as the name checked in the wait below shows.
        rows(staff).get(1).findViewById(R.id.staff_manager_list_item_item).performClick();
        a_AddStaffInfo record = started(this, a_AddStaffInfo.class);
        // Both the name and the duty points must be loaded before the record's menu is opened.
        waitFor(() -> "李小红".equals(shown(record, R.id.staff_info_name)) && !shown(record, R.id.staff_info_duty_lot).isEmpty());
        record.findViewById(R.id.a_staff_toplist).performClick();
        popup().findViewById(R.id.fufen).performClick();
        HapplyLotFrame h = started(this, HapplyLotFrame.class);
        ListView records = (ListView) h.findViewById(R.id.listView);
        waitFor(() -> count(records) == 3);
        assertEquals("20", shown(h, R.id.jichu_ff));
        // Running balances 10, 20, 35 plus the base 20 give 30, 40, 55.
        assertEquals(Arrays.asList("30", "40", "55"), column(records, R.id.now_fen));
    }

    /** Members with points, highest first; a member's history with total, base points and records; search; a record's detail. */
    @Test
    public void overviewHistorySearchAndDetail() {
        ListView lv = overview(open(this));
        assertEquals(Arrays.asList("李小红", "张强"), column(lv, R.id.item_staff_good_name));
        // Highest first: 35 before 12.
        assertEquals(Arrays.asList("35", "12"), column(lv, R.id.item_staff_good_num));

        HapplyLotFrame h = history(lv, 0);
        ListView records = (ListView) h.findViewById(R.id.listView);
        waitFor(() -> count(records) == 3);
        assertEquals("福分记录", shown(h, R.id.toptitle));
        // The total may be shown with a decimal part, so it is parsed and truncated before
        // comparing.
        assertEquals("35", String.valueOf((int) Double.parseDouble(shown(h, R.id.heji_fen))));
        assertEquals("20", shown(h, R.id.jichu_ff));                  // 销售经理's base points
        assertEquals(Arrays.asList("全勤奖", "全勤奖", "客户表扬"), column(records, R.id.name));
        assertEquals(Arrays.asList("10", "10", "15"), column(records, R.id.jiangli_fen));
        assertEquals(Arrays.asList("30", "40", "55"), column(records, R.id.now_fen));   // balance + base
        // Dates are shown without zero-padding.
        assertEquals("2018-5-10", column(records, R.id.shijian).get(2));

        ((EditText) h.findViewById(R.id.search)).setText("四月");
        assertEquals(1, count(records));
        rows(records).get(0).performClick();
        HapplyMessage detail = started(this, HapplyMessage.class);
        assertEquals("李小红", shown(detail, R.id.name));
        assertEquals("销售经理", shown(detail, R.id.role));
        // The second 全勤奖 record: 10 + 10 = 20.
        assertEquals("20", shown(detail, R.id.fufen_js));              // this record's balance
        assertEquals("10", shown(detail, R.id.jangli_fen));
        assertEquals("全勤奖", shown(detail, R.id.liangli_leix));
    }

    /** Add points to a member by a rule, and a penalty; the member's total and history change in the stand-in. */
    @Test
    public void addPointsByARuleAndAPenalty() {
        // Row 1 of the overview is 张强, with two records.
        HapplyLotFrame h = history(overview(open(this)), 1);   // 张强, 12 points
        ListView records = (ListView) h.findViewById(R.id.listView);
        waitFor(() -> count(records) == 2);
        // Each pair gives a rule and 张强's stored total after it: 12 + 10 = 22, then 22 − 3 = 19.
        for (String[] rule : new String[][]{{"全勤奖", "22"}, {"迟到", "19"}}) {
            h.findViewById(R.id.topright1).performClick();
            AddHapplyLot add = startedForResult(h, AddHapplyLot.class);
            assertEquals("张强", ((EditText) add.findViewById(R.id.people_name)).getText().toString());
            // Submitting with no rule chosen only prompts for the award name and keeps the screen
            // open.
            add.findViewById(R.id.queding).performClick();
            assertEquals("请输入奖励名称", ShadowToast.getTextOfLatestToast());
            add.findViewById(R.id.jc_type).performClick();
            pick(this, rule[0]);
            add.findViewById(R.id.queding).performClick();
            // The screen finishes itself once the server has answered.
            waitFor(add::isFinishing);
            assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
            assertEquals(rule[1], StandInServer.store().find("staff", "id", "2").getString("blessing"));
            // Hands the result back to the history screen, which reloads its list.
            giveBack(h, add);
        }
        waitFor(() -> count(records) == 4);
        assertEquals("迟到", column(records, R.id.name).get(3));
        // The penalty row shows its negative amount.
        assertEquals("-3", column(records, R.id.jiangli_fen).get(3));
        JSONObject last = StandInServer.store().table("lot_records").get(StandInServer.store().table("lot_records").size() - 1);
        // The newest `lot_records` row keeps the balance after the penalty.
        assertEquals("19", last.getString("balance"));

        // a search stays applied when the list reloads after points are added
        ((EditText) h.findViewById(R.id.search)).setText("迟到");
        // One 迟到 record came with 张强's data and one was just added.
        assertEquals(2, count(records));
        h.findViewById(R.id.topright1).performClick();
        AddHapplyLot again = startedForResult(h, AddHapplyLot.class);
        again.findViewById(R.id.jc_type).performClick();
        pick(this, "迟到");
        again.findViewById(R.id.queding).performClick();
        waitFor(again::isFinishing);
        giveBack(h, again);
        // After the reload only 迟到 rows are shown, now three, so the search text was applied
        // again.
        waitFor(() -> count(records) == 3);
        assertEquals(Arrays.asList("迟到", "迟到", "迟到"), column(records, R.id.name));
    }

    /** From the menu, no member chosen: changing the typed name to staff without a member account refuses the points rather than crediting the name typed before. */
    @Test
    public void aChangedStaffNameIsNotCreditedToThePreviousOne() {
        StaffManager sm = open(this);
        overview(sm);
        sm.findViewById(R.id.a_staff_toplist).performClick();
        popup().findViewById(R.id.f_staff_good_add_happylot).performClick();
        AddHapplyLot add = started(this, AddHapplyLot.class);
        settle(this);                                                  // the staff list
        EditText name = (EditText) add.findViewById(R.id.people_name);
        name.setText("张强");
        // A known member's name fills in their current points.
        assertEquals("12", shown(add, R.id.now_fen));
        name.setText("陈明");                                          // no member account
        assertEquals("职员需关联会员帐号才能添加福分", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.jc_type).performClick();
        pick(this, "全勤奖");
        add.findViewById(R.id.queding).performClick();
        settle(this);
        // The stored total is still 12, and the screen stays open for another name.
        assertEquals("12", StandInServer.store().find("staff", "id", "2").getString("blessing"));
        assertFalse(add.isFinishing());
    }

    /**
     * The overview is opened first, then the toolbar menu leads to the rule screen.
     */
    private a_HappyLotRule rules(StaffManager sm) {
        overview(sm);
        sm.findViewById(R.id.a_staff_toplist).performClick();
        popup().findViewById(R.id.f_staff_good_rule).performClick();
        return started(this, a_HappyLotRule.class);
    }

    /** Award rules are listed, added, edited and deleted. */
    @Test
    public void awardRulesAreListedAddedEditedAndDeleted() {
        a_HappyLotRule r = rules(open(this));
        ListView lv = (ListView) page(r, f_StaffRule_AwardLot.class).getView().findViewById(R.id.f_staffrule_awardlot_listview);
        waitFor(() -> count(lv) == 3);
        assertEquals(Arrays.asList("全勤奖", "客户表扬", "迟到"), column(lv, R.id.jiangli_type));
        // Penalties are stored and listed as negative amounts.
        assertEquals(Arrays.asList("10", "5", "-3"), column(lv, R.id.jaingc_fenz));

        r.findViewById(R.id.a_staff_topadd).performClick();
        // The award option of the add menu; `dialogWith` finds the dialog holding the given field.
        popup().findViewById(R.id.a_staff_happylot_pop_ll_awardlot).performClick();
        ((EditText) dialogWith(R.id.dialog_happylot_ed_award_name).findViewById(R.id.dialog_happylot_ed_award_name)).setText("加班");
        ((EditText) dialogWith(R.id.dialog_happylot_ed_award_number).findViewById(R.id.dialog_happylot_ed_award_number)).setText("6");
        click(this, R.id.dialog_happylot_button_award_sure);
        waitFor(() -> count(lv) == 4);
        // The new rule is the fourth row and is stored with 6 points.
        assertEquals("6", StandInServer.store().find("lot_rules", "title", "加班").getString("blessing"));

        // A long press on the new rule's row offers edit (`xiugai`) and delete (`shanchu`).
        rows(lv).get(3).findViewById(R.id.lin1).performLongClick();
        click(this, R.id.xiugai);
        android.view.View edit = popupWith(R.id.add_fufen);
        ((EditText) edit.findViewById(R.id.add_fufen)).setText("8");
        edit.findViewById(R.id.queding).performClick();
        // The store is checked first, then the list separately, as the list reloads only after the
        // answer.
        waitFor(() -> "8".equals(StandInServer.store().find("lot_rules", "title", "加班").getString("blessing")));
        assertEquals("8", StandInServer.store().find("lot_rules", "title", "加班").getString("blessing"));
        waitFor(() -> count(lv) == 4 && column(lv, R.id.jaingc_fenz).contains("8"));

        rows(lv).get(0).findViewById(R.id.lin1).performLongClick();
        click(this, R.id.shanchu);
        // The confirmation names the rule to be deleted.
        assertEquals("确定要删除全勤奖这条奖惩类型吗？", dialogText(this, R.id.update_count));
        click(this, R.id.now_update);
        waitFor(() -> StandInServer.store().find("lot_rules", "title", "全勤奖") == null);
        assertNull(StandInServer.store().find("lot_rules", "title", "全勤奖"));
    }

    /** A penalty rule edited as a penalty keeps its amount, with one minus sign. */
    @Test
    public void aPenaltyRuleEditedAsAPenaltyKeepsItsAmount() {
        a_HappyLotRule r = rules(open(this));
        ListView lv = (ListView) page(r, f_StaffRule_AwardLot.class).getView().findViewById(R.id.f_staffrule_awardlot_listview);
        waitFor(() -> count(lv) == 3);
        rows(lv).get(2).findViewById(R.id.lin1).performLongClick();          // 迟到, -3
        click(this, R.id.xiugai);
        android.view.View edit = popupWith(R.id.add_fufen);
        // The edit field shows the stored amount with its sign.
        assertEquals("-3", ((EditText) edit.findViewById(R.id.add_fufen)).getText().toString());
        ((EditText) edit.findViewById(R.id.jc_name)).setText("迟到早退");
        ((android.widget.RadioButton) edit.findViewById(R.id.chengfa)).setChecked(true);
        edit.findViewById(R.id.queding).performClick();
        // The wait also ends on the not-a-number toast, so a refused edit fails on the checks
        // below instead of only timing out.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) || "福分必须是数字".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject rule = StandInServer.store().find("lot_rules", "id", "3");
        assertEquals("迟到早退", rule.getString("title"));
        assertEquals("-3", rule.getString("blessing"));
    }

    /** A rule's title and a post's name are stored as typed, with "+" or "&" in them. */
    @Test
    public void ruleTitlesAndPostNamesAreStoredAsTyped() {
        a_HappyLotRule r = rules(open(this));
        ListView lv = (ListView) page(r, f_StaffRule_AwardLot.class).getView().findViewById(R.id.f_staffrule_awardlot_listview);
        waitFor(() -> count(lv) == 3);
        r.findViewById(R.id.a_staff_topadd).performClick();
        popup().findViewById(R.id.a_staff_happylot_pop_ll_awardlot).performClick();
        ((EditText) dialogWith(R.id.dialog_happylot_ed_award_name).findViewById(R.id.dialog_happylot_ed_award_name)).setText("加班+值班");
        ((EditText) dialogWith(R.id.dialog_happylot_ed_award_number).findViewById(R.id.dialog_happylot_ed_award_number)).setText("6");
        click(this, R.id.dialog_happylot_button_award_sure);
        waitFor(() -> count(lv) == 4);
        // The title with "+" is found unchanged in the store.
        assertEquals("6", StandInServer.store().find("lot_rules", "title", "加班+值班").getString("blessing"));

        r.findViewById(R.id.a_staff_topadd).performClick();
        // The duty option adds a post with base points under a department.
        popup().findViewById(R.id.a_staff_happylot_pop_ll_dutylot).performClick();
        ((EditText) dialogWith(R.id.dialog_happylot_ed_part_name).findViewById(R.id.dialog_happylot_ed_part_name)).setText("销售部");
        ((EditText) dialogWith(R.id.dialog_happylot_ed_duty_name).findViewById(R.id.dialog_happylot_ed_duty_name)).setText("售前&售后");
        ((EditText) dialogWith(R.id.dialog_happylot_ed_duty_number).findViewById(R.id.dialog_happylot_ed_duty_number)).setText("5");
        click(this, R.id.dialog_happylot_button_duty_sure);
        // The rule screen closes after the post is saved.
        waitFor(r::isFinishing);
        JSONObject post = StandInServer.store().find("staff_posts", "name", "售前&售后");
        assertEquals("1", post.getString("groupId"));
        assertEquals("5", post.getString("blessing"));
    }

    /** Post base points are listed by department and post and changed. */
    @Test
    public void postBasePointsAreListedAndChanged() {
        a_HappyLotRule r = rules(open(this));
        // Switches to the post base-points tab.
        r.findViewById(R.id.a_staff_happylot_rule_radiobutton_duty).performClick();
        ListView lv = (ListView) page(r, f_staffRule_DutyLot.class).getView().findViewById(R.id.f_staff_lotrule_dutylot_listview);
        waitFor(() -> count(lv) == 4);
        // Rows are in department order; 销售部 has two posts.
        assertEquals(Arrays.asList("财务部", "后勤部", "销售部", "销售部"), column(lv, R.id.item_dutylot_part));
        // Posts are found by name, so the checks do not depend on their order within a department.
        int accountant = column(lv, R.id.item_dutylot_duty).indexOf("会计");
        assertEquals("15", column(lv, R.id.item_dutylot_dutylot).get(accountant));
        assertEquals("20", column(lv, R.id.item_dutylot_dutylot).get(column(lv, R.id.item_dutylot_duty).indexOf("销售经理")));

        // Position and id are both the row index.
        lv.performItemClick(rows(lv).get(accountant), accountant, accountant);
        ((EditText) dialogWith(R.id.dialog_happylot_ed_duty_number).findViewById(R.id.dialog_happylot_ed_duty_number)).setText("18");
        click(this, R.id.dialog_happylot_button_duty_sure);
        // the stand-in stores the change before its answer reaches the screen: wait for the screen's toast
        waitFor(() -> "福分修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("福分修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("18", StandInServer.store().find("staff_posts", "name", "会计").getString("blessing"));
        waitFor(() -> count(lv) == 4 && "18".equals(column(lv, R.id.item_dutylot_dutylot).get(accountant)));
        // The row keeps its place after the reload.
        assertEquals("18", column(lv, R.id.item_dutylot_dutylot).get(accountant));
    }

    /** The ranking, highest first, and filtered by department. */
    @Test
    public void rankingWithTheDepartmentFilter() {
        StaffManager sm = open(this);
        overview(sm);
        sm.findViewById(R.id.a_staff_toplist).performClick();
        popup().findViewById(R.id.f_staff_good_staff_sort).performClick();
        HapplyRanking rank = started(this, HapplyRanking.class);
        ListView lv = (ListView) rank.findViewById(R.id.listView1);
        waitFor(() -> count(lv) == 2);
        assertEquals(Arrays.asList("李小红", "张强"), column(lv, R.id.name));
        // Ranks follow the order of the points.
        assertEquals(Arrays.asList("1", "2"), column(lv, R.id.paihang));

        // Loading is finished before the department choice is opened.
        settle(this);
        rank.findViewById(R.id.departmentBtn).performClick();
        ListView deps = (ListView) dialogWith(R.id.fufen_pw_list).findViewById(R.id.fufen_pw_list);
        rows(deps).get(1).findViewById(R.id.Info_List_Item).performClick();   // 财务部
        waitFor(() -> count(lv) == 1);
        // The department filter lists 陈明, who has no points and so was not on the unfiltered
        // ranking.
        assertEquals(Arrays.asList("陈明"), column(lv, R.id.name));

        rank.findViewById(R.id.departmentBtn).performClick();
        deps = (ListView) dialogWith(R.id.fufen_pw_list).findViewById(R.id.fufen_pw_list);
        rows(deps).get(2).findViewById(R.id.Info_List_Item).performClick();   // 后勤部, no staff
        waitFor(() -> "该部门还没有职员".equals(ShadowToast.getTextOfLatestToast()));
        // An empty department shows the toast and an empty list.
        assertEquals(0, count(lv));
    }

    /** The older rule screen (HapplyLotRule, nothing opens it now): add a penalty rule, delete a rule. */
    @Test
    public void theOlderRuleScreenAddsAndDeletes() {
        loginAsMerchant();
        // Built directly, since no screen leads to it.
        HapplyLotRule r = org.robolectric.Robolectric.buildActivity(HapplyLotRule.class).setup().get();
        ListView lv = (ListView) r.findViewById(R.id.listview);
        waitFor(() -> count(lv) == 3);
        r.findViewById(R.id.topright).performClick();
        android.view.View add = popupWith(R.id.jc_name);
        ((EditText) add.findViewById(R.id.jc_name)).setText("早退");
        ((EditText) add.findViewById(R.id.add_fufen)).setText("2");
        ((android.widget.RadioButton) add.findViewById(R.id.chengfa)).setChecked(true);
        add.findViewById(R.id.queding).performClick();
        waitFor(() -> StandInServer.store().find("lot_rules", "title", "早退") != null);
        assertEquals("-2", StandInServer.store().find("lot_rules", "title", "早退").getString("blessing"));
        waitFor(() -> count(lv) == 4);

        rows(lv).get(1).findViewById(R.id.lin1).performLongClick();
        click(this, R.id.shanchu);
        click(this, R.id.now_update);
        waitFor(() -> StandInServer.store().find("lot_rules", "title", "客户表扬") == null);
        assertNull(StandInServer.store().find("lot_rules", "title", "客户表扬"));
    }
}
