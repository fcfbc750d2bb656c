/*
 * Shows an agreement screen whose confirm button is enabled only while the checkbox is ticked.
 * Confirming opens GifViewActivity and closes this screen, and cancel just closes it.
 */
package com.zalletia.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.data.client.ecloud.record.R;

/**
 * 同意协议
 */
public class AgreementActivity extends Activity {

    CheckBox checkBox;
    Button agreeBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_activity);
        checkBox = (CheckBox) findViewById(R.id.agreement_checkBox);
        // The listener is set before agreeBtn is assigned; it runs only on later check changes,
        // when the button is already found.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                agreeBtn.setEnabled(b);
            }
        });
        agreeBtn = (Button) findViewById(R.id.agreement_btn);
        // Matches the button to the checkbox's starting state, since the listener does not fire on
        // registration.
        agreeBtn.setEnabled(checkBox.isChecked());
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AgreementActivity.this, GifViewActivity.class);
                startActivity(intent);
                // Closing this screen keeps Back from returning to the agreement after confirming.
                if (!AgreementActivity.this.isFinishing())
                    finish();
            }
        });
        findViewById(R.id.agreement_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }
}
