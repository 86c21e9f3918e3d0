/*
 * send trims the field and stops if the result is empty. Otherwise it posts the text with the
 * current cloud vehicle id through CloudRequest.sendRecordRequest. The progress bar goes up before
 * the request and comes down in both callbacks, so a finished request never leaves it showing. The
 * field is cleared only on a reply with flag 1, and errors are shown as toasts.
 */
package com.galravio.cloud_comm.bsj.personal.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galravio.cloud_comm.R;
import com.galravio.cloud_comm.bsj.api.TrackingRequest;
import com.galravio.cloud_comm.bsj.application.Resource;
import com.galravio.cloud_comm.bsj.main.BaseActivity;
import com.galravio.cloud_comm.bsj.util.ToastUtil;
import com.galravio.cloud_comm.bsjcloud.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户反馈 (extra title): sends the typed text to app/AppSingle/addFeedback.json and shows the
 * reply's msg; an empty text only gives a toast.
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
    @ViewInject(R.id.activity_feedback_et)
    EditText mEtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(true, getIntent().getStringExtra("title"), null, null);
    }

    @Event(R.id.activity_feedback_send_btn)
    private void send(View view) {
        // Trimming first makes whitespace-only input count as empty.
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort("请输入反馈内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Read when the button is tapped, so the id of the vehicle current at that moment is sent,
        // as decimal text.
        params.put("vid", String.valueOf(Resource.cloudVehID));
        params.put("content", content);
        showProgressBar();
        CloudRequest.sendRecordRequest(this, "app/AppSingle/addFeedback.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                disMissProgressBar();
                try {
                    JSONObject json = new JSONObject(response);
                    ToastUtil.showShort(json.optString("msg"));
                    // Any other flag, including a missing one read as 0, keeps the text so it can
                    // be sent again.
                    if (json.optInt("flag") == 1) {
                        mEtContent.setText("");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged; no toast appears.
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                disMissProgressBar();
                ToastUtil.showShort(error);
            }
        });
    }
}
