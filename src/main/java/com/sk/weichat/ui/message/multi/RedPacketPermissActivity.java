/*
 * Sets a room's red-packet verification flag and manages the member list shown beneath it. The
 * switch sends its new state to the server at once as condition "1" or "0". The back arrow returns
 * the current state as an int extra (1 or 0) with RESULT_OK. While the flag is on, the title-bar
 * add button opens SelectRoomMenActivity, and the user ids it returns are posted as allowList.
 * Swiping a non-owner row posts that member's id as denyList. After a successful update, the list
 * is reloaded from the room members endpoint and drawn by RoomMemberAdapter.
 */
package com.sk.weichat.ui.message.multi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DensityUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SwitchButton;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ArrayResultCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RedPacketPermissActivity extends BaseActivity {
    String roomId;
    /**
     * Mirrors the switch and is changed before the server answers, so the back arrow reports the
     * switch state even when setLookPermission failed.
     */
    boolean redpacketVerify;

    SwitchButton lookSwitch;
    SwipeRecyclerView permissList;
    RoomMemberAdapter adapter;
    private TextView addButton;

    /**
     * The flag goes in as a boolean extra, but it comes back to the caller's onActivityResult
     * (request 1001) as an int extra under the same key.
     */
    public static void start(Activity activity, String roomId, boolean redpacketVerify) {
        Intent intent = new Intent(activity, RedPacketPermissActivity.class);
        intent.putExtra("mRoomId", roomId);
        intent.putExtra("redpacketVerify", redpacketVerify);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_permiss);
        // Reads through getExtras(), which relies on the activity being launched with extras, as
        // start does.
        roomId = getIntent().getExtras().getString("mRoomId");
        redpacketVerify = getIntent().getExtras().getBoolean("redpacketVerify");

        setupTitleBar();
        permissList = findViewById(R.id.rv);
        // menuCreator and menuClickListener are field initializers, so they already exist here.
        // menuCreator reads adapter, which is assigned below before any row can be bound.
        permissList.setSwipeMenuCreator(menuCreator);
        permissList.setOnItemMenuClickListener(menuClickListener);
        permissList.setLayoutManager(new LinearLayoutManager(this));
        int dividerColor = ContextCompat.getColor(this, R.color.Grey_100);
        permissList.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this).color(dividerColor).sizeResId(R.dimen.dp5)
                .build());
        adapter = new RoomMemberAdapter();
        permissList.setAdapter(adapter);

        lookSwitch = findViewById(R.id.sb_look);
        // The listener is attached only after setChecked, so restoring the initial state cannot
        // reach setLookPermission and send a request.
        lookSwitch.setChecked(redpacketVerify);

        permissList.setVisibility(redpacketVerify ? View.VISIBLE : View.GONE);
        // addButton is assigned in setupTitleBar, which has to run before this line.
        addButton.setVisibility(redpacketVerify ? View.VISIBLE : View.GONE);
        lookSwitch.setOnCheckedChangeListener(checkedListener);
        loadMembers();
    }

    private void setupTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Converts the boolean to 1 or 0, because the caller receives an int rather than
                // the boolean that start sent.
                intent.putExtra("redpacketVerify", redpacketVerify ? 1 : 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("红包权限");
        addButton = findViewById(R.id.tv_title_right);
        addButton.setText(getString(R.string.add));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedPacketPermissActivity.this, SelectRoomMenActivity.class);
                intent.putExtra("mRoomId", roomId);
                // onActivityResult does not check this request code, so any RESULT_OK result that
                // carries a "userId" extra is treated as an add.
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Sends the flag as a GET with roomId and condition. The result only produces a toast; the
     * switch and local visibility are not reverted when the call fails.
     */
    private void setLookPermission(String condition) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("condition", condition);
        LoadingDialogHelper.showProgressDialog(this);
        OkHttpRequest.get().url(ApiUrls.getConfig().redpacketPermissUrl)
                .params(params).build().execute(new ObjectResultCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                LoadingDialogHelper.dismissProgressDialog();
                if (Result.checkSuccess(mContext, result)) {
                    Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismissProgressDialog();
                ToastUtil.showNetworkError(mContext);
            }
        });

    }

    /**
     * Replaces the adapter's whole list with the server's members on success. On failure or a
     * network error the current rows stay as they are.
     */
    private void loadMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        LoadingDialogHelper.showProgressDialog(this);
        OkHttpRequest.get().url(ApiUrls.getConfig().roomMembersUrl)
                .params(params).build().execute(new ArrayResultCallback<RoomMember>(RoomMember.class) {
            @Override
            public void onResponse(ArrayResult<RoomMember> result) {
                LoadingDialogHelper.dismissProgressDialog();
                if (Result.checkSuccess(mContext, result)) {
                    adapter.setList(result.getData());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismissProgressDialog();
                ToastUtil.showNetworkError(mContext);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK) {
            // The returned ids string is passed through unchanged as allowList, with an empty
            // denyList.
            String ids = data.getStringExtra("userId");
            updatePermissions(ids, "");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call site fills exactly one of the two lists and passes "" for the other. A result code
     * of 1 leaves the progress dialog up and calls loadMembers, which shows and dismisses it
     * again. Any other code dismisses the dialog silently, and a null result shows a
     * data-exception toast.
     */
    private void updatePermissions(String allowList, String denyList) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("allowList", allowList);
        params.put("denyList", denyList);
        LoadingDialogHelper.showProgressDialog(this);

        OkHttpRequest.post().url(ApiUrls.getConfig().updatePermissionsUrl)
                .params(params).build().execute(new ObjectResultCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (result == null) {
                    LoadingDialogHelper.dismissProgressDialog();
                    ToastUtil.showToast(RedPacketPermissActivity.this, R.string.data_exception);
                } else {
                    if (result.getResultCode() == 1) {
                        loadMembers();
                    } else {
                        LoadingDialogHelper.dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismissProgressDialog();
                ToastUtil.showNetworkError(mContext);
            }
        });
    }

    /**
     * Only sb_look is handled; other switch ids are ignored.
     */
    SwitchButton.OnCheckedChangeListener checkedListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            switch (view.getId()) {
                case R.id.sb_look:
                    redpacketVerify = isChecked;
                    // Visibility is updated before the request is sent, so the UI follows the
                    // switch immediately whatever the server replies.
                    addButton.setVisibility(redpacketVerify ? View.VISIBLE : View.GONE);
                    permissList.setVisibility(redpacketVerify ? View.VISIBLE : View.GONE);
                    setLookPermission(isChecked ? "1" : "0");
                    break;
            }
        }
    };

    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {


        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // An 80dp swipe-button width converted to pixels for the current screen density.
            int width = DensityUtils.dip2px(mContext, 80.0F);
                // Rows whose role is 1, the owner, get no delete item and so can never be swiped
                // into the deny list. Every other role gets the red delete button.
                if (adapter.getItem(position).getRole() != 1) {
                    SwipeMenuItem menuItem = new SwipeMenuItem(mContext)
                            .setBackground(R.color.app_skin_red)
                            .setText(R.string.delete_item)
                            .setTextColor(Color.WHITE)
                            .setTextSize(15)
                            .setWidth(width)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(menuItem);
                }
        }
    };

    // 菜单点击监听。
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        /**
         * Called when a menu button of the item is clicked.
         *
         * @param menuBridge    menu bridge.
         * @param adapterPosition the position of item of click.
         */
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Closes the swipe menu before the list may be reloaded by the update.
            menuBridge.closeMenu();
            // adapterPosition indexes the adapter's data directly. The member's userId is sent as
            // denyList with an empty allowList.
            RoomMember roomMember = adapter.getData().get(adapterPosition);
            updatePermissions("",roomMember.getUserId());
        }
    };

    /**
     * One row per room member, showing nickname, avatar and a role badge: owner (1), manager (2),
     * and the normal-member label for every other role.
     */
    class RoomMemberAdapter extends BaseQuickAdapter<RoomMember,BaseViewHolder> {
        public RoomMemberAdapter() {
            super(R.layout.item_redpacket_permiss);
        }

        @Override
        protected void convert(BaseViewHolder holder, RoomMember roomMember) {
            holder.setText(R.id.user_name_tv, roomMember.getNickname());
            ImageView avatarImageView = holder.getView(R.id.avatar_img);

            // The avatar is drawn from both nickname and userId.
            AvatarLoader.getInstance().displayNamedAvatar(roomMember.getNickname(), roomMember.getUserId(),
                    avatarImageView,true);

            // Each branch sets both the background and the text, so a recycled row never keeps the
            // previous member's badge.
            if (roomMember.getRole() == 1) {
                holder.setBackgroundResource(R.id.roles, R.drawable.bg_role1);
                holder.setText(R.id.roles, getString(R.string.group_owner));
            } else if (roomMember.getRole() == 2) {
                holder.setBackgroundResource(R.id.roles, R.drawable.bg_role2);
                holder.setText(R.id.roles, getString(R.string.group_manager));
            } else {
                holder.setBackgroundResource(R.id.roles, R.drawable.bg_role3);
                holder.setText(R.id.roles, getString(R.string.group_role_normal));
            }
        }
    }
}
