/*
 * A dialog that shows a clip thumbnail and a name field, and reports Cancel or Save to a
 * ClipNameListener. The layout is inflated in onCreate, so thumbnailView and nameEditText stay
 * null until the dialog has been created. setThumbnail needs that to have happened first, while
 * clearName does nothing before it.
 */
package com.arcsoft.closeli.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pixplus.aws.R;

public class ClipNameDialog extends Dialog {
    private ImageView thumbnailView;
    private EditText nameEditText;
    private Button cancelButton;
    private Button saveButton;

    private ClipNameListener listener;

    private Context context;

    /**
     * The listener may be null, and then both buttons do nothing. The context is kept for
     * inflating the layout and for getting the input method service when the keyboard is hidden.
     */
    public ClipNameDialog(Context context, int theme, ClipNameListener listener){
        super(context, theme);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.new_clip_vedio_dialog, null);
        thumbnailView = (ImageView) view.findViewById(R.id.clip_item_iv_thumbail);
        nameEditText = (EditText) view.findViewById(R.id.clip_item_name);
        nameEditText.setHint(context.getResources().getString(R.string.refactor_ptz_dialog_input_name_hint));
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog, so the listener has to do that. The
                // keyboard is hidden before the callback so it does not stay on screen once the
                // dialog goes.
                if (listener != null){
                    hideKeyboard();
                    listener.onCancel();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    hideKeyboard();
                    // The text is trimmed, so "  clip 1 " arrives as "clip 1" and blank input
                    // arrives as "".
                    listener.onSave(nameEditText.getText().toString().trim());
                }
            }
        });
        setContentView(view);
    }

    private void hideKeyboard(){
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    /**
     * A null bitmap leaves the current image in place. Calling this before onCreate would
     * dereference a null thumbnailView.
     */
    public void setThumbnail(Bitmap map){
        if (map == null) return;
        thumbnailView.setImageBitmap(map);
    }

    /**
     * Emptying the text brings the hint back. Before onCreate the field is null and the call has
     * no effect.
     */
    public void clearName(){
        if (nameEditText != null){
            nameEditText.setText("");
        }
    }

    public interface ClipNameListener {
        void onCancel();
        void onSave(String name);
    }
}
