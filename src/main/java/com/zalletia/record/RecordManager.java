/*
 * Records one spoken take at a time into a raw PCM file, then turns it into a WAV, checks it,
 * encrypts it and reports each outcome as Handler messages. startRecord starts the device and
 * hands AudioRecordThread to a single shared worker thread. writeRecordDataToFile loops while
 * isRecord is set, so stopRecord is what ends a take and lets the rest of run continue. setData
 * must be called before startRecord, because run and createDirectoryStructure look up the entry at
 * currentIndex. A second thread started by soxCheck builds VAD output in parallel, and the shared
 * latch makes the upload check wait for it.
 */
package com.zalletia.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.zalletia.audio.Vad;
import com.zalletia.config.UiConfig;
import com.zalletia.data.TaskData;
import com.zalletia.data.TaskInfoData;
import com.zalletia.utils.Driver;
import com.zalletia.utils.FileUtils;
import com.zalletia.utils.SharedPreferencesUtils;
import com.zalletia.utils.Snr;
import com.zalletia.utils.WavRead;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 录音功能
 */

public class RecordManager {

    /**
     * Static and single-threaded, so takes from every RecordManager are queued: a new take's loop
     * starts only after the previous take has finished its checks and upload.
     */
    private  static final ExecutorService recordExecutor = Executors.newSingleThreadExecutor();
    private  int bufferSizeInBytes = 0;
    public  Context mContext;
    AudioRecord audioRecord;
    public  Handler mHandler;
    /**
     * The write loop runs only while this is true, and startRecord ignores calls while it is true.
     */
    boolean isRecord;
    public  RecordingActivity mActivity;
    public  static boolean isCheckMute = false;
    public TaskData mTaskData;
    private ArrayList<TaskInfoData> mTaskInfoDataList;
    /**
     * Picks the list entry used for paths and names; indices below 5 also get the 24 and 25
     * messages.
     */
    public int currentIndex;
    /**
     * Replaced for each take in run, counted down by the soxCheck thread and awaited before the
     * upload check.
     */
    CountDownLatch latch;

    /**
     * The AudioRecord is built only here, so the sound source preference is read once per manager.
     */
    public RecordManager(Context context, RecordingActivity activity, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        this.mActivity = activity;
        initAudioRecord();
    }

    public void setData(TaskData taskData, ArrayList<TaskInfoData> taskInfoDataList) {
        mTaskData = taskData;
        mTaskInfoDataList = taskInfoDataList;

    }

    /**
     * Calls made while a take is running are ignored, and currentIndex changes only when a new
     * take starts.
     */
    public void startRecord(int index){
        if (!isRecord) {
            currentIndex = index;
            audioRecord.startRecording();
            this.isRecord = true;
            recordExecutor.execute(new AudioRecordThread());
        }
    }

    /** 停止录音 */
    public void stopRecord() {
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
        }
        // The flag is cleared about 30 ms after the device stops, so the write loop keeps reading
        // during that time. If the sleep is interrupted the flag stays set.
        try {
            Thread.sleep(30);
            isRecord = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * After release the manager cannot record again, because the AudioRecord is created only in
     * the constructor.
     */
    public void closeAudio() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
    }



    /**
     * Uses the platform minimum buffer size for mono 16-bit PCM. The stored value "mic" selects
     * the plain microphone source, and any other value selects the voice-recognition source.
     */
    private void initAudioRecord() {
        bufferSizeInBytes = AudioRecord.getMinBufferSize(UiConfig.SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (SharedPreferencesUtils.getAutomaticSound(mContext, 0).equals("mic")) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, UiConfig.SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
        } else {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, UiConfig.SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
        }
    }


    /**
     * Per-take loudness totals: writeRecordDataToFile resets them and checkdB fills them.
     */
    long dataCount = 0;
    double totaldb = 0;
    int countdb = 0;
    double maxdb = 0;
    /**
     * 采集声音的线程
     */
    private class AudioRecordThread implements Runnable {
        @Override
        public void run() {
            try {
                TaskInfoData taskInfoData = mTaskInfoDataList.get(currentIndex);
                String taskId = taskInfoData.getTaskId();
                String groupId = taskInfoData.getGroupId();
                String queueSentence = taskInfoData.getQueueSentence();
                // The three values are joined with no separator, e.g. task "T1", group "G2" and
                // sentence "003" give "T1G2003".
                String fileNamePrefix = taskId + groupId + queueSentence;
                // Everything for a group lives under root/taskId/groupId/: the raw file and
                // info.txt sit directly in it, the plain and encrypted WAV go in wav/, the
                // encrypted copy in temp/ and the MP3 path in mp3/.
                String outFilePath = UiConfig.FILE_DATA_ROOT_PATH + taskId + "/" + groupId + "/";
                String drawFilePath = outFilePath + "drawTemp.wav";
                String baseFilePath = outFilePath + "wav/" + fileNamePrefix;
                String outInfoFileName = outFilePath + "info.txt";
                String outRawFileName = outFilePath + fileNamePrefix + ".raw";
                String outWavFile = baseFilePath + ".wav";
                String outWavFileName = baseFilePath + ".wav.enc";
                String outWavTempFileName = outFilePath + "temp/" + fileNamePrefix + ".wav.enc";
                String outMp3FileName = outFilePath + "mp3/" + fileNamePrefix + ".mp3";
                String uploadInfoFileName = baseFilePath + ".txt";
                String textStr = taskInfoData.getQuestionStr();
                String text = "";
                String phonetic = ""; //音标
                // The first line of the question text is the text and a second line, if any, is
                // the phonetic; further lines are ignored.
                String[] lines = textStr.split("\n");
                text = lines[0];
                if (lines.length > 1) {
                    phonetic = lines[1];
                }
                taskInfoData.setRecordMp3Path(outMp3FileName);
                taskInfoData.setRecordDwvPath(outWavFileName);

                //创建文件夹
                createDirectoryStructure();
                //保存裸数据
                writeRecordDataToFile(outRawFileName, outMp3FileName);
                //保存为wav格式文件
                FileUtils.rawConvertToWave(mContext, bufferSizeInBytes, outRawFileName, UiConfig.SAMPLE_RATE_IN_HZ, outWavFile);
                // Length in seconds is the WAV size divided by 32000, e.g. 48000 bytes give 1.5.
                // Anything shorter sends error 8 and stops there, so the raw file and the WAV
                // stay.
                double totalLenth = new File(outWavFile).length() * 1.0 / 32000.0;
                if (totalLenth < 1.5) {
                    sendError(8);
                } else {

                        //开启线程判断静音或音量
                        latch = new CountDownLatch(1);
                        double mute = mTaskData.getVoice_min_mute();
                        soxCheck(outFilePath, outRawFileName, mute);

                    WavRead reader = new WavRead(outWavFile);
                    FileUtils.writeRecordInfo(mContext, outInfoFileName);
                    String userInfoStr = FileUtils.readFileToString(mContext, outInfoFileName, false);
                    String infoStr = FileUtils.writeUploadRecordInfo(mContext,
                            uploadInfoFileName,
                            userInfoStr,
                            "" + totalLenth,
                            text,
                            phonetic,
                            outWavFileName);
                    FileUtils.appendMethod(outWavFile, infoStr);
                    // A non-zero result sends error 7 and skips every later step.
                    int encryptResult = Driver.encrypt(outWavFile, outWavTempFileName);
                    if (encryptResult != 0) {
                        sendError(7);
                    }
                    if (encryptResult == 0 && mTaskData != null) {
                        // The plain WAV is renamed to drawTemp.wav only once the encrypted copy
                        // exists; both the clip check and the upload check read that name.
                        if (new File(outWavTempFileName).exists()) {
                            File file = new File(outWavFile);
                            if (file.exists()) {
                                file.renameTo(new File(drawFilePath));
                            }
                        }
                        if (mActivity != null) {
                            int checkResult;
                            // Messages 24 and 25 bracket the check only for indices 0 to 4, and 25
                            // follows on every path.
                            if (currentIndex < 5) {
                                mHandler.sendEmptyMessage(24);
                            }
                            // Only a JudgeClip result of 0 lets the upload check run; any other
                            // value becomes result 9 without waiting for the VAD thread.
                            if (Snr.JudgeClip(drawFilePath, 0.05, 0.3) == 0) {
                                try {
                                    // Waits until the soxCheck thread has written its VAD output
                                    // under temp/. An exception from the wait or from the check
                                    // becomes result 8.
                                    if (latch != null)
                                        latch.await();
                                    checkResult = reader.isRightAndUpload(mTaskData, drawFilePath, currentIndex, outFilePath, mContext);
                                } catch (Exception e) {
                                    checkResult = 8;
                                    e.printStackTrace();
                                } finally {
                                    if (currentIndex < 5) {
                                        mHandler.sendEmptyMessage(25);
                                    }
                                }
                            } else {
                                checkResult = 9;
                                if (currentIndex < 5) {
                                    mHandler.sendEmptyMessage(25);
                                }
                            }

                            // Result 0 sends message 12 and moves the encrypted copy from temp/ to
                            // wav/. Any other result is sent as an error, and the MP3, temp and
                            // final encrypted files are deleted.
                            if (checkResult == 0) {
                                Message msg = new Message();
                                msg.what = 12;
                                mHandler.sendMessage(msg);
                                FileUtils.Move(outWavTempFileName, outWavFileName);
                            } else {
                                sendError(checkResult);
                                FileUtils.deleteFile(outMp3FileName);
                                FileUtils.deleteFile(outWavTempFileName);
                                FileUtils.deleteFile(outWavFileName);
                            }
                            // The raw file is removed after either outcome, but only when
                            // mActivity is set.
                            FileUtils.deleteFile(outRawFileName);


                        }
                    }

                }


            } catch (Exception e) {
                // Any exception during the take, including a missing list entry, is reported as
                // message 10.
                mHandler.sendEmptyMessage(10);
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends message 14 with the code as obj: 7 for encryption, 8 for a short take or a failed
     * check, 9 for clipping, or whatever isRightAndUpload returns.
     */
    public void sendError(int erroCode) {
        Message msg = new Message();
        msg.what = 14;
        msg.obj = erroCode;
        mHandler.sendMessage(msg);
    }
    public void soxCheck(final String baseFilePath, final String outRawFileName, final double mute) {
        // Each check counts down the latch of its own take, not one a later take has set.
        final CountDownLatch takeLatch = latch;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                makePoint(baseFilePath, outRawFileName, mute);
                takeLatch.countDown();
            }
        });
        thread.start();
    }

    /**
     * Builds temp/Temp.wav from the raw file using the mute value, then writes VAD output beside
     * it. The text name cuts the path at the first ".wav", so .../temp/Temp.wav gives
     * .../temp/Temp_duration.txt. Every take uses these same two names.
     */
    void makePoint(String baseFilePath, String outRawFileName, double mute) {
        String tempWavFile = baseFilePath + "temp/Temp.wav";
        FileUtils.rawConvertToWaveTemp(outRawFileName, UiConfig.SAMPLE_RATE_IN_HZ, tempWavFile, mute);
        String txt = tempWavFile.split("\\.wav")[0] + "_duration.txt";
        Vad.getVadMulti(tempWavFile, txt);
    }



    /**
     * 获取声音录音的时长
     */
    public double getWavDuration(File file) {
        // Same rule as the length check in run, e.g. 64000 bytes give 2.0.
        return file.length() * 1.0 / 32000.0;
    }

    /**
     * 录音数据写入裸数据文件，同时计算音量
     */
    int res = 0;
    int count = 0, countNoise = 0;

    /**
     * Deletes any old raw and MP3 files, then copies each chunk that is read into the raw file
     * until isRecord is cleared. After each read it reports a volume level to the activity. An
     * exception while opening the stream is only printed.
     */
    private void writeRecordDataToFile(String outFileName, String mp3FileName) {
        countNoise = 0;
        count = 0;
        dataCount = 0;
        totaldb = 0;
        countdb = 0;
        maxdb = 0;
        long v = 0;

        short[] buffer = new short[8000 * 5 * 4];
        byte audiodata[] = new byte[bufferSizeInBytes];
        byte mp3buffer[] = new byte[(int) (7200 + buffer.length * 2 * 1.25)];
        FileOutputStream fos = null;
        File file = null;
        File mp3File = null;
        try {
            file = new File(outFileName);
            if (file.exists()) {
                file.delete();
            }
            mp3File = new File(mp3FileName);
            if (mp3File.exists()) {
                mp3File.delete();
            }
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (isRecord) {
            if (audioRecord != null) {
                res = audioRecord.read(buffer, 0, bufferSizeInBytes);
            }
            v = 0;
            // 将 buffer 内容取出，进行平方和运算
            for (int i = 0; i < res; i++) {
                v += buffer[i] * buffer[i];
            }
            // 平方和除以数据总长度，得到音量大小。
            if (v > 0 && res > 0) {
                double volume = 10 * Math.log10(v / res);
                mActivity.updataProgress((int) volume);
            }


            synchronized (buffer) {

                try {
                    if (res > 0) {
                        // Grows the byte buffer to two bytes per sample when a read returns more
                        // than it can hold.
                        if (audiodata.length < res * 2) {
                            audiodata = new byte[res * 2];
                        }

                        // Writes each 16-bit sample low byte first, e.g. 0x1234 becomes 0x34 then
                        // 0x12.
                        for (int i = 0; i < res; i++) {
                            audiodata[2 * i] = ((byte) ((buffer[i] >> 0) & 0xff));
                            audiodata[2 * i + 1] = ((byte) ((buffer[i] >> 8) & 0xff));
                        }
                        fos.write(audiodata, 0, res * 2);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    FileUtils.writeLogFileSdcard(UiConfig.ASSETS_ERROR_PATH_NAME, System.currentTimeMillis() + "-->写文件异常: + " + e.getMessage());
                }
            }
        }
        FileUtils.writeLogFileSdcard(UiConfig.ASSETS_LOG_PATH_NAME, System.currentTimeMillis() + "-->保存裸数据\n");
        // Errors on closing are ignored. Once the raw file is closed, an empty file is created at
        // the MP3 path.
        try {
            fos.close();
            if (mp3File != null) mp3File.createNewFile();
        } catch (Exception e) {
        }
    }

    //检测静音
    public void checkdB(double db) {
        // Values are counted only while RecordingActivity.isRecord is set.
        if (RecordingActivity.isRecord) {
            if (maxdb < db) {
                maxdb = db;
            }
            countdb++;
            totaldb += db;

        }
    }

    /**
     * @return 创建文件夹
     */
    public boolean createDirectoryStructure() {
        // Creates root/taskId, then the group folder with its wav, temp and mp3 subfolders for the
        // entry at currentIndex. It returns true even if a folder cannot be made.
        String taskId = mTaskInfoDataList .get(currentIndex).getTaskId();
        String groupId = mTaskInfoDataList .get(currentIndex).getGroupId();

        String outFilePath = UiConfig.FILE_DATA_ROOT_PATH + taskId + "/" + groupId + "/";

        File mTaskPath = new File(UiConfig.FILE_DATA_ROOT_PATH + taskId);
        fileExist(mTaskPath);

        File mGroupPath = new File(UiConfig.FILE_DATA_ROOT_PATH + taskId + "/" + groupId);
        fileExist(mGroupPath);

        File mWavPath = new File(outFilePath + "wav");
        fileExist(mWavPath);

        File mTempPath = new File(outFilePath + "temp");
        fileExist(mTempPath);

        File mMp3Path = new File(outFilePath + "mp3");
        fileExist(mMp3Path);

        return true;
    }

    /**
     * Returns true when the path already exists; otherwise returns the result of mkdirs, which
     * also creates missing parents.
     */
    public boolean fileExist(File file) {
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

}
