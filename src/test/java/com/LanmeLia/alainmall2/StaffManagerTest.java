/*
 * Robolectric tests for the staff management hub and the screens it starts: the staff list, the
 * departments page, the rewards and penalties page, one department's staff, and a member's own
 * records. Each test opens the hub, reaches a page fragment through page(...), and acts on its
 * views. It then checks both the lists and the rows in the server store's staff, staff_groups,
 * staff_posts and staff_rewards tables. The store starts with four staff, three departments and
 * two reward records, and the helpers wait for asynchronous loads by polling row counts or store
 * contents.
 */
package com.LanmeLia.alainmall2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mall.fragment.f_Staff_part;
import com.mall.fragment.f_Staff_staff;
import com.mall.fragment.f_Staff_reward;
import com.mall.staffmanager.AddGroupFrame;
import com.mall.staffmanager.AddPromotionWorkFrame;
import com.mall.staffmanager.DisciplinaryPracticeRecordsFrame;
import com.mall.staffmanager.StaffManagerFrame;
import com.mall.staffmanager.a_AddStaffInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

import static com.LanmeLia.alainmall2.StaffSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The staff hub, from Home's 职员管理 tile. */
public class StaffManagerTest extends StandInTestBase {

    /**
     * The staff page is ready only when all four seeded members are listed.
     */
    private ListView staffList(StaffManager sm) {
        final ListView lv = (ListView) page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_listview);
        waitFor(() -> count(lv) == 4);
        return lv;
    }

    /**
     * Captures the adapter first, so that the wait below can tell a search result from the list
     * that was already shown.
     */
    private void search(StaffManager sm, ListView lv, String key, int rows) {
        final android.widget.ListAdapter before = lv.getAdapter();
        ((EditText) page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_edit)).setText(key);
        // a key is searched in the background and shown in a new adapter; an empty key refills the old one at once
        waitFor(() -> count(lv) == rows && (key.isEmpty() || lv.getAdapter() != before));
    }

    /** Letter groups, search by name, pinyin, phone or department, sorts, open a record, delete by long press. */
    @Test
    public void staffListSearchesSortsOpensAndDeletes() {
        StaffManager sm = open(this);
        assertEquals("职员列表", ((TextView) sm.findViewById(R.id.a_staff_toptitle)).getText().toString());
        ListView lv = staffList(sm);
        // Names are grouped by the first letter of their pinyin, with a Latin name placed by its
        // own letter.
        assertEquals(Arrays.asList("陈明", "李小红", "Tom", "张强"), column(lv, R.id.staff_manager_list_item_name));
        // The page's letter bar shows the top group's letter.
        assertEquals("C", text(page(sm, f_Staff_staff.class).getView(), R.id.f_staff_staff_letter));
        // The first row's letter cell is blank while the later rows show their group letters.
        assertEquals(Arrays.asList("", "L", "T", "Z"), column(lv, R.id.staff_manager_list_item_pinyin));
        View tom = rows(lv).get(2);
        // The fourth member's name is drawn in a grey, unlike the other names, which this test
        // does not check.
        assertEquals(Color.parseColor("#C1C1C1"), ((TextView) tom.findViewById(R.id.staff_manager_list_item_name)).getCurrentTextColor());

        // One search each by Chinese name, pinyin, phone digits and department, where the
        // department matches two members; the empty key brings back all four.
        search(sm, lv, "李", 1);
        assertEquals("李小红", column(lv, R.id.staff_manager_list_item_name).get(0));
        search(sm, lv, "zhang", 1);
        assertEquals("张强", column(lv, R.id.staff_manager_list_item_name).get(0));
        search(sm, lv, "1390", 1);
        assertEquals("Tom", column(lv, R.id.staff_manager_list_item_name).get(0));
        search(sm, lv, "销售", 2);
        search(sm, lv, "", 4);

        page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_sort).performClick();
        click(this, R.id.dialog_client_sort_letter);          // 福分排序
        // Sorting by fufen puts the highest first; subList just limits the check to the first four
        // entries.
        assertEquals(Arrays.asList("35", "12", "0", "0"), column(lv, R.id.staff_manager_list_item_fufen).subList(0, 4));
        page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_sort).performClick();
        click(this, R.id.dialog_client_sort_money);           // 部门排序
        assertEquals("财务部", column(lv, R.id.staff_manager_list_item_group).get(0));
        page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_sort).performClick();
        click(this, R.id.dialog_client_sort_date);            // 姓名排序
        assertEquals("陈明", column(lv, R.id.staff_manager_list_item_name).get(0));

        // Opening the second row starts a_AddStaffInfo with that member's id and department id as
        // extras.
        rows(lv).get(1).findViewById(R.id.staff_manager_list_item_item).performClick();
        Intent open = waitForStart(this, a_AddStaffInfo.class);
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("1", open.getStringExtra("groupId"));

        // Narrows the list to one member, so row 0 is the member to delete.
        search(sm, lv, "张", 1);
        // the long press is consumed, so letting go does not also open the record
        assertTrue(rows(lv).get(0).findViewById(R.id.staff_manager_list_item_item).performLongClick());
        assertEquals("确定要删除职员：张强？", dialogText(this, R.id.dialog_del_body));
        click(this, R.id.dialog_del_button_ok);
        // Deletion goes through the server, so the test waits until the staff row with id 2 is
        // gone.
        waitFor(() -> StandInServer.store().find("staff", "id", "2") == null);
        assertNull(StandInServer.store().find("staff", "id", "2"));
        // Clearing the search lists the three members that remain.
        search(sm, lv, "", 3);
        assertEquals(Arrays.asList("陈明", "李小红", "Tom"), column(lv, R.id.staff_manager_list_item_name));
    }

    /** In department order: clearing a search and deleting a member keep that order, without the deleted one. */
    @Test
    public void departmentOrderStaysAfterASearchAndADelete() {
        StaffManager sm = open(this);
        ListView lv = staffList(sm);
        page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_sort).performClick();
        click(this, R.id.dialog_client_sort_money);           // 部门排序
        // Department order groups the members by department, which differs from the default name
        // order.
        assertEquals(Arrays.asList("陈明", "李小红", "张强", "Tom"), column(lv, R.id.staff_manager_list_item_name));
        search(sm, lv, "李", 1);
        // Clearing a search must restore the department order, not the name order.
        search(sm, lv, "", 4);
        assertEquals(Arrays.asList("陈明", "李小红", "张强", "Tom"), column(lv, R.id.staff_manager_list_item_name));

        // Long-pressing row 1 and confirming deletes the second member in this order.
        rows(lv).get(1).findViewById(R.id.staff_manager_list_item_item).performLongClick();
        click(this, R.id.dialog_del_button_ok);
        waitFor(() -> count(lv) == 3);
        assertEquals(Arrays.asList("陈明", "张强", "Tom"), column(lv, R.id.staff_manager_list_item_name));
        // Sorting again by department must give the same order as the list kept after the delete.
        page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_sort).performClick();
        click(this, R.id.dialog_client_sort_money);
        assertEquals(Arrays.asList("陈明", "张强", "Tom"), column(lv, R.id.staff_manager_list_item_name));
    }

    /**
     * Waits for the department page to show the given number of rows, then asserts the count so a
     * mismatch fails here.
     */
    private ListView departments(StaffManager sm, int rows) {
        final ListView lv = (ListView) page(sm, f_Staff_part.class).getView().findViewById(R.id.f_staff_part_listview);
        waitFor(() -> count(lv) == rows);
        assertEquals(rows, count(lv));
        return lv;
    }

    /**
     * Finds a department row by its shown name and fails with the name if no row has it.
     */
    private static View row(ListView lv, String name) {
        for (View r : rows(lv)) if (name.equals(text(r, R.id.staff_manager_user_group_name))) return r;
        throw new AssertionError("no row " + name);
    }

    /** Departments with staff counts, add one with its first post, rename, delete an empty one, refuse a full one. */
    @Test
    public void departmentsAreListedAddedRenamedAndDeleted() {
        StaffManager sm = open(this);
        // Switches the hub to the departments page, whose title the next line checks.
        sm.findViewById(R.id.a_staff_manager_part).performClick();
        assertEquals("部门管理", ((TextView) sm.findViewById(R.id.a_staff_toptitle)).getText().toString());
        ListView lv = departments(sm, 3);
        // The sort icon orders departments by staff count, smallest first.
        page(sm, f_Staff_part.class).getView().findViewById(R.id.f_staff_part_sort_iv).performClick();
        assertEquals(Arrays.asList("后勤部", "财务部", "销售部"), column(lv, R.id.staff_manager_user_group_name));
        assertEquals(Arrays.asList("0", "1", "2"), column(lv, R.id.staff_manager_user_group_person));

        sm.findViewById(R.id.a_staff_topadd).performClick();
        popup().findViewById(R.id.add_part).performClick();
        AddGroupFrame add = started(this, AddGroupFrame.class);
        // Submitting without a name only shows a toast and keeps the form open.
        add.findViewById(R.id.staff_manager_add_group_submit).performClick();
        assertEquals("请输入部门名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.staff_manager_add_group_name)).setText("市场部");
        ((EditText) add.findViewById(R.id.a_add_part_duty_name)).setText("市场专员");
        ((EditText) add.findViewById(R.id.a_add_part_duty_lot)).setText("8");
        add.findViewById(R.id.staff_manager_add_group_submit).performClick();
        waitFor(add::isFinishing);
        JSONObject market = StandInServer.store().find("staff_groups", "groupName", "市场部");
        // A new department gets its first post in staff_posts, linked by the department's id, with
        // the typed blessing value.
        JSONObject post = StandInServer.store().find("staff_posts", "groupId", market.getString("id"));
        assertEquals("市场专员", post.getString("name"));
        assertEquals("8", post.getString("blessing"));
        // Returns to the hub, where the departments page must now list four rows.
        backToHub();
        lv = departments(sm, 4);

        // the rename button shows on a department's row
        assertEquals(View.VISIBLE, row(lv, "市场部").findViewById(R.id.staff_manager_user_group_update).getVisibility());
        row(lv, "市场部").findViewById(R.id.staff_manager_user_group_update).performClick();
        ((EditText) dialogWith(R.id.staff_manager_update_group_name).findViewById(R.id.staff_manager_update_group_name)).setText("市场一部");
        click(this, R.id.staff_manager_update_submit);
        // Waits on the department record fetched earlier, which the rename is expected to update
        // in the store.
        waitFor(() -> "市场一部".equals(market.getString("groupName")));
        assertEquals("市场一部", market.getString("groupName"));
        ListView renamed = departments(sm, 4);
        // The department list is read again and must come to show the new name.
        waitFor(() -> column(renamed, R.id.staff_manager_user_group_name).contains("市场一部"));
        assertTrue(column(renamed, R.id.staff_manager_user_group_name).contains("市场一部"));

        // A department that still has staff cannot be deleted; pressing OK on that message leaves
        // its row in the store.
        row(renamed, "销售部").findViewById(R.id.staff_manager_user_group_item).performLongClick();
        assertEquals("该部门职员不为空，不能删除！", dialogText(this, R.id.dialog_del_body));
        click(this, R.id.dialog_del_button_ok);
        assertNotNull(StandInServer.store().find("staff_groups", "groupName", "销售部"));

        // An empty department asks for confirmation and is removed on OK.
        row(renamed, "后勤部").findViewById(R.id.staff_manager_user_group_item).performLongClick();
        assertEquals("是否要删除“后勤部”部门？", dialogText(this, R.id.dialog_del_body));
        click(this, R.id.dialog_del_button_ok);
        waitFor(() -> StandInServer.store().find("staff_groups", "groupName", "后勤部") == null);
        assertNull(StandInServer.store().find("staff_groups", "groupName", "后勤部"));
        departments(sm, 3);
    }

    /** A department's staff (StaffManagerFrame), adding a post and a member there, deleting there. */
    @Test
    public void aDepartmentsStaffAndAddingThere() {
        StaffManager sm = open(this);
        sm.findViewById(R.id.a_staff_manager_part).performClick();
        // Clicking a department row opens StaffManagerFrame for that department, titled with its
        // name.
        row(departments(sm, 3), "销售部").findViewById(R.id.staff_manager_user_group_item).performClick();
        StaffManagerFrame dep = started(this, StaffManagerFrame.class);
        assertEquals("销售部", text(dep.getWindow().getDecorView(), R.id.toptitle));
        ListView lv = (ListView) dep.findViewById(R.id.staffmanager_list);
        waitFor(() -> count(lv) == 2);
        assertEquals(Arrays.asList("李小红", "张强"), column(lv, R.id.staff_manager_list_item_name));

        dep.findViewById(R.id.topright).performClick();
        popup().findViewById(R.id.add_dep).performClick();
        // The add-post form opens with the department name filled in, and its post is saved under
        // that department's id.
        AddGroupFrame post = started(this, AddGroupFrame.class);
        assertEquals("销售部", ((EditText) post.findViewById(R.id.staff_manager_add_group_name)).getText().toString());
        ((EditText) post.findViewById(R.id.a_add_part_duty_name)).setText("销售主管");
        ((EditText) post.findViewById(R.id.a_add_part_duty_lot)).setText("25");
        post.findViewById(R.id.staff_manager_add_group_submit).performClick();
        waitFor(post::isFinishing);
        JSONObject added = StandInServer.store().find("staff_posts", "name", "销售主管");
        assertEquals("1", added.getString("groupId"));
        assertEquals("25", added.getString("blessing"));

        dep.findViewById(R.id.topright).performClick();
        popup().findViewById(R.id.add_user).performClick();
        // Adding a member from here starts a_AddStaffInfo with the department's id.
        assertEquals("1", waitForStart(this, a_AddStaffInfo.class).getStringExtra("groupId"));

        assertTrue(rows(lv).get(1).findViewById(R.id.staff_manager_list_item_item).performLongClick());
        // This screen's delete dialog uses different view ids (tishi, queding) from the hub's
        // dialog.
        assertEquals("确定要删除职员：张强？", dialogText(this, R.id.tishi));
        click(this, R.id.queding);
        // After the delete, the department list keeps only its other member, and the deleted
        // member's staff row is gone.
        waitFor(() -> count(lv) == 1);
        assertNull(StandInServer.store().find("staff", "realName", "张强"));
        assertEquals(Arrays.asList("李小红"), column(lv, R.id.staff_manager_list_item_name));
    }

    /** The rewards and penalties list, adding one, a member's own records, deleting one. */
    @Test
    public void rewardsAndPenaltiesAreListedAddedAndDeleted() {
        StaffManager sm = open(this);
        sm.findViewById(R.id.a_staff_manager_reward).performClick();
        // The rewards page lists each record with a signed amount, where negative amounts are
        // penalties.
        ListView lv = (ListView) page(sm, f_Staff_reward.class).getView().findViewById(R.id.f_staff_reward_listview);
        waitFor(() -> count(lv) == 2);
        assertEquals(Arrays.asList("张强", "李小红"), column(lv, R.id.staff_manager_user_reward_item_name));
        assertEquals(Arrays.asList("-50", "200"), column(lv, R.id.staff_manager_user_reward_item_type));

        sm.findViewById(R.id.a_staff_topadd).performClick();
        // The add form is started for a result, so the hub can reload once it is given back.
        AddPromotionWorkFrame add = startedForResult(sm, AddPromotionWorkFrame.class);
        settle(this);
        // A department is picked first, then a member from it; settle lets each step's popup and
        // load finish before the next click.
        add.findViewById(R.id.staff_add_reward_part).performClick();
        pick(this, "财务部");
        settle(this);
        add.findViewById(R.id.staff_add_reward_user).performClick();
        pick(this, "陈明");
        ((EditText) add.findViewById(R.id.staff_manager_add_money_)).setText("100");
        ((RadioButton) add.findViewById(R.id.chengfa_)).setChecked(true);
        ((EditText) add.findViewById(R.id.staff_manager_add_cause)).setText("损坏设备");
        ((EditText) add.findViewById(R.id.staff_manager_add_ramark)).setText("照价赔偿");
        add.findViewById(R.id.staff_manager_add_group_submit).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject fine = StandInServer.store().find("staff_rewards", "cause", "损坏设备");
        assertEquals("3", fine.getString("uid"));
        assertEquals("-100", fine.getString("money"));
        // Passing the form's result back to the hub reloads the list, with the new record first.
        giveBack(sm, add);
        waitFor(() -> count(lv) == 3);
        assertEquals("陈明", column(lv, R.id.staff_manager_user_reward_item_name).get(0));

        // 李小红's own records, from her record screen's menu; delete the one she has
        sm.findViewById(R.id.a_staff_manager_staff).performClick();
        ListView staff = staffList(sm);
        // Opens the second member's record screen, whose menu leads to that member's own reward
        // records.
        rows(staff).get(1).findViewById(R.id.staff_manager_list_item_item).performClick();
        a_AddStaffInfo record = started(this, a_AddStaffInfo.class);
        waitFor(() -> "李小红".equals(text(record.getWindow().getDecorView(), R.id.staff_info_name)));
        record.findViewById(R.id.a_staff_toplist).performClick();
        popup().findViewById(R.id.jiangcheng).performClick();
        DisciplinaryPracticeRecordsFrame own = started(this, DisciplinaryPracticeRecordsFrame.class);
        ListView mine = (ListView) own.findViewById(R.id.listView1);
        waitFor(() -> count(mine) == 1);
        assertEquals("月度销售冠军", column(mine, R.id.staff_manager_user_reward_item_content).get(0));
        // a search that is cleared again shows her records only
        EditText searchBox = (EditText) own.findViewById(R.id.staffmanager_search);
        searchBox.setText("张");
        searchBox.setText("");
        assertEquals(Arrays.asList("月度销售冠军"), column(mine, R.id.staff_manager_user_reward_item_content));
        // Clicking the record opens its info dialog, whose delete button removes it from the
        // store.
        rows(mine).get(0).findViewById(R.id.staff_manager_user_reward_item).performClick();
        click(this, R.id.dialog_reward_info_delete);
        waitFor(() -> StandInServer.store().find("staff_rewards", "id", "1") == null);
        assertNull(StandInServer.store().find("staff_rewards", "id", "1"));
    }
}
