/*
 * Backs an animated expandable settings list. Each GroupItem in the supplied list becomes one of
 * three group row layouts, chosen by its groupType, and its childItems become switch rows. Tapping
 * a row or a switch either flips the item's itemSwitch, redraws the icon and saves the value
 * through AppSettingConfig, or starts an activity, share or market intent. Row views are recycled,
 * so listeners are attached once when a view is inflated, and each bind stores the current item in
 * a tag for the listener to read. Enabling root runs a command on a worker thread and reports back
 * through the main-thread Handler, while a volatile flag turns away repeat taps.
 */
package com.ralladex.jixiaomi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chrisplus.rootmanager.RootManager;
import com.chrisplus.rootmanager.container.Result;
import com.idunnololz.widgets.AnimatedExpandableListView;
import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.activity.AboutActivity;
import com.ralladex.jixiaomi.activity.AutoCleanListActivity;
import com.ralladex.jixiaomi.activity.FeedBackActivity;
import com.ralladex.jixiaomi.bean.ChildItem;
import com.ralladex.jixiaomi.bean.GroupItem;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.util.ClipboarManagerTools;
import com.ralladex.jixiaomi.net.TaskUtilDevice;
import com.ralladex.jixiaomi.util.FeaturesTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SettingsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Backing list shared with the caller; group and child positions index straight into it, and
     * the click listeners change its items' itemSwitch fields in place.
     */
    private List<GroupItem> list;
    private LayoutInflater layoutInflater;
    /**
     * Bound to the looper of the thread that builds the adapter, normally the main thread, so
     * results posted from the root worker thread can show toasts and animate the list.
     */
    private Handler handler = new Handler();

    public SettingsAdapter(Context context, List<GroupItem> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns true only when startActivity does not throw; any exception, such as no installed app
     * handling the URI, gives false and the caller falls back to the clipboard.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
     */
    private boolean joinQQGroup(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_GROUP_KEY"));
        boolean ret = false;
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ret = true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
        }

        return ret;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, final ViewGroup parent) {

        // Looked up before the view is inflated or reused, so the bind step below always shows
        // this position's item.
        ChildItem childItem = getChild(groupPosition, childPosition);
        if (convertView == null) {
            ChildHolder holder = new ChildHolder();
            convertView = layoutInflater.inflate(R.layout.layout_item_setting_child_switch, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_label);
            holder.switchView = (ImageView) convertView.findViewById(R.id.button_switch);
            convertView.setTag(holder);

            // Attached only when the view is first inflated. It reads the item from the switch's
            // tag rather than capturing childItem, because a recycled view later shows other
            // positions.
            holder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    ChildItem tag = (ChildItem) v.getTag();
                    // Flipping the shared ChildItem keeps the list's state in step, so the next
                    // bind of this position draws the same icon.
                    tag.itemSwitch = !tag.itemSwitch;
                    ((ImageView) v).setImageResource(tag.itemSwitch ? R.drawable.button_small_open
                            : R.drawable.button_small_close
                    );
                    // Only these two function types are saved; any other child type changes just
                    // the in-memory flag and the icon.
                    switch (tag.functionType) {
                        case SWITCH_CLEAN_APK:
                        	MobclickAgent.onEvent(context, "ql_1009");
                            AppSettingConfig.setCleanApkSwitch(context, tag.itemSwitch);
                            break;
                        case SWITCH_CLEAN_IMAGE:
                        	MobclickAgent.onEvent(context, "ql_1010");
                            AppSettingConfig.setCleanImageSwitch(context, tag.itemSwitch);
                            break;
                    }
                }
            });
        }

        ChildHolder holder = (ChildHolder) convertView.getTag();
        holder.titleView.setText(childItem.title);
        holder.switchView.setImageResource(childItem.itemSwitch ? R.drawable.button_small_open
                : R.drawable.button_small_close
        );
        // Must be reset on every bind, or a recycled switch would toggle the item it showed
        // before.
        holder.switchView.setTag(childItem);
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return list.get(groupPosition).childItems.size();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).childItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, for groups here and for children below.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        // 0 selects the label row, 1 the switch row, and any other value the plain title row. A
        // recycled convertView only arrives with the same type, which the tag casts in the bind
        // step rely on.
        int groupType = getGroupType(groupPosition);

        if (convertView == null) {
            if (groupType == 0) {
                convertView = layoutInflater.inflate(R.layout.layout_item_setting_group_label, null);
                GroupLabelHolder holder = new GroupLabelHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text_label);
                holder.flagImage = (ImageView) convertView.findViewById(R.id.button_flag);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.text_subtitle);
                holder.lineView = convertView.findViewById(R.id.view_line);
                convertView.setTag(holder);
                // The whole row is clickable; the item comes from holder.groupItem, which the bind
                // step refreshes, so a recycled row acts on its current group.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        GroupLabelHolder holder = (GroupLabelHolder) v.getTag();
                        GroupItem groupItem = holder.groupItem;
                        switch (groupItem.functionType) {
                            case BUTTON_QQ_GROUP:
                                // On false the number is copied to the clipboard and a long toast
                                // tells the user so.
                                boolean isSuccess = joinQQGroup(context);
                                if (!isSuccess) {
                                    ClipboarManagerTools.copy(context, "123456789");
                                    Toast.makeText(context, "已复制Q群号", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case BUTTON_RECOMMEND:
                            	MobclickAgent.onEvent(context, "ql_1013");
                                FeaturesTools.shareMsg(context, "分享", "机小秘", "我发现一个良心软件，管理手机简直了，你要不要试试http://downloads.example:8080/apk/com.ralladex.jixiaomi.apk", null);
                                break;
                            case BUTTON_ENCOURAGE:
                            	MobclickAgent.onEvent(context, "ql_1014");
                                try {
                                    String marketUrl = "market://details?id=" + context.getPackageName();
                                    Intent localIntent = new Intent("android.intent.action.VIEW");
                                    localIntent.setData(Uri.parse(marketUrl));
                                    context.startActivity(localIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case BUTTON_ABOUT:
                            	MobclickAgent.onEvent(context, "ql_1015");
                                context.startActivity(new Intent(context, AboutActivity.class));
                                break;
                            case BUTTON_AUTO_CLEAN:
                            	MobclickAgent.onEvent(context, "ql_1012");
                                context.startActivity(new Intent(context, AutoCleanListActivity.class));
                                break;
                            // Unlike the other buttons, feedback records no analytics event.
                            case BUTTON_FEEDBACK:
                                Intent intent = new Intent();
                                intent.setClass(context, FeedBackActivity.class);
                                context.startActivity(intent);
                                break;
                        }
                    }
                });
            } else if (groupType == 1) {
                convertView = layoutInflater.inflate(R.layout.layout_item_setting_group_switch, null);
                GroupSwitchHolder holder = new GroupSwitchHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text_label);
                holder.switchView = (ImageView) convertView.findViewById(R.id.button_switch);
                holder.lineView = convertView.findViewById(R.id.view_line);
                holder.subTitleView = (TextView) convertView.findViewById(R.id.text_subtitle);
                convertView.setTag(holder);
                holder.switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Context context = v.getContext();
                        ImageView imageView = (ImageView) v;
                        // The item comes from the tag set in the bind step, so it matches whatever
                        // position this recycled view now shows.
                        final GroupItem groupItem = (GroupItem) imageView.getTag();
                        switch (groupItem.functionType) {
                            case SWITCH_ROOT:
                            	MobclickAgent.onEvent(context, "ql_1008");
                                // Turning root off happens at once: the flag is cleared and saved,
                                // and the group at position 1 is collapsed if it is open.
                                if (groupItem.itemSwitch) {
                                    groupItem.itemSwitch = !groupItem.itemSwitch;
                                    AppSettingConfig.setRootSwitch(context, groupItem.itemSwitch);
                                    if (parent instanceof AnimatedExpandableListView){
                                    	 AnimatedExpandableListView expandableListView = (AnimatedExpandableListView) parent;
                                         if (expandableListView.isGroupExpanded(1)) {
                                         	expandableListView.collapseGroupWithAnimation(1);
                                         }
                                    }
                                    
                                } else {
                                    // While a root request is running, taps only show a toast and
                                    // leave the switch state unchanged.
                                    if (rooting) {
                                        Toast.makeText(context, "正在加载ROOT功能", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (TaskUtilDevice.isRoot(context)) {
                                        	Toast.makeText(context, "正在加载ROOT功能", Toast.LENGTH_SHORT).show();
                                        	MobclickAgent.onEvent(context, "hx_1005");
                                        	// Set before the thread starts, so a second tap during
                                        	// the request is caught by the check above.
                                        	rooting = true;
                                            // The posted callback uses the application context,
                                            // which stays valid even if the activity is gone when
                                            // the command returns.
                                            final Context appContext = context.getApplicationContext();
                                            // Request root on a background thread, then report on the main thread
                                            new Thread(){

												@Override
												public void run() {
													// runCommand blocks until the command finishes,
													// which is why it runs off the main thread; only its
													// Result is passed on to notifyRootMsg.
													final Result result = RootManager.getInstance().runCommand("cat 0");
													handler.post(new Runnable(){

														@Override
														public void run() {
															// Exceptions from the callback are caught and
															// printed so they never propagate out of the main
															// thread's message loop.
															try {
																notifyRootMsg(appContext, parent, groupItem, result);
															} catch (Exception e) {
																e.printStackTrace();
															}
															
														}});
													// Cleared on the worker thread right after posting;
													// the field is volatile, so the click handler's
													// check sees the new value.
													rooting = false;
												}
                                            	
                                            }.start();
                                        } else {
                                            // No root support forces the switch off and saves
                                            // that, even though it was already off.
                                            groupItem.itemSwitch = false;
                                            AppSettingConfig.setRootSwitch(context, groupItem.itemSwitch);
                                            Toast.makeText(context, "您的手机不支持ROOT功能哦", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                break;
                            case SWITCH_START_UP_CLEAN:
                                // Always toggles, but logs the analytics event only when the
                                // switch is turned on.
                                groupItem.itemSwitch = !groupItem.itemSwitch;
                                if (groupItem.itemSwitch) {
                                	MobclickAgent.onEvent(context, "ql_1011");
                                }
                                AppSettingConfig.setStartUpCleanSwitch(context, groupItem.itemSwitch);
                                break;
                            case SWITCH_TIP_CLEAN_FINISH:
                                groupItem.itemSwitch = !groupItem.itemSwitch;
                                AppSettingConfig.setTipCleanFinishSwitch(context, groupItem.itemSwitch);
                                break;
                            case SWITCH_WIFI_AUTO_UPDATE:
                            	groupItem.itemSwitch = !groupItem.itemSwitch;
                            	AppSettingConfig.setAutoUpdateWiFiSwitch(context, groupItem.itemSwitch);
                            	break;
                        }
                        // On the root-enable path itemSwitch is still false here, so the icon
                        // stays closed. notifyRootMsg updates the item later, and the icon shows
                        // that result the next time the row is bound.
                        imageView.setImageResource(groupItem.itemSwitch ? R.drawable.btn_open : R.drawable.btn_close);
                    }
                });
            } else {
                // Title rows have no listener; they only display text.
                convertView = layoutInflater.inflate(R.layout.layout_item_setting_group_title, null);
                GroupTitleHolder holder = new GroupTitleHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text_label);
                convertView.setTag(holder);
            }
        }
        // Binding runs for fresh and recycled views alike, so every field a row shows is reset
        // here.
        GroupItem groupItem = getGroup(groupPosition);

        if (groupType == 0) {
            GroupLabelHolder holder = (GroupLabelHolder) convertView.getTag();
            holder.titleView.setText(groupItem.title);
            // An empty subtitle is set to "" instead of left alone, so a recycled label row never
            // keeps the previous row's text. Label rows keep the subtitle view visible; switch
            // rows hide it.
            if (!TextUtils.isEmpty(groupItem.subtitle)) {
                holder.subtitleView.setText(groupItem.subtitle);
            } else {
                holder.subtitleView.setText("");
            }

            // Visibility is set both ways because a recycled row may carry the other state.
            if (groupItem.hideLine) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            // Refreshed on every bind so the row click listener acts on the group this view now
            // shows.
            holder.groupItem = groupItem;
        } else if (groupType == 1) {
            GroupSwitchHolder holder = (GroupSwitchHolder) convertView.getTag();
            holder.titleView.setText(groupItem.title);
            holder.switchView.setImageResource(groupItem.itemSwitch ? R.drawable.btn_open : R.drawable.btn_close);
            if (groupItem.hideLine) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            String subTitle = groupItem.subtitle;
            if (!TextUtils.isEmpty(subTitle)) {
                holder.subTitleView.setText(subTitle);
                holder.subTitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subTitleView.setVisibility(View.GONE);
            }
            // Same pattern as the child rows: the switch listener reads its GroupItem from this
            // tag.
            holder.switchView.setTag(groupItem);
        } else {
            GroupTitleHolder holder = (GroupTitleHolder) convertView.getTag();
            holder.titleView.setText(String.valueOf(groupItem.title));
        }

        return convertView;
    }

    /**
     * Runs on the main thread through the Handler. The command counts as successful only when the
     * status code equals the ordinal of RUNCOMMAND_SUCCESS. A null result or any other code turns
     * the switch off and shows a failure toast. On success the group at position 1 is toggled:
     * collapsed if it is open, otherwise expanded. The final itemSwitch value is saved in every
     * case.
     */
    private void notifyRootMsg(Context context, ViewGroup parent, GroupItem groupItem, Result result) {
        if (result != null) {
            int statusCode = result.getStatusCode();
            if (statusCode == Result.ResultEnum.RUNCOMMAND_SUCCESS.ordinal()) {
                groupItem.itemSwitch = true;
                if (parent instanceof AnimatedExpandableListView){
                	AnimatedExpandableListView expandableListView = (AnimatedExpandableListView) parent;
                    if (expandableListView.isGroupExpanded(1)) {
                    	expandableListView.collapseGroupWithAnimation(1);
                    } else {
                    	expandableListView.expandGroupWithAnimation(1);
                    }
                }
            } else {
                groupItem.itemSwitch = false;
                Toast.makeText(context, "机小秘获取ROOT权限失败，无法使用高级功能了，呜呜~", Toast.LENGTH_SHORT).show();
            }
        } else {
            groupItem.itemSwitch = false;
            Toast.makeText(context, "机小秘获取ROOT权限失败，无法使用高级功能了，呜呜~", Toast.LENGTH_SHORT).show();
        }
        AppSettingConfig.setRootSwitch(context, groupItem.itemSwitch);
    }

    /**
     * Written by the worker thread and read by the click handler on the main thread, hence
     * volatile.
     */
    private volatile boolean rooting = false;

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public int getGroupTypeCount() {
        // Three layouts, matching the three branches in getGroupView. Each item's groupType must
        // fall in 0 to 2 for view recycling to hand back a view of the right layout.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Read directly from the item, so the caller decides each row's layout when building the
        // list.
        return list.get(groupPosition).groupType;
    }

    /**
     * Holds the looked-up views of a label row plus the GroupItem last bound to it, which the row
     * click listener reads.
     */
    private static class GroupLabelHolder {
        public TextView titleView;
        public ImageView flagImage;
        public TextView subtitleView;
        public GroupItem groupItem;
        public View lineView;
    }

    /**
     * Holds the views of a switch row; its current item is kept on switchView's tag rather than
     * here.
     */
    private static class GroupSwitchHolder {
        public TextView titleView;
        public ImageView switchView;
        public View lineView;
        public TextView subTitleView;
    }

    private static class GroupTitleHolder {
        public TextView titleView;
    }

    /**
     * Holds the views of a child switch row; like group switches, the bound item sits on
     * switchView's tag.
     */
    private static class ChildHolder {
        public TextView titleView;
        public ImageView switchView;
    }
}
