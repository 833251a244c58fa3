/*
 * Hosts one of several account and AP-link pages in a single activity, picking the page from the
 * ".fragmentType" int extra. onCreate checks the type and wires the back and add buttons. A switch
 * then creates the fragment, sets the title text and the add button's visibility, and the fragment
 * is committed into the container. Type 5 hides the title bar instead and is the only type stored
 * in currentType, which isPlayerMode reads.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.account.AboutFragment;
import com.arcsoft.closeli.account.AccountFragment;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.account.DeviceManageFragment;
import com.arcsoft.closeli.aplink.ApModifyPasswordFragment;
import com.arcsoft.closeli.aplink.APListFragment;
import com.arcsoft.closeli.aplink.ApSettingFragment;
import com.arcsoft.closeli.dhmain2.message.ui.MessageFragment;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.pixplus.aws.R;

/**
 * 内容主页面，显示各个模块，现在的模块有：
 *  1: 设备管理
 *  3: 关于我们
 *  4: 账户管理
 *  5: 消息记录
 *  6: AP列表
 *  7: AP设置
 *  8: AP修改密码
 */
public class ContentActivity extends AppCompatActivity {
	/**
	 * Created in onCreate from the ".fragmentType" extra; a type not listed in the switch closes
	 * the activity.
	 */
	private BaseFragment fragment;
    /**
     * Stays -1 for every type except 5, so it marks only the message-record page.
     */
    private int currentType = -1;
    TextView titleView;

    /**
     * True only after onCreate has taken the type-5 branch.
     */
    public boolean isPlayerMode(){
        return 5 == currentType;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for dark status-bar icons to suit a light status bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_content);


		// -1 is the default when the extra is absent, so a launch without a type closes at once,
		// before any view is wired.
		final int fragmentType = getIntent().getIntExtra(".fragmentType", -1);
		if(fragmentType == -1) {
			finish();
			return;
		}

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        final ImageView ivAddDevice = (ImageView) findViewById(R.id.iv_add_device);
		// The listener reads the fragmentType captured here. The button is made visible only for
		// types 1 and 6, so type 6 opens the AP-link add page and type 1 the add-device page.
		ivAddDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(6 == fragmentType) {
                    Intent i = WebActivityIntents.createApLinkAddIntent(ContentActivity.this);
                    startActivity(i);
                }else{
                    Intent i = WebActivityIntents.createAddDeviceIntent(ContentActivity.this);
                    startActivity(i);
                }
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        titleView = (TextView) findViewById(R.id.tv_fragment_name);

		switch (fragmentType) {
		case 1:
			fragment = new DeviceManageFragment();
			titleView.setText(R.string.left_drawer_device_manage);
			ivAddDevice.setVisibility(View.VISIBLE);
			break;
		case 3:
			fragment = new AboutFragment();
			titleView.setText(R.string.left_drawer_about);
			ivAddDevice.setVisibility(View.GONE);
			break;
		case 4:
			fragment = new AccountFragment();
			titleView.setText(R.string.left_drawer_account);
			ivAddDevice.setVisibility(View.GONE);
			break;
        case 5:
            // No title is set for this page; the title bar and its divider are hidden instead.
            findViewById(R.id.rl_title).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            Bundle extras = new Bundle();
            // Forwards the player-related extras one by one; a missing ".fromplayer" becomes -1
            // and a missing string becomes null.
            extras.putInt(".fromplayer",getIntent().getIntExtra(".fromplayer",-1));
            extras.putString(".src",getIntent().getStringExtra(".src"));
            extras.putString(".CHANNEL_ID",getIntent().getStringExtra(".CHANNEL_ID"));
            fragment = MessageFragment.newInstance(extras);
            currentType = 5;
            break;

        case 6:
            fragment = new APListFragment();
            titleView.setText(R.string.app_name);
            ivAddDevice.setVisibility(View.VISIBLE);
            break;

        case 7:
            fragment = new ApSettingFragment();
            // Types 7 and 8 receive the activity's whole extras bundle as fragment arguments, so
            // every other extra of a type-7 launch reaches ApSettingFragment unchanged.
            fragment.setArguments(getIntent().getExtras());
            titleView.setText(R.string.ios_setup);
            ivAddDevice.setVisibility(View.GONE);
            break;
        case 8:
            fragment = new ApModifyPasswordFragment();
            fragment.setArguments(getIntent().getExtras());
            titleView.setText(R.string.ap_change_password);
            ivAddDevice.setVisibility(View.GONE);
            break;
        default:
            // an unknown type has no page to host
            finish();
            return;
		}

		// Reached only when a case has assigned fragment, because unknown types return above.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, fragment);
		ft.commit();



	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is routed through onBackPressed, and the method returns true for every key code, so
		// no key event is passed on to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackPressed();
		}
		return true;
	}

}
