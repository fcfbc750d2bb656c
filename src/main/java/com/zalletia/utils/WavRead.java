/*
 * Parses a WAV file into per-channel integer sample arrays when the object is built. It then
 * applies rule-based quality checks to channel 0, each returning a numeric result code. The
 * constructor runs initReader, which reads the RIFF header fields in a fixed order through one
 * buffered stream using the little-endian read helpers, then fills data frame by frame; isSuccess
 * accepts only a parse that finished and is 16-bit mono. Isright and isRightForVad both overwrite
 * the leading samples of data[0] in place. isRightForVad ends in getCheckResult, which joins
 * worker threads on a CountDownLatch, and isRightAndUpload uploads any nonzero-coded recording on
 * a background thread.
 */
package com.zalletia.utils;

import android.content.Context;

import com.zalletia.audio.Dcoffset;
import com.zalletia.audio.DecibelCheck;
import com.zalletia.audio.Lossenergy;
import com.zalletia.audio.Sox;
import com.zalletia.audio.VadManager;
import com.zalletia.data.TaskData;
import com.zalletia.download.HttpUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * WavRead类基于RIFF机制进行设计
 * RIFF文件由各种类型的"块"（chunk）组成，每一块内部又有一些必要的字段，并且以连续的方式存放这些组成部分
 * RIFF的块分为两种：数据块和列表块
 */
public class WavRead {

    // RIFF 数据块（应该为"RIFF"）
    private static int lenchunkdescriptor = 4;
    // 表示在该块中从下个8-bit地址开始到文件尾的总字节数，也即文件从偏移量为8的字节开始的字节数
    private static int lenchunksize = 4;
    // wave格式的标志，其值为四个字符"WAVE"
    private static int lenwaveflag = 4;

    // fmt子块（应该为"fmt "）
    private static int lenfmtubchunk = 4;
    // 表示在"fmt "子块中从下个8-bit地址到该子块内的最后一个字节的总字节数
    // 对于PCM格式的数据，该值为0x10
    private static int lensubchunk1size = 4;
    // 表示信号编码的格式，0x01表示PCM编码
    private static int lenaudioformat = 2;
    // 表示声道的数量，1 -> 单声道，2 -> 双声道，依此类推
    private static int lennumchannels = 2;
    // 采样频率
    private static int lensamplerate = 2;
    // 比特率，单位字节/s，它的值为采样频率*通道数*采样位/8
    private static int lenbyterate = 4;
    // 对齐的基本单位大小=NumChannels*BitsPerSample/8
    private static int lenblockling = 2;
    // 每比特的采样量，对于PCM，即为8 bits, 16 bits等
    private static int lenbitspersample = 2;

    // data子块（应该为"data"）
    private static int lendatasubchunk = 4;

    /**
     * Replaced with a fresh two-count latch on each getCheckResult call that runs the worker
     * checks; it is shared only with the two threads started in that call.
     */
    CountDownLatch latch;

    // 音频文件名
    private String filename = null;
    // 音频波形数据，每行代表一个声道的数据，即data[0][]代表第一个声道
    private int[][] data = null;
    // 音频采样点的数目
    private int len = 0;


    // RIFF 数据块（应该为"RIFF"）
    private String chunkdescriptor = null;
    // 表示在该块中从下个8-bit地址开始到文件尾的总字节数，也即文件从偏移量为8的字节开始的字节数
    private long chunksize = 0l;
    // wave格式的标志，其值为四个字符"WAVE"
    private String waveflag = null;

    // fmt子块（应该为"fmt "）
    private String fmtubchunk = null;
    // 表示在"fmt "子块中从下个8-bit地址到该子块内的最后一个字节的总字节数
    // 对于PCM格式的数据，该值为0x10
    private long subchunk1size = 0l;
    // 表示信号编码的格式，0x01表示PCM编码
    private int audioformat = 0;
    // 表示声道的数量，1 -> 单声道，2 -> 双声道，依此类推
    private int numchannels = 0;
    // 采样频率
    private long samplerate = 0l;
    // 比特率，单位字节/s，它的值为采样频率*通道数*采样位/8
    private long byterate = 0l;
    // 对齐的基本单位大小=NumChannels*BitsPerSample/8
    private int blockalign = 0;
    // 每比特的采样量，对于PCM，即为8 bits, 16 bits等
    private int bitspersample = 0;

    // data子块（应该为"data"）
    private String datasubchunk = null;
    // data子块中数据的长度，单位字节
    private long subchunk2size = 0l;



    /**
     * Both streams are opened and closed inside initReader, and every read helper depends on bis
     * still being open, so the helpers can only be called during parsing.
     */
    private FileInputStream fis = null;
    private BufferedInputStream bis = null;

    // wave文件是否读取成功
    private boolean issuccess = false;

    /**
     * 根据文件名构造一个WavRead对象
     * @param filename 音频文件名
     */
    public WavRead(String filename) {
        // Parsing happens here and never throws; a failure only leaves issuccess false and data
        // possibly null, so callers must check isSuccess or data before use.
        this.initReader(filename);
    }

    /**
     * 判断音频文件是否解析成功
     * @return 成功 true;失败 false
     */
    public boolean isSuccess() {
        // A file that parsed fully but is 8-bit or stereo still reports failure, because the
        // checks below read only data[0] as signed 16-bit samples.
        return this.bitspersample==16 && this.numchannels==1 && this.issuccess;
    }

    /**
     * 获取每种通道采样位数, 即位深
     * @return 音频文件采样位数
     */
    public int getBitPerSample() {
        return this.bitspersample;
    }

    /**
     * 获取采样率
     * @return 音频文件的采样率
     */
    public long getSampleRate() {
        return this.samplerate;
    }

    /**
     * 获取声道数量
     * @return 音频文件通道数
     */
    public int getNumChannels() {
        return this.numchannels;
    }

    /**
     * 获得音频文件采样点的数目，样本的深度为采样位数/8（比特数->字节数）*通道数
     * @return 音频采样点数，int 型
     */
    public int getDataLen() {
        return this.len;
    }

    /**
     * 获得音频文件的波形数据
     * @return 波形数据，int[][] 类型
     */
    public int[][] getData() {
        return this.data;
    }

    /**
     * 计算所有声道采样区间的最大值、最小值
     */
    public void printDetail() {
        // 采样区间的最大值、最小值
        int max = 0;
        // Both extremes start at 0, so the maximum found is never below 0 and the minimum never
        // above 0, even if every sample has the same sign.
        int min = 0;

        // 求出采样区间的最大值、最小值
        for(int n=0; n<this.numchannels; n++) {
            for(int i=0; i<this.len; i++) {
                if(max < this.data[n][i]) max = this.data[n][i];
                if(min > this.data[n][i]) min = this.data[n][i];
            }
        }

    }

    //检测结果代码：
    //0：无问题
    //1：声音异常，持续震荡或者很大的杂音或者敲打的等
    //2：静音
    //3：开头的声音大
    //4：结尾的声音大
    //5：没按压
    //8：录音太短，缺少数据
    //9：有连续录音
    //10：疑似拿电话刺激了
    //11：持续震荡或者很大的杂音或者敲打
    //12：疑似过度降噪
    //13：录音中断了重新录音
    //14：录音中有疑似电话
    //-200：直流偏移检测未通过

    /**
     * 判断是否是正常的电话录音，正常录音不应有TD波形
     *
     * @return 检测结果代码，0表示无问题
     */
    public int Isright(TaskData mTaskData, String drawFilePath, int currentIndex) {
        // Only channel 0 is examined, and the same voice_min_mute and voice_max_mute values serve
        // as both the head and the tail lengths.
        double bf_ignore = mTaskData.getVoice_ignore_time();
        double bf_secd = mTaskData.getVoice_min_mute();
        double aft_secd = mTaskData.getVoice_min_mute();

        double bf_Msecd = mTaskData.getVoice_max_mute();
        double aft_Msecd = mTaskData.getVoice_max_mute();

        int mute_thrd = mTaskData.getVoice_mute_treshold();

        int min_thrd = mTaskData.getVoice_min_vol();
        int max_thrd = mTaskData.getVoice_max_vol();
        double percent = mTaskData.getVoice_max_ratio();

        File file = new File(drawFilePath);
        // A file under 32000 bytes is rejected as too short before any sample is looked at; at
        // 16-bit mono with a byte rate of 32000 that is one second.
        if (file.length() < 32000) {
            return 8;
        }
        // A zero minimum-mute setting turns this check off entirely and reports no problem.
        if (bf_secd == 0) {
            return 0;
        }

        // Converts seconds to a sample count as seconds * byterate / bytes per sample; for 16-bit
        // mono at byterate 32000, 0.5 s gives 0.5 * 32000 / 2 = 8000 samples. The divisor uses
        // integer division, so it is 0 for a bit depth below 8.
        double bf_time = bf_secd * this.byterate / (this.bitspersample / 8);
        double aft_time = aft_secd * this.byterate / (this.bitspersample / 8);
        double aft_time1 = (aft_secd + 0.2) * this.byterate / (this.bitspersample / 8);
        double aft_time2 = (aft_secd - 0.2) * this.byterate / (this.bitspersample / 8);


        double bf_Mtime = bf_Msecd * this.byterate / (this.bitspersample / 8);
        double aft_Mtime = aft_Msecd * this.byterate / (this.bitspersample / 8);

        // Here the divisor is 8.0, so the ignore window stays fractional; 0.1 s at byterate 32000
        // and 16 bits gives 1600 samples.
        double bf_ignore_time = bf_ignore * this.byterate / (this.bitspersample / 8.0);

        // 采样区间的最大值、最小值
        int max = 0;
        int min = 0;

        int max_begin = 0;
        int min_begin = 0;
        int max_end = 0;
        int min_end = 0;

        int max_Mbegin = 0;
        int min_Mbegin = 0;
        int max_Mend = 0;
        int min_Mend = 0;

        int max_count = 0;
        int mute_count = 0;

        // Reached only after the time windows are computed; a file whose sample array could not be
        // built stops here with the too-short code.
        if (this.data == null) {
            return 8;
        }

        //判断开头和结尾一段时间的平均音量是否大于200，如果异常就不进行下一步判断；否则会出现开头平均音量异常，判断为有异常的问题。
        long count_bef = 0, count_aft = 0, countAn = 0;
        long total_bef = 0, total_aft = 0, totalAn = 0;
        int absData = 0;
        int maxAn = 0;
        // A single pass fills every counter, so the regions below overlap: a head sample also
        // feeds the middle extremes when it lies before the tail region.
        for (int i = 0; i < this.len; i++) {
            // Samples inside the ignore window are zeroed in the shared array itself, so they
            // count as mute here and stay zero for any later check or getData caller.
            if (i < bf_ignore_time) {
                this.data[0][i] = 0;
            }
            // The else-if makes loud and mute counts exclusive: a sample beyond max_thrd is never
            // also counted as mute.
            if (this.data[0][i] > max_thrd || this.data[0][i] < -max_thrd) {
                max_count++;
            } else if (this.data[0][i] < mute_thrd && this.data[0][i] > -mute_thrd) {
                mute_count++;
            }
            // 统计前bf_secd秒的最大值、最小值
            if (i < bf_time) {
                // Samples in the first bf_time positions update the head extremes; those from
                // bf_time up to bf_Mtime update the extended-head extremes instead.
                if (max_begin < this.data[0][i]) max_begin = this.data[0][i];
                if (min_begin > this.data[0][i]) min_begin = this.data[0][i];
            } else if (i < bf_Mtime) {
                if (max_Mbegin < this.data[0][i]) max_Mbegin = this.data[0][i];
                if (min_Mbegin > this.data[0][i]) min_Mbegin = this.data[0][i];
            }

            // 统计后aft_secd秒的最大值、最小值
            if (i < this.len - aft_Mtime) {
                // The tail is split three ways: everything before the last aft_Mtime samples, the
                // band between aft_Mtime and aft_time from the end, and the last aft_time samples.
                if (max < this.data[0][i]) max = this.data[0][i];
                if (min > this.data[0][i]) min = this.data[0][i];
            } else if (i < this.len - aft_time) {
                if (max_Mend < this.data[0][i]) max_Mend = this.data[0][i];
                if (min_Mend > this.data[0][i]) min_Mend = this.data[0][i];
            } else {
                if (max_end < this.data[0][i]) max_end = this.data[0][i];
                if (min_end > this.data[0][i]) min_end = this.data[0][i];
            }
            //计算在结尾处按键结束后录至音音量比较大的问题。
            if (i > this.len - aft_time1 && i < this.len - aft_time2) {
                // Collects a 0.4 s band centred aft_secd seconds before the end; its totals are
                // gathered but no check in this method reads them.
                countAn++;
                absData = Math.abs(this.data[0][i]);
                if (maxAn < absData) {
                    maxAn = absData;
                }
                totalAn += absData;
            }
            //计算最开始一段时间的音量
            if (i < bf_time) {
                count_bef++;
                absData = Math.abs(this.data[0][i]);
                total_bef += absData;
            }
            //计算结尾最后一段时间的音量
            if (i > this.len - aft_time) {
                count_aft++;
                absData = Math.abs(this.data[0][i]);
                total_aft += absData;
            }
        }
        // Average absolute level of the head and tail windows. A count of zero gives 0/0 = NaN,
        // which fails the > 200 test and so passes.
        double avg_bef = (double) total_bef / count_bef;//开头一段的平均音量
        double avg_aft = (double) total_aft / count_aft;//结尾一段的平均音量
        if (avg_bef > 200) {
            return 3;
        } else if (avg_aft > 200) {
            return 4;
        }
        // 判断TD波形的开头和结尾的最大值
        if (max_begin > max_Mbegin) {
            // The extended-head and extended-tail extremes are widened to include the inner head
            // and tail windows before they are merged into the overall range.
            max_Mbegin = max_begin;
        }
        if (min_Mbegin > min_begin) {
            min_Mbegin = min_begin;
        }
        if (max_end > max_Mend) {
            max_Mend = max_end;
        }
        if (min_Mend > min_end) {
            min_Mend = min_end;
        }

        // 如果开头、结尾的最大值有异常的话，就直接返回音量异常3，或4
        if (max_begin > mute_thrd || min_begin < -mute_thrd) {
            // Any head sample outside ±mute_thrd fails with code 3 even when the head average was
            // under 200; the tail is checked the same way for code 4.
            return 3;
        }
        if (max_end > mute_thrd || min_end < -mute_thrd) {
            return 4;
        }
        // The overall max and min now cover the whole recording, because the middle extremes are
        // merged with both extended edge windows.
        if (max_Mbegin > max) {
            max = max_Mbegin;
        }
        if (max_Mend > max) {
            max = max_Mend;
        }
        if (min_Mbegin < min) {
            min = min_Mbegin;
        }
        if (min_Mend < min) {
            min = min_Mend;
        }
        // 整段音量过小，视为静音
        if (max < min_thrd && min > -min_thrd) {
            // Silence needs the whole range inside ±min_thrd; one sample at min_thrd or beyond on
            // either side avoids code 2.
            return 2;
        }
        // Ratio of loud samples to non-mute samples: with len 16000, 6000 mute and 2000 loud, 2000
        // / 10000 = 0.2, which exceeds a percent of 0.1 and gives code 1. An all-mute recording
        // skips the test.
        if ((this.len - mute_count) != 0) {
            if (max_count / (float) (this.len - mute_count) > percent) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Judges a recording against press start and end times taken from the press file. Continuity,
     * swath and denoise checks come first, then length, press timing, edge levels, silence and the
     * loud ratio in that order, and only a recording that passes all of them reaches the DC-offset
     * and worker checks in getCheckResult.
     */
    public int isRightForVad(TaskData mTaskData, String waveFilePath, int currentIndex,String pressFilePath, Context mContext) {
        double bf_ignore = mTaskData.getVoice_ignore_time();
        double bf_secd = mTaskData.getVoice_min_mute();
        double aft_secd = mTaskData.getVoice_min_mute();
        int mute_thrd = mTaskData.getVoice_mute_treshold();
        int min_thrd = mTaskData.getVoice_min_vol();
        int max_thrd = mTaskData.getVoice_max_vol();
        double percent = mTaskData.getVoice_max_ratio();

        double bf_Msecd = mTaskData.getVoice_max_mute();

        // A file whose header did not parse has no data and may have no sample size, so it stops
        // here, before the division by the sample size below.
        if (this.data == null) {
            return 8;
        }

        // Samples per second for mono audio; 32000 bytes/s at 16 bits gives 16000. Every time
        // below is multiplied by this to become a sample index.
        long sampleCount=byterate / (bitspersample / 8);

        // The start and end values are treated as seconds: they are compared with file durations
        // and scaled by sampleCount into indices.
        double startTime = VadManager.getStartTime(pressFilePath, this.data[0],sampleCount);
        double endTime = VadManager.getEndTime(pressFilePath, this.data[0],sampleCount);
        int[] effectivedata=VadManager.getEffectiveData(startTime,endTime,this.data[0],sampleCount);

        //录音有连续
        boolean isContinu= DecibelCheck.isContinuitySamp(effectivedata,3);

        // These three checks run on the untrimmed press window and on the full channel before the
        // length check, so a short file can still report 9, 11 or 12 rather than 8.
        if(isContinu){
            return 9;
        }
        //录音有断
        boolean isSwath= DecibelCheck.isSwathData(effectivedata, 20.0);
        if(isSwath){
            return 11;
        }

        //疑似过度降噪
        boolean isDenoise= DecibelCheck.isDenoise(this.data[0]);
        if(isDenoise){
            return 12;
        }


        File file = new File(waveFilePath);
        //录音总时长（秒），按每秒32000字节计算
        double totalLenth=(file.length() * 1.0) / 32000.0;
        // Duration uses file size at 32000 bytes per second, header included; a 40000-byte file is
        // 1.25 s and returns 8.
        if(totalLenth<1.5){
            return 8;
        }

        // The repeat count comes from separately stored task info, not from mTaskData; without
        // stored info it stays 1, which keeps the timing checks on.
        int drawInt = 1;//获取录音次数
        TaskData taskData = FileUtils.getTaskInfo(mContext);
        if (taskData != null) {
            drawInt = taskData.getRepeat_times();
        }

        //按键开始、结束时间检测
        if (bf_secd != 0&&drawInt <= 1) {
            // Checked in this order: press ending inside the final aft_secd seconds gives 4, a
            // missing end or a late start gives 5, and a start within the first bf_secd seconds
            // gives 3.
            if (endTime > totalLenth - aft_secd) {
                return 4;
            }
            if (endTime==0||startTime > bf_Msecd) {//没按压
                return 5;
            }
            if (startTime <= bf_secd) {
                return 3;
            }
        }

        //语音检测
        double bf_time1 = (startTime - bf_secd) * sampleCount;
        // The pre-press window runs from bf_secd seconds before the start to the start; with
        // startTime 1.2, bf_secd 0.5 and 16000 samples/s it covers indices 11200 to 19200, both
        // ends excluded.
        double bf_time2 = startTime * sampleCount;
        double after_time1 = endTime * sampleCount;
        double after_time2 = (endTime + aft_secd) * sampleCount;
        // These bounds are offsets back from the end of the data: with aft_secd 1.0 and 16000
        // samples/s, the band is len-19200 < i < len-12800.
        double aft_time1 = (aft_secd + 0.2) * sampleCount;
        double aft_time2 = (aft_secd - 0.2) * sampleCount;

        // Samples before this index are zeroed in the shared array before being counted, just as
        // in Isright.
        double bf_ignore_time = bf_ignore * this.byterate / (this.bitspersample / 8.0);

        // 采样区间的最大值
        int max = 0;
        int max_count = 0;
        int mute_count = 0;

        //判断开头和结尾一段时间的平均音量是否大于200，如果异常就不进行下一步判断；否则会出现开头平均音量异常，判断为有异常的问题。
        long count_bef = 0, count_aft = 0, countAn = 0;
        long total_bef = 0, total_aft = 0, totalAn = 0;
        int absData = 0;
        int maxAn = 0;
        int maxSimp_bef = 0;
        int maxSimp_aft = 0;
        // One pass fills the loud and mute counts, the end band, the pre- and post-press windows
        // and the maximum of the press span.
        for (int i = 0; i < this.len; i++) {
            if (i < bf_ignore_time) {
                this.data[0][i] = 0;
            }
            if (this.data[0][i] > max_thrd || this.data[0][i] < -max_thrd) {
                max_count++;
            } else if (this.data[0][i] < mute_thrd && this.data[0][i] > -mute_thrd) {
                mute_count++;
            }

            //计算在结尾处按键结束后录至音音量比较大的问题。
            if (i > this.len - aft_time1 && i < this.len - aft_time2) {
                countAn++;
                absData = Math.abs(this.data[0][i]);
                if (maxAn < absData) {
                    maxAn = absData;
                }
                totalAn += absData;
            }
            //计算按键开始前一段时间的音量
            if (i > bf_time1 && i < bf_time2) {
                count_bef++;
                absData = Math.abs(this.data[0][i]);
                if (maxSimp_bef < absData) {
                    maxSimp_bef = absData;
                }
                total_bef += absData;
            }
            //计算按键结束后一段时间的音量
            if (i >= after_time1 && i < after_time2) {
                // The post-press window includes its first index, unlike the pre-press window, and
                // runs for aft_secd seconds after the end time.
                count_aft++;
                absData = Math.abs(this.data[0][i]);
                if (maxSimp_aft < absData) {
                    maxSimp_aft = absData;
                }
                total_aft += absData;
            }
            if (i > bf_time2 && i < after_time1) {
                // Only samples strictly inside the press span feed max, so the silence test below
                // ignores the edges and the pre- and post-press windows.
                absData = Math.abs(this.data[0][i]);
                if (max < absData) {
                    max = absData;
                }
            }
        }
        // Edge-level checks run only when the timing checks did, so a repeated recording or a zero
        // minimum-mute setting skips codes 3, 4 and 10 here.
        if (bf_secd != 0&&drawInt <= 1) {
            double avg_bef = (double) total_bef / count_bef;//按键开始前一段的平均音量
            // Fails on either a high average or one peak sample above 2000; an empty window gives
            // NaN and passes on the average alone.
            if (avg_bef > 200 || maxSimp_bef > 2000) {
                return 3;
            }
            double avgAn = (double) totalAn / countAn;//结尾附近的平均音量
            // Code 10 needs a loud end band together with a press that ends close to the band:
            // file seconds minus endTime minus (aft_secd + 0.2) must be below aft_secd.
            if ((maxAn > 250 || avgAn > 150) && ((file.length() * 1.0) / 32000.0 - endTime - (aft_secd + 0.2)) < aft_secd) {
                return 10;
            }

            double avg_aft = (double) total_aft / count_aft;//按键结束后一段的平均音量
            if (avg_aft > 200 || maxSimp_aft > 2000){
                return 4;
            }
        }

        // 中间段最大音量过小，视为静音
        if (max < min_thrd) {
                // Silence here depends only on the press-span peak, so loud edges cannot avoid
                // code 2.
                return 2;
        }
        if ((this.len - mute_count) != 0) {
            if (max_count / (float) (this.len - mute_count) > percent) {
                return 1;
            }
        }
        // Reached only when every check above passed; the final code comes from the DC-offset and
        // worker checks.
        return getCheckResult(currentIndex, waveFilePath);
    }

    public int isRightAndUpload(TaskData mTaskData, String waveFilePath, int currentIndex,String pressFilePath, Context mContext) {
        int checkResult=isRightForVad(mTaskData,waveFilePath,currentIndex,pressFilePath,mContext);
        // The upload runs on its own thread and this returns at once; afterwards the file at
        // waveFilePath is renamed away, so callers should not expect it at that path.
        if(checkResult!=0){
            uploadInvalidFile(mContext,new File(waveFilePath),currentIndex,checkResult);
        }
        return checkResult;
    }

    void uploadInvalidFile(Context mContext,File file,int currentIndex,int checkResult){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String taskId =  SharedPreferencesUtils.getTaskIdStr(mContext, 0);
                int mTaskId = SharedPreferencesUtils.getTaskId(mContext, 0);
                String mGroupId = SharedPreferencesUtils.getGroupId(mContext, 0);
                // The new name sits in the same directory and carries the task string id, group
                // id, index and result code, so each failure code gets its own name.
                String currentTempFile=file.getParentFile().getAbsolutePath()+"/"+taskId + mGroupId + "_" + currentIndex + "_"+checkResult+"_a.wav";
                File currentFile=new File(currentTempFile);
                // Any leftover file with the target name is removed first so the rename can take
                // its place.
                if(currentFile.exists()){
                    currentFile.delete();
                }
                file.renameTo(currentFile);
                // The renamed file is deleted once UploadFile returns; the rename result is not
                // checked.
                HttpUtil.UploadFile(currentFile,mTaskId,mContext,false);
                if(currentFile.exists()){
                    currentFile.delete();
                }
            }
        }).start();
    }

    /**
     * Returns -200 when the DC-offset check does not return 'T'. Otherwise indices from 5 up pass
     * with 0, while lower indices also run the Sox check plus the loss-energy check (indices 0 to
     * 2) or the disturbance check (indices 3 and 4).
     */
    int getCheckResult(int currentIndex,String waveFilePath){
        int result;
        if (Dcoffset.dcOffset(waveFilePath) == 'T') {
            result = 0;
            if(currentIndex<5) {
                // The count of 2 matches the two threads started below, each counting down once; a
                // different number of workers would make await return early or block.
                latch = new CountDownLatch(2);
                soxCheck(latch,waveFilePath);
                if (currentIndex < 3) {
                    getLossenergy(latch,waveFilePath);
                } else {
                    getDisturb(latch,waveFilePath);
                }
                try {
                    // This blocks the calling thread until both workers finish; the latch makes
                    // their field writes visible here once await returns.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A nonzero Sox code is returned as it is and takes priority; only when Sox passes
                // does the second worker map to 13 or 14.
                if(soxCheckCode!=0){
                    result=soxCheckCode;
                }else{
                    if(currentIndex < 3) {
                        if(lossenergyCode!=0){
                            result=13;
                        }
                    }else {
                        if(disturbCode!=0){
                            result=14;
                        }
                    }
                }
            }

        } else {
            result = -200;
        }
        return result;
    }

    /**
     * Starts at -1 and keeps the last written value across calls on the same object.
     */
    int soxCheckCode = -1;

    public void soxCheck(CountDownLatch latch,String path) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                soxCheckCode = Sox.check(path);
                // A Sox result of 1 counts as a pass and is stored as 0; any other value becomes
                // the result code.
                if(soxCheckCode==1){
                    soxCheckCode=0;
                }
                latch.countDown();
            }
        });
        thread.start();
    }

    int lossenergyCode = -1;

    /**
     * Stores the loss-energy result in lossenergyCode and counts the latch down once the call
     * returns.
     */
    public void getLossenergy(CountDownLatch latch,String path) {

        Thread lossenergyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                lossenergyCode = Lossenergy.getLossenergy(path);
                latch.countDown();
            }
        });
        lossenergyThread.start();
    }

    int disturbCode = -1;

    /**
     * Same pattern as getLossenergy, writing disturbCode instead.
     */
    public void getDisturb(CountDownLatch latch,String path) {
        Thread disturbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                disturbCode = Lossenergy.getDisturb(path);
                latch.countDown();
            }
        });
        disturbThread.start();
    }

    /**
     * wave文件解析，将数据文件存放到data数组中，左右声道分别存储
     * 小端存放结构
     * @param filename 音频文件名
     */
    private void initReader(String filename) {
        this.filename = filename;


        // Any exception in the block, including the header-tag failures below, is caught at the
        // end, which leaves issuccess false; streams are closed in finally.
        try {
            // 文件流
            this.fis = new FileInputStream(this.filename);
            this.bis = new BufferedInputStream(this.fis);

            // 字段读取
            this.chunkdescriptor = this.readString(lenchunkdescriptor);

            // The header is read strictly in sequence, so a fmt chunk of a size other than 16 or
            // any chunk between fmt and data fails one of these tag checks.
            if(!this.chunkdescriptor.endsWith("RIFF")) {
                throw new IllegalArgumentException("RIFF miss, " + filename + " is not a wave file.");
            }

            // 总的数据量
            this.chunksize = this.readLong();
            this.waveflag = this.readString(lenwaveflag);

            if(!this.waveflag.endsWith("WAVE")) {
                throw new IllegalArgumentException("WAVE miss, " + filename + " is not a wave file.");
            }

            this.fmtubchunk = this.readString(lenfmtubchunk);

            if(!this.fmtubchunk.endsWith("fmt ")) {
                throw new IllegalArgumentException("fmt miss, " + filename + " is not a wave file.");
            }

            // Fields are read in file order with 4-byte readLong and 2-byte readInt; changing the
            // order would misalign every later field.
            this.subchunk1size = this.readLong();
            this.audioformat = this.readInt();
            this.numchannels = this.readInt();
            this.samplerate = this.readLong();
            this.byterate = this.readLong();
            this.blockalign = this.readInt();
            this.bitspersample = this.readInt();
            this.datasubchunk = this.readString(lendatasubchunk);

            if(!this.datasubchunk.endsWith("data")) {
                throw new IllegalArgumentException("data miss, " + filename + " is not a wave file.");
            }

            this.subchunk2size = this.readLong();
            // Sample frames = data bytes / bytes per sample / channels; 64000 bytes of 16-bit mono
            // gives 64000 / 2 / 1 = 32000. A bit depth below 8 or zero channels throws here and
            // parsing fails.
            this.len = (int) (this.subchunk2size / (this.bitspersample / 8) / this.numchannels);

            // 基本理论： this.byterate = this.numchannels * this.samplerate * (this.bitspersample / 8);

            // 数据读取，分左右通道
            try{
                // An allocation failure is caught and data stays null; the sample loop then throws
                // on its first write and the outer catch handles it.
                this.data = new int[this.numchannels][this.len];
            }catch (Exception ex){
                ex.printStackTrace();
            }
            catch (Error ex)
            {
                ex.printStackTrace();
            }
            // Samples are interleaved, so each frame reads one value per channel in order before
            // moving to the next frame.
            for (int i = 0; i < this.len; i++) {
                for(int n=0; n<this.numchannels; n++) {
                    // 8-bit samples are stored as unsigned values 0 to 255; 16-bit samples go
                    // through readInt and are signed. Other bit depths leave the array at zero.
                    if(this.bitspersample == 8) {
                        this.data[n][i] = (char) this.bis.read();
                    } else if(this.bitspersample == 16) {
                        this.data[n][i] = this.readInt();
                    }
                }
            }

            // 解析音频文件没有问题，标志位成功
            this.issuccess = true;
        } catch (Exception e) {
            // Any parse failure is only printed; issuccess stays false and the fields keep
            // whatever was read so far.
            e.printStackTrace();
        } finally {
            try {
                if(this.bis != null) this.bis.close();
                if(this.fis != null) this.fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从音频文件中读取指定长度的字节数据并返回字符串
     * @param len 读取字节数据长度
     * @return 读取到的字节数据，String类型
     */
    private String readString(int len) {
        // 结果容器
        byte[] buf = new byte[len];
        try {
            // A short read is printed but the buffer is still returned, so a truncated header
            // gives a string that fails the tag check.
            if(this.bis.read(buf) != len) {
                throw new IOException("no more data!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(buf);
    }

    /**
     * 从音频文件中读取2个字节数据并以int型返回
     * @return 读取到的2字节数据，按小端存放的个数表示，int类型
     */
    private int readInt() {
        int res = 0;

        byte[] buf = new byte[2];

        try {
            if(this.bis.read(buf) != 2) {
                throw new IOException("no more data!!!");
            }

            // Little-endian, signed by sign extension of the high byte: bytes 0x34 0x12 give 4660,
            // bytes 0x00 0x80 give -32768. A short read returns 0.
            res = (buf[0] & 0x00ff) | (buf[1] << 8);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 从音频文件中读取四个字节数据并以long型返回
     * @return 读取到的4字节数据，按小端存放的个数表示，long类型
     */
    private long readLong() {
        long res = 0l;

        long[] buf = new long[4];

        try {
            for(int i=0; i<4; i++) {
                buf[i] = this.bis.read();
                if(buf[i] == -1) {
                    throw new IOException("no more data!!!");
                }
            }

            // Each byte is 0 to 255 and held as a long, so no sign extension happens: bytes 0x80
            // 0x3E 0x00 0x00 give 16000, and results span 0 to 2^32 - 1. End of stream returns 0.
            res = buf[0] | (buf[1] << 8) | (buf[2] << 16) | (buf[3] << 24);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 从音频文件中读取指定长度的字节数据
     * @param len 需要读取的数据长度，单位字节，int类型
     * @return 读取到的字节数据，byte数组类型
     */
    private byte[] readBytes(int len) {
        // 结果容器
        byte[] buf = new byte[len];
        try {
            // As in readString, a short read is printed and the partly filled buffer is returned.
            if(this.bis.read(buf) != len) {
                throw new IOException("no more data!!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buf;
    }

}
