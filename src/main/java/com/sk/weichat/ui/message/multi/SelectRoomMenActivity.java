/*
 * Lets the user pick one or more members of a group and returns their user ids joined by commas.
 * Members are read from RoomMemberDao in a background load, sorted by card name into letter groups
 * by FriendSorter, and handed to MemberAdapter on the UI thread. A search box filters the list by
 * card name. Item clicks toggle a member's status between 100 (checked) and 101, keep selectedList
 * in step, and update the OK button count. Pressing OK with at least one selection returns the ids
 * with RESULT_OK; with none it only shows a toast.
 */
package com.sk.weichat.ui.message.multi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.sk.weichat.ApiUrls;
import com.sk.weichat.AppLog;
import com.sk.weichat.R;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.sortlist.FriendSorter;
import com.sk.weichat.sortlist.SortHelper;
import com.sk.weichat.sortlist.SortModel;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.AsyncLoader;
import com.sk.weichat.util.SkinManager;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择群成员
 */
public class SelectRoomMenActivity extends BaseActivity {

    private ListView listView;
    private EditText searchEdit;

    private Button okButton;
    /**
     * Built only in onOkClick from selectedList, and null until then.
     */
    private String joinedIds;

    /**
     * Full sorted member list. filteredMembers holds search hits that are the same SortModel
     * objects, so status changes show in both lists.
     */
    private List<SortModel<RoomMember>> members;
    private List<SortModel<RoomMember>> filteredMembers;
    private SortHelper<RoomMember> sorter;
    private String roomId;
    private String lastId;
    MemberAdapter adapter;
    /**
     * Ids of checked members in click order; its size is the count shown on the OK button.
     */
    private List<String> selectedList;
    /**
     * True while the search box is non-empty. It decides whether list positions index
     * filteredMembers or members.
     */
    private boolean searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        roomId = getIntent().getStringExtra("mRoomId");
        initTitleBar();
        // onMembersLoaded calls adapter.setData, and the adapter is only created in initViews.
        initData();
        initViews();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = findViewById(R.id.tv_title_center);
        titleTv.setText(getString(R.string.select_group_members));
    }

    private void initData() {
        members = new ArrayList<>();
        filteredMembers = new ArrayList<>();
        selectedList = new ArrayList<>();
        sorter = new SortHelper<>();

        // The progress dialog is dismissed by either onMembersLoaded or showDataError.
        LoadingDialogHelper.showProgressDialog(this);
        AsyncLoader.doAsync(this, this::onLoadError, this::loadMembers);
    }

    private void onLoadError(Throwable e) throws Exception {
        AppLog.error("加载数据失败，", e);
        // The dialog dismissal and the toast are posted to the UI thread through AsyncLoader.
        AsyncLoader.runOnUiThread(this, SelectRoomMenActivity::showDataError);
    }

    private static void showDataError(SelectRoomMenActivity activity) throws Exception {
        LoadingDialogHelper.dismissProgressDialog();
        ToastUtil.showToast(activity, R.string.data_exception);
    }

    private void loadMembers(AsyncLoader.LoadCallback<SelectRoomMenActivity> callback) throws Exception {
        // Runs in the background load started by initData; the sorted list reaches the UI only
        // through callback.uiThread.
        List<RoomMember> data = RoomMemberDao.getInstance().getRoomMembers(roomId, ApiUrls.getSelf().getUserId());
        List<SortModel<RoomMember>> sortedMembers = FriendSorter.sort(data, new HashMap<>(), SelectRoomMenActivity::getMemberName);

        callback.uiThread(activity -> onMembersLoaded(sortedMembers, activity));
    }

    private static String getMemberName(RoomMember member) {
        return member.getCardName();
    }

    // 在主线程执行
    private void onMembersLoaded(List<SortModel<RoomMember>> members, SelectRoomMenActivity activity) throws Exception {
        LoadingDialogHelper.dismissProgressDialog();
        this.members = members;
        adapter.setData(members);
    }

    private void initViews() {

        okButton = findViewById(R.id.ok_btn);
        listView = findViewById(R.id.list_view);

        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        // members is still empty here; the loaded list arrives later through onMembersLoaded.
        adapter.setData(members);

        // The button shows this placeholder until a member is selected, and again after the last
        // one is removed.
        okButton.setText("请选择");
        okButton.setOnClickListener(this::onOkClick);


        searchEdit = findViewById(R.id.search_et);
        searchEdit.setHint(getString(R.string.search));

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change rebuilds filteredMembers from members. An empty box clears searching
                // and shows the full list again.
                searching = true;
                filteredMembers.clear();
                String inputText = searchEdit.getText().toString();
                if (TextUtils.isEmpty(inputText)) {
                    searching = false;
                    adapter.setData(members);
                    return;
                }
                for (int i = 0; i < members.size(); i++) {
                    String cardName = members.get(i).getBean().getCardName();
                    // Matching is a case-sensitive substring test on card name; for example "an"
                    // matches "Dan" but not "AN".
                    if (cardName.contains(inputText)) {
                        filteredMembers.add(members.get(i));
                    }
                }
                adapter.setData(filteredMembers);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the adapter's current list, so it must index the same list
                // the adapter was last given.
                SortModel<RoomMember> model;
                if (searching) {
                    model = filteredMembers.get(position);
                } else {
                    model = members.get(position);
                }
                RoomMember member = model.bean;
                // Finds the clicked member in the full list by userId. Status 100 means checked,
                // so clicking a checked member sets 101 and removes its id; otherwise the click
                // sets 100 and adds the id.
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getBean().getUserId().equals(member.getUserId())) {
                        if (member.getStatus() != 100) {
                            member.setStatus(100);
                            members.get(i).getBean().setStatus(100);
                            addSelected(member.getUserId());
                        } else {
                            member.setStatus(101);
                            members.get(i).getBean().setStatus(101);
                            removeSelected(member.getUserId());
                        }
                        // Rebinding the current list redraws the check boxes from the new status.
                        if (searching) {
                            adapter.setData(filteredMembers);
                        } else {
                            adapter.setData(members);
                        }
                    }
                }

            }
        });
    }

    private void onOkClick(View view) {
        // With nothing selected a toast is shown and the screen stays open.
        if (selectedList == null || selectedList.size() == 0) {
            ToastUtil.showToast(mContext, R.string.add_user);
        } else {
            // Joins ids with commas in selection order; for example selectedList ["u1","u2"] with
            // joinedIds null gives "u1" and then "u1,u2".
            for (int i = 0; i < selectedList.size(); i++) {
                String selUserId = selectedList.get(i);
                if (!"".equals(joinedIds) && joinedIds != null) {
                    selUserId = joinedIds + "," + selUserId;
                }
                joinedIds = selUserId;
            }
            Intent intent = new Intent();
            intent.putExtra("userId", joinedIds);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Binds a list of SortModel rows and shows a letter header above the first row of each letter
     * group, using the first letter's character code as the section number.
     */
    private class MemberAdapter extends BaseAdapter implements SectionIndexer {
        List<SortModel<RoomMember>> items = new ArrayList<>();

        public void setData(List<SortModel<RoomMember>> sortModels) {
            items = sortModels;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.row_select_contacts, parent, false);
            }
            TextView catalog = ViewUtil.getView(view, R.id.catagory_title);
            View headBlank = ViewUtil.getView(view, R.id.view_bg_friend);
            CheckBox checkBox = ViewUtil.getView(view, R.id.check_box);
            ImageView avatarImg = ViewUtil.getView(view, R.id.avatar_img);
            TextView titleTv = ViewUtil.getView(view, R.id.user_name_tv);

            // Example: a row whose first letter is "B" has section 66. getPositionForSection(66)
            // returns the first index whose upper-cased first letter is 'B', and only that row
            // shows the header.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {// 首字母第一次出现时显示分类标题，隐藏分割背景
                catalog.setVisibility(View.VISIBLE);
                headBlank.setVisibility(View.GONE);
                catalog.setText(items.get(position).getFirstLetter());
            } else {
                headBlank.setVisibility(View.VISIBLE);
                catalog.setVisibility(View.GONE);
            }

            RoomMember item = items.get(position).getBean();
            if (item != null) {
                AvatarLoader.getInstance().displayNamedAvatar(item.getCardName(), item.getUserId(), avatarImg, true);
                // The title falls back to userName when nickname is empty, while the avatar uses
                // the card name.
                String title = TextUtils.isEmpty(item.getNickname()) ? item.getUserName() : item.getNickname();
                titleTv.setText(title);
                // Rows are recycled, so the check state and button drawable are set on every bind,
                // with a tinted checked icon for status 100.
                checkBox.setChecked(false);
                ColorStateList colorList = SkinManager.getSkinItem(SelectRoomMenActivity.this).getButtonColorState();
                if (item.getStatus() == 100) {
                    checkBox.setChecked(true);
                    Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.sel_check_wx2));
                    DrawableCompat.setTintList(drawable, colorList);
                    checkBox.setButtonDrawable(drawable);
                } else {
                    checkBox.setChecked(false);
                    checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.sel_nor_wx2));
                }
            }
            return view;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = items.get(i).getFirstLetter();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the character code of the row's first letter, for example 'B' gives 66;
            // getFirstLetter must not be empty here.
            return items.get(position).getFirstLetter().charAt(0);
        }
    }

    /**
     * The OK button label shows the number of selected members through a format resource.
     */
    private void addSelected(String userId) {
        selectedList.add(userId);
        adapter.notifyDataSetInvalidated();
        okButton.setText(getString(R.string.add_chat_ok_btn, selectedList.size()));
    }

    private void removeSelected(String userId) {
        // Removes entries equal to userId. When the list becomes empty, the label goes back to the
        // placeholder.
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).equals(userId)) {
                selectedList.remove(i);
            }
        }
        adapter.notifyDataSetInvalidated();
        okButton.setText(getString(R.string.add_chat_ok_btn, selectedList.size()));
        if (selectedList.size() == 0) {
            okButton.setText("请选择");
        }
    }
}
