/*
 * Runs a timed noise check before recording. The check button records for about five seconds on a
 * worker thread, shows each buffer's level on an arc gauge and writes the samples to a raw file.
 * When the loop ends, the raw file becomes a WAV, and a handler message makes the main thread run
 * a native DC-offset check on it. checkSoundMeter then rates the average level against a stored
 * threshold and reports the outcome to analytics. The UI and the worker share isGetVoiceRun, num,
 * sum and the recorder, and mLock guards the recorder.
 */
package com.zalletia.audio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import com.zalletia.config.UiConfig;
import com.zalletia.record.BaseActivity;
import com.zalletia.record.EntryForRecordActivity;
import com.zalletia.soundfile.ColorArcProgressBar;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.SharedPreferencesUtils;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 录音测量
 *
 */
public class SoundMeterActivity extends BaseActivity implements
        View.OnClickListener {

    private final static String TAG = "SoundMeterActivity";

    private ColorArcProgressBar soundMeterBar;
    private TextView soundVolumeText, soundVolumeResultText,
            soundMeterTipsText;

    private Button checkBtn, nextBtn;
    private Chronometer chronometer;
    /**
     * Cleared by stopSoundMeter, by the five-second tick and by destroyRecord, which ends the
     * worker loop.
     */
    boolean isGetVoiceRun;
    FileOutputStream fos;
    AudioRecord mAudioRecord;
    Object mLock;
    protected String taskId, groupId;
    /**
     * Count and truncated running total of positive buffer levels; the worker resets them and
     * checkSoundMeter averages them.
     */
    int num = 0;
    long sum = 0;
    public double maxVolume = 0;
    // 采样率
    final static int SAMPLE_RATE_IN_HZ = UiConfig.SAMPLE_RATE_IN_HZ;
    // 缓冲区字节大小
    final static int BUFFER_SIZE = AudioRecord.getMinBufferSize(
            SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
            AudioFormat.ENCODING_PCM_16BIT);
    private int noiseThreshold = 36;
    /**
     * Byte form of one read for the raw file; it grows when a read needs more than BUFFER_SIZE
     * bytes.
     */
    byte[] audiodata = new byte[BUFFER_SIZE];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sound_meter_activity);

        // taskId names the recording folder, and both ids tag analytics events.
        taskId = SharedPreferencesUtils.getTaskIdStr(getApplicationContext(),0);
        groupId = SharedPreferencesUtils.getGroupId(getApplicationContext(), 0);

        // A stored threshold of 0 or less is replaced by the default 36.
        noiseThreshold = SharedPreferencesUtils.getSoundMeter(getApplicationContext(), 0);
        if(noiseThreshold<=0){
            noiseThreshold = 36;
        }
        creatAudioRecord();
        mLock = new Object();
        initView();
    }

    private void creatAudioRecord() {

        String sound  = SharedPreferencesUtils.getTaskVoiceParam(getApplicationContext(), 0);

        // Only the exact value "mic" picks the microphone source; any other stored value,
        // including a numeric one that checkSoundMeter reads, records with VOICE_RECOGNITION.
        if (sound.equals("mic")){
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,BUFFER_SIZE);
        }else {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,BUFFER_SIZE);
        }

    }

    /**
     * 初始化界面
     */
    void initView(){
        soundMeterBar = (ColorArcProgressBar) findViewById(R.id.sound_meter_bar);
        soundVolumeText = (TextView) findViewById(R.id.sound_volume_tips);
        soundVolumeResultText = (TextView) findViewById(R.id.sound_volume_result);
        soundMeterTipsText = (TextView) findViewById(R.id.sound_meter_tips);
        String fileFormat = getResources().getString(R.string.sound_meter_tips);
        String text = String.format(fileFormat, noiseThreshold);
        soundMeterTipsText.setText(text);
        checkBtn = (Button) findViewById(R.id.sound_meter_check_button);
        nextBtn = (Button) findViewById(R.id.sound_meter_next_button);
        checkBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        chronometer = (Chronometer) findViewById(R.id.record_chronometer);
        chronometer.setFormat("%s");
        // Stops the measurement once the displayed elapsed time reaches 5 seconds, which lets the
        // worker loop finish and post its result.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg){
                int time = getChronometerSeconds(cArg);
                if(time >= 5){
                    cArg.stop();
                    stopSoundMeter();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sound_meter_check_button:
                // One button both stops a running check and starts a new one; rebasing the
                // chronometer makes the five-second limit count from now.
                if (isGetVoiceRun) {
                    stopSoundMeter();
                } else {
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    stopRecord();
                    startSoundMeter();
                }
            break;
            case R.id.sound_meter_next_button:
                // destroyRecord nulls the recorder, so a later check in this activity only shows
                // the initialisation toast.
                destroyRecord();
                Intent intent = new Intent(SoundMeterActivity.this, EntryForRecordActivity.class);
                startActivity(intent);
            break;
        }
    }

    void stopSoundMeter(){
        isGetVoiceRun = false;
        stopRecord();
        chronometer.stop();
    }

    /**
     * 检测噪音
     */
    void checkSoundMeter(){

        int decibel = 10;
        boolean isAutomaticMic = false;

        double avg = 0;

        // Long division of truncated levels: buffers at 40.7 and 41.9 dB add up as 40 and then 81,
        // so avg is 81 / 2 = 40.
        if (num != 0 && sum != 0) {
            avg = sum / num;
        }

        String avgStr = getResources().getString(R.string.sound_meter_average);

        String text = String.format(avgStr,(int)avg);
        soundVolumeText.setText(text);


        // "voiceRecognition" or "mic" is stored as the automatic source; any other value is read
        // as a dB limit, falling back to 10 if it does not parse.
        String sound = SharedPreferencesUtils.getTaskVoiceParam(getApplicationContext(),0);

        if (sound.equals("voiceRecognition") || sound.equals("mic")) {
            SharedPreferencesUtils.setAutomaticSound(getApplicationContext(), 0, sound);
        } else {
            isAutomaticMic = true;
            try {
                decibel = Integer.parseInt(sound);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

		//噪音分贝过高
        if (avg >= noiseThreshold) {
            // At or above the threshold the check must be repeated and code 1 is reported; an avg
            // of 5 or less gives code 2, and a passing level gives code 3 or 0.
            checkBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
            soundVolumeResultText.setTextColor(getResources().getColor(R.color.red));
            soundVolumeResultText.setText(R.string.sound_meter_noise_loud);
            setTencentResult(avg,1);
        } else if (avg <= 5){
            checkBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.GONE);
            soundVolumeResultText.setTextColor(getResources().getColor(R.color.red));
            soundVolumeResultText.setText(R.string.sound_meter_noise_small);
            setTencentResult(avg,2);
        } else {
			//采集分贝合适，默认调用mic
            if (avg <= decibel && avg > 5) {
                // With a numeric setting, a level at or under it stores "mic" (code 3), and a
                // higher level stores the setting itself (code 0): setting "20" with avg 18 stores
                // "mic", while avg 25 stores "20".
                if (isAutomaticMic) {
                    SharedPreferencesUtils.setAutomaticSound(getApplicationContext(), 0, "mic");
                }
                setTencentResult(avg,3);
            } else {
                if (isAutomaticMic)
                    SharedPreferencesUtils.setAutomaticSound(getApplicationContext(), 0, sound);
                setTencentResult(avg,0);
            }
            nextBtn.setVisibility(View.VISIBLE);
            checkBtn.setVisibility(View.GONE);
            soundVolumeResultText.setTextColor(Color.GREEN);
            soundVolumeResultText.setText(R.string.sound_meter_next);
        }
    }

    public void setTips() {
    }

    String raw = "";
    String wav = "";

    public void startSoundMeter() {
        // Both files sit in the task's folder, and the WAV is what the DC-offset check reads.
        raw = UiConfig.FILE_DATA_ROOT_PATH + taskId + "/soundCheck.raw";
        wav = UiConfig.FILE_DATA_ROOT_PATH + taskId + "/soundCheck.wav";
        if (isGetVoiceRun) {
            Toast.makeText(this, "还在录着呢", Toast.LENGTH_LONG).show();
            return;
        }
        if (mAudioRecord == null) {
            Toast.makeText(this, "mAudioRecord初始化失败", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        try {
            File file = new File(raw);
            // A leftover raw file is deleted before the new stream opens.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.GONE);
        isGetVoiceRun = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // mLock keeps the worker off the recorder once destroyRecord has released it.
                synchronized (mLock) {
                    if (mAudioRecord != null) {
                        mAudioRecord.startRecording();
                    }
                }
                short[] buffer = new short[BUFFER_SIZE];
                // Totals are reset on the worker thread before the first read.
                num = 0;
                sum = 0;
                while (isGetVoiceRun) {
                    // 一次最多从麦克风读取缓冲区大小
                    int length = 0;
                    synchronized (mLock) {
                        if (mAudioRecord != null) {
                            // Reads at most BUFFER_SIZE shorts; read returns a count or a negative
                            // error code, and length stays 0 once the recorder has been released.
                            length = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
                        }
                    }
                    long v = 0;
                    // 将 buffer 内容取出，进行平方和运算
                    for (int i = 0; i < length; i++) {
                        v += buffer[i] * buffer[i];
                    }
                    // 平方和除以数据总长度，得到音量大小。

                    double ave = v / (double) length;
                    // 10*log10 of the mean square equals 20*log10 of the RMS, so a mean square of
                    // 10000 (RMS 100) gives 40 dB; a read with no samples gives NaN or negative
                    // infinity, which fails both tests below.
                    volume = 10 * Math.log10(ave);

                    if (volume > maxVolume) {
                        maxVolume = volume;
                    }
                    // Only positive levels enter the average, and sum is truncated to a whole
                    // number after each addition.
                    if (volume > 0) {
                        num++;
                        sum = (long) (sum + volume);
                    }


                    {
                        // The gauge is updated on the UI thread and reads the shared volume field
                        // when the runnable runs, which may already hold a later buffer's value.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                soundMeterBar.setCurrentValues((int) volume);
                            }
                        });

                        synchronized (buffer) {
                            // 录制音频
                            try {
                                if (length > 0 && fos != null) {


                                    if (audiodata.length < length * 2) {
                                        audiodata = new byte[length * 2];
                                    }

                                    for (int i = 0; i < length; i++) {
                                        // Each sample is written low byte first, the order of PCM
                                        // data in WAV files, so length samples become length * 2
                                        // bytes.
                                        audiodata[i * 2] = (byte) ((buffer[i] >> 0) & 0xff);
                                        audiodata[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
                                    }

                                    fos.write(audiodata, 0, length * 2);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                FileUtils.writeLogFileSdcard(UiConfig.ASSETS_ERROR_PATH_NAME,System.currentTimeMillis()+"-->写文件异常: + "+e.getMessage());

                            }
                        }
                    }
                }
                // After the loop, the raw file is converted to WAV at the same rate and deleted,
                // and message 1 starts the main-thread check.
                FileUtils.rawConvertToWave(SoundMeterActivity.this, BUFFER_SIZE, raw, SAMPLE_RATE_IN_HZ, wav);
                FileUtils.deleteFile(raw);

                mhandler.sendEmptyMessage(1);
                try {
                    if(fos!=null){
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    double volume = 0.0;
    /**
     * Created with the activity on the main thread, so handleMessage runs there. Message 1 comes
     * from the worker, and message 2 carries a result code in arg1.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // 'T' lets the level check run; any other char shows the DC-offset message and
                    // reports code 9.
                    char result = Dcoffset.dcOffset(wav);
                    if (result == 'T') {
                        checkSoundMeter();
                    } else {
                        checkBtn.setVisibility(View.VISIBLE);
                        nextBtn.setVisibility(View.GONE);
                        soundVolumeResultText.setText(R.string.sound_meter_dc_offset);
                        setTencentResult(0, 9);
                    }
                    break;
                case 2:
                    dismissProgressDialog();
                    int code = msg.arg1;
                    // Codes 1 and 0 go on to the level check; -100, -200 and -500 each show their
                    // own message with the check button, and other codes change nothing further.
                    if (code == 1 || code == 0) {
                        checkSoundMeter();
                    } else {
                        if (code == -100) {
                            checkBtn.setVisibility(View.VISIBLE);
                            nextBtn.setVisibility(View.GONE);
                            soundVolumeResultText.setText(R.string.sound_meter_high_frequency_lose);
                        } else if (code == -200) {
                            checkBtn.setVisibility(View.VISIBLE);
                            nextBtn.setVisibility(View.GONE);
                            soundVolumeResultText.setText(R.string.sound_meter_dc_offset);
                        } else if (code == -500) {
                            checkBtn.setVisibility(View.VISIBLE);
                            nextBtn.setVisibility(View.GONE);
                            soundVolumeResultText.setText(R.string.sound_meter_continuous_noise);
                        }

                    }
                    break;
                default:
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
        if (mAudioRecord != null) {
            // Clears the flag so the worker loop exits, then releases the recorder. The null marks
            // it unusable. stop ends a read in progress, so the worker lets go of mLock.
            isGetVoiceRun = false;
            stopRecord();
            synchronized (mLock) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    public void stopRecord() {
        if (mAudioRecord != null) {
            // A recorder that is not recording is left untouched, so calling this when idle does
            // nothing.
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
        }
    }

    public static int getChronometerSeconds(Chronometer cmt){
        // Parses the chronometer text: 7 characters as H:MM:SS, 5 characters as MM:SS or MM.SS,
        // and any other length gives 0; "00:05" gives 5 and "1:02:03" gives 3723.
        int totalss = 0;
        String time = cmt.getText().toString();
        if(time.length()==7){
            String[] times = time.split(":");
            int Hours = Integer.parseInt(times[0])*3600;
            int Mins = Integer.parseInt(times[1])*60;
            int SS = Integer.parseInt(times[2]);
            totalss = Hours + Mins +SS;
        }else if(time.length()==5){
            if (time.contains(":")) {
                String[] times = time.split(":");
                int Mins = Integer.parseInt(times[0]) * 60;
                int SS = Integer.parseInt(times[1]);
                totalss = Mins + SS;
            } else if (time.contains(".")) {
                String[] times = time.split("\\.");
                int Mins = Integer.parseInt(times[0]) * 60;
                int SS = Integer.parseInt(times[1]);
                totalss = Mins + SS;
            }
        }

        return totalss;
    }

    public void setTencentResult(double value, int code){

        // Sends one custom analytics event named device_statistics with the code, the level, the
        // device model and maker, and taskId_groupId.
        Properties properties = new Properties();
        properties.setProperty("code", "" + code);
        properties.setProperty("sound_volume", "" + value);
        //手机型号
        properties.setProperty("model", Build.MODEL);
        //手机厂商
        properties.setProperty("manufacturer",Build.MANUFACTURER);
        //人员
        properties.setProperty("name",taskId+"_"+groupId);
        StatService. trackCustomKVEvent(this, "device_statistics", properties);
    }
}
