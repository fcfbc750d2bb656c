/*
 * Runs a short reverberation test. The check button starts a chronometer countdown that tells the
 * user to stay quiet and then clap, while a worker thread records 16-bit mono PCM into a raw file.
 * When five seconds pass, or the button is pressed again, isGetVoiceRun is cleared and the
 * recorder is stopped. The worker then leaves its loop, converts the raw file to WAV, deletes the
 * raw file and posts message 1 to mhandler. On the main thread the reverb time is measured from
 * the WAV, graded into one of three results and reported to the statistics service.
 */
package com.zalletia.record;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.data.client.ecloud.record.R;
import com.zalletia.audio.Lossenergy;
import com.zalletia.config.UiConfig;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.SharedPreferencesUtils;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ReverbActivity extends BaseActivity implements View.OnClickListener{

    private TextView soundVolumeText;
    private TextView soundVolumeResultText;
    private TextView reverbValueText;
    private Button checkBtn;
    private Button nextBtn;

    private Chronometer chronometer;
    private TextView soundMeterTipsText;

    protected String groupId,taskId;
    Object mLock;
    static final int SAMPLE_RATE_IN_HZ = UiConfig.SAMPLE_RATE_IN_HZ;
    /**
     * Minimum recorder buffer size for this rate and format, in bytes. It is also used as the
     * number of samples requested on each read.
     */
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    AudioRecord mAudioRecord ;

    int num = 0;
    long sum = 0;
    private int noiseThreshold = 36;

    FileOutputStream fos;
    /**
     * Starts at BUFFER_SIZE bytes and is enlarged by the worker when one read returns more than
     * BUFFER_SIZE / 2 samples.
     */
    byte[] audiodata = new byte[BUFFER_SIZE];
    /**
     * Empty until startSoundMeter sets both paths.
     */
    String raw = "" ,wav =""
            ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverb);
        taskId = SharedPreferencesUtils.getTaskIdStr(getApplicationContext(),0);
        groupId = SharedPreferencesUtils.getGroupId(getApplicationContext(),0);
        noiseThreshold = SharedPreferencesUtils.getSoundMeter(getApplicationContext(),0);
        // A stored threshold of zero or less falls back to 36.
        if (noiseThreshold<=0)noiseThreshold=36;
        creatAudioRecord();
        mLock = new Object();
        initView();
    }

    private void creatAudioRecord() {
        // Only a stored value of exactly "mic" selects the MIC source; any other value selects
        // VOICE_RECOGNITION. Both use the same rate, mono channel, 16-bit encoding and buffer
        // size.
        if (SharedPreferencesUtils.getTaskVoiceParam(getApplicationContext(),0).equals("mic")){
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        }else {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        }
    }

    void initView(){
        reverbValueText = (TextView) findViewById(R.id.reverb_value);

        soundVolumeResultText = (TextView) findViewById(R.id.reverb_result);
        checkBtn = (Button) findViewById(R.id.reverb_check_button);
        nextBtn = (Button) findViewById(R.id.reverb_next_button);

        checkBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        chronometer = (Chronometer) findViewById(R.id.record_chronometer);
        chronometer.setFormat("%s");
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Whole seconds since the base set when the test started, parsed from the
                // displayed text.
                int s = getChronometerSeconds(chronometer);
                if(s == 0) {
                    soundVolumeResultText.setTextColor(getResources().getColor(R.color.record_btn_01));
                    soundVolumeResultText.setText(R.string.reverb_keep_quiet);
                    checkBtn.setText(""+s);
                    checkBtn.setBackgroundResource(R.color.red);
                }else if(s > 0 && s < 5) {
                    if (s == 2) {
                        soundVolumeResultText.setTextColor(getResources().getColor(R.color.record_btn_01));
                        soundVolumeResultText.setText(R.string.reverb_clap);
                    }
                    checkBtn.setText(""+s);
                    checkBtn.setBackgroundResource(R.color.red);
                }
                else if(s >= 5){
                    checkBtn.setText(R.string.reverb_test);
                    checkBtn.setBackgroundResource(R.color.record_btn_01);
                    chronometer.stop();
                    stopSoundMeter();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.reverb_check_button:
                // Pressing during a test ends it early; the worker still converts and analyses
                // whatever it has recorded.
                if(isGetVoiceRun){
                    stopSoundMeter();
                }else{
                    // Resetting the base to now makes the first tick read 0, which shows the
                    // stay-quiet prompt.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    // Stops any recording still running before a new worker calls startRecording.
                    stopRecord();
                    startSoundMeter();
                }
                break;

            case R.id.reverb_next_button:
                destroyRecord();
                break;
        }
    }

    volatile boolean isGetVoiceRun;
    /** The last test's worker; a new test waits for it to finish with the shared files and stream. */
    Thread worker;

    void stopSoundMeter(){
        // Clearing the flag before stopping the recorder makes the worker's loop exit after its
        // current read.
        isGetVoiceRun = false;

        stopRecord();
        chronometer.stop();
    }

    /**
     * 检查声量仪
     */
    void checkSoundMeter(){
        // Reverb time in seconds, computed from the WAV file the worker has just written.
        float e = Lossenergy.getReverb(wav);
        String formats = getResources().getString(R.string.reverb_time);
        String str = String.format(formats,e);
        reverbValueText.setText(str);
        // For example, e = 0.3 fails the 0.45 test but passes 0.2, so it shows reverb2 in red and
        // reports code 1; e = 0.1 shows reverb1 and reports code 2.
        if (e >= 0.45){
            soundVolumeResultText.setTextColor(getResources().getColor(R.color.red));
            soundVolumeResultText.setText(R.string.reverb3);
            setTencentResult(e,1);
        }else if (e >= 0.2){
            soundVolumeResultText.setTextColor(getResources().getColor(R.color.red));
            soundVolumeResultText.setText(R.string.reverb2);
            setTencentResult(e,1);
        }else {
            soundVolumeResultText.setTextColor(getResources().getColor(R.color.record_btn_01));
            soundVolumeResultText.setText(R.string.reverb1);
            setTencentResult(e,2);
        }
    }

    public void startSoundMeter() {
        // The paths are fixed, so every test overwrites the files of the previous one.
        raw = UiConfig.FILE_DATA_ROOT_PATH + "soundCheck.raw";
        wav = UiConfig.FILE_DATA_ROOT_PATH + "soundCheck.wav";
        if (isGetVoiceRun) {
            Toast.makeText(ReverbActivity.this, "还在录着呢", Toast.LENGTH_LONG).show();
            return;
        }
        if (null == mAudioRecord) {
            Toast.makeText(ReverbActivity.this, "mAudioRecord初始化失败", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // The join blocks the UI thread until the previous worker has converted its file and
            // closed its stream.
            if (worker != null) worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Deletes any old raw file and creates the data directory if needed. If opening the
            // stream fails, the exception is only printed and recording still starts.
            File f = new File(raw);
            File dir = f.getParentFile();
            if(!dir.exists())dir.mkdirs();
            if (f.exists()) {
                f.delete();
            }
            fos = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        nextBtn.setVisibility(View.GONE);
        isGetVoiceRun = true;
        // The worker keeps its own recorder, which destroyRecord may release and clear meanwhile.
        final AudioRecord recorder = mAudioRecord;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Recording starts on the worker thread, so the UI thread does not wait for it.
                recorder.startRecording();
                short[] buffer = new short[BUFFER_SIZE];
                // The counters are reset at the start of every test.
                num = 0;
                sum = 0;
                while (isGetVoiceRun) {
                    //r是实际读取的数据长度，一般而言r会小于buffersize
                    int r = recorder.read(buffer, 0, BUFFER_SIZE);
                    long v = 0;
                    // 将 buffer 内容取出，进行平方和运算
                    for (int i = 0; i < buffer.length; i++) {
                        v += buffer[i] * buffer[i];
                    }
                    synchronized (buffer) {
                        try {
                            if (r > 0 && fos != null) {

                                // For example, if BUFFER_SIZE is 1280 and r = 1000, then 2000
                                // bytes are needed and the array is reallocated.
                                if(audiodata.length<r*2){
                                    audiodata = new byte[r*2];
                                }
                                for (int j = 0; j < r; j++) {
                                    // Each sample is written low byte first, the little-endian
                                    // order WAV expects; for example, 0x1234 becomes 0x34, 0x12.
                                    audiodata[j * 2] = (byte) ((buffer[j] >> 0) & 0xff);
                                    audiodata[j * 2 + 1] = (byte) ((buffer[j] >> 8) & 0xff);
                                }
                                // Only the r * 2 bytes filled by this read are written.
                                fos.write(audiodata, 0, r * 2);

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            FileUtils.writeLogFileSdcard(UiConfig.ASSETS_ERROR_PATH_NAME, System.currentTimeMillis() + "-->写文件异常: + " + e.getMessage());
                        }
                    }
                }
                // Runs once the loop ends. The WAV is built, the raw file is removed, and message
                // 1 runs checkSoundMeter on the UI thread.
                FileUtils.rawConvertToWave(ReverbActivity.this,BUFFER_SIZE,raw,SAMPLE_RATE_IN_HZ,wav);
                FileUtils.deleteFile(raw);
                mhandler.sendEmptyMessage(1);
                try {
                    if (fos!=null){
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        worker.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    checkSoundMeter();
                    break;
                case 2:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyRecord();
    }

    public void destroyRecord() {
        // Acts only while a recorder exists. After release the field is null, so a later
        // startSoundMeter shows the initialisation toast instead of recording.
        if (mAudioRecord != null) {
            isGetVoiceRun = false;
            stopRecord();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    public void stopRecord() {
        // Checks the recording state first, so calling this while idle does nothing.
        if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
        }
    }

    /**
     * Converts chronometer text to seconds. For example, "1:02:03" (7 chars) gives 3723, and
     * "01:05" or "01.05" (5 chars) gives 65; any other length gives 0.
     */
    public static int getChronometerSeconds(Chronometer cmt) {
        String timeText = cmt.getText().toString();
        int totalss = 0;
        if (timeText.length() == 7) {
            String[] times = timeText.split(":");
            int hh = Integer.parseInt(times[0]);
            int HH = hh * 60 * 60;
            int mm = Integer.parseInt(times[1]);
            int MM = mm * 60;
            int SS = Integer.parseInt(times[2]);
            totalss = HH + MM + SS;
        } else if (timeText.length() == 5) {
            if (timeText.contains(":")) {
                String[] times = timeText.split(":");
                int mm = Integer.parseInt(times[0]);
                int MM = mm * 60;
                int SS = Integer.parseInt(times[1]);
                totalss = MM + SS;
            } else if (timeText.contains(".")) {
                String[] times = timeText.split("\\.");
                int mm = Integer.parseInt(times[0]);
                int MM = mm * 60;
                int SS = Integer.parseInt(times[1]);
                totalss = MM + SS;
            }
        }
        return totalss;
    }

    /**
     * 设置数据到QQ统计服务
     */
    public void setTencentResult(double volume,int code){

        // Sends code, the measured value under "sound_volume", device model and manufacturer, and
        // "taskId_groupId" as a "device_statistics" custom event.
        Properties prop = new Properties();
        prop.setProperty("code", code + "");
        prop.setProperty("sound_volume", volume + "");
        prop.setProperty("model", Build.MODEL);
        prop.setProperty("manufacturer", Build.MANUFACTURER);
        prop.setProperty("name", taskId +"_"+ groupId);
        StatService.trackCustomKVEvent(ReverbActivity.this, "device_statistics", prop);
    }
}
