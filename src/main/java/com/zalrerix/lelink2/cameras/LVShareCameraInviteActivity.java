/*
 * Lets the user pick phone contacts to share a camera with, and confirm each invite or member
 * removal. Contacts first come from an intent extra. When the camera's member list arrives they
 * are rebuilt from the device address book, leaving out the members and the user's own number.
 * Every API reply and adapter request arrives as a message on one Handler, which updates
 * displayedContacts and sharedMembers and refreshes InviteContactAdapter. One ConfirmDialog is
 * reused: extras are set, show() is called, and onShow builds the button listeners from those
 * extras.
 */
package com.zalrerix.lelink2.cameras;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.api.ApiConfig;
import com.zalrerix.lelink2.api.HttpResponse2;
import com.zalrerix.lelink2.api.ShareInviteRequest;
import com.zalrerix.lelink2.api.ShareKickRequest;
import com.zalrerix.lelink2.base.BaseSecondaryActivity;
import com.zalrerix.lelink2.util.ConfirmDialog;
import com.zalrerix.lelink2.util.LogUtil;
import com.zalrerix.lelink2.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LVShareCameraInviteActivity extends BaseSecondaryActivity implements DialogInterface.OnShowListener , View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private LVShareCameraQuickLocationRightTool sideLetterBar;
    private String logTag = "Lelink2.LVShareCameraInviteActivity";
    private Cursor contactsCursor = null;
    private ListView contactsList = null;
    private InviteContactAdapter contactsAdapter = null;
    /**
     * Current members of the camera, from the 1017 reply, each given a "name" looked up in the
     * phone book; kick actions index into this array.
     */
    private JSONArray sharedMembers = null;
    /**
     * Rows the adapter shows; invite actions and the letter bar index into it. It is replaced by
     * filtering, and after handleSharedMembers it starts as the same array object as allContacts.
     */
    private JSONArray displayedContacts = null;
    /**
     * Unfiltered list that filterContacts searches; an empty search restores it.
     */
    private JSONArray allContacts = null;
    private ConfirmDialog confirmDialog = null;
    private String cameraId = null;
    private Button actionButton = null;
    /**
     * Filled with 27 entries, A to Z then #, by initViews, which must run before the letter bar is
     * given this array.
     */
    private String[] letters = {};
    private ArrayList softKeys = new ArrayList();
    private ArrayList pendingKeys = new ArrayList();
    private ArrayList letterList = new ArrayList();
    /**
     * Both are keyed by each contact's soft_key and rebuilt by initTitleSwitch; contacts sharing a
     * soft_key keep only the last name and mobile seen.
     */
    private Map<String, String> nameMap = new HashMap<String, String>();
    private Map<String, String> mobileMap = new HashMap<String, String>();
    private EditText searchEdit = null;
    private ImageView searchIcon = null;
    private RelativeLayout searchHint = null;

    @Override
    protected void setApiHandler() {
        // 1015 and 1016 are the codes given to HttpResponse2 for kick and invite in
        // ShareActionListener, 1017 carries the member list, and 3004 and 3005 ask for the remove
        // or add dialog with the row position in arg1. Only the invite result turns the wait
        // spinner off, matching the one place it is turned on.
        apiHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1015:
                        handleDeleteResult(msg);
                        break;
                    case 1016:
                        handleInviteResult(msg);
                        showWaitProgress(false, "");
                        break;
                    case 1017:
                        handleSharedMembers(msg);
                        break;
                    case 3004:
                        showDeleteDialog(msg);
                        break;
                    case 3005:
                        showAddDialog(msg);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void setUIHandler() {

    }

    /**
     * On a valid reply, stores the members and builds a string of their mobiles plus the user's
     * own. It then reloads the phone contacts without those numbers and resets the adapter. A
     * failed reply closes the screen; a JSON error is only logged and leaves the earlier list on
     * screen.
     */
    private void handleSharedMembers(Message msg) {
        if(validAPIResponseMessage(msg)){
            HttpResponse2 response = (HttpResponse2) msg.obj;
            try {
                JSONObject jsonContent = response.getJson();
                sharedMembers = jsonContent.getJSONArray("shared_members");
                String excludeNumbers = "";
                for(int i=0;i<sharedMembers.length();i++) {
                    String numberInList = sharedMembers.getJSONObject(i).getString("mobile");
                    // Each number is prefixed by ", ", so members with numbers A and B give ", A,
                    // B"; loadPhoneContacts tests this string with contains.
                    excludeNumbers = excludeNumbers + ", " + numberInList;
                    String contactInPhoneName = ApiClient.getContactName(this, numberInList);
                    sharedMembers.getJSONObject(i).put("name", contactInPhoneName);
                }
                excludeNumbers = excludeNumbers + ", " + ApiClient.getSettings(this).getString("mobile", "");
                displayedContacts = loadPhoneContacts(excludeNumbers);
                // Both fields now refer to one array, so later in-place appends to
                // displayedContacts also show in allContacts.
                allContacts = displayedContacts;
                contactsAdapter.setData(this.displayedContacts);
                initTitleSwitch();
                contactsAdapter.setNames(null);
                contactsAdapter.setSecondMap(mobileMap);
                contactsAdapter.setFirstMap(nameMap);
                contactsList.setAdapter(contactsAdapter);
            } catch (Exception e){
                e.printStackTrace();
            }
        }  else {
            Toast.makeText(this, R.string.shared_members_unknown, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * On success removes the invited row, using the item_position carried back in the response. On
     * failure, code 4015 shows the server's own msg text and other codes show a message looked up
     * from arg1 and arg2. The dialog is dismissed in every case.
     */
    private void handleInviteResult(Message msg){
        HttpResponse2 response = (HttpResponse2) msg.obj;
        if(validAPIResponseMessage(msg)){
            removeFromSelected(response.getIntParam("item_position"));
        }  else {
            if(msg.arg2 == 4015){
                ToastUtil.showToast(this, response.getJson().optString("msg"));
            } else {
                ToastUtil.showToast(this, ApiConfig.getErrorMessage(msg.arg1, msg.arg2));
            }
        }
        confirmDialog.dismiss();
    }

    /**
     * Moves a removed member into the contact list as an invite candidate. moveToSelected must run
     * first: it reads sharedMembers at pos before removeFromCandidates drops that entry and shifts
     * later indices down. A failed reply only dismisses the dialog.
     */
    private void handleDeleteResult(Message msg){
        if(validAPIResponseMessage(msg)){
            HttpResponse2 response = (HttpResponse2) msg.obj;
            int pos = response.getIntParam("item_position");
            moveToSelected(pos);
            removeFromCandidates(pos);
        }
        confirmDialog.dismiss();
    }

    /**
     * newArray is the same object as displayedContacts, not a copy, so the member is appended in
     * place.
     */
    private void moveToSelected(int dataPosition) {
        try {
            JSONArray newArray = displayedContacts;
            newArray.put(sharedMembers.get(dataPosition));
            displayedContacts = newArray;
            contactsAdapter.setData(displayedContacts);
            contactsAdapter.notifyDataSetChanged();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Copies every row except dataPosition into a new array; a length of 4 and position 1 keep
     * rows 0, 2 and 3, and an out-of-range position keeps them all.
     */
    private void removeFromSelected(int dataPosition){
        try {
            JSONArray newArray = new JSONArray();
            for(int i=0; i<displayedContacts.length(); i++){
                if (i != dataPosition) {
                    newArray.put(displayedContacts.get(i));
                }
            }
            displayedContacts = newArray;
            contactsAdapter.setData(displayedContacts);
            contactsAdapter.notifyDataSetChanged();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Same index-skipping copy as removeFromSelected, applied to the member list and handed to the
     * adapter as its temp data.
     */
    private void removeFromCandidates(int dataPosition){
        try {
            JSONArray newArray = new JSONArray();
            for(int i=0; i<sharedMembers.length(); i++){
                if (i != dataPosition) {
                    newArray.put(sharedMembers.get(i));
                }
            }
            sharedMembers = newArray;
            contactsAdapter.setTempData(sharedMembers);
            contactsAdapter.notifyDataSetChanged();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Extras must be set before show(), because onShow reads them to build the buttons; the
     * "dilaogForDelete" key must be spelled the same in both places.
     */
    private void showAddDialog(Message msg){
        confirmDialog.setIntExtra("posForAction", msg.arg1);
        confirmDialog.setBooleanExtra("dilaogForDelete", false);
        confirmDialog.show();
    }

    /**
     * shareStatus is stored only for the remove dialog; for the add dialog onShow falls back to 0.
     */
    private void showDeleteDialog(Message msg){
        confirmDialog.setIntExtra("posForAction", msg.arg1);
        confirmDialog.setIntExtra("shareStatus", msg.arg2);
        confirmDialog.setBooleanExtra("dilaogForDelete", true);
        confirmDialog.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If av_contacts fails to parse with a JSONException, the error is only logged and
        // displayedContacts stays null.
        cameraId = getIntent().getStringExtra("camera_id");
        String av_contacts = getIntent().getStringExtra("av_contacts");
        try {
            displayedContacts = new JSONArray(av_contacts);;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        allContacts = displayedContacts;
        // finish() does not end onCreate, so the views and adapter are still set up before the
        // activity closes.
        if(cameraId == null){
            Toast.makeText(this, R.string.share_camera_without_id, Toast.LENGTH_SHORT).show();
            finish();
        }
        confirmDialog = new ConfirmDialog(this, R.style.confirm_dialog, R.layout.confirm_dialog);
        confirmDialog.setOnShowListener(this);
        // The handler must exist before the adapter is built, since apiHandler is passed to its
        // constructor.
        setApiHandler();
        setUIHandler();
        searchEdit = (EditText) findViewById(R.id.contact_name_edit);
        searchIcon = (ImageView) findViewById(R.id.search_contacts_icon);
        searchIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which filters with an empty string and so
                // restores the full list.
                searchEdit.setText("");
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to the default handling.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, deletions included, so the list always matches the current
                // text.
                filterContacts(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.contactsList = (ListView) this.findViewById(R.id.contacts_list);
        // Must run before setLetters below, which receives the array it fills.
        initViews();

        contactsAdapter = new InviteContactAdapter(this, apiHandler, this, null, this, nameMap, mobileMap, displayedContacts);
        contactsAdapter.setData(displayedContacts);
        contactsAdapter.setNames(null);
        contactsAdapter.setSecondMap(mobileMap);
        contactsAdapter.setFirstMap(nameMap);
        contactsList.setAdapter(contactsAdapter);

        sideLetterBar = (LVShareCameraQuickLocationRightTool) this.findViewById(R.id.rightCharacterListView);
        sideLetterBar.setLetters(letters);
        sideLetterBar.setOnTouchingLetterChangedListener(new LetterIndexListener());
        searchHint = (RelativeLayout) findViewById(R.id.search_contacts_hint);
        searchHint.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Tapping the hint hides it and moves focus to the search field.
                searchHint.setVisibility(View.GONE);
                searchEdit.requestFocus();
            }
        });

        this.applyCurrentTheme();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_camera_invite;
    }

    @Override
    protected int getTitleRes() {
        return R.string.add_share_camera_title;
    }


    /**
     * The empty letters array only supplies the element type, so toArray returns a new 27-element
     * array holding A to Z and #.
     */
    public void initViews()
    {
        letterList.add("A");
        letterList.add("B");
        letterList.add("C");
        letterList.add("D");
        letterList.add("E");
        letterList.add("F");
        letterList.add("G");
        letterList.add("H");
        letterList.add("I");
        letterList.add("J");
        letterList.add("K");
        letterList.add("L");
        letterList.add("M");
        letterList.add("N");
        letterList.add("O");
        letterList.add("P");
        letterList.add("Q");
        letterList.add("R");
        letterList.add("S");
        letterList.add("T");
        letterList.add("U");
        letterList.add("V");
        letterList.add("W");
        letterList.add("X");
        letterList.add("Y");
        letterList.add("Z");
        letterList.add("#");
        letters = (String[])letterList.toArray(letters);

    }

    /**
     * Keeps contacts whose name or mobile contains nameSegment as an exact, case-sensitive
     * substring; "38" keeps every mobile with 38 anywhere in it. An empty segment restores
     * allContacts. After filtering, invite positions refer to the filtered array.
     */
    public void filterContacts(String nameSegment){
        LogUtil.debug("search_contacts", "input with " + nameSegment);
        if (nameSegment.equalsIgnoreCase("")){
            displayedContacts = allContacts;
        }else {
            JSONArray newContactArray = new JSONArray();
            for (int i = 0; i < allContacts.length(); i++) {
                try {
                    String name = allContacts.getJSONObject(i).getString("name");
                    String mobile = allContacts.getJSONObject(i).getString("mobile");
                    LogUtil.debug("search_contacts", "compared with name " + name + " mobile " + mobile);
                    boolean matched = (name.indexOf(nameSegment) >= 0 ||
                            mobile.indexOf(nameSegment) >= 0);
                    if (matched) {
                        LogUtil.debug("search_contacts", "compared result, put name " + name + " mobile " + mobile);
                        newContactArray.put(allContacts.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            displayedContacts = newContactArray;
        }
        contactsAdapter.setData(displayedContacts);
        contactsAdapter.setNames(null);
        contactsAdapter.setSecondMap(mobileMap);
        contactsAdapter.setFirstMap(nameMap);
        contactsList.setAdapter(contactsAdapter);
    }

    /**
     * Rebuilds softKeys and both maps from displayedContacts. A contact without soft_key adds a
     * null key, which HashMap accepts. letterList is cleared here, but letters was already copied
     * from it, so the side bar keeps its 27 entries.
     */
    public void initTitleSwitch() {
        nameMap.clear();
        mobileMap.clear();
        softKeys.clear();
        pendingKeys.clear();
        letterList.clear();
        for (int i = 0; i < displayedContacts.length(); i++) {
            String softKey = null;
            try {
                softKey = displayedContacts.getJSONObject(i).getString("soft_key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            softKeys.add(softKey);
            try {
                nameMap.put(softKey, displayedContacts.getJSONObject(i).getString("name"));
                mobileMap.put(softKey, displayedContacts.getJSONObject(i).getString("mobile"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the decimal char codes and parses the result: "a" gives 97, "C" gives 67, "ab" gives
     * 9798. A string whose joined codes exceed the int range makes parseInt throw
     * NumberFormatException.
     */
    public static int charCodesToNumber(String a) {
        char[] chars = a.toCharArray();
        StringBuilder s = new StringBuilder();
        for (int number : chars) {
            s.append(number);
        }
        return Integer.parseInt(s.toString());
    }

    /**
     * True only for a non-empty string made wholly of ASCII letters; accented or CJK letters give
     * false.
     */
    public boolean isAlphabetic(String alphabet){
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        Matcher matcher = pattern.matcher(alphabet);
        return matcher.matches();
    }
    /**
     * Scrolls the list for a touched side-bar letter by counting contacts whose lowercased
     * soft_key starts with an ASCII letter below that letter. Adding 32 turns a capital's code
     * into its lowercase code: touching "C" gives 67 + 32 = 99, so keys starting with a or b are
     * counted. The count equals the first row at that letter only when displayedContacts is
     * ordered by soft_key.
     */
    public class LetterIndexListener implements LVShareCameraQuickLocationRightTool.LetterChangeListener {

        @Override
        public void onTouchingLetterChanged(String a){
            int letterPos = 0;
            for(int i=0; i< displayedContacts.length(); i++){
                String softKey = null;
                try {
                    softKey = displayedContacts.getJSONObject(i).getString("soft_key").toLowerCase();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "#" always ends at 0. The bar's "A" is a capital, so it takes the counting
                // branch, where no lowercased key is below 97, and the result is also 0. "*" jumps
                // to the end.
                if("a".equals(a) || "#".equals(a)) {
                    letterPos = 0;
                } else if("*".equals(a)){
                    letterPos = displayedContacts.length();
                }else if(softKey != null && isAlphabetic(softKey.substring(0,1)) &&
                        charCodesToNumber(softKey.substring(0,1)) <
                                charCodesToNumber(a) + 32){
                    letterPos++;
                }
            }
            // Keeps two rows above the target in view: a count of 5 selects row 3, and counts of 2
            // or less select the top.
            if (letterPos > 2){
                contactsList.setSelection(letterPos - 2);
            } else {
                contactsList.setSelection(0);
            }
        }
    }

    /**
     * Reads every phone-number row in the device contacts, ordered by display name. It returns one
     * JSON object per usable number with name, soft_key (sort_key), soft_keya (sort_key_alt),
     * mobile and status "0". A contact with several numbers gives several entries.
     */
    public JSONArray loadPhoneContacts(String excludeList) {
        long timeStart = System.currentTimeMillis();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = {
                "data1",
                "display_name",
                "sort_key",
                "sort_key_alt",
        };
        // The mimetype filter keeps only phone rows, in which data1 holds the number.
        contactsCursor = getContentResolver().query(uri, projection, "mimetype='vnd.android.cursor.item/phone_v2'", null, "display_name COLLATE LOCALIZED ASC");
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        JSONArray contactList = new JSONArray();
        while(contactsCursor.moveToNext()){
            String number = contactsCursor.getString(0);
            number = number.replaceAll("-","");
            number = number.replaceAll(" ","");
            // Dashes and spaces are removed, then a leading +86 or 86 is cut: "+86 100-0000-0000"
            // becomes "10000000000".
            if(number.indexOf("+86") == 0) {
                number = number.substring(3);
            } else if (number.indexOf("86") == 0){
                number = number.substring(2);
            }
            LogUtil.debug(logTag, "process contacts with number: " + number + " and exclude list : " + excludeList);
            // This is a substring test against the joined list, so a number found inside a longer
            // listed number is skipped too.
            if (excludeList != null && excludeList.contains(number))
                continue;
            // Only 11-digit numbers starting with 1 remain; shorter, longer or still-prefixed
            // numbers are dropped.
            Matcher matcher = pattern.matcher(number);
            if (!matcher.matches()) {
                continue;
            }
            try {
                JSONObject contact = new JSONObject();
                contact.put("name", contactsCursor.getString(1));
                contact.put("soft_key", contactsCursor.getString(2));
                contact.put("soft_keya", contactsCursor.getString(3));
                contact.put("mobile", number);
                contact.put("status", "0");
                contactList.put(contact);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        long timeEnd = System.currentTimeMillis();
        contactsCursor.close();
        LogUtil.info(logTag, "build contact list success with count " + contactList.length() + " with time " + (timeEnd - timeStart));
        return contactList;
    }

    /**
     * Runs after show() and builds the two buttons from the extras set by showAddDialog or
     * showDeleteDialog. The first listener passed has confirm set and the second only dismisses.
     * Both carry the row position (-1 if unset) and the share status.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
        if(confirmDialog.getBooleanExtra("dilaogForDelete")){
            confirmDialog.setActionResIds(R.string.confirm_delete_camera_share_member,R.string.confirm_delete_camera_share_member_hint);
            confirmDialog.setButtons(new ShareActionListener(false, true, confirmDialog.getIntExtra("posForAction", -1), confirmDialog.getIntExtra("shareStatus", 0)),
                    new ShareActionListener(false, false, confirmDialog.getIntExtra("posForAction", -1), confirmDialog.getIntExtra("shareStatus", 0)));
        } else {
            confirmDialog.setActionResIds(R.string.confirm_add_camera_share_member,R.string.confirm_add_camera_share_member_hint);
            confirmDialog.setButtons(new ShareActionListener(true, true, confirmDialog.getIntExtra("posForAction", -1), confirmDialog.getIntExtra("shareStatus", 0)),
                    new ShareActionListener(true, false, confirmDialog.getIntExtra("posForAction", -1), confirmDialog.getIntExtra("shareStatus", 0)));
        }
    }

    /**
     * The activity is handed to the adapter in onCreate, but clicks routed here do nothing; the
     * invite and remove dialogs open through handler messages 3005 and 3004 instead.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Closes the screen once the base class has handled the return key.
     */
    @Override
    public void onReturnKeyDown() {
        super.onReturnKeyDown();
        finish();
    }

    /**
     * On the add dialog, confirm invites the mobile of displayedContacts at position. On the
     * remove dialog, confirm kicks the user_id of sharedMembers at position, so one position
     * indexes different arrays. Cancel dismisses at once; after confirm the dialog stays open
     * until the reply handler dismisses it.
     */
    public class ShareActionListener implements View.OnClickListener {

        private boolean isInvite = false;
        private boolean isConfirm = false;
        private int position = 0;
        private int shareStatus = 0;

        public ShareActionListener(boolean invite, boolean confirm, int pos, int status){
            isInvite = invite;
            isConfirm = confirm;
            position = pos;
            shareStatus = status;
        }

        @Override
        public void onClick(View v) {
            if(isConfirm)
            {
                if(isInvite) {
                    try {
                        showWaitProgress(true, "");
                        JSONObject invitedContact = displayedContacts.getJSONObject(position);
                        ShareInviteRequest inviteRequest = new ShareInviteRequest(cameraId, invitedContact.getString("mobile"));
                        // item_position travels in the response so handleInviteResult knows which
                        // row to remove.
                        HttpResponse2 response = new HttpResponse2(1016, 1);
                        response.putIntParam("item_position", position);
                        ApiClient.sendRequestWithAuth(apiHandler, inviteRequest, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else{
                    try {
                        JSONObject kickedMember = sharedMembers.getJSONObject(position);
                        ShareKickRequest kickRequest = new ShareKickRequest(cameraId, kickedMember.getString("user_id"));;
                        HttpResponse2 response = new HttpResponse2(1015, 1);
                        // item_position travels in the response so handleDeleteResult can move
                        // that member back into the contact list.
                        response.putIntParam("item_position", position);
                        ApiClient.sendRequestWithAuth(apiHandler, kickRequest, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                confirmDialog.dismiss();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
