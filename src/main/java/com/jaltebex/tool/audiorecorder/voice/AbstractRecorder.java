package com.jaltebex.tool.audiorecorder.voice;

/**
 * 录音器: what VoiceTimer asks of a recorder while it times it, and what it tells it.
 */
public abstract class AbstractRecorder {

	/** 已录音时间(毫秒) */
	public abstract void setVoiceTime(long time);

	/** 当前音量 */
	public abstract void setVoiceValue(int value);

	/**
	 * This reports whether recording is in progress.
	 */
	public abstract boolean isRecording();

	/** 当前振幅, 录音失败时抛出异常 */
	public abstract int getAmplitude() throws Exception;
}
