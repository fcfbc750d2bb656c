/*
 * Static checks on 16-bit PCM samples held in int arrays, sharing only the frame length. Input is
 * cut into 160-sample frames to get per-frame RMS dB and peak lists, which isSwathDb, isSwathData
 * and isDenoise scan for frames near the loudest one or for silent frames. getDataAnalysis instead
 * splits data into 8000-sample blocks; for each block, getSampAnalysis builds a 301-bin amplitude
 * histogram and checkData measures its falling tails. isContinuitySamp looks for flat runs at the
 * extremes and for full-scale samples.
 */
package com.zalletia.audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DecibelCheck {

    /**
     * Frame length in samples for getAvg, getDecibelList and getSampList; it is static and not
     * final, so changing it affects every caller.
     */
    static  int frameSize = 160;

    /**
     * 计算平均区间数值 1 --> "+"   abs(x)
     * @param paragraph
     * @return
     */
    public static int getAvg(int[] paragraph){

        // Averages the magnitudes of only the first frameSize samples, so paragraph needs at least
        // 160 elements; 160 samples alternating 100 and -300 give 32000 / 160 = 200, truncated.
        long sum = 0;
        for (int i = 0; i< frameSize; i++){
            sum = sum + Math.abs(paragraph[i]);
        }

        return (int) (sum / frameSize);
    }

    /**
     * 计算区间数值绝对值最大值  2 -->  abs(0) <= Max      abs(x)
     * @return
     */
    public static int getAbsMax(int[] paragraph){

        // Starting at 0 makes an empty array give 0; {-7, 3} gives 7.
        int max = 0;
        for (int i = 0; i < paragraph.length; i++){
            int value = Math.abs(paragraph[i]);
            if (value > max){
                max = value;
            }
        }

        return max;
    }


    /**
     *计算区间最大值
     */
    public static int getMax(int[] paragraph){

        int max = 0;
        for (int i = 0; i < paragraph.length; i++){
            int value = paragraph[i];
            // The first element seeds the result, so all-negative input works: {-5, -2} gives -2,
            // and an empty array gives 0.
            if (i == 0){
                max = value;
            }else if(value > max){
                max = value;
            }
        }
        return max;
    }

    /**
     * 计算区间最小值
     */
    public static int getMin(int[] paragraph){

        int min = 0;
        for (int i = 0; i < paragraph.length; i++){
            int value = paragraph[i];
            // Seeded like getMax: {4, 9} gives 4, and an empty array gives 0.
            if (i == 0){
                min = value;
            }else if(value < min){
                min = value;
            }
        }
        return min;
    }

    /**
     * 分析采样点连续性
     * @param paragraph
     * @param mute
     * @return
     */
    public static boolean isContinuitySamp(int[] paragraph, int mute){

        // Both extremes start at 0, so max is never below 0 and min never above 0; the run checks
        // below need max above 5000 or min below -5000 anyway.
        int max = 0,min = 0;

        int countMax = 0,countMin = 0,countHeight = 0;
        for (int i = 0; i < paragraph.length; i++){
            int samp = paragraph[i];
            if (samp > max){
                max = samp;
            }
            if (samp < min){
                min = samp;
            }
        }


        // Counts back-to-back samples equal to an extreme, and any other value resets the run;
        // with mute 3 and max 6000, three consecutive 6000s return true.
        for (int i = 0; i < paragraph.length; i++){

            int samp = paragraph[i];

            if (samp == max){
                countMax++;
            }else{
                countMax = 0;
            }
            if (samp == min){
                countMin++;
            }else {
                countMin = 0;
            }
            if(countMax >= mute && max>5000){
                return true;
            }else if (countMin >= mute && min<-5000){
                return true;
            }

            // Counts full-scale samples; the 11th one returns true.
            if (samp >= 32767 || samp <= -32767){
                countHeight++;
            }
            if (countHeight > 10){
                return true;
            }

        }


        return  false;
    }

    /**
     * 获取分贝
     * @param paragraph
     * @return
     */
    public static double getDecibel(int[] paragraph){

        // Sums squares into a long, then divides and truncates to get the mean square.
        long sum = 0;
        for (int i = 0; i < paragraph.length; i++){
            sum = sum + paragraph[i] * paragraph[i];
        }

        // RMS to dB: samples all 1000 give sqrt(1000000) = 1000 and 20*log10(1000) = 60; a zero
        // mean gives 0, not negative infinity.
        double avg = Math.sqrt(sum / paragraph.length);
        double db = 0.0;
        if (avg > 0){
            db = 20 * Math.log10(avg);
        }

        return  db;

    }

    /**
     * 同步获取分贝
     * @param paragraph
     * @return
     */
    public static List<Double> getDecibelList(int[] paragraph){

        int index = 0;
        List<Double> listDb = new ArrayList<>();

        for (int i = 0; i < paragraph.length; i++){

            // Starts a frame at each multiple of frameSize, giving ceil(length/160) entries;
            // copyOfRange pads a short last frame with zeros, so 400 samples give frames at 0, 160
            // and 320, the last with 80 zeros.
            if (i % frameSize == 0){
                int[] temp = Arrays.copyOfRange(paragraph, index, frameSize + index);
                double db = getDecibel(temp);
                listDb.add(db);
                index+=frameSize;
            }

        }

        return listDb;
    }

    /**
     * 同步获取采样点
     * @param paragraph
     * @return
     */
    public static List<Integer> getSampList(int[] paragraph){

        int index = 0;
        List<Integer> list = new ArrayList<>();

        for (int i = 0; i < paragraph.length; i++){

            // Same framing as getDecibelList, but each entry is the frame's peak magnitude.
            if (i % frameSize == 0){
                int[] temp = Arrays.copyOfRange(paragraph, index, frameSize + index);
                int samp = getAbsMax(temp);
                list.add(samp);
                index+=frameSize;

            }

        }

        return list;
    }

    /**
     * 分析分贝
     * @param paragraph
     * @param mute
     * @return
     */
    public static boolean isSwathDb(int[] paragraph, double mute){

        List<Double> dbList = getDecibelList(paragraph);

        // An empty input gives an empty list, and Collections.max throws NoSuchElementException; a
        // loudest frame at or under 70 dB returns false.
        double max = Collections.max(dbList);
        if(max <= 70){
            return false;
        }
        int count = 0;

        // Frame 0 is skipped. A frame within 2 dB below the loudest extends the run and any other
        // frame resets it; with max 80 and mute 5, five consecutive frames between 78 and 80 dB
        // are needed.
        for (int i = 1; i < dbList.size(); i++){

            double currentDb = dbList.get(i);

            if (currentDb <= max && currentDb >= max - 2) {
                count++;
            }else {
                count = 0;
            }

            if(count >= mute){
                return true;
            }

        }

        return false;
    }

    /**
     * 分析采样点
     * @param paragraph
     * @param mute
     * @return
     */
    public static boolean isSwathData(int[] paragraph, double mute){

        try {
            // Any exception in the scan is printed and ends in false.
            List<Integer> sampList = getSampList(paragraph);
            if (sampList.size() <= 0){
                return  false;
            }
            int max = Collections.max(sampList);

            int count = 0;
            // Counts frames after frame 0 whose peak is above 90% of the largest peak; unlike
            // isSwathDb, these frames need not be consecutive.
            for (int i = 1; i < sampList.size(); i++) {

                int samp = sampList.get(i);

                double prcent = samp * 100.0 / max;

                if (prcent > 90) {
                    count++;
                }
            }

            // A full count decides at once, and partial counts fall back to a dB run check. With
            // mute 20, a count of 16 exceeds 15, so isSwathDb(paragraph, 5) decides; 12 exceeds
            // 10, so a run of 10 is required; 10 gives false.
            if (count >= mute ){
                return  true;
            }else if(count > mute * 0.75){
                return  isSwathDb(paragraph,5);
            }else if(count > mute * 0.5){
                return isSwathDb(paragraph,10);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return  false;
    }

    /**
     * 数据分析
     * @param data
     * @return
     */
    public static boolean getDataAnalysis(int[] data) {


        // True when at least one full 8000-sample block scores above 0.55; data shorter than one
        // block gives false, and samples after the last full block are ignored.
        boolean isDisturb = true;
        int index = 0;
        int blockSize = 8000;
        int count = 0;
        double prcentMute = 0.55;

        for (int i = 0; i < data.length; i++){

            // A block is analysed only if it ends within the data. With 16000 samples, the blocks
            // at 0 and 8000 are used.
            if (i%blockSize == 0 && index+blockSize <= data.length) {

                int []tempData = Arrays.copyOfRange(data, index, index+blockSize);
                double currentPrcent = getSampAnalysis(tempData);

                if (currentPrcent > prcentMute){
                    count++;
                }

                index+=blockSize;
            }
        }

        if (count < 1){
            isDisturb =  false;
        }

        return isDisturb;
    }

    /**
     * 分析采样点
     * @param paragraph
     * @return
     */
    public static synchronized double getSampAnalysis(int[] paragraph) {

        // Calls are serialized on the class monitor. A block whose largest sample is under 3000
        // scores 0; otherwise samples go into 301 bins, with min in bin 0 and max in bin 300.
        double den = 0.0;

        int length = 300, range = 2;
        int[] array = new int[length + 1];
        int max,min;

        max = getMax(paragraph);
        min = getMin(paragraph);

        if (max < 3000){
            return den;
        }

        for (int i = 0; i < paragraph.length - 1; i++){

            int samp = paragraph[i];
            // Linear, truncated scaling: with min -3000 and max 3000, sample 0 lands in bin 150
            // and sample 1500 in bin 225.
            int index = (int) ((samp - min) * 1.0 / (max - min) * length);
            array[index]++;
        }


        int currentDuration = checkData(array);

        // Scales the longest run by 2/300: a run of 90 bins gives 0.6, which passes the 0.55 limit
        // in getDataAnalysis.
        den = currentDuration * range * 1.0 / length;

        return den;

    }

    public static int checkData(int[] array) {

        // Walks in from both ends of the histogram at once. Each half keeps the highest bin seen
        // so far and counts later bins strictly below it, restarting at each new high; equal bins
        // neither count nor reset. Returns the longest count from either half, so left bins 5, 9,
        // 4, 3, 9 give 2.
        int duration = 0;
        int maxLeft = 0, maxRight = 0;
        int durationLeft = 0;
        int startRight = array.length - 1;
        int durationRight = 0;

        for (int i = 0; i < array.length - 1; i++) {

            int left = array[i];

            if (i <= startRight / 2){

                if (i==0){
                    maxLeft = left;
                }else if (maxLeft > left){
                    durationLeft++;
                }else if (maxLeft < left){
                    maxLeft = left;
                    durationLeft = 0;
                }

                if (durationLeft>duration){
                    duration = durationLeft;
                }
            }


            int rightIndex = startRight - i;
            int right = array[rightIndex];

            if (rightIndex > startRight / 2){
                if (rightIndex==startRight){
                    maxRight = right;
                }else if (maxRight > right){
                    durationRight++;
                }else if (maxRight < right){
                    maxRight = right;
                    durationRight = 0;
                }

                if (durationRight>duration){
                    duration = durationRight;
                }
            }


        }

        return duration;
    }

    public static int getIndex(int[] array, int index,int max){

        // Scans down from index to 1 for the first value above max and returns its distance below
        // index, or index unchanged if none is found; with index 5 and only array[3] above max, it
        // returns 2.
        for (int i = index; i > 0; i--){
            int value = array[i];
            if (value > max) {
                index = index - i;
                break;
            }
        }

        return index;
    }

    public static boolean isDenoise(int []paragraph){

        int count = 0;
        boolean isDenoise = false;

        List<Integer> sampList = getSampList(paragraph);

        // Frame 0 is skipped. A frame counts when its peak is 0, meaning all of its samples are
        // zero, including a zero-padded last frame; counts need not be consecutive, and 20 give
        // true.
        for (int i = 1; i < sampList.size(); i++){
            int samp = sampList.get(i);
            if (samp <= 0){
                count++;
            }
            if (count >= 20){
                isDenoise = true;
                break;
            }

        }
        return isDenoise;
    }
}
