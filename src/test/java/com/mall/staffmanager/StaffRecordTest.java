/*
 * Exercises the staff screens under Robolectric with the StaffSteps helpers. Covered are adding
 * and editing a member on a_AddStaffInfo, the department and post pickers, transfers on
 * AddRewardFrame, and the move list on PromotionRecordFrame. Tests click through dialogs and
 * popups and call settle between picks that load data, so that a post list belongs to the
 * department just picked. Results are checked in StandInServer's staff, staff_posts and
 * staff_promotions tables and in its list of requests.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StaffManager;
import com.LanmeLia.alainmall2.StandInTestBase;
import com.alibaba.fastjson.JSONObject;
import com.mall.fragment.f_Staff_staff;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.StandInServer;

import static com.LanmeLia.alainmall2.StaffSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The staff record screen (a_AddStaffInfo), a department's staff, transfers. */
public class StaffRecordTest extends StandInTestBase {

    /**
     * Opens the date row's DatePickerDialog and confirms it. m is the calendar month 1–12 and is
     * lowered by one because DatePickerDialog counts months from zero, so 1995, 6, 20 becomes
     * updateDate(1995, 5, 20) and is stored as "1995-06-20".
     */
    void date(a_AddStaffInfo aas, int row, int y, int m, int d) {
        aas.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(y, m - 1, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads a staff row by realName afresh from the store, so each call sees the latest save.
     */
    static JSONObject staff(String name) {
        return StandInServer.store().find("staff", "realName", name);
    }

    /**
     * Text of the message dialog shown when a save is refused.
     */
    String body() {
        return dialogText(this, R.id.dialog_no_body);
    }

    /** Add a member with the record screen, see them listed, edit and save; a missing field is refused. */
    @Test
    public void addAMemberWithTheRecordScreenThenEditIt() throws Exception {
        StaffManager sm = open(this);
        sm.findViewById(R.id.a_staff_topadd).performClick();
        a_AddStaffInfo aas = started(this, a_AddStaffInfo.class);
        assertEquals("添加职员", text(aas.getWindow().getDecorView(), R.id.a_staff_toptitle));

        edit(aas, R.id.staff_info_ll_name, "王小明");
        // Saving with only a name is refused with a message asking for the ID number. The dialog
        // must be closed with its OK button before editing goes on.
        aas.findViewById(R.id.staff_manager_add_update).performClick();
        assertEquals("请填写职员身份证号！", body());
        click(this, R.id.dialog_no_ok);

        edit(aas, R.id.staff_info_ll_ID, "11010519491231002X");
        edit(aas, R.id.staff_info_ll_telphone, "13812345678");
        // Sex, marital status and education are each chosen from a pick list by the shown text.
        aas.findViewById(R.id.staff_info_ll_sex).performClick();
        pick(this, "女");
        aas.findViewById(R.id.staff_info_ll_marry).performClick();
        pick(this, "已婚");
        aas.findViewById(R.id.staff_info_ll_xuli).performClick();
        pick(this, "大专");
        date(aas, R.id.staff_info_ll_birthday, 1995, 6, 20);
        date(aas, R.id.staff_info_ll_in_time, 2020, 3, 1);

        // The region is picked in three levels and shown joined by hyphens. The store keeps a code
        // in city instead, the value asserted after saving.
        pickRegion(this, aas, "北京市", "北京市", "朝阳区");
        assertEquals("北京市-北京市-朝阳区", text(aas.getWindow().getDecorView(), R.id.staff_info_address));

        // settle lets the departments load before that row is opened, and the second settle lets
        // the chosen department's posts load before the job row.
        settle(this);
        aas.findViewById(R.id.staff_info_ll_part).performClick();
        pick(this, "销售部");
        settle(this);
        aas.findViewById(R.id.staff_info_ll_job).performClick();
        pick(this, "销售员");

        // A 40x40 PNG in the public DCIM directory gives the picker a photo to list.
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        camera.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(camera, "staff-photo.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        aas.findViewById(R.id.staff_info_photo).performClick();
        // The picker started for a result is tapped on its first entry by pickFirst, and giveBack
        // returns its result to the record screen.
        MultiImageSelectorActivity picker = startedForResult(aas, MultiImageSelectorActivity.class);
        giveBack(aas, pickFirst(picker));

        // A complete save finishes the screen. The member is stored with userGroup "1", the
        // department picked, and an uploaded photo path.
        aas.findViewById(R.id.staff_manager_add_update).performClick();
        waitFor(aas::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject added = staff("王小明");
        assertEquals("1", added.getString("userGroup"));
        assertEquals("销售员", added.getString("job"));
        assertEquals("女", added.getString("sex"));
        assertEquals("1995-06-20", added.getString("birthday"));
        assertEquals("110105", added.getString("city"));
        // The photo path itself is the failure message, so a wrong path shows in the report.
        assertTrue(added.getString("userPhoto"), added.getString("userPhoto").contains("/upload/"));

        backToHub();
        ListView lv = (ListView) page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_listview);
        // The new member appears in the staff page's list only after it reloads, so the name
        // column is waited for.
        waitFor(() -> column(lv, R.id.staff_manager_list_item_name).contains("王小明"));
        assertTrue(column(lv, R.id.staff_manager_list_item_name).contains("王小明"));

        // edit: open the record from its row, change the phone and save
        rows(lv).get(column(lv, R.id.staff_manager_list_item_name).indexOf("王小明"))
                .findViewById(R.id.staff_manager_list_item_item).performClick();
        // Opening a row brings up the same screen in record mode, titled "职员信息" and filled from
        // the store.
        a_AddStaffInfo record = started(this, a_AddStaffInfo.class);
        waitFor(() -> "王小明".equals(text(record.getWindow().getDecorView(), R.id.staff_info_name)));
        assertEquals("职员信息", text(record.getWindow().getDecorView(), R.id.a_staff_toptitle));
        waitForPicture((ImageView) record.findViewById(R.id.staff_info_photo), 40, 40);   // the photo saved with the record
        assertEquals("销售员", text(record.getWindow().getDecorView(), R.id.staff_info_job));
        edit(record, R.id.staff_info_ll_telphone, "13987654321");
        String oldPhoto = staff("王小明").getString("userPhoto");
        record.findViewById(R.id.staff_info_photo).performClick();   // a new photo saves the record at once
        // The phone typed before the photo is picked is saved with it, while the job is kept and
        // the photo path changes. The staff table still holds five rows, so the edit updated the
        // member rather than adding one.
        giveBack(record, pickFirst(startedForResult(record, MultiImageSelectorActivity.class)));
        waitFor(record::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13987654321", staff("王小明").getString("mobilePhone"));
        assertEquals("销售员", staff("王小明").getString("job"));
        assertTrue(!oldPhoto.equals(staff("王小明").getString("userPhoto")));
        assertEquals(5, StandInServer.store().table("staff").size());
    }

    /** A department picked on a member's record stays shown after a post is picked, and only its own posts are offered. */
    @Test
    public void aDepartmentPickedOnTheRecordKeepsItsNameAndPosts() {
        StaffManager sm = open(this);
        ListView lv = (ListView) page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_listview);
        // The list shows four members; row 0 belongs to "财务部" once the departments have settled.
        waitFor(() -> count(lv) == 4);
        rows(lv).get(0).findViewById(R.id.staff_manager_list_item_item).performClick();
        a_AddStaffInfo record = started(this, a_AddStaffInfo.class);
        waitFor(() -> "陈明".equals(text(record.getWindow().getDecorView(), R.id.staff_info_name)));
        settle(this);
        assertEquals("财务部", text(record.getWindow().getDecorView(), R.id.staff_info_part));

        record.findViewById(R.id.staff_info_ll_part).performClick();
        pick(this, "销售部");
        settle(this);
        record.findViewById(R.id.staff_info_ll_job).performClick();
        pick(this, "销售员");
        settle(this);
        // Picking a post after a department leaves the department just picked on show, not the one
        // the record was loaded with.
        assertEquals("销售部", text(record.getWindow().getDecorView(), R.id.staff_info_part));

        // 后勤部 without posts: its job row offers none of 销售部's
        StandInServer.store().remove("staff_posts", "groupId", "3");
        // With the posts of groupId "3" removed, that department's job row shows a toast and opens
        // no types dialog, so the previous department's posts are not offered.
        record.findViewById(R.id.staff_info_ll_part).performClick();
        pick(this, "后勤部");
        settle(this);
        record.findViewById(R.id.staff_info_ll_job).performClick();
        assertEquals("该部门下暂无岗位，请添加", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogWith(R.id.types) == null);
    }

    /** A transfer sends no post of the department the member leaves, and a move within his department is no department move. */
    @Test
    public void aTransferDropsTheOldDepartmentsPost() {
        AddRewardFrame move = transfer(open(this));
        ((EditText) move.findViewById(R.id.staff_manager_user)).setText("张强");
        settle(this);
        move.findViewById(R.id.staff_manager_add_cause).performClick();
        pick(this, "销售经理");
        move.findViewById(R.id.staff_manager_add_part).performClick();
        pick(this, "财务部");
        settle(this);
        ((EditText) move.findViewById(R.id.staff_manager_add_ramark)).setText("岗位调整");
        // The department is picked after the post, which clears the post. The submit is therefore
        // refused, and the store keeps the member's group "1" and old job.
        move.findViewById(R.id.staff_manager_add_group_submit).performClick();
        assertEquals("请输入调动后的职位！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", staff("张强").getString("userGroup"));
        assertEquals("销售员", staff("张强").getString("job"));

        move.findViewById(R.id.staff_manager_add_part).performClick();
        pick(this, "销售部");
        settle(this);
        move.findViewById(R.id.staff_manager_add_cause).performClick();
        pick(this, "销售经理");
        // The member stays in his own department with a new post. Only the job changes, and no
        // request to the back end mentions moveUser.
        move.findViewById(R.id.staff_manager_add_group_submit).performClick();
        waitFor(move::isFinishing);
        assertEquals("销售经理", staff("张强").getString("job"));
        for (String asked : StandInServer.asked()) assertTrue(asked, !asked.contains("moveUser"));
    }

    /** The departments tab's 调动 menu opens the transfer screen. */
    private AddRewardFrame transfer(StaffManager sm) {
        // The departments tab's top add button opens a popup menu whose work_change entry starts
        // AddRewardFrame.
        sm.findViewById(R.id.a_staff_manager_part).performClick();
        sm.findViewById(R.id.a_staff_topadd).performClick();
        popup().findViewById(R.id.work_change).performClick();
        AddRewardFrame move = started(this, AddRewardFrame.class);
        settle(this);
        return move;
    }

    /** The stand-in picker lists the device's pictures; a tap returns one. */
    static Activity pickFirst(MultiImageSelectorActivity picker) {
        // The picker's content view holds a ListView as its first child. The row view is built
        // from the adapter, so the tap works even before the list has laid out children.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return picker;
    }

    /** Transfer a member to another department and post; the stand-in moves them and the promotion record shows it. */
    @Test
    public void transferAMemberAndSeeThePromotionRecord() {
        StaffManager sm = open(this);
        AddRewardFrame move = transfer(sm);
        ((EditText) move.findViewById(R.id.staff_manager_user)).setText("张强");
        // Typing the name fills the before-department and before-post fields from the member's
        // record.
        assertEquals("销售部", text(move.getWindow().getDecorView(), R.id.staff_duty_move_before_part));
        assertEquals("销售员", text(move.getWindow().getDecorView(), R.id.staff_duty_move_before_duty));
        move.findViewById(R.id.staff_manager_add_part).performClick();
        pick(this, "财务部");
        settle(this);
        move.findViewById(R.id.staff_manager_add_cause).performClick();
        pick(this, "会计");
        move.findViewById(R.id.staff_manager_add_group_submit).performClick();
        // With a department and post chosen but no reason, the submit is refused with a toast.
        assertEquals("请输入调动的原因！", ShadowToast.getTextOfLatestToast());
        ((EditText) move.findViewById(R.id.staff_manager_add_ramark)).setText("岗位调整");
        move.findViewById(R.id.staff_manager_add_group_submit).performClick();
        waitFor(move::isFinishing);
        assertEquals("调动成功", ShadowToast.getTextOfLatestToast());
        JSONObject zhang = staff("张强");
        // The transfer moves the member to group "2" with the new job and stores a promotion row
        // under uid "2". That row's cause holds the new post, and its remark holds the reason.
        assertEquals("2", zhang.getString("userGroup"));
        assertEquals("会计", zhang.getString("job"));
        JSONObject promotion = StandInServer.store().find("staff_promotions", "uid", "2");
        assertEquals("财务部", promotion.getString("groupName"));
        assertEquals("会计", promotion.getString("cause"));
        assertEquals("岗位调整", promotion.getString("remark"));

        // his record screen's 升职记录 shows this move only
        sm.findViewById(R.id.a_staff_manager_staff).performClick();
        ListView lv = (ListView) page(sm, f_Staff_staff.class).getView().findViewById(R.id.f_staff_staff_listview);
        waitFor(() -> count(lv) == 4);
        rows(lv).get(3).findViewById(R.id.staff_manager_list_item_item).performClick();
        a_AddStaffInfo record = started(this, a_AddStaffInfo.class);
        waitFor(() -> "张强".equals(text(record.getWindow().getDecorView(), R.id.staff_info_name)));
        // The record's top menu popup has movedep, which lists moves, and shengzhi, which starts a
        // new move.
        record.findViewById(R.id.a_staff_toplist).performClick();
        popup().findViewById(R.id.movedep).performClick();
        PromotionRecordFrame history = started(this, PromotionRecordFrame.class);
        ListView moves = (ListView) history.findViewById(R.id.listView1);
        waitFor(() -> count(moves) == 1);
        assertEquals("会计", column(moves, R.id.staff_manager_user_reward_item_content).get(0));
        // a search typed and then cleared shows his move only again
        ((EditText) history.findViewById(R.id.staffmanager_search)).setText("李");
        ((EditText) history.findViewById(R.id.staffmanager_search)).setText("");
        // Typing a search and clearing it again brings the list back to the member's single move.
        assertEquals(1, count(moves));

        // a move started from his record shows where he is now
        record.findViewById(R.id.a_staff_toplist).performClick();
        popup().findViewById(R.id.shengzhi).performClick();
        AddRewardFrame next = started(this, AddRewardFrame.class);
        // A move started from the record shows the department and post he holds after the
        // transfer.
        assertEquals("财务部", text(next.getWindow().getDecorView(), R.id.staff_duty_move_before_part));
        assertEquals("会计", text(next.getWindow().getDecorView(), R.id.staff_duty_move_before_duty));

        // 李小红's only row opens her record, not the merchant's newest (his)
        rows(lv).get(1).findViewById(R.id.staff_manager_list_item_item).performClick();
        a_AddStaffInfo hers = started(this, a_AddStaffInfo.class);
        waitFor(() -> "李小红".equals(text(hers.getWindow().getDecorView(), R.id.staff_info_name)));
        hers.findViewById(R.id.a_staff_toplist).performClick();
        popup().findViewById(R.id.movedep).performClick();
        org.robolectric.android.controller.ActivityController<PromotionRecordFrame> herScreen =
                Robolectric.buildActivity(PromotionRecordFrame.class, waitForStart(this, PromotionRecordFrame.class)).setup();
        ListView her = (ListView) herScreen.get().findViewById(R.id.listView1);
        waitFor(() -> count(her) == 1);
        // Tapping her only move opens a dialog showing her name, not the member moved above.
        her.performItemClick(rows(her).get(0), 0, 0);
        assertEquals("李小红", dialogText(this, R.id.name));

        // back to the screen with the back end out of reach: a network message, and her record stays
        StandInServer.stop();
        // Resuming reloads the list. With the server stopped, the load fails with the network
        // toast, and the row already shown is kept.
        herScreen.pause().resume();
        waitFor(() -> "网络错误，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(her));
    }

    /** The older staff screen (AddStaffFrame) shows a member's record: the name at the top and the sex. */
    @Test
    public void theOlderStaffScreenShowsAMembersNameAndSex() {
        loginAsMerchant();
        // The older AddStaffFrame is built directly with extras id "2" and groupId "1", the member
        // and department the transfer tests use.
        AddStaffFrame old = Robolectric.buildActivity(AddStaffFrame.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), AddStaffFrame.class).putExtra("id", "2").putExtra("groupId", "1"))
                .setup().get();
        waitFor(() -> "张强".equals(text(old.getWindow().getDecorView(), R.id.staff_info_top_name)));
        assertEquals("男", text(old.getWindow().getDecorView(), R.id.staff_info_sex));
    }
}
