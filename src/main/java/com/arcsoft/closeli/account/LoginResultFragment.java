/*
 * Turns the numeric result codes from login, registration, password-change and activation-email
 * callbacks into titled error dialogs. On a successful login it saves the account details to the
 * "GeneralInfo" preferences and then opens the main screen. Most error paths go through
 * showErrorWithCode into showDialog, which keeps at most one dialog in the `dialog` field and
 * dismisses the old one before building a new one. In onCreate the fragment sets itself as
 * `listener`, so callers can pass it as the LoginCallback. Subclasses can override canShowDialog
 * to build dialogs without showing them, and shouldSkipMainNavigation to save the account without
 * leaving the current screen.
 */
package com.arcsoft.closeli.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.cloud.AccountRequest;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.FragmentUtils;
import com.arcsoft.closeli.login.LoginCallback;
import com.arcsoft.closeli.login.register.ConfirmEmailFragment;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.AccountSettings;
import com.arcsoft.closeli.utils.CacheManager;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;
import com.v2.clhttpclient.api.model.AccountInfo;

import java.util.Locale;

public class LoginResultFragment extends BaseFragment implements LoginCallback {
	/**
	 * Holds the most recent dialog built by showDialog or showUnactivatedDialog; button handlers
	 * reset it to null so a later call does not dismiss a dialog that is already closed.
	 */
	protected Dialog dialog;

	/**
	 * Stays null until onCreate runs, then points at this fragment.
	 */
	public LoginCallback listener;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = this;
	}

	@Override
	public void onLoginSuccess(int nRet, AccountInfo accountInfo){
		// The callback can arrive after the host activity is finishing; in that case nothing is
		// done, and even the progress dialog is left as it is.
		if(activity == null || activity.isFinishing())
			return;

		TimeUtils.dismissProgressDialog();
		// Zero is success. The other codes are grouped by the message they show, and the order of
		// the branches matters: with AppConfig.disableBackgroundPush true, 11604 is caught by the
		// second group ("login failed" title); otherwise it reaches the later 11604 branch with
		// the info title.
		if(nRet == 0) {
			saveAccountInfo(accountInfo);

			if (!shouldSkipMainNavigation()) {
				Intent intent = new Intent();
				// Passes the fragment's arguments on to the main activity, so extras given to the
				// login screen reach it.
				if (null != getArguments())
					intent.putExtras(getArguments());
				intent.setClass(activity, NewMainActivity.class);
				startActivity(intent);
				// Finishes the host so that pressing Back from the main screen does not go back to
				// login.
				activity.finish();
			}
		}else if(nRet == 10005 ||
				 nRet == 11008 ||
				 nRet == 11009 ||
				 nRet == 11010 ||
				 nRet == 11003 ||
				 nRet == 11011 ||
				 nRet == 210 ||
				 nRet == 205) {
			showErrorWithCode(getStringSafe(R.string.login_failed_ed), getStringSafe(R.string.change_pw_pw_incorrect_ed), nRet);
		}else if(nRet == 11205 ||
				AppConfig.disableBackgroundPush && nRet == 11604){
			showErrorWithCode(getStringSafe(R.string.login_failed_ed), getStringSafe(R.string.login_user_not_exist_ed), nRet);
		}else if(nRet == 10007){
			showErrorWithCode(getStringSafe(R.string.common_uh_oh), getStringSafe(R.string.login_user_unavailable_ed), nRet);
		}else if(nRet == 10011){
			// For 10011 the user is offered a resend of the activation email instead of a plain
			// error.
			showUnactivatedDialog(accountInfo);
		}else if(nRet == 10002){
			showErrorWithCode(getStringSafe(R.string.common_uh_oh), getStringSafe(R.string.login_username_blank_ed), nRet);
		}else if(nRet == 10004){
			showErrorWithCode(getStringSafe(R.string.common_uh_oh), getStringSafe(R.string.login_invalid_name_ed), nRet);
		}else if(nRet == 10010){
			showErrorWithCode(getStringSafe(R.string.common_uh_oh), getStringSafe(R.string.login_invalid_name_ed), nRet);
		}else if(nRet == 11004){
			showErrorWithCode(getStringSafe(R.string.common_uh_oh), getStringSafe(R.string.login_blank_email_ed), nRet);
		}else if(nRet == 11014) {
			showErrorWithCode(getStringSafe(R.string.common_uh_oh), getStringSafe(R.string.login_invalid_name_ed), nRet);
		}else if(nRet == 6){
	            showErrorWithCode(getStringSafe(R.string.login_domain_error_ed), getStringSafe(R.string.login_domain_error_content_ed), nRet);
		}else if(nRet == 11604) {
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_user_not_exist_ed), nRet);
		}else if(nRet == 10012) {
			showErrorWithCode(getStringSafe(R.string.common_uh_oh), getStringSafe(R.string.login_too_many_times_ed), nRet);
		}else{
			// Any code not listed above shows the default text; the number is still added by
			// showErrorWithCode.
			showErrorWithCode(getStringSafe(R.string.login_failed_ed), getStringSafe(R.string.login_default_ed), nRet);
		}
	}

	@Override
	public void onLoginFailed(int nRet) {
		// Covers captcha and verification-code results. 11603 and 11307 share one message, as do
		// 11608 and 11609. Any other code is reported as a failure to send the captcha.
		if(nRet == 11600){
			showErrorWithCode(getStringSafe(R.string.common_hmm), getStringSafe(R.string.login_captcha_incorrect_ed), nRet);
		}else if(nRet == 11602){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_captcha_overdue_ed), nRet);
		}else if(nRet == 11603 ||
				nRet == 11307){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.register_mobile_already_exist_ed), nRet);
		}else if(nRet == 11604) {
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_user_not_exist_ed), nRet);
		}else if(nRet == 11605){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.register_send_check_code_failed_ed), nRet);
		}else if(nRet == 11606){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.register_send_check_code_frequently_ed), nRet);
		}else if(nRet == 11609 || nRet == 11608){
			showErrorWithCode(getStringSafe(R.string.common_careful), getStringSafe(R.string.setting_share_wrong_number_content_ed), nRet);
		}else if(nRet == 100001){
			showErrorWithCode(getStringSafe(R.string.login_sign_up_failed_title_ed), getStringSafe(R.string.setting_share_wrong_number_content_ed), nRet);
		}else{
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_send_captcha_failed_ed), nRet);
		}
	}

	@Override
	public void onRegisterSuccess(int nRet, AccountInfo accountInfo) {
		// Each branch shows a dialog. The final else shows the generic create-account failure for
		// any code not matched.
		if(nRet == 11013){
			showErrorWithCode(getStringSafe(R.string.login_sign_up_failed_title_ed), getStringSafe(R.string.register_email_existed_ed), nRet);
		}else if(nRet == 11011 || nRet == 205 || nRet == 206){
			showErrorWithCode(getStringSafe(R.string.login_sign_up_failed_title_ed), getStringSafe(R.string.register_invalid_email_ed), nRet);
		}else if(nRet == 10005 ||
				 nRet == 10009 ||
				 nRet == 1201 ||
				 nRet == 11010 ||
				 nRet == 11003 ||
				 nRet == 211){
			showErrorWithCode(getStringSafe(R.string.login_sign_up_failed_title_ed), getStringSafe(R.string.register_invalid_pw_ed), nRet);
		} else if(nRet == 11009 || nRet == 11008 || nRet == 210) {
			// The length message is filled with the current limits; for example, with min 6 and
			// max 32 the two format arguments become 6 and 32.
			showErrorWithCode(getStringSafe(R.string.login_sign_up_failed_title_ed), formatStringSafe(R.string.register_wrong_pw_length_ed, AccountSettings.getMinPasswordLength(), AccountSettings.getMaxPasswordLength()), nRet);
		}else if(nRet == 11600){
			showErrorWithCode(getStringSafe(R.string.common_hmm), getStringSafe(R.string.login_captcha_incorrect_ed), nRet);
		}else if(nRet == 11602){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_captcha_overdue_ed), nRet);
		}else if(nRet == 11603){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.register_mobile_already_exist_ed), nRet);
		}else{
			showErrorWithCode(getStringSafe(R.string.login_sign_up_failed_title_ed), getStringSafe(R.string.register_create_account_failed_ed), nRet);
		}
	}

	@Override
	public void onLoginTimeout(int nRet) {
		// Zero here is shown as a password-change success. Flag 0 pops the back stack down to the
		// entry named "TAG_LOGIN" and keeps that entry, so the login screen ends up on top.
		if(nRet == 0){
			TimeUtils.showToast(activity, R.string.change_pw_success);
			if(activity != null && activity instanceof FragmentActivity){
				((FragmentActivity)activity).getSupportFragmentManager().popBackStack("TAG_LOGIN", 0);
			}
		}else if(nRet == 11600){
			showErrorWithCode(getStringSafe(R.string.common_hmm), getStringSafe(R.string.login_captcha_incorrect_ed), nRet);
		}else if(nRet == 11602){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_captcha_overdue_ed), nRet);
		}else if(nRet == 11604) {
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_user_not_exist_ed), nRet);
		}else if(nRet == 11605){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.register_send_check_code_failed_ed), nRet);
		}else if(nRet == 11606){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.register_send_check_code_frequently_ed), nRet);
		}else{
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.change_pw_failed_et), nRet);
		}
	}

	@Override
	public void onStatusChanged(int nRet) {
		// 11226 is reported as the account already being activated; every other code is reported
		// as a failed resend.
		if(nRet == 11226){
			showErrorWithCode(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_user_activated_ed), nRet);
		}else{
			showErrorWithCode(getStringSafe(R.string.login_sign_up_failed_title_ed), getStringSafe(R.string.register_resend_email_failed_ed), nRet);
		}
	}

	@Override
	public void onLoginError(String title, String msg) {
		showDialog(title, msg);
	}

	@Override
	public void onRefresh() {
		// The connection message template receives the app name as its only format argument.
		showDialog(getStringSafe(R.string.common_cant_connect), String.format(Locale.getDefault(), getStringSafe(R.string.common_wifi_3g_invalid), TimeUtils.getAppName(activity)));
	}

	public void showErrorWithCode(String title, String msg, int nRet){
		// Adds the error code on its own line below the message, using the login_error_code_ed
		// format; for example, code 10012 gives the message followed by a line with 10012.
		showDialog(title, msg + "\n" + String.format(getStringSafe(R.string.login_error_code_ed), nRet));
	}

	public void showDialog(String title, String msg){
		if(activity == null || activity.isFinishing())
			return;

		// Only one dialog stays referenced: any earlier one is closed before the replacement is
		// built.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogBuilder.with(activity).setTitle(title).setMessage(msg).setPositiveButton(getStringSafe(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Uses the outer field explicitly, because the parameter named dialog hides it.
				LoginResultFragment.this.dialog = null;
			}
		}).build();

		// Not cancelable, so the OK button is the only way to close it, and that button's handler
		// keeps the field in sync.
		dialog.setCancelable(false);

		// When the hook returns false the dialog is still built and stored in the field, but it is
		// not shown.
		if (!canShowDialog()) return;

		dialog.show();
	}

	private void showUnactivatedDialog(final AccountInfo accountInfo) {
		if(activity == null || activity.isFinishing())
			return;

		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogBuilder.with(activity).setTitle(R.string.login_failed_ed).setMessage(R.string.confirm_email_user_not_activate_ed)
				.setPositiveButton(R.string.common_btn_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog stays up until onResult dismisses it, whatever the
						// result.
						TimeUtils.showProgressDialog(activity, getStringSafe(R.string.register_sending_email));
						CloudAccountManager.resendActivationEmail(accountInfo.getAccount(), new AccountRequest.Callback() {
							@Override
							public void onResult(int result) {
								TimeUtils.dismissProgressDialog();
								if (result == 0 && activity instanceof FragmentActivity) {
									FragmentActivity fragmentActivity = (FragmentActivity) activity;
									Fragment fragment = null;

									FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
									// Looks up the top back-stack entry by using its name as a
									// fragment tag, which only works if entries were added with a
									// name equal to their tag.
									int count = fragmentManager.getBackStackEntryCount();
									if (count > 0) {
										FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(count - 1);
										fragment = fragmentManager.findFragmentByTag(backStackEntry.getName());
									}

									// open the confirm-email page unless it is already on top
									if (!(fragment instanceof ConfirmEmailFragment)) {
										Bundle bundle = new Bundle();
										// ConfirmEmailFragment receives the account and password
										// under the ".account" and ".password" keys.
										bundle.putString(".account", accountInfo.getAccount());
										bundle.putString(".password", accountInfo.getPassword());

										FragmentUtils.addFragment(fragmentActivity.getSupportFragmentManager(), ConfirmEmailFragment.newInstance(bundle), R.id.contentFrame, "TAG_REGISTER_CONFIRM_EMAIL");
									}
								} else if (result == 11226) {
									showDialog(getStringSafe(R.string.common_info_title), getStringSafe(R.string.login_user_activated_ed));
								} else {
									showDialog(getStringSafe(R.string.login_sign_up_failed_title_ed), getStringSafe(R.string.register_send_email_failed_ed));
								}
							}
						});
						// The field is cleared right after the request starts; onResult may later
						// put a new dialog there through showDialog.
						LoginResultFragment.this.dialog = null;
					}
				}).setNegativeButton(R.string.common_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoginResultFragment.this.dialog = null;
			}
		}).build();

		// Same hook as in showDialog: the dialog is built and stored even when it is not shown.
		if (!canShowDialog()) return;

		dialog.show();
	}

	private void saveAccountInfo(AccountInfo accountInfo){
		if(activity == null || activity.isFinishing())
			return;

		final PrefsHelper prefs = PrefsHelper.getInstance(activity, "GeneralInfo");
		// a different user logged in: reset the previous user's data
		if (!accountInfo.getEmail().equalsIgnoreCase(prefs.getString(".username", ""))) {
			CacheManager.clearCache(activity);
			AccountSettings.reset(activity);
			UpnsManager.clearDeviceId(activity);
			prefs.putLong(".ConfigFileItemId", -100L);
			prefs.putLong(".ConfigFileVersion", 1L);
			prefs.putBoolean(".FirstLaunch", true);
			prefs.putString(".StorageDestination", "");
			prefs.putBoolean(".RecvNotification", true);
		}
		// Set on every login, whether or not the reset above ran.
		prefs.putString(".StorageDestination", "ArcSoftCloud");

		// Rewritten only when the value differs ignoring case, so the stored casing is kept for
		// the same account.
		if (!accountInfo.getAccount().equalsIgnoreCase(prefs.getString(".LoginWith", ""))) {
			prefs.putString(".LoginWith", accountInfo.getAccount());
		}

		prefs.putString("SmbPhoneNumber", accountInfo.getPhoneNumber());

		prefs.putString(".username", accountInfo.getEmail());

		// An empty password leaves the previously saved password in place.
		if(!TextUtils.isEmpty(accountInfo.getPassword()))
			prefs.putString(".password", accountInfo.getPassword());

		prefs.putString(".cloudtoken", accountInfo.getToken());
		prefs.putString(".unifiedID", accountInfo.getUnifiedId());
		// FirstLaunch is set to true on every successful login, not only for a new user.
		prefs.putBoolean(".FirstLaunch", true);

		prefs.commit();
	}

	private String getStringSafe(int resId) {
		// When the fragment is not attached, getString would throw an IllegalStateException, so an
		// empty string is returned and the dialog text ends up blank.
		return isAdded() ? getString(resId) : "";
	}

	private String formatStringSafe(int resId, int min, int max) {
		return isAdded() ? getString(resId, min, max) : "";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any progress dialog still showing from a pending request, because its result
		// callback may never get a view to update.
		TimeUtils.dismissProgressDialog();
	}

	/**
	 * Override point: return false to keep dialogs built but unshown.
	 */
	protected boolean canShowDialog() {
		return true;
	}

	/**
	 * Override point: return true to save the account on success without starting the main
	 * activity or finishing the host.
	 */
	protected boolean shouldSkipMainNavigation() {
		return false;
	}
}
