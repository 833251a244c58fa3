/*
 * Builds an Android account settings screen and runs its actions: showing the phone number or
 * login name, binding or changing an email, changing the password, deleting the account and
 * logging out. onCreateView builds the view and registers logoutReceiver with the local broadcast
 * manager; onDestroyView or unregisterReceiver removes it, and receiverUnregistered keeps the two
 * from both doing so. Change-email and delete-account both go through showConfirmPasswordDialog,
 * which stores the typed password in newPassword and then either runs a DeleteAccountTask or calls
 * submitEmailChange. Successful deletion, logout and non-camera email changes all end in
 * logoutAndRestart, which clears stored session data on a background thread and opens the login
 * screen. The shared dialog field holds the dialog shown by most flows, and activityFinishing
 * makes the host activity finish at most once from this fragment.
 */
package com.arcsoft.closeli.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.cloud.DeleteAccountTask;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.network.ForegroundRestorer;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.setting.AccountChangePasswordActivity;
import com.arcsoft.closeli.setting.BindPhoneActivity;
import com.arcsoft.closeli.stats.StepTracker;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.CommonDialog;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.InputUtils;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.SessionUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.widget.SettingItemView;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.event.EventBusProvider;
import com.media.core.config.ClientConfig;
import com.pixplus.aws.R;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;

@SuppressLint("NewApi")
public class AccountFragment extends BaseFragment {
    /**
     * Built from the session user info plus the stored password; rebuilt by loadAccountBean in
     * onCreateView and, in camera-only mode, in onResume.
     */
    private AccountBean accountBean;
	private SettingItemView emailAddressView;
    /**
     * Trimmed email entered in the change-email dialog; read later by submitEmailChange and
     * saveUsername, after the password step.
     */
    private String newEmail;
    /**
     * Password typed in the confirm dialog; reset to null each time that dialog opens and updated
     * by its text watcher, so an OK press with nothing typed sees null or empty and is rejected.
     */
    private String newPassword;
    /**
     * Slot for the currently shown dialog. showInfoDialog, showChangeEmailDialog and
     * showConfirmPasswordDialog dismiss whatever it holds before creating a new one;
     * showMessageDialog uses a local variable instead and leaves this slot untouched.
     */
    private CommonDialog dialog;
    private final String tag = "AccountFragment";
    private Button logoutButton;
    private SettingItemView changePasswordView;
    private SettingItemView emailView;
    private ProgressDialog progressDialog = null;
    /**
     * Set the first time the host activity is finished, by logoutAndRestart or by the close
     * broadcast, so finish is called at most once from this fragment.
     */
    private boolean activityFinishing = false;
    private void loadAccountBean() {
        // Falls back to an empty string when no password is stored, for example after clearCache
        // has removed it.
        String password = PrefsHelper.getInstance(getActivity(), "GeneralInfo").getString(".password", "");
        accountBean = new AccountBean(AppContext.getInstance().getUserInfo(), password);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Account data must be loaded before any code below reads accountBean.
        loadAccountBean();
        View v = inflater.inflate(R.layout.account, null);

        // email
        emailView = (SettingItemView) v.findViewById(R.id.account_email);
        // In camera-only mode the top row is a phone row: it shows the bound number and ignores
        // clicks, or shows the not-bound text and opens BindPhoneActivity on click.
        if (AppConfig.cameraOnlyMode) {
            emailView.setTitleText(getString(R.string.login_phone_number));
            emailView.setStyle(1);
            if (!TextUtils.isEmpty(AppContext.getInstance().getUserInfo().getPhoneNumber())) {
            	emailView.setSubtitleText(AppContext.getInstance().getUserInfo().getPhoneNumber());
            	emailView.setClickable(false);
            } else {
            	emailView.setSubtitleText(getString(R.string.account_not_bind));
            	emailView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), BindPhoneActivity.class));
					}
				});
            }
        } else {
        	//hide top splitor
        	v.findViewById(R.id.account_top_divider).setVisibility(View.GONE);
        	
        	// Outside camera-only mode the row shows only the stored login name, with no title, no
        	// click and no background.
        	emailView.setTitleVisiable(false);
        	String username = PrefsHelper.getInstance(hostActivity, "GeneralInfo").getString(
                    ".LoginWith", "");
        	emailView.setSubtitleText(username);
        	emailView.setClickable(false);
        	emailView.setBackground(0);
			
		}
        // email address
        final boolean emailEmpty = TextUtils.isEmpty(accountBean.getPhoneNumber());
        // emailEmpty above comes from accountBean's phone number and is captured once here; it is
        // passed unchanged through showChangeEmailDialog, showConfirmPasswordDialog and
        // submitEmailChange.
        this.emailAddressView = (SettingItemView) v.findViewById(R.id.account_email_address);
        // The row is hidden, but it still gets its click handler and, in camera-only mode, its
        // title and subtitle below.
        emailAddressView.setVisibility(View.GONE); // hide email
        emailAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeEmailDialog(emailEmpty);
            }
        });
        if(AppConfig.cameraOnlyMode){
            emailAddressView.setStyle(1);
            emailAddressView.setTitleText(getString(R.string.forget_password_email));
            if(accountBean.hasEmail()){
                emailAddressView.setSubtitleText(accountBean.getEmail());
            }else{
                emailAddressView.setSubtitleText(getString(R.string.account_not_bind));
            }
        }

        // change password
        this.changePasswordView = (SettingItemView) v.findViewById(R.id.account_change_password);
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	EventBusProvider.getInstance().logEvent(hostActivity, "1_Main_Menu_CHPWD");
                Intent intent = new Intent(getActivity(), AccountChangePasswordActivity.class);
                
                startActivity(intent);
            }
        });

        // delete account: asks for the password first (action 1)
        v.findViewById(R.id.account_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmPasswordDialog(1, emailEmpty);
            }
        });

        // logout
        this.logoutButton = (Button) v.findViewById(R.id.setting_btn_loglout);
        // The analytics event is logged on every press, even when the confirmation that follows is
        // cancelled.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
			@Override
            public void onClick(View v) {
            	EventBusProvider.getInstance().logEvent(hostActivity, "1_Main_Menu_Logout");
				showLogoutConfirm();
            }           
        });
        // Registered on every view creation and removed in onDestroyView or unregisterReceiver;
        // the receiver handles the logout, close and network-state broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(".logoutcompleted");
        filter.addAction(".UpnsLogoutCompleted");
        filter.addAction(".close.activities");
        filter.addAction(".NetworkStateChanged");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logoutReceiver, filter);
        
        // If ForegroundRestorer is not ready, the rows and the logout button start disabled; a
        // later network-state broadcast re-enables the three rows but not the logout button.
        if(!ForegroundRestorer.isReady()){
           emailView.setEnabled(false);
           emailAddressView.setEnabled(false);
           changePasswordView.setEnabled(false);
           logoutButton.setEnabled(false);
        }
        // hide logout button if not already logged in
        if (!TimeUtils.isLoggedIn(getActivity())) {
            logoutButton.setVisibility(View.GONE);
        }

        return v;
    }
    @Override
    public void onResume() {
        // The emailView null check skips this before a view exists. In camera-only mode the phone
        // row is rebuilt from freshly loaded account data on each resume, so it shows the number
        // held at resume time rather than the one read in onCreateView.
        if(AppConfig.cameraOnlyMode && emailView != null){
            loadAccountBean();
            if(!TextUtils.isEmpty(accountBean.getPhoneNumber())){
                emailView.setSubtitleText(accountBean.getPhoneNumber());
                emailView.setClickable(false);
            }else{
                emailView.setSubtitleText(getString(R.string.account_not_bind));
                emailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                    }
                });
            }
        }
        super.onResume();
    }

	/**
	 * Tears down the session on a new thread and returns to DHLoginActivity. The context is
	 * captured before the thread starts because getActivity can return null once the fragment is
	 * detached. Any exception from the cleanup calls is printed, and the finally block still
	 * clears the session, unregisters the receiver, starts the login screen, finishes the host
	 * once and broadcasts .close.activities to the remaining listeners.
	 */
	private void logoutAndRestart() {

        final Context context = getActivity();
        new Thread(new Runnable() {
		    	
            @Override
            public void run() {
                try {
                    if (AppConfig.useLegacyStream) {
                        AdvertService.getInstance().reportLogin(ClientConfig.fromContext(context), 2,
                                "com.pixplus.aws", true, null);
                    }

                    // Stored tokens and passwords are cleared before the service logout calls run.
                    clearCache();

                    UpnsManager.logout();
                    CloudAccountManager.clear();
                    DeviceManager.getInstance().stopRefresh();
                    
                    // The SMB logout is asynchronous and its result is ignored; the finally block
                    // does not wait for it.
                    if(AppConfig.showToolInLogin) {
	                    AdvertService.getInstance().smbLogout(AppContext.getInstance().getToken(), new ResultCallback<SMBRequestResult>() {

							@Override
							public void onResult(SMBRequestResult data) {
							}} );
                    } 

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // always return to the login screen, even if cleanup failed
                    SessionUtils.clearSession(context);

                    // Placed in finally after clearSession, so the device id is cleared even when
                    // a logout call threw.
                    UpnsManager.clearDeviceId(context);

                    hideLoading();
                    // The receiver is removed before .close.activities is sent below, so this
                    // fragment does not get its own broadcast; activityFinishing also guards the
                    // finish call.
                    unregisterReceiver();

                    Intent intent = new Intent();
                    intent.setClass(IPCamApplication.getAppContext(), DHLoginActivity.class);
                    context.startActivity(intent);
                    if (!activityFinishing) {
                        activityFinishing = true;
                        ((FragmentActivity) context).finish();
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(".close.activities"));
                }
            }        	
        }).start();
    }

    /**
     * Resets each session-related key. The cloud token, storage destination and index JSON become
     * empty strings, ConfigFileItemId becomes -100, ConfigFileVersion 1 and RateTimestamp -1. The
     * password, SMB password, short token and both VIP keys are removed outright.
     */
    private void clearCache() {
        // Runs on the logout thread, where the fragment may already be detached.
        PrefsHelper prefs = PrefsHelper.getInstance(IPCamApplication.getAppContext(), "GeneralInfo");
        prefs.putString(".cloudtoken", "");
        prefs.putLong(".ConfigFileItemId", -100L);
        prefs.putLong(".ConfigFileVersion", 1L);
        prefs.putString(".StorageDestination", "");
        prefs.putString(".indexSaveJSON", "");
        prefs.putLong("RateTimestamp", -1L);
        prefs.remove(".password");
        prefs.remove(".SmbLoginPassword");
        prefs.remove(".shorttoken");
        prefs.remove("VipNumber");
        prefs.remove("NeedSetVip");

        // All the changes above are committed together in this one call.
        prefs.commit();

        Logger.info(tag, "clearCache, editor token null");
    }      

    /**
     * Skipped when the fragment is detached, because getString throws on a fragment that is not
     * attached.
     */
    private void showToast(int resId) {
        if (!isAdded()) {
            return;
        }

        TimeUtils.showMessage(hostActivity, getString(resId));
    }

    /**
     * Uses the same attachment guard as showToast. logoutAndRestart calls this from its background
     * thread, and if the fragment has been detached by then, nothing is hidden.
     */
    private void hideLoading() {
        if (!isAdded()) {
            return;
        }

        TimeUtils.hideLoading();
        
        
    }

	/**
	 * Replaces any current dialog with a non-cancelable OK dialog that shows msg under the common
	 * info title.
	 */
	@SuppressLint("NewApi")
	private void showInfoDialog(String title, String msg) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = DialogBuilder.from(getActivity())
                .setTitle(getResources().getString(R.string.common_info_title)).setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }
	
    private void showChangeEmailDialog(final boolean emailEmpty) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        final Context context = getActivity();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.change_email_dlg, null);
        final EditText emailField = (EditText) dialogView.findViewById(R.id.chemail_dlg_tv_new_email);
        emailField.setTypeface(Typeface.DEFAULT);
        
        if(AppConfig.cameraOnlyMode){
            emailField.setHint(R.string.forget_password_email);
            // Prefills the current email, then moves the cursor to its end.
            if(accountBean.hasEmail()){
                emailField.setText(accountBean.getEmail());
                emailField.selectAll();
                emailField.setSelection(accountBean.getEmail().length());
            }
        }
        

        dialog = DialogBuilder.from(context)
                .setTitle(getString(AppConfig.cameraOnlyMode ? R.string.account_bind_email
                		 : R.string.account_change_email))
                .setView(dialogView)
                .setPositiveButton(context.getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int i) {
                        DialogBuilder.setDialogClosable(dialog, true);

                        newEmail = emailField.getText().toString().trim();

                        // On invalid input the dialog closes rather than staying open, so the user
                        // has to reopen it to retry.
                        if (!InputUtils.isValidEmail(newEmail)) { // is valid email
                            String errStr = getResources().getString(R.string.register_invalid_email_ed);
                            TimeUtils.showMessage(context, errStr);
                            TimeUtils.hideKeyboard(getActivity(), dialogView);
                            dialog.dismiss();
                            dialog = null;
                        } else {
                            DialogBuilder.setDialogClosable(dialog, true);
                            TimeUtils.hideKeyboard(context, dialogView);
                            dialog.dismiss();
                            dialog = null;

                            if (!accountBean.getEmail().equalsIgnoreCase(newEmail.trim())) {
                                // action 0: change email
                                showConfirmPasswordDialog(0, emailEmpty);
                            }
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.common_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                DialogBuilder.setDialogClosable(arg0, true);

                                TimeUtils.hideKeyboard(context, dialogView);
                                dialog.dismiss();
                                dialog = null;
                            }
                        }).create();

        // Once the dialog is shown, a synthetic down-then-up touch is delivered to the field 5
        // pixels inside its top-left corner, as a user tap there would be, and then all text is
        // selected.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                emailField.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, emailField.getLeft() + 5, emailField.getTop() + 5, 0));
                emailField.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, emailField.getLeft() + 5, emailField.getTop() + 5, 0));
                emailField.selectAll();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    // action: 0 = change email, 1 = delete account
    private void showConfirmPasswordDialog(final int action, final boolean emailEmpty) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        final Context context = getActivity();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newPassword = null;
        final View view = inflater.inflate(R.layout.confirm_password_dlg, null);
        final EditText passwordField = (EditText) view.findViewById(R.id.cfpsd_dlg_tv_password);
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.addTextChangedListener(new TextWatcher() {

            // Checks the character just before the cursor, which is the one most recently typed.
            // Example: text "ab!" with the cursor at 3 gives selPos 2 and lastChar '!'; with the
            // cursor at 0, selPos is 0. Each rejection deletes a character and returns. Because
            // Android calls afterTextChanged again after a change made inside it, that deletion
            // reruns these checks on the shorter text, and that run records newPassword.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    int selPos = 0;
                    if (passwordField.getSelectionStart() >= 1) {
                        selPos = passwordField.getSelectionStart() - 1;
                    } else {
                        selPos = 0;
                    }

                    String pwd = s.toString();
                    char lastChar = s.charAt(selPos);
                    // The multi-byte test looks at the whole text, and the first multi-byte
                    // character found is removed.
                    if (InputUtils.hasMultiByteChars(pwd)) {
                        String errStr = context.getResources().getString(
                                R.string.register_invalid_multi_bytes_et);
                        TimeUtils.showMessage(context, errStr);
                        int badPos = InputUtils.indexOfMultiByteChar(pwd);
                        // offsetByCodePoints spans the whole code point, so a character stored as
                        // a surrogate pair is deleted as both of its chars.
                        s.delete(badPos, pwd.offsetByCodePoints(badPos, 1));
                        return;
                    }
                    if (!InputUtils.isAllowedPasswordChar(lastChar)) {
                        String errStr = context.getResources().getString(
                                R.string.register_invalid_pw_symbol_et);
                        TimeUtils.showMessage(context, errStr);
                        s.delete(selPos, selPos + 1);
                        return;
                    }

                    if (InputUtils.isChineseChar(lastChar)) {
                        String errStr = context.getResources().getString(
                                R.string.register_invalid_chinese_et);
                        TimeUtils.showMessage(context, errStr);
                        s.delete(selPos, selPos + 1);
                        return;
                    }
                }

                // String.format copies the Editable into a plain String; an emptied field stores
                // an empty string.
                newPassword = String.format("%s", s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

        dialog = DialogBuilder.from(context)
                .setTitle(context.getResources().getString(R.string.account_confirm_password_title))
                .setView(view)
                .setPositiveButton(context.getResources().getString(R.string.common_btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The dialog is marked not closable before the empty check and
                                // marked closable again only after the check passes, so an empty
                                // password shows the error and returns while the dialog is still
                                // marked not closable.
                                DialogBuilder.setDialogClosable(dialog, false);

                                if (TextUtils.isEmpty(newPassword)) {
                                    String errStr = getResources()
                                            .getString(
                                                    R.string.register_wrong_password_et);
                                    TimeUtils.showMessage(context, errStr);
                                    return;
                                }

                                DialogBuilder.setDialogClosable(dialog, true);
                                TimeUtils.hideKeyboard(context, view);
                                dialog.dismiss();

                                // Deletes the account using the stored login name and the
                                // confirmed password. Error 0 in the callback leads to
                                // logoutAndRestart. Any other error, if the fragment is still
                                // attached, hides the loading indicator and shows the common
                                // failure message.
                                if (action == 1) {
                                    showToast(R.string.account_removing_account);

                                    String username = PrefsHelper.getInstance(hostContext,
                                            "GeneralInfo").getString(".LoginWith", "");
                                    DeleteAccountTask.DeleteAccountCallback callback = new DeleteAccountTask.DeleteAccountCallback() {
                                        @Override
                                        public void onResult(int error) {
                                            if (error == 0) {
                                                logoutAndRestart();
                                            } else if (isAdded()) {
                                            	hideLoading();
                                                showInfoDialog(getResources().getString(R.string.common_info_title),
                                                        getString(R.string.common_fail_et));
                                            }
                                        }
                                    };

                                    new DeleteAccountTask(username, newPassword,
                                            callback).execute();

                                } else if (action == 0) {
                                    submitEmailChange(emailEmpty);
                                }
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.common_btn_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                DialogBuilder.setDialogClosable(dialog, true);

								TimeUtils.hideKeyboard(context, view);
                                dialog.dismiss();
                                dialog = null;
                            }
                        }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                passwordField.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                        passwordField.getLeft() + 5, passwordField.getTop() + 5, 0));
                passwordField.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        passwordField.getLeft() + 5, passwordField.getTop() + 5, 0));
                passwordField.selectAll();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends newPassword and newEmail to the change-email service and traces the request and its
     * response as steps 1 and 2. The failflag picks the outcome: 0 is success; 11013 shows
     * register_email_existed_ed; 11011, 205 and 206 show register_invalid_email_ed; any other
     * value shows account_bind_email_failed.
     */
    private void submitEmailChange(final boolean emailEmpty) {
        showToast(R.string.common_connecting_msg);
        StepTracker.trace(StepTracker.Operation.ChangeEmail,
        		StepTracker.Step.Step1);

        AdvertService.getInstance().changeEmail(newPassword, newEmail,
                new ResultCallback<EsdRequestResult>() {
                    @Override
                    public void onResult(final EsdRequestResult result) {
                    	StepTracker.trace(StepTracker.Operation.ChangeEmail,
                    			StepTracker.Step.Step2);

                        // The result arrives on a callback thread. UI work is posted only while
                        // the host activity is not finishing, and it is skipped if destroyed is
                        // set or the fragment is detached by the time it runs.
                        if (hostActivity != null && !hostActivity.isFinishing()) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (destroyed || !isAdded()) {
                                        return;
                                    }

                                    hideLoading();
                                    // On success, camera-only mode updates the stored username,
                                    // the session user info, accountBean and the row in place.
                                    // Otherwise the username is saved and the session ends through
                                    // logoutAndRestart.
                                    if (result.getFailflag() == 0) {
                                        if (AppConfig.cameraOnlyMode) {
                                            saveUsername();
                                            AppContext.getInstance().getUserInfo().setEmail(newEmail);
                                            accountBean.setEmail(newEmail);
                                            emailAddressView.setSubtitleText(newEmail);
                                        } else {
                                            saveUsername();
                                            InputUtils.onEmailChanged(getActivity());
                                            logoutAndRestart();
                                        }
                                    } else if (result.getFailflag() == 11013) {
                                        showMessageDialog(getResources().getString(R.string.common_hmm),
                                                R.string.register_email_existed_ed);
                                    } else if ((result.getFailflag() == 11011) || (result.getFailflag() == 205) || (result.getFailflag() == 206)) {
                                        showMessageDialog(getResources().getString(R.string.common_hmm),
                                                R.string.register_invalid_email_ed);
                                    } else {
                                        showMessageDialog(getResources().getString(R.string.common_hmm),
                                                R.string.account_bind_email_failed);
                                    }
                                }
                            });
                        }
                    }
                });
    }
    /**
     * Shows a cancelable OK dialog that also closes on a touch outside it. The dialog is held in a
     * local variable, so the dialog field keeps whatever it held before.
     */
    public void showMessageDialog(String title, int msgId){
        Dialog dialog = DialogBuilder.from(getActivity())
                .setTitle(title)
                .setMessage(getString(msgId))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Asks before logging out. On OK it clears the H5 cache, releases the media session and
     * queries UPNS; logoutAndRestart runs from that query's callback, whatever data it returns.
     * The dialog field is assigned here without dismissing any earlier dialog.
     */
    public void showLogoutConfirm() {
        dialog = DialogBuilder.from(getActivity())
                .setMessageRes(R.string.account_confirm_exit)
                .setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        com.arcsoft.closeli.h5.cache.H5CacheManager.clear();
                        arg0.dismiss();
                        showToast(R.string.account_logging_out);
                        com.media.core.session.SessionManager.release();
                        UpnsManager.queryUpns(getActivity(), new ResultCallback<UpnsRequestResult>() {
                            @Override
                            public void onResult(UpnsRequestResult data) {
                                logoutAndRestart();
                            }
                        });
                    }
                }).setNegativeButtonRes(R.string.common_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles the four actions registered in onCreateView. Both logout-completed actions are only
     * logged. .close.activities finishes the host once, sharing activityFinishing with
     * logoutAndRestart. A network change enables or disables the three rows from the
     * .NetworkCurrentState extra, which is read as false when it is missing.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (".logoutcompleted".equalsIgnoreCase(action)) {
                Logger.info(tag, "receiver P2PLogout broadcast");
                
            } else if (".close.activities".equalsIgnoreCase(action)) {
                Logger.info(tag, "receiver close activity broadcast");
                if (!activityFinishing) {
                    activityFinishing = true;
                    getActivity().finish();
                }
                
            } else if (".UpnsLogoutCompleted".equalsIgnoreCase(action)) {
                Logger.info(tag, "receiver upns Logout broadcast");
                
            } else if (".NetworkStateChanged".equalsIgnoreCase(action)) {
                final boolean networkAvailable = intent.getBooleanExtra(".NetworkCurrentState", false);
                emailView.setEnabled(networkAvailable);
                emailAddressView.setEnabled(networkAvailable);
                changePasswordView.setEnabled(networkAvailable);               
            }
        }
    };

    /**
     * Writes newEmail as the stored username; called only after a change-email response with
     * failflag 0.
     */
    private void saveUsername() {
        PrefsHelper prefs = PrefsHelper.getInstance(getActivity(), "GeneralInfo");
        prefs.putString(".username", newEmail);
        prefs.commit();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Checked together with isAdded before a change-email result touches the UI.
     */
    private boolean destroyed = false;
    /**
     * Set once unregisterReceiver has removed logoutReceiver, so onDestroyView does not remove it
     * a second time.
     */
    private boolean receiverUnregistered = false;
    /**
     * Unregisters the receiver unless unregisterReceiver already did. In that case it only clears
     * the flag, so the registration made by the next onCreateView is removed normally.
     */
    @Override
    public void onDestroyView() {

        FragmentActivity activity = getActivity();
        if(activity != null) {
            if(!receiverUnregistered) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(logoutReceiver);
            }else {
                receiverUnregistered = false;
            }
        }
        super.onDestroyView();
    }
    
    @Override
    protected void unregisterReceiver() {
        if(!receiverUnregistered) {
            LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).unregisterReceiver(logoutReceiver);
            receiverUnregistered = true;
        }
    }
    
    /**
     * Every key press goes back through goBack with true and is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		goBack((BaseFragment.Host) getActivity(), true);
    	return true;
    }
}
