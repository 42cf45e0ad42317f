/*
 * Builds the settings menu as an ordered list of GroupItem entries, some holding ChildItem rows,
 * and shows it in an animated expandable list through SettingsAdapter. Switch entries take their
 * starting state from AppSettingConfig when the list is built. Group clicks are handled here: the
 * root entry opens only when the stored root switch is on, and any other group toggles between
 * animated expand and collapse.
 */
package com.ralladex.jixiaomi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.adapter.SettingsAdapter;
import com.ralladex.jixiaomi.bean.ChildItem;
import com.ralladex.jixiaomi.bean.GroupItem;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.ralladex.jixiaomi.util.InfoTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多设置
 */
public class SettingsActivity extends FragmentActivity {


    /**
     * This is the same list handed to the adapter, so a group position from a click callback
     * indexes straight into it. The order of the add calls is therefore the on-screen order.
     */
    private List<GroupItem> groupItems;
    private AnimatedExpandableListView animatedExpandableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initSettingItemMenu();
    }



    /**
     * Entries with groupType 2 carry only a title and start a section, entries with type 1 carry
     * an itemSwitch read from AppSettingConfig, and every type 0 entry uses a BUTTON_ function
     * type. Switch states are read only here, in onCreate, so a value changed outside this screen
     * shows only after the screen is created again.
     */
    private void initSettingItemMenu(){
        this.groupItems = new ArrayList<GroupItem>();
        final GroupItem settingTitleGroupItem = new GroupItem();
        settingTitleGroupItem.title = "通用设置";
        settingTitleGroupItem.groupType = 2;
        groupItems.add(settingTitleGroupItem);

        final GroupItem rootGroupItem = new GroupItem();
        rootGroupItem.title = "Root权限";
        rootGroupItem.subtitle = "(root后可解锁更多被隐藏高级功能哦~)";
        rootGroupItem.groupType = 1;
        rootGroupItem.functionType = GroupItem.FunctionType.SWITCH_ROOT;
        rootGroupItem.itemSwitch = AppSettingConfig.getRootSwitch(this);

        // These two child rows hang under the root entry, so they are reachable only once that
        // group can expand, which the click handler allows only with root enabled.
        final ChildItem cleanApkChildItem = new ChildItem();
        cleanApkChildItem.title = "清理多余的安装包";
        cleanApkChildItem.functionType = ChildItem.FunctionType.SWITCH_CLEAN_APK;
        cleanApkChildItem.itemSwitch = AppSettingConfig.getCleanApkSwitch(this);
        rootGroupItem.childItems.add(cleanApkChildItem);
        final ChildItem cleanImageChildItem = new ChildItem();
        cleanImageChildItem.title = "自动判断并清理垃圾图片";
        cleanImageChildItem.functionType = ChildItem.FunctionType.SWITCH_CLEAN_IMAGE;
        cleanImageChildItem.itemSwitch = AppSettingConfig.getCleanImageSwitch(this);
        rootGroupItem.childItems.add(cleanImageChildItem);
        groupItems.add(rootGroupItem);


        final GroupItem startUpCleanRubbishGroupItem = new GroupItem();
        startUpCleanRubbishGroupItem.groupType = 1;
        startUpCleanRubbishGroupItem.functionType = GroupItem.FunctionType.SWITCH_START_UP_CLEAN;
        startUpCleanRubbishGroupItem.itemSwitch = AppSettingConfig.getStartUpCleanSwitch(this);
        startUpCleanRubbishGroupItem.title = "自启清理垃圾";
        groupItems.add(startUpCleanRubbishGroupItem);

        final GroupItem tipCleanRubbishGroupItem = new GroupItem();
        tipCleanRubbishGroupItem.groupType = 1;
        tipCleanRubbishGroupItem.functionType = GroupItem.FunctionType.SWITCH_TIP_CLEAN_FINISH;
        tipCleanRubbishGroupItem.title = "提示清理垃圾结果";
        tipCleanRubbishGroupItem.itemSwitch = AppSettingConfig.getTipCleanFinishSwitch(this);
        groupItems.add(tipCleanRubbishGroupItem);

        final GroupItem autoCleanRubbishGroupItem = new GroupItem();
        autoCleanRubbishGroupItem.groupType = 0;
        autoCleanRubbishGroupItem.functionType = GroupItem.FunctionType.BUTTON_AUTO_CLEAN;
        autoCleanRubbishGroupItem.title = "自动清理名单";
        // hideLine is set on the entry just before the second section title and on the last entry
        // of the list.
        autoCleanRubbishGroupItem.hideLine = true;
        groupItems.add(autoCleanRubbishGroupItem);

        final GroupItem aboutTitleGroupItem = new GroupItem();
        aboutTitleGroupItem.groupType = 2;
        aboutTitleGroupItem.title = "关于锁屏";
        groupItems.add(aboutTitleGroupItem);

        final GroupItem wifiAutoUpdateRubbishGroupItem = new GroupItem();
        wifiAutoUpdateRubbishGroupItem.groupType = 1;
        wifiAutoUpdateRubbishGroupItem.functionType = GroupItem.FunctionType.SWITCH_WIFI_AUTO_UPDATE;
        wifiAutoUpdateRubbishGroupItem.itemSwitch = AppSettingConfig.getAutoUpdateWiFiSwitch(this);
        wifiAutoUpdateRubbishGroupItem.title = "WiFi下自动更新";
        groupItems.add(wifiAutoUpdateRubbishGroupItem);

        final GroupItem recommendFirendGroupItem = new GroupItem();
        recommendFirendGroupItem.groupType = 0;
        recommendFirendGroupItem.functionType = GroupItem.FunctionType.BUTTON_RECOMMEND;
        recommendFirendGroupItem.title = "推荐给好友";
        groupItems.add(recommendFirendGroupItem);


        final GroupItem encourageGroupItem = new GroupItem();
        encourageGroupItem.title = "鼓励我们";
        encourageGroupItem.groupType = 0;
        encourageGroupItem.functionType = GroupItem.FunctionType.BUTTON_ENCOURAGE;
        groupItems.add(encourageGroupItem);

        final GroupItem feedBackGroupItem = new GroupItem();
        feedBackGroupItem.groupType = 0;
        feedBackGroupItem.functionType = GroupItem.FunctionType.BUTTON_FEEDBACK;
        feedBackGroupItem.title = "帮助与反馈";
        groupItems.add(feedBackGroupItem);

        final GroupItem aboutGroupItem = new GroupItem();
        // If the package lookup throws, the exception is only logged and the subtitle stays empty.
        // On success it is V followed by the package's versionName.
        String versionName = "";
        try {
            versionName = "V" + getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        aboutGroupItem.subtitle = versionName;
        aboutGroupItem.title = "了解我们";
        aboutGroupItem.groupType = 0;
        aboutGroupItem.functionType = GroupItem.FunctionType.BUTTON_ABOUT;
        groupItems.add(aboutGroupItem);

        final GroupItem qqGroupItem = new GroupItem();
        qqGroupItem.groupType = 0;
        qqGroupItem.functionType = GroupItem.FunctionType.BUTTON_QQ_GROUP;
        qqGroupItem.title = "QQ官方群";
        qqGroupItem.subtitle = "100000000";
        qqGroupItem.hideLine = true;
        groupItems.add(qqGroupItem);

        final SettingsAdapter settingsAdapter = new SettingsAdapter(this, groupItems);
        this.animatedExpandableListView = (AnimatedExpandableListView) findViewById(R.id.listView);
        // remove the default group indicator image
        animatedExpandableListView.setGroupIndicator(null);
        // A transparent footer adds empty space below the last entry. dip2px turns 25dp into
        // pixels for this device, and the cast to int truncates any fraction.
        final View footView = new View(this);
        footView.setBackgroundColor(Color.parseColor("#00000000"));
        footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) InfoTools.dip2px(getApplicationContext(),25)));
        // The footer is added before setAdapter, which older Android releases require for list
        // footers. It sits after all groups, so group positions are unchanged.
        animatedExpandableListView.addFooterView(footView);
        animatedExpandableListView.setAdapter(settingsAdapter);
        animatedExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true in every branch consumes the click. The list's default expand
            // handling therefore never runs, and only the animated calls below change a group's
            // state.
            @Override public boolean onGroupClick(final ExpandableListView parent, final View v,
                                                  final int groupPosition, final long id) {
                GroupItem group = groupItems.get(groupPosition);
                // With the root switch off, the click is swallowed and the root group stays as it
                // is. The switch is read from settings on every click rather than from the item's
                // cached itemSwitch.
                if (group.functionType == GroupItem.FunctionType.SWITCH_ROOT){
                    final boolean isRoot = AppSettingConfig.getRootSwitch(getApplicationContext());
                    if (!isRoot){
                        return true;
                    }
                }
                // The expanded state comes from the list itself, so a second tap on the same group
                // collapses it.
                if (animatedExpandableListView.isGroupExpanded(groupPosition)) {
                    animatedExpandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    animatedExpandableListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }

        });

    }
}
