/*
 * Exercises camera sharing between accounts held in the CloudStandIn store: the owner's share
 * screen with its member list, invitations typed in or picked from phone contacts, removal by the
 * owner or by a member, and the invited account's messages. Tests set state by writing
 * shared_members arrays and message objects straight into records under the CloudStandIn lock.
 * They check results by reading those same records or an account's message list. A member's status
 * is "0" when invited, and becomes "1" on accepting or "-1" on declining; each answer posts a
 * message to the owner.
 */
package com.zalrerix.lelink2.camset;

import static com.zalrerix.lelink2.camset.Cameras.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zalrerix.lelink2.AppHost;
import com.zalrerix.lelink2.AppTestRunner;
import com.zalrerix.lelink2.cameras.LVShareCameraActivity;
import com.zalrerix.lelink2.cameras.LVShareCameraInviteActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.CloudStandIn;

/** Sharing a camera: its members, inviting by number or from the phone's contacts, removing a member. */
@RunWith(AppTestRunner.class)
public class ShareCameraTest {

    /** The owner on the camera's share screen, as the share button of its row opens it. */
    private static AppHost share(String owner, String id) throws Exception {
        // Only signs in and binds; open starts the share screen separately, which lets the
        // contacts test add phone contacts in between.
        AppHost host = Cameras.signIn(owner);
        Cameras.bind(owner, id, "客厅", "9120");
        return host;
    }

    private static AppHost open(AppHost host, String id) throws Exception {
        // Starts LVShareCameraActivity with only the camera id and settles.
        return Cameras.open(host, new Intent(host.top(), LVShareCameraActivity.class).putExtra("camera_id", id));
    }

    private static List<JSONObject> messages(String mobile) {
        // Reads under the same lock as the writes. invited adds to the returned list to plant a
        // message, so later reads of it see that message.
        synchronized (CloudStandIn.class) {
            return CloudStandIn.store().messages(Cameras.account(mobile));
        }
    }

    @Test
    public void invitingByNumberThenRemovingTheMember() throws Exception {
        // The invitee's account exists before the invite, so its messages can be read afterwards.
        Cameras.account("13960000032");
        Cameras.bind("13960000031", "81600031", "客厅", "9120");
        // This test reaches the share screen by tapping share_layout on the cameras tab, where
        // signIn has settled.
        AppHost host = Cameras.signIn("13960000031").tap("share_layout");
        Cameras.until(host, () -> host.find("暂无分享联系人").isShown());
        assertEquals(LVShareCameraActivity.class, screen(host));
        assertTrue(host.find("暂无分享联系人").isShown());
        // Confirming the dialog sends the invite; the member's row then shows the unanswered label
        // until the invitee answers.
        host.type("name", "13960000032").tap("add_contact").tap("确定");
        Cameras.until(host, () -> host.find("未处理").isShown());
        assertTrue(ShadowToast.showedToast("邀请共享成功"));
        assertTrue(host.find("13960000032").isShown());
        assertTrue(host.find("未处理").isShown());
        JSONArray members = Cameras.stored("13960000031", "81600031").getJSONArray("shared_members");
        assertEquals("13960000032", members.getJSONObject(0).getString("mobile"));
        assertEquals("invite", messages("13960000032").get(0).getString("event_type"));
        // Deleting the member empties shared_members and also removes the invite from the
        // invitee's messages.
        host.tap("delete").tap("确定");
        Cameras.until(host, () -> host.find("暂无分享联系人").isShown());
        assertTrue(host.find("暂无分享联系人").isShown());
        assertEquals(0, Cameras.stored("13960000031", "81600031").getJSONArray("shared_members").length());
        assertTrue(messages("13960000032").isEmpty());
    }

    @Test
    public void numbersThatCannotBeInvited() throws Exception {
        // Three inputs are refused: an empty one, one too short to be a mobile number, and the
        // owner's own number, which passes the format check and is refused only after confirming.
        AppHost host = open(share("13960000033", "81600033"), "81600033");
        Cameras.until(host, () -> host.find("暂无分享联系人").isShown());
        host.tap("add_contact");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        host.type("name", "12345").tap("add_contact");
        assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());
        host.type("name", "13960000033").tap("add_contact").tap("确定");
        Cameras.until(host, () -> ShadowToast.showedToast("不能共享给自己"));
        assertTrue(ShadowToast.showedToast("不能共享给自己"));
        // No refused input adds a member.
        assertEquals(0, Cameras.stored("13960000033", "81600033").getJSONArray("shared_members").length());
    }

    @Test
    public void invitingFromThePhonesContacts() throws Exception {
        AppHost host = share("13960000034", "81600034");
        // Four contacts are added: one plain other number, one written with country code, spaces
        // and dashes, the owner's own number, and one not in mobile form. The invite list later
        // counts 2, so the formatted number is kept while the other two are left out.
        host.contact("13960000035", "Li Lei").contact("+86 139-6000-0036", "Han Meimei").contact("13960000034", "Me").contact("010-1234567", "Office");
        // Waits until the share screen's member list has an adapter before tapping the invite
        // entry.
        Cameras.until(open(host, "81600034"), () -> ((ListView) host.find("contacts_list")).getAdapter() != null).tap("actionbar_right_layout");
        assertEquals(LVShareCameraInviteActivity.class, screen(host));
        ListView list = (ListView) host.find("contacts_list");
        assertEquals(2, list.getAdapter().getCount());
        // Typing a prefix of one contact's name narrows the list to that one contact.
        host.tap("search_contacts_hint").type("contact_name_edit", "Li");
        assertEquals(1, list.getAdapter().getCount());
        // After the invite, the filtered list counts 0 and the record gains the member.
        host.tap("Li Lei").tap("确定");
        Cameras.until(host, () -> ((ListView) host.find("contacts_list")).getAdapter().getCount() == 0);
        assertEquals(0, ((ListView) host.find("contacts_list")).getAdapter().getCount());
        assertEquals("13960000035", Cameras.stored("13960000034", "81600034").getJSONArray("shared_members").getJSONObject(0).getString("mobile"));
        // Back returns to the share screen, whose member list is polled through describe until it
        // shows the invited contact's name.
        host.back();
        assertEquals(LVShareCameraActivity.class, screen(host));
        Cameras.until(host, () -> host.describe().contains("Li Lei"));
        assertTrue(host.find("Li Lei").isShown());
    }

    @Test
    public void aMemberDeletesTheSharedCameraFromTheList() throws Exception {
        // The same JSONObject is put under both accounts, so the member's delete and the owner's
        // view change one record.
        JSONObject cam = Cameras.bind("13960000037", "81600037", "客厅", "9120");
        synchronized (CloudStandIn.class) {
            // Status "1" marks the member as having accepted.
            cam.put("shared_members", new JSONArray().put(new JSONObject().put("mobile", "13960000038").put("user_id", Cameras.account("13960000038").userId).put("status", "1")));
            CloudStandIn.store().cameras(Cameras.account("13960000038")).put("81600037", cam);
        }
        AppHost host = Cameras.signIn("13960000038");
        // For the member, the shared camera's row shows delete_layout.
        assertTrue(host.find("delete_layout").isShown());
        host.tap("delete_layout").tap("dialog_left_btn");
        // Done once the record is gone from the member's cameras; the owner's record loses the
        // member, and the owner gets a "quit" message.
        Cameras.until(host, () -> Cameras.stored("13960000038", "81600037") == null);
        assertEquals(0, cam.getJSONArray("shared_members").length());
        assertEquals("quit", messages("13960000037").get(0).getString("event_type"));
    }

    /** The owner's invitation as inviting leaves it: the member waiting, and a message for the invited account. */
    private static JSONObject invited(String owner, String id, String mobile) throws Exception {
        // Names the camera after the id's digits from index 6 on, so "81600041" gives a name
        // ending in "41" and each invited camera is named differently.
        JSONObject cam = Cameras.bind(owner, id, "摄像机" + id.substring(6), "9120");
        synchronized (CloudStandIn.class) {
            // Status "0" is the waiting member, and the message's status "0" leaves it unanswered;
            // event_id is built from the id, so the two invitations differ.
            cam.put("shared_members", new JSONArray().put(new JSONObject().put("mobile", mobile).put("user_id", Cameras.account(mobile).userId).put("status", "0")));
            messages(mobile).add(new JSONObject().put("event_id", "invite" + id).put("event_type", "invite").put("camera_id", id)
                    .put("camera_name", cam.getString("camera_name")).put("from_mobile", owner).put("status", "0").put("create_time", "2026-01-02 10:00:00"));
        }
        return cam;
    }

    @Test
    public void invitationsAreAcceptedOrDeclinedInTheMessages() throws Exception {
        // Two invitations from the same owner to the same member; the messages are reached by
        // paging viewpager to 2 and tapping the hint entry.
        JSONObject declined = invited("13960000041", "81600041", "13960000043");
        JSONObject accepted = invited("13960000041", "81600042", "13960000043");
        AppHost host = Cameras.signIn("13960000043").page("viewpager", 2).tap("提示");
        // Waits until the second message's right button, index 1, shows, so both invitations are
        // listed.
        Cameras.until(host, () -> host.find("hint_right_btn#1").isShown());
        // Answers are checked against the records: the right button accepts 81600042, which sets
        // its member status to "1" and adds it to the invitee's cameras.
        host.tap("hint_right_btn#0");
        Cameras.until(host, () -> host.find("我接受了13960000041共享的一个摄像机").isShown());
        assertEquals("1", accepted.getJSONArray("shared_members").getJSONObject(0).getString("status"));
        assertTrue(Cameras.stored("13960000043", "81600042") != null);
        host.tap("hint_left_btn#0");
        Cameras.until(host, () -> host.find("我拒绝了13960000041共享的一个摄像机").isShown());
        assertEquals("-1", declined.getJSONArray("shared_members").getJSONObject(0).getString("status"));
        // The owner's messages come in answer order: accept first, then decline.
        assertEquals("accept", messages("13960000041").get(0).getString("event_type"));
        assertEquals("decline", messages("13960000041").get(1).getString("event_type"));
    }
}
