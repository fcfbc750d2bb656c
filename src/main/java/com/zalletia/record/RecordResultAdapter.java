/*
 * Adapter that shows each fetched result with its name, description and a recorded or not-recorded
 * label. Each row also has a button that opens RecordingActivity to record that item again.
 * getView sets the label by checking whether the encrypted file for that name exists under the
 * current task and group folders, so takes made since the list loaded show up on redraw. Rows are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.zalletia.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.data.client.ecloud.record.R;
import com.zalletia.config.UiConfig;
import com.zalletia.data.RecordResultInfo;
import com.zalletia.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordResultAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<RecordResultInfo> resultInfos = new ArrayList<>();
    private Context mContext;
    RecordResultActivity activity;
    protected String taskId;
    protected int mTaskId;
    protected String groupId;

    /**
     * Keeps the list it is given rather than a copy, so it sees what the activity holds; the task
     * and group ids are read from preferences once here.
     */
    public RecordResultAdapter(RecordResultActivity activity, Context context, List<RecordResultInfo> resultInfos) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.resultInfos = resultInfos;
        this.activity = activity ;
        taskId = SharedPreferencesUtils.getTaskIdStr(mContext, 0);
        mTaskId = SharedPreferencesUtils.getTaskId(mContext, 0);
        groupId = SharedPreferencesUtils.getGroupId(mContext, 0);
    }

    @Override
    public int getCount() {
        return resultInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return resultInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered; otherwise its holder comes
        // from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.record_result_item, viewGroup, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) view.findViewById(R.id.record_result_name_tv);
            holder.descTv = (TextView) view.findViewById(R.id.record_result_description_tv);
            holder.isRecordTv = (TextView) view.findViewById(R.id.record_result_isrecord_tv);
            holder.recordBtn = (Button) view.findViewById(R.id.record_result_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final RecordResultInfo info = resultInfos.get(i);
        String fileName = info.getFileName();
        String description = info.getDescription();

        holder.nameTv.setText(fileName);
        holder.descTv.setText(description);
        // Uses the string task id, e.g. file name "abc.wav" is looked up as
        // root/taskId/groupId/wav/abc.wav.enc, the same folder and suffix RecordManager gives its
        // final encrypted file.
        String outFilePath = UiConfig.FILE_DATA_ROOT_PATH + taskId + "/" + groupId + "/";
        String baseFilePath = outFilePath + "wav/" + fileName + ".enc";
        File file = new File(baseFilePath);
        if (file.exists()) {
            holder.isRecordTv.setTextColor(Color.WHITE);
            holder.isRecordTv.setText(R.string.have_been_recorded);
        } else {
            holder.isRecordTv.setTextColor(Color.RED);
            holder.isRecordTv.setText(R.string.not_recorded);
        }

        // The listener is set again on every bind, so a recycled row always opens its current
        // item.
        holder.recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file name is passed on both as the static replaceId and as the "replaceId"
                // extra.
                RecordingActivity.replaceId = info.getFileName();

                Intent intent = new Intent(activity, RecordingActivity.class);
                intent.putExtra("replaceId",info.getFileName());
                activity.startActivity(intent);


            }
        });

        return view;
    }

    private class ViewHolder {
        TextView nameTv;
        TextView descTv;
        TextView isRecordTv;
        Button recordBtn;
    }
}
