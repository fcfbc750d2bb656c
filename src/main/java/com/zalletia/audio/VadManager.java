/*
 * Reads voice-activity segment files, where each line holds a start and an end value separated by
 * a tab, and derives speech totals and boundaries from them. The readers return -1 or null when
 * the file is missing and swallow IOException, returning whatever they have accumulated. Malformed
 * lines throw NumberFormatException or ArrayIndexOutOfBoundsException to the caller. The segment
 * searches combine the segment list with a sample array, using digits to turn a time into a sample
 * index. The path-based wrappers append temp/Temp_duration.txt to a base path, which must end with
 * a separator.
 */
package com.zalletia.audio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VadManager {

    /**
     * Sums end minus start over all lines, so segments 0.2–1.0 and 1.5–2.0 give 1.3; an empty file
     * gives 0.
     */
    public static double readFileToTime(
            String fileName) {
        double duration = 0;
        // 定义文件
        File myFile = new File(fileName);

        if (!myFile.exists()) {
            duration = -1;
        } else {
            try {
                // 打开文件
                BufferedReader in = new BufferedReader(new FileReader(myFile));
                String str;
                // 循环读取文本内容
                while ((str = in.readLine()) != null) {
                    double start = Double.parseDouble(str.split("\t")[0]);
                    double end = Double.parseDouble(str.split("\t")[1]);
                    duration += end - start;
                }
                // 关闭输入流
                in.close();
            } catch (IOException e) {
                e.getStackTrace();
            }
        }
        return duration;

    }

    /**
     * Returns the start of the first segment lasting at least 0.50, closing the reader before
     * returning early, and 0 if no segment qualifies.
     */
    public static double readFileToStartTime(
            String fileName) {
        double startTime = 0;
        // 定义文件
        File myFile = new File(fileName);

        if (!myFile.exists()) {
            startTime = -1;
        } else {
            try {
                // 打开文件
                BufferedReader in = new BufferedReader(new FileReader(myFile));
                String str;
                // 循环读取文本内容
                while ((str = in.readLine()) != null) {
                    double start = Double.parseDouble(str.split("\t")[0]);
                    double end = Double.parseDouble(str.split("\t")[1]);
                    if ((end - start) >= 0.50) {
                        in.close();
                        return start;
                    }
                }
                // 关闭输入流
                in.close();
            } catch (IOException e) {
                e.getStackTrace();
            }
        }
        return startTime;

    }

    /**
     * Overwrites endtime for each qualifying segment, so the result is the end of the last segment
     * lasting at least 0.50, or 0 if there is none.
     */
    public static double readFileToEndTime(String fileName) {
        double endtime = 0;
        double starttime = 0;
        // 定义文件
        File myFile = new File(fileName);

        if (!myFile.exists()) {
            endtime = -1;
        } else {
            try {
                // 打开文件
                BufferedReader in = new BufferedReader(new FileReader(myFile));
                String str;
                // 循环读取文本内容
                while ((str = in.readLine()) != null) {
                    starttime = Double.parseDouble(str.split("\t")[0]);
                    double end = Double.parseDouble(str.split("\t")[1]);
                    if ((end - starttime) >= 0.50)
                        endtime = end;
                }
                // 关闭输入流
                in.close();
            } catch (IOException e) {
                e.getStackTrace();
            }
        }
        return endtime;

    }

    /**
     * Returns null for a missing file and an empty list for an empty file; both make the segment
     * searches below return 0.
     */
    public static List<VadInfo> readFileDuration(
            String fileName) {
        // 定义文件
        List<VadInfo> vadInfos = new ArrayList<>();
        File myFile = new File(fileName);

        if (!myFile.exists()) {
            vadInfos = null;
        } else {
            try {
                // 打开文件
                BufferedReader in = new BufferedReader(new FileReader(myFile));
                String str;
                // 循环读取文本内容
                while ((str = in.readLine()) != null) {
                    VadInfo vadInfo = new VadInfo();
                    double startTime = Double.parseDouble(str.split("\t")[0]);
                    double endtime = Double.parseDouble(str.split("\t")[1]);
                    vadInfo.setStartTime(startTime);
                    vadInfo.setEndTime(endtime);
                    vadInfos.add(vadInfo);
                }
                // 关闭输入流
                in.close();
            } catch (IOException e) {
                e.getStackTrace();
            }
        }

        return vadInfos;
    }

    /**
     * This overload applies the amplitude-aware 0.30 rule to the samples, while the
     * single-argument overload uses the file-only 0.50 rule.
     */
    public static double getStartTime(String baseFilePath,int[] data,long digits) {
        String txt = baseFilePath + "temp/Temp_duration.txt";
        return getSegmentStartTime(txt, data, digits);
    }

   public static double getEndTime(String baseFilePath,int[] data,long digits) {
       String txt = baseFilePath + "temp/Temp_duration.txt";
       return getSegmentEndTime(txt, data, digits);
   }

    /**
     * Returns the start of the first segment that either lasts at least 0.30 or has a mean
     * absolute sample above 200, and 0 otherwise.
     */
    public static double getSegmentStartTime(String txt, int[] data, long digits) {
        List<VadInfo> vadInfos = readFileDuration(txt);
        //没有分段文件时与没有语音段相同，返回0
        if (vadInfos == null)
            return 0;
        for (VadInfo vadInfo : vadInfos) {
            double startTime = vadInfo.getStartTime();
            double endTime = vadInfo.getEndTime();
            //如果不小于0.3S则直接返回
            if ((endTime - startTime) >= 0.30) {
                return startTime;
            }
            //否则判断该段的平均幅值是否大于200
            long total = 0;
            // With digits 16000, a 1.00–1.20 segment covers indices 16000 to 19200. Because the
            // division truncates, it passes only when the magnitudes of those 3200 samples sum to
            // at least 201*3200 = 643200. Indices past data.length add nothing but still count in
            // the divisor, and a segment whose two indices are equal divides by zero.
            int start = (int) (digits * startTime);
            int end = (int) (digits * endTime);
            for (int i = start; i < end; i++) {
                if (i < data.length)
                    total += Math.abs(data[i]);
            }
            if ((total / (end - start)) > 200) {
                return startTime;
            }
        }
        return 0;
    }

    public static double getSegmentEndTime(String txt, int[] data, long digits) {
        List<VadInfo> vadInfos = readFileDuration(txt);
        if (vadInfos == null)
            return 0;
        // Walks the segments from last to first, skipping those whose end precedes their start,
        // and applies the same 0.30 and amplitude rules to find the last end of speech.
        for (int i = vadInfos.size() - 1; i >= 0; i--) {
            VadInfo vadInfo = vadInfos.get(i);
            double startTime = vadInfo.getStartTime();
            double endTime = vadInfo.getEndTime();
            if (endTime < startTime)
                continue;
            if ((endTime - startTime) >= 0.30)
                return endTime;
            long total = 0;
            int start = (int) (digits * startTime);
            int end = (int) (digits * endTime);
            for (int k = start; k < end; k++) {
                if (k < data.length)
                    total += Math.abs(data[k]);
            }
            if ((total / (end - start)) > 200)
                return endTime;
        }
        return 0;
    }

    /**
     * Copies the samples between the two times: 0.5 to 1.0 at digits 16000 gives indices 8000 to
     * 16000. Arrays.copyOfRange pads with zeros past the end of the array and throws if start
     * exceeds end or the array length.
     */
    public static int[] getEffectiveData(double startTime, double endTime, int[] data, long digits) {
        int start = (int) (digits * startTime);
        int end = (int) (digits * endTime);
        return Arrays.copyOfRange(data, start, end);
    }

    /**
     * Uses the file-only 0.50 rule and returns -1 when the segment file is missing.
     */
    public static double getStartTime(String baseFilePath) {
        String txt = baseFilePath + "temp/Temp_duration.txt";
        return readFileToStartTime(txt);
    }

    public static double getEndTime(String baseFilePath) {
        String txt = baseFilePath + "temp/Temp_duration.txt";
        return readFileToEndTime(txt);
    }

    /**
     * Mutable holder for one segment's start and end, filled from a single parsed line.
     */
    public static class VadInfo {
        private double startTime;
        private double endTime;

        public double getStartTime() {
            return startTime;
        }

        public void setStartTime(double startTime) {
            this.startTime = startTime;
        }

        public double getEndTime() {
            return endTime;
        }

        public void setEndTime(double endTime) {
            this.endTime = endTime;
        }

        @Override
        public String toString() {
            return "VadInfo{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }
}
