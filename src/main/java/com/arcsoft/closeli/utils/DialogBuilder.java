/*
 * Collects a dialog's title, message, custom view, three button texts with their listeners and the
 * cancelable flag, then hands them all to CommonDialog.setup in create(). Every setter returns the
 * builder for chaining, and the alias setters all write the same field, so a later call of any
 * alias overwrites an earlier one. Resource id 0 becomes null text, which CommonDialog treats as
 * absent. Each create() makes a new dialog from the current fields; showMessage and
 * setDialogClosable are static shortcuts.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds the app's CommonDialog. Start with with/from/create/builder(context), set the parts,
 * then create() or build().
 */
public class DialogBuilder {
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence neutralText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    /**
     * Passed to Dialog.setCancelable in create(); true lets the back key cancel the dialog.
     */
    private boolean cancelable = true;

    private DialogBuilder(Context context) {
        this.context = context;
    }

    public static DialogBuilder with(Context context) {
        return new DialogBuilder(context);
    }

    public static DialogBuilder from(Context context) {
        return new DialogBuilder(context);
    }

    public static DialogBuilder create(Context context) {
        return new DialogBuilder(context);
    }

    public static DialogBuilder builder(Context context) {
        return new DialogBuilder(context);
    }

    /** Shows a message with an OK button. */
    public static CommonDialog showMessage(Context context, String message) {
        // The OK button has no listener, so with the default closable flag a click only closes the
        // dialog.
        CommonDialog dialog = with(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        return dialog;
    }

    /**
     * When false, clicking a button of the dialog no longer closes it; the button's listener
     * decides whether to dismiss.
     */
    public static void setDialogClosable(DialogInterface dialog, boolean closable) {
        // Dialogs of other types are left unchanged; CommonDialog reads the flag at click time, so
        // it may be set after show().
        if (dialog instanceof CommonDialog) {
            ((CommonDialog) dialog).setClosable(closable);
        }
    }

    private CharSequence text(int resId) {
        // Id 0 gives null, so setTitle(0) clears the title and setPositiveButton(0, l) removes
        // that button.
        return resId == 0 ? null : context.getText(resId);
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setTitle(int resId) {
        return setTitle(text(resId));
    }

    public DialogBuilder setTitleRes(int resId) {
        return setTitle(text(resId));
    }

    public DialogBuilder setHeading(int resId) {
        return setTitle(text(resId));
    }

    public DialogBuilder setMessageTitle(int resId) {
        return setTitle(text(resId));
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setMessage(int resId) {
        return setMessage(text(resId));
    }

    public DialogBuilder setMessageRes(int resId) {
        return setMessage(text(resId));
    }

    public DialogBuilder setContent(int resId) {
        return setMessage(text(resId));
    }

    public DialogBuilder setMessageContent(int resId) {
        return setMessage(text(resId));
    }

    public DialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public DialogBuilder setContentView(View view) {
        return setView(view);
    }

    /**
     * Text and listener are stored together; a null listener keeps the button, and its click only
     * closes the dialog.
     */
    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text(resId), listener);
    }

    public DialogBuilder setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text(resId), listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text(resId), listener);
    }

    public DialogBuilder setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text(resId), listener);
    }

    public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
        return this;
    }

    public DialogBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(text(resId), listener);
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommonDialog create() {
        // A fresh dialog on each call; the builder keeps its fields, so a second create() moves
        // the same custom view out of the first dialog, because CommonDialog detaches it from its
        // old parent.
        CommonDialog dialog = new CommonDialog(context);
        dialog.setup(title, message, view, positiveText, positiveListener,
                negativeText, negativeListener, neutralText, neutralListener);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public CommonDialog build() {
        return create();
    }
}
