/*
 * Times a recording on a background thread and passes elapsed time and amplitude to an
 * AbstractRecorder through a Handler. start() sets the shared state and launches a thread that
 * ticks every MIN_THREAD_TIME ms. stop() only changes that state, and the thread's final
 * MESSAGE_STOP delivers the total. Values are passed on only when a recorder has been set.
 */
package com.jaltebex.tool.audiorecorder.voice;

import android.os.Handler;
import android.os.Message;

import com.albenia.tools.LogUtil;

/**
 * 录音计时和获取音量大小
 */
public class VoiceTimer {
    final static String TAG = "VoiceTimer";
    final static int RECODE_ING = 17;
    final static int RECODE_NONE = 18;

    //录音最小更新时间（毫秒）
    static long MIN_THREAD_TIME = 100L;
    //录音时，最大录音时间（毫秒）
    static int MAX_RECORD_TIME = 0;
    //录音时，最小录音时间（毫秒）
    static int MIN_RECORD_TIME = 0;

    final static int MESSAGE_STOP = 19;     //更新时间
    final static int MESSAGE_OVERMAX = 20;   //录音时间已超过最大值
    final static int MESSAGE_VOICEVALUE = 21;

    Thread recordThread;
    //当前音量大小
    int voiceValue;
    int recordState = RECODE_NONE;
    //已录音时间（毫秒）
    long recordTime = 0;

    AbstractRecorder mVoiceRecorder;

    /**
     * Built with no Looper argument, so messages run on the thread that created this VoiceTimer,
     * not on the timing thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //录制结束时回调
                case MESSAGE_STOP:
                    // Delivers the final elapsed time, then resets it to zero.
                    if (mVoiceRecorder != null) {
                        mVoiceRecorder.setVoiceTime(recordTime);
                    }
                    LogUtil.d(TAG, "voiceTimer:" +recordTime);
                    recordTime = 0;

                    break;
                //最大录制时间达到是回调
                case MESSAGE_OVERMAX:
                    // The timing loop does not end itself at the limit; it exits only once this
                    // call changes the state.
                    stop();
                    break;
                case MESSAGE_VOICEVALUE:
                    if (mVoiceRecorder != null) {
                        mVoiceRecorder.setVoiceValue(voiceValue);
                        mVoiceRecorder.setVoiceTime(recordTime);
                    }
                    break;
            }
        }
    };

    /**
     * 录音计时runnable
     */
    Runnable recordRunable = new Runnable() {

        @Override
        public void run() {
            recordTime = 0;
            while (recordState == RECODE_ING) {

                // A limit of 0 turns the check off. With 100 ms ticks and a 3000 ms limit, the
                // 30th tick brings recordTime to 3000 and the next pass asks for a stop.
                if (MAX_RECORD_TIME != 0 && recordTime >= MAX_RECORD_TIME) {
                    mHandler.sendEmptyMessage(MESSAGE_OVERMAX);
                } else {
                    try {
                        Thread.sleep(MIN_THREAD_TIME);
                        // Time advances on every tick, whether or not the recorder is recording;
                        // an interrupted sleep adds nothing.
                        recordTime += MIN_THREAD_TIME;
                        if (recordState == RECODE_ING && mVoiceRecorder != null && mVoiceRecorder.isRecording()) {
                            try {
                                voiceValue = mVoiceRecorder.getAmplitude();
                                mHandler.sendEmptyMessage(MESSAGE_VOICEVALUE);
                            } catch (Exception e) {
                                // Leaving the loop here still sends MESSAGE_STOP, but recordState
                                // stays RECODE_ING.
                                e.printStackTrace();
                                //获取音量失败时结束计时
                                break;
                            }

                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            mHandler.sendEmptyMessage(MESSAGE_STOP);
        }
    };

    public void start() {
        recordState = RECODE_ING;
        recordThread = new Thread(recordRunable);
        recordThread.start();
    }

    public void stop() {
        // The thread notices this change after its current sleep, up to MIN_THREAD_TIME later.
        recordState = RECODE_NONE;
    }

    public void setVoiceRecoder(AbstractRecorder recorder) {
        this.mVoiceRecorder = recorder;
    }
}
