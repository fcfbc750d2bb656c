/*
 * Fetches the recorded results for the stored task and group from the server and shows them as a
 * list or as a status text. onCreate reads the ids from preferences and calls requestResultList,
 * which shows a progress dialog and queues an OkHttp GET. The callback parses the JSON reply off
 * the main thread and posts code 1, 2 or 3 to mhandler, which changes the views. The refresh
 * button repeats the same request.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UrlConfig;
import com.zalletia.data.RecordResultInfo;
import com.zalletia.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordResultActivity extends BaseActivity {
    /**
     * Filled by the response callback; the adapter is given this same list.
     */
    private List<RecordResultInfo> resultInfos = new ArrayList<>();
    ListView resultListView;
    RecordResultAdapter adapter;
    TextView resultDescriptionTv;
    Button refreshBtn;
    /**
     * Holds the body text of the latest reply.
     */
    String respponseStr;
    protected String groupId;
    protected int mTaskId;
    protected String taskId;

    /**
     * 1 is a network failure or an unreadable reply and offers the refresh button, 2 shows the
     * server's message, 3 shows the loaded list or the no-records text when it is empty.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This is the only case that dismisses the progress dialog here; for codes 2 and
                // 3, onResponse has already dismissed it.
                case 1:
                    refreshBtn.setVisibility(View.VISIBLE);
                    dismissProgressDialog();
                    setState(getResources().getString(R.string.net_error));
                    break;
                case 2:
                    String message = msg.getData().getString("message");
                    setState("" + message);
                    break;
                case 3:
                    refreshBtn.setVisibility(View.GONE);
                    if (resultInfos.size() > 0) {
                        resultDescriptionTv.setVisibility(View.GONE);
                        resultListView.setVisibility(View.VISIBLE);
                        // A new adapter is built on every successful load, always over the same
                        // list.
                        adapter = new RecordResultAdapter(RecordResultActivity.this, RecordResultActivity.this, resultInfos);
                        resultListView.setAdapter(adapter);

                    } else {
                        setState(getResources().getString(R.string.no_recorded_again));
                    }

                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_result_list_activity);
        resultListView = (ListView) findViewById(R.id.record_result_listview);
        resultDescriptionTv = (TextView) findViewById(R.id.request_message);
        refreshBtn = (Button) findViewById(R.id.agin_request);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestResultList();
            }
        });
        findViewById(R.id.record_result_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The request URL uses mTaskId and groupId.
        taskId = SharedPreferencesUtils.getTaskIdStr(getApplicationContext(), 0);
        mTaskId = SharedPreferencesUtils.getTaskId(getApplicationContext(), 0);
        groupId = SharedPreferencesUtils.getGroupId(getApplicationContext(), 0);

        requestResultList();

    }

    /**
     * Builds the query from the numeric task id and the group id with status=1, then sends it with
     * a new client each time. The dialog stays up until the reply or failure path closes it.
     */
    void requestResultList() {
        showProgressDialog(getResources().getString(R.string.dialog_message));
        String resultUrl = UrlConfig.bzBaseUrl + "microservices/audioRecord.ashx?taskid=" + mTaskId + "&group=" + groupId + "&status=1&appKey=YOUR_APP_KEY";
        final OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().get().url(resultUrl).build();
        requestCallBack(httpClient, request);
    }

    void requestCallBack(OkHttpClient httpClient, Request request) {
        // enqueue returns at once. Both callbacks run on an OkHttp background thread, so results
        // reach the views only through mhandler.
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mhandler.sendEmptyMessage(1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string before parsing.
                respponseStr = response.body().string();
                dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(respponseStr);
                    int code = object.getInt("code");
                    // code 0 shows the server message and code 1 loads the list. Any other code,
                    // or a body that is not the expected JSON, shows net_error and the refresh
                    // button.
                    if (code == 0) {
                        String msg = object.getString("message");
                        Bundle bundle = new Bundle();
                        bundle.putString("message", msg);
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 2;
                        mhandler.sendMessage(message);
                    } else if (code == 1) {
                        // Each element of "data" is converted by jsonToResultInfo and added in
                        // array order. An empty array still sends 3, which then shows the
                        // no-records text.
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            RecordResultInfo resultInfo = RecordResultInfo.jsonToResultInfo(jsonObject);
                            resultInfos.add(resultInfo);
                        }
                        mhandler.sendEmptyMessage(3);
                    } else {
                        mhandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(1);
                }

            }
        });
    }


    /**
     * Used for every outcome that is not a list: shows the text view and hides the list.
     */
    public void setState(String textStr) {
        resultDescriptionTv.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
        resultDescriptionTv.setText(textStr);
    }


}
