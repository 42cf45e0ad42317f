/*
 * Shows the service agreement page, where the user can toggle whether cleaning runs at startup and
 * then confirm to go on. The toggle image is kept in the switchAutoClean field so that onResume,
 * which runs after onCreateView, can redraw it from the stored setting. Confirming saves the
 * agreement as accepted, opens CleanMainActivity and finishes the host activity.
 */
package com.ralladex.jixiaomi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralladex.jixiaomi.R;
import com.ralladex.jixiaomi.activity.CleanMainActivity;
import com.ralladex.jixiaomi.config.AppSettingConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 服务协议界面
 */
public class ProtocolFragment extends Fragment{

    /**
     * Set in onCreateView and read in the click handler and onResume.
     */
    private ImageView switchAutoClean;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_protocol, null);

        // 进入程序时是否主动清理
        switchAutoClean = (ImageView) rootView.findViewById(R.id.switc_auto_clean);
        switchAutoClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved value on each click instead of keeping a copy, so the toggle
                // always follows the stored state.
                boolean isOpen = AppSettingConfig.getStartUpCleanSwitch(getActivity().getApplicationContext());
                // 总开关
                isOpen = !isOpen;
                AppSettingConfig.setStartUpCleanSwitch(getActivity().getApplicationContext(), isOpen);

                // The analytics event is sent only when the switch is turned off.
                if (isOpen) { // 开
                    switchAutoClean.setImageResource(R.drawable.btn_open);
                } else { // 关
                    // 友盟统计
                    MobclickAgent.onEvent(getActivity(), "ql_1001");
                    switchAutoClean.setImageResource(R.drawable.btn_close);
                }
            }
        });

        // 点击按钮 跳转到清理界面
        rootView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 激活程序设置为TRUE
                AppSettingConfig.setProtocolSwitch(getActivity().getApplicationContext(), true);
                // 跳入主页面
                startActivity(new Intent(getActivity().getApplicationContext(), CleanMainActivity.class));
                // 关闭该界面
                getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 根据启动清理开关显示按钮状态
        boolean isOpen = AppSettingConfig.getStartUpCleanSwitch(getActivity());
        if (isOpen) {
            switchAutoClean.setImageResource(R.drawable.btn_open);
        } else {
            switchAutoClean.setImageResource(R.drawable.btn_close);
        }

    }
}
