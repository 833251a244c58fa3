/*
 * A single-field name editor built in code that returns the trimmed name to the calling activity.
 * The source id passed in is sent back with the name, so the caller knows which camera it belongs
 * to. Leaving with back gives the platform default RESULT_CANCELED and no data.
 */
package com.arcsoft.closeli.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pixplus.aws.R;

/**
 * Edits a camera's name. Takes ".src" and ".devicename"; a saved, non-empty name comes back as
 * ".devicename" (with ".src") and RESULT_OK.
 */
public class CameraSettingDeviceNameEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String src = getIntent().getStringExtra(".src");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        final EditText nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        nameEdit.setHint(R.string.refactor_ptz_dialog_input_name_hint);
        // A missing ".devicename" extra leaves the field empty, since setText treats null as empty
        // text.
        nameEdit.setText(getIntent().getStringExtra(".devicename"));
        root.addView(nameEdit);
        Button save = new Button(this);
        save.setText(R.string.common_btn_ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                // A name of only spaces trims to empty; the field shows an error and the page
                // stays open.
                if (TextUtils.isEmpty(name)) {
                    nameEdit.setError(getString(R.string.refactor_ptz_dialog_input_name_hint));
                    return;
                }
                // src is passed back as it was received, null included when the extra was missing.
                setResult(RESULT_OK, new Intent().putExtra(".src", src).putExtra(".devicename", name));
                finish();
            }
        });
        root.addView(save);
        setContentView(root);
    }
}
