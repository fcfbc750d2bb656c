/*
 * Renders a list of 16-bit samples on a SurfaceView as a mirrored bar waveform, with a red marker
 * whose x position grows with the sample count. SimpleDraw rewrites the samples in place, locks
 * the surface canvas, clears it, draws the guide lines, the marker and one vertical line per
 * sample, then posts the frame. rateY persists between calls, so it is computed on the first call
 * and reused afterwards.
 */
package com.zalletia.audio;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

import java.util.ArrayList;

public class SurfaceCanvasWave {
    private SurfaceView sfv;
    public int rateX = 15;//缩放比例
    public int rateY = 0;//缩放比例
    /**
     * Because this is static, changing it alters the spacing for every instance; 1000 samples at
     * 0.3 span 300 px.
     */
    public static float divider = 0.3f;//每个采样点在x轴上的间距
    Paint mPaint;
    /**
     * Sets the top and bottom margins: the guide lines sit half of it in from each edge, and the
     * marker circles use a quarter of it as their radius.
     */
    private int line_off;//偏移轴坐标

    public SurfaceCanvasWave(SurfaceView sfv,int line_off) {
        this.sfv = sfv;
        this.line_off = line_off;
    }


    /**
     * Splits a short into its bytes, low byte first: for 0x1234, buf[0] is 0x34 and buf[1] is
     * 0x12.
     */
    public byte[] getBytes(short s) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (s & 0x00ff);
            s >>= 8;
        }
        return buf;
    }

    public void SimpleDraw(ArrayList<Short> buf, int baseLine) {
        if(sfv == null){
            return;
        }
        // Only the local baseLine changes here, while rateY keeps its new value for later calls.
        // The integer division needs the view to be taller than line_off; height 221 with line_off
        // 21 gives 65000/200*10 = 3250.
        if (rateY == 0 || baseLine == 0) {
            //调整缩放比例
            rateY = 65000 / (sfv.getHeight() - line_off) * 10;
            baseLine = sfv.getHeight() / 2;//Y轴基线
        }

        //将short拆成两个字节后重新合成（低字节做掩码）
        for (int i = 0; i < buf.size(); i++) {
            // Rebuilds each sample from its two bytes, masking the low byte so its sign bit does
            // not spread, so 0x1234 comes back as 0x1234. The caller's list is overwritten.
            byte[] bus = getBytes(buf.get(i));
            short s1 = (short) ((bus[1] << 8) | (bus[0] & 0xff));
            buf.set(i, s1);
        }


        int start1;//x轴偏移量

        // lockCanvas returns null when the surface is not ready, and then nothing is drawn; each
        // successful lock is paired with the unlockCanvasAndPost at the end.
        Canvas canvas = sfv.getHolder().lockCanvas(
                new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));//关键:获取画布

        if (canvas != null) {

            canvas.drawARGB(255, 239, 239, 239);//刷背景
            //画圆点
            start1 = (int) (buf.size() * SurfaceCanvasWave.divider);
            float startY = baseLine;//起始的Y轴坐标

            Paint paintLine = new Paint();
            paintLine.setColor(Color.rgb(169, 169, 169));//设置灰色

            //头部的圆点
            if (sfv.getWidth() - start1 <= 20) {
                // Keeps the marker 20 px inside the right edge once the sample count would push it
                // past that point.
                start1 = sfv.getWidth() - 20;
            }

            Paint circlePaint = new Paint();
            circlePaint.setColor(Color.rgb(246,131,126));//设置红色

            canvas.drawCircle(start1, line_off/4, line_off/4, circlePaint);
            canvas.drawCircle(start1, sfv.getHeight() - line_off/4, line_off/4, circlePaint);

            canvas.drawLine(start1, 0, start1, sfv.getHeight(), circlePaint);
            int sHeight = sfv.getHeight()-line_off;
            //绘制波形基线


            canvas.drawLine(0, line_off / 2, sfv.getWidth(), line_off / 2, paintLine);
            canvas.drawLine(0, sfv.getHeight() - line_off / 2 - 1, sfv.getWidth(), sfv.getHeight() - line_off / 2 - 1, paintLine);

            Paint pOrg = new Paint();
            pOrg.setColor(Color.rgb(39, 199, 175));//设置绿色
            pOrg.setStrokeWidth(1);
            pOrg.setAntiAlias(true);
            pOrg.setFilterBitmap(true);
            pOrg.setStyle(Paint.Style.FILL);

            canvas.drawLine(0, line_off / 2 + sHeight * 0.5f, sfv.getWidth(), line_off / 2 + sHeight * 0.5f, pOrg);

            for (int i = 0; i < buf.size(); i++) {
                float mY;//刷新后的Y轴坐标

                // A margin of 21 halves the vertical gain: with integer division, a sample of 2400
                // adds 10 px instead of 20.
                if(line_off == 21)
                {
                    mY = buf.get(i) / 240 + baseLine;
                }
                else
                {
                    mY = buf.get(i) / 120 + baseLine;
                }

                //确保在整个显示画面内
                if (mY <= line_off / 2)
                    mY = line_off / 2 + 1;
                else if (mY >= sfv.getHeight() - line_off / 2)
                    mY = sfv.getHeight() - line_off / 2 - 1;

                float mX = i * divider;
                float startX2 = (i - 1) * divider;//起始的X轴坐标

                //靠近右边缘时固定在距右边20的位置
                if (sfv.getWidth() - i * divider <= 20) {
                    // Once the columns come within 20 px of the right edge, the previous and
                    // current x are pinned there, so later samples draw over the same column.
                    startX2 = sfv.getWidth() - 20;
                }
                if (sfv.getWidth() - (i - 1) * divider <= 20) {
                    mX = sfv.getWidth() - 20;
                }

                //绘制画笔
                mPaint = new Paint();
                mPaint.setColor(Color.rgb(39, 199, 175));//设置绿色
                mPaint.setStrokeWidth(1);
                mPaint.setAntiAlias(true);
                mPaint.setFilterBitmap(true);
                mPaint.setStyle(Paint.Style.FILL);

                // Each line runs from y to height minus y, mirroring the sample about the view's
                // vertical center. The first iteration draws at x = -0.3 from the baseline.
                canvas.drawLine(startX2, startY, startX2, sfv.getHeight() - startY, mPaint);
                canvas.drawLine(mX, mY, mX, sfv.getHeight() - mY, mPaint);
                startY = mY;
            }
            sfv.getHolder().unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
        }
    }

}
