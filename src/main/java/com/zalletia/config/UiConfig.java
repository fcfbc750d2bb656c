/*
 * Holds application-wide constants for audio capture, recording states and modes, age and sex
 * codes, storage paths and file suffixes, along with a helper that zero-pads ids. Every field is
 * public static final. FILE_DATA_ROOT_PATH is resolved from external storage once, when the class
 * initializes, and the log, error and test archive paths are built from it at that time.
 */
package com.zalletia.config;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Environment;

import java.text.DecimalFormat;

@SuppressLint("SdCardPath")
public class UiConfig {
    public static final boolean IS_DEBUG = true;
    public static final boolean IS_RECORD_TEST_FUNCTION = true;

    // 音频获取源
    public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    // 采样率
    public static final int SAMPLE_RATE_IN_HZ = 16000;
    // 设置音频的录制的声道，单声道
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    // 音频格式
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    // 通道数
    public static final int AUDIO_CHANNEL = 1;
    // 音频获取源
    public static final int AUDIO_RECOGNITION_SOURCE = MediaRecorder.AudioSource.VOICE_RECOGNITION;


    public static final boolean IS_ONLINE_VERSION = false;

    public static final int CHOOSE_PROVINCE_SUCCESS = 10;
    public static final int CHOOSE_CITY_SUCCESS = 20;

    /**
     * The saving state is 3, not 2, so these values are not consecutive and should be compared by
     * name.
     */
    public static final int RECORD_STATUS_READY = 0;
    public static final int RECORD_STATUS_RECORDING = 1;
    public static final int RECORD_STATUS_SAVEING = 3;

    public static final int RECORD_MODE_TEST = 0;
    public static final int RECORD_MODE_FORMAL = 1;

    /**
     * The default age of 23 lies inside the range 3 to 80 set by these bounds.
     */
    public static final int AGE_START = 3;
    public static final int AGE_END = 80;
    public static final int AGE_DEFAULT = 23;

    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;

    public static final String ASSETS_PATH_NAME = "data";
    public static final String ASSETS_INFO_PATH_NAME = "info";
    public static final String ASSETS_INFO_URL = ASSETS_INFO_PATH_NAME + "/task.info";
    public static final String PHOTO_FILE_PREFIX = "file://";

    public static final String FILE_ASSETS_DATA_ROOT_PATH = "/data/data/com.data.client.ecloud.record/files/assets/";
    public static final String FILE_ASSETS_INFO_URL = FILE_ASSETS_DATA_ROOT_PATH + "task.info";
    public static final String FILE_GCP_INFO_PATH = FILE_ASSETS_DATA_ROOT_PATH + "gcp/";

    /**
     * Resolved when the class initializes; the log, error and test archive files below sit
     * directly inside this recordapp folder.
     */
    public static final String FILE_DATA_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/recordapp/";
    public static final String ASSETS_LOG_PATH_NAME = FILE_DATA_ROOT_PATH + "log.txt";
    public static final String ASSETS_ERROR_PATH_NAME = FILE_DATA_ROOT_PATH + "error.txt";
    public static final String FILE_TEST_RECORD_NAME = "G0000";
    public static final String FILE_TEST_RECORD_PATH = FILE_DATA_ROOT_PATH + "Test0023.zip";
    public static final String DATABASE_PATH = "/data/data/com.data.client.ecloud.record/databases/";
    public static final String FILE_PATH = "/data/data/com.data.client.ecloud.record/files/";
    public static final String DATABASE_URL = DATABASE_PATH + "Province.db";
    /**
     * Relative folder names ending in a slash, meant to follow a base path; the segment file that
     * VadManager reads lives under the same temp/ name.
     */
    public static final String FILE_TEMP_FILE_PATH = "temp/";
    public static final String FILE_WAV_FILE_PATH = "wav/";
    public static final String FILE_MP3_FILE_PATH = "mp3/";

    public static final String FILE_WAV_FILE_SUFFIX = ".wav.enc";
    public static final String FILE_MP3_FILE_SUFFIX = ".mp3";
    public static final String FILE_GCP_FILE_SUFFIX = ".gcp";
    public static final String FILE_GCP_FILE_SUFFIX_DECODE = ".gcp.enc";
    public static final String FILE_RAW_FILE_SUFFIX = ".raw";
    public static final String FILE_TXT_FILE_SUFFIX = ".txt";
    public static final String FILE_ZIP_FILE_SUFFIX = ".zip";
    public static final String FILE_DWV_FILE_SUFFIX = ".dwv";
    public static final String FILE_OPUS_FILE_SUFFIX = ".opus";
    public static final String FILE_DATA_BASE = "Province.db";

    /**
     * Pads ids below 1000 to four digits, so 23 becomes "0023", while larger ids are converted
     * unchanged, so 12345 stays "12345". A negative id takes the padded branch, so -5 becomes
     * "-0005".
     */
    public static String getFormatString(int id) {
        String str = "";
        if (id < 1000) {
            DecimalFormat mFormat = new DecimalFormat("0000");

            str = mFormat.format(id);// format 返回的是字符串

        } else {
            str = str + id;
        }
        return str;
    }
}
