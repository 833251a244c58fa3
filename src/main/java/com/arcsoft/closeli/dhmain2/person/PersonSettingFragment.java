/*
 * Builds the personal settings screen and routes its taps to other screens. onCreateView inflates
 * the layout and hands it to initViews, which stores the views that show changing values, wires
 * click handlers that start activities, and shows or hides sections according to AppConfig flags.
 * The account, online device count and cache size are filled in once at setup; onResume and
 * refresh read the count and cache size again. Clearing the cache runs as a chain: confirmation
 * dialog, then a progress dialog, then a one-second delay, then the clear in doInBackground, then
 * a label update and toast only if the fragment is still attached.
 */
package com.arcsoft.closeli.dhmain2.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.aplink.ToolsActivity;
import com.arcsoft.closeli.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.closeli.database.db.DbCache;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.MineShopWebActivity;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPMineShopMessage;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.privarex.task.AsyncImageTask;
import com.privarex.devicecomponents.DeviceManager;
import com.pixplus.aws.R;
import com.v2.clhttpclient.AppContext;
import com.v2.clsdk.elk.ProtoLogManager;

import java.util.Locale;

public class PersonSettingFragment extends Fragment {

    /**
     * These view references are assigned in initViews, so onResume and refresh can only use them
     * after onCreateView has run.
     */
    private ImageView settingIcon;
    private TextView accountText;
    private TextView onlineCountText;
    private TextView cacheSizeText;
    private TextView storeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values are read again on every resume, so the screen shows current numbers when the
        // user comes back from any screen opened here.
        cacheSizeText.setText(DbCache.getCacheSize(getActivity()));
        // The person_online_count string is used as a format pattern and receives the count from
        // DeviceManager; the default locale decides how the number is written.
        onlineCountText.setText(String.format(Locale.getDefault(), getString(R.string.person_online_count), DeviceManager.getInstance().getOnlineCount()));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initViews(View rootView) {
        // Pads the top of layTop by the status bar height, which pushes its content below the bar.
        rootView.findViewById(R.id.layTop).setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        settingIcon = (ImageView) rootView.findViewById(R.id.iv_setting);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContent(4);
            }
        });

        storeText = (TextView) rootView.findViewById(R.id.tv_store);
        storeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineShopWebActivity.class);
                // The "..title" extra carries the localized mine_shop string to the opened web
                // activity.
                intent.putExtra("..title",getResources().getString(R.string.mine_shop));
                startActivity(intent);
                StatUtils.onEvent("0_Mine_Store_click");
                // Besides the StatUtils event, a typed event message for id "70027" is fetched,
                // given the click time and the shared CLGPManager request id, and then sent with a
                // newly generated request id.
                CLGPMineShopMessage msgcpVisitPage = CLGPManager.getInstance().getEventMsg("70027",CLGPMineShopMessage.class);
                msgcpVisitPage.setClackTime(System.currentTimeMillis());
                msgcpVisitPage.setRequestID(CLGPManager.REQUEST_ID);
                msgcpVisitPage.send(ProtoLogManager.generateRequestId());
            }
        });

        rootView.findViewById(R.id.cl_smart_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContent(1);
            }
        });
        rootView.findViewById(R.id.cl_tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.onEvent("0_Mine_AP_Tool_click");
                // The boolean ".AP_FROM_HOME" extra is set to true on the intent that starts
                // ToolsActivity.
                startActivity(new Intent(getActivity(), ToolsActivity.class).putExtra(".AP_FROM_HOME", true));
            }
        });

        rootView.findViewById(R.id.cl_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCloudAlbum();
            }
        });
        // The shop entry depends on the edition. A test package hides the feedback and server
        // groups and shows the cache group; every other build does the opposite.
        storeText.setVisibility(AppConfig.edition.isShowMineShop() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.groupFeedback).setVisibility(AppConfig.isTestPackage ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.groupCache).setVisibility(AppConfig.isTestPackage ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.groupServer).setVisibility(AppConfig.isTestPackage ? View.GONE : View.VISIBLE);


        rootView.findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebActivityIntents.createHelpFeedbackIntent(getActivity(), null);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.tv_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContent(3);
            }
        });
        rootView.findViewById(R.id.tv_clean_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCleanCacheDialog();
            }
        });

        rootView.findViewById(R.id.more_serve_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebActivityIntents.createMoreServiceIntent(getActivity());
                startActivity(intent);
            }
        });

        // The same flag hides the tool section and shows tv_cloud, which opens the same album
        // screen as cl_album.
        rootView.findViewById(R.id.layTool).setVisibility(AppConfig.isTestPackage ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.tv_cloud).setVisibility(AppConfig.isTestPackage ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.tv_cloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCloudAlbum();
            }
        });

        accountText = (TextView) rootView.findViewById(R.id.tv_account);
        accountText.setText(AppContext.getInstance().getAccount());
        // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling
        // it a second time. The test package uses the larger of the two dimensions.
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppConfig.isTestPackage ? R.dimen.testSize20 : R.dimen.testSize14));
        onlineCountText = (TextView) rootView.findViewById(R.id.tv_online_count);
        onlineCountText.setVisibility(AppConfig.isTestPackage ? View.GONE : View.VISIBLE);
        onlineCountText.setText(String.format(Locale.getDefault(), getString(R.string.person_online_count), DeviceManager.getInstance().getOnlineCount()));

        // This runs after the test-package toggles, so when showToolInLogin is set it hides
        // layCenter and tv_feedback whatever state they were given above.
        if (AppConfig.showToolInLogin) {
            rootView.findViewById(R.id.layCenter).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_feedback).setVisibility(View.GONE);
        }

        cacheSizeText = (TextView) rootView.findViewById(R.id.tv_cache_size);
        cacheSizeText.setText(DbCache.getCacheSize(getActivity()));
    }

    private void openCloudAlbum() {
        // ignore repeated taps
        if (TimeUtils.isFastClick()) {
            return;
        }
        startActivity(new Intent(getActivity(), CloudAlbumActivity.class));
    }

    private void showCleanCacheDialog() {
        // Only the OK button starts cleanCache; both buttons close the dialog.
        DialogBuilder.from(getActivity()).setMessage(R.string.confirm_clean_cache_content).setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cleanCache();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void cleanCache() {
        // Returns early when the fragment is detached, because getActivity would then be null and
        // the dialog and handler below need it.
        if (!isAdded()) {
            return;
        }
        // The progress dialog stays up for the one-second delay and the whole clear. It is closed
        // in onPostExecute.
        TimeUtils.showProgressDialog(getActivity(), getString(R.string.cleaning_cache));
        // A Handler built with no arguments posts to the looper of the thread that builds it. Here
        // that is the click thread, so the task is created and started there 1000 ms after the
        // progress dialog appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncImageTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... aVoid) {

                        // The actual clearing happens here, apart from the UI work in
                        // onPostExecute.
                        DbCache.clearCache(getActivity());

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // The fragment can be detached during the delay or the clearing. The
                        // dialog is closed either way; the text view and the toast are touched
                        // only while it is still attached.
                        TimeUtils.dismissProgressDialog();
                        if (!isAdded()) {
                            return;
                        }
                        // Reads the size again after the clear, so the label shows what is left
                        // rather than a locally computed zero.
                        cacheSizeText.setText(DbCache.getCacheSize(getActivity()));
                        Toast mToast = new Toast(getActivity());
                        // The decor view is passed only so the toast layout gets its layout
                        // params; attachToRoot is false, so the view is not added to the window.
                        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.cache_toast_layout,
                                (ViewGroup) getActivity().getWindow().getDecorView(), false);
                        mToast.setView(layout);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.setDuration(Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }.execute();
            }
        }, 1000);
    }

    /**
     * The integer is passed on unchanged as the ".fragmentType" extra for ContentActivity. Callers
     * here pass 1 for smart devices, 3 for about and 4 for the settings icon.
     */
    private void openContent(int fragmentId) {
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        intent.putExtra(".fragmentType", fragmentId);
        startActivity(intent);
    }

    /**
     * Public entry for other code to update the online count and cache size without a resume; it
     * does nothing while the fragment is not added.
     */
    public void refresh() {
        if (!isAdded()) {
            return;
        }
        onlineCountText.setText(String.format(Locale.getDefault(), getString(R.string.person_online_count), DeviceManager.getInstance().getOnlineCount()));
        cacheSizeText.setText(DbCache.getCacheSize(getActivity()));
    }


}
