package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.AesUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.PrefsHelper;

import org.json.JSONObject;

/**
 * The feedback form that the action {@code show_feedback} opens: the text and a contact, sent
 * encrypted to {@code CommonData.USERFEEDBACK_URL}, whose reply has flag 1 when it was taken.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String content = ((EditText) findViewById(R.id.et_feedback_content)).getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, R.string.feedback_empty);
            return;
        }
        String body;
        try {
            body = new JSONObject().put("content", content)
                    .put("contact", ((EditText) findViewById(R.id.et_feedback_contact)).getText().toString().trim())
                    .put("uid", PrefsHelper.getInstance().getUserId(this)).toString();
        } catch (Exception e) {
            return;
        }
        findViewById(R.id.btn_feedback_send).setEnabled(false);
        HttpClient.getInstance().post(CommonData.USERFEEDBACK_URL, AesUtil.encrypt(body), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null && response.contains("\"flag\":1")) {
                    ToastUtil.show(FeedbackActivity.this, R.string.feedback_sent);
                    finish();
                } else {
                    onFailed(response);
                }
            }

            @Override
            public void onFailed(String info) {
                findViewById(R.id.btn_feedback_send).setEnabled(true);
                ToastUtil.show(FeedbackActivity.this, R.string.feedback_failed);
            }
        });
    }
}
