/*
 * Streams PCM audio from the pfplayer wrapper to an Android AudioTrack on a background thread.
 * start() launches a thread that fetches the first buffer, builds a 16-bit track from the info
 * array, then writes and fetches until the result is negative and not FILE_SEEK, or until a newer
 * start() replaces the thread. The state field and listener are shared between that thread and the
 * caller's pause, stop and setState. When the stream ends without FILE_PAUSE, the listener gets
 * STOP with id 1. The buffer and info arrays are static, so every instance shares them.
 */
package com.android.prodvd.renders;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.android.prodvd.enums.FilterState;
import com.android.prodvd.interfaces.PlaybackFinishedListener;
import com.android.prodvd.pfplayer;
import com.android.prodvd.utils.LogManager;

public class AudioRenderer{
	protected long currentTime;
	protected double spendTime;
	protected int srcPos;
	protected double written;
	private FilterState state = FilterState.STOP;
	/**
	 * Filled by WrapperGetAudioBuffer: [0] is the byte count to write, [1] the channel count (1
	 * gives mono, any other value stereo), [2] the sample rate.
	 */
	private static int[] info = new int[3];
	private AudioTrack audioTrack;
	/**
	 * 4 * 48000 = 192000 bytes, which is one second of 16-bit stereo at 48 kHz (2 bytes × 2
	 * channels × 48000).
	 */
	private  static byte[] buffer = new byte[4 * 48000];
	private int audioBufferSize;
	private Thread audioThread = null;
	private PlaybackFinishedListener playbackListener = null;
	
	public AudioRenderer(){
		state = FilterState.NONE;
		LogManager.writeDebug("SetConstructor into Audio Renderer");
	}
	public void initAudioRenderer(){
		state = FilterState.INIT;
	}
	
	public void start() {
		LogManager.writeDebug("Begin Start of AudioRenderer...");
		// Replacing audioThread makes the old thread's thisThread == audioThread checks fail, so
		// it leaves its loops and skips the track teardown and the STOP report.
		if( audioThread != null){
			audioThread = null;
		}
		state = FilterState.RUN;
		audioThread = new Thread(new Runnable() {
		public void run() {
			int result = 1;
			Thread thisThread = Thread.currentThread();
			LogManager.writeDebug("BEGIN AUDIO RENDER THREAD....");
			// A track left by an earlier thread is released before the first fetch, so the loop
			// below runs until a buffer arrives.
			if( audioTrack != null){
				audioTrack.release();
				audioTrack = null;
			}
			// Waits for the first real buffer: FILE_SEEK retries, a non-negative result breaks
			// with info describing the format, and any other negative result reports STOP and ends
			// the thread.
			while( thisThread == audioThread && audioTrack == null){
				LogManager.writeDebug("before getAudioBuffer");
				result = pfplayer.getWrapperObj().WrapperGetAudioBuffer(info,buffer);
				LogManager.writeDebug("after getAudioBuffer");
				if( result == pfplayer.FILE_SEEK)
				{
					result= 1;
					continue;
				}
				if( result >= 0)
				{
					break;
				}
				else if( result < 0)
				{
					synchronized (state) {
						if( playbackListener != null){
							playbackListener.setPlayingInfo(FilterState.STOP,1);
						}
						state = FilterState.STOP;
					}
					audioTrack=null;
					LogManager.writeDebug("End Thread func Into AudioRenderer 00");
					return;

				}
			}
			if( thisThread == audioThread)
			{
				// The track is built only now, from the format of the first buffer.
				if( audioTrack == null){
					installAudioSettings();
				}
				try {
					if( audioTrack != null){
						audioTrack.play();
					}
				} catch (Exception ex) {
					LogManager.writeDebug("soundPlayer.play   ");
					ex.printStackTrace();
					synchronized (state) {
						state = FilterState.STOP;
					}
					if( playbackListener != null){
						playbackListener.setPlayingInfo(FilterState.STOP,1);
					}
					return;
				}
	
				// A change in channel count from the last buffer rebuilds the track so the format
				// matches the data; the old track is released and the new one plays.
				int currentChannelCount = info[1];
				do {
					if( currentChannelCount != info[1]){
						if (audioTrack != null) {
							audioTrack.release();
						}
						installAudioSettings();
						audioTrack.play();
						currentChannelCount = info[1];
					}
					// A FILE_SEEK result keeps the loop going but writes nothing.
					if( result >= 0){
						if (audioTrack != null) {
							audioTrack.write(buffer, 0, info[0]);
						}
						else{
							LogManager.writeError("audioTrack is null");
							installAudioSettings();
							audioTrack.play();
						}
					}
					result = pfplayer.getWrapperObj().WrapperGetAudioBuffer(info,buffer);
				}
				while( thisThread == audioThread && (result >= 0 || result == pfplayer.FILE_SEEK ));		
	
				// A thread that start() has replaced leaves the track to the newer thread, which
				// releases it, and sends no STOP notice.
				try {
					if (thisThread == audioThread && audioTrack != null) {
						audioTrack.stop();
						audioTrack.flush();
						audioTrack.release();
						audioTrack.reloadStaticData();
						audioTrack = null;
					}
	
					// A FILE_PAUSE ending keeps the state as it is and sends no STOP notice.
					if (result != pfplayer.FILE_PAUSE && thisThread == audioThread) {
						synchronized (state) {
							if( playbackListener != null){
								playbackListener.setPlayingInfo(FilterState.STOP, 1);
							}
							state = FilterState.STOP;
						}
					}
				} catch (Exception ex) {
					LogManager.writeDebug(" Exception func Into AudioRenderer ");
					ex.printStackTrace();
				}
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
	
				LogManager.writeDebug("Exit Number value======" + result);
	
				LogManager.writeDebug("End Thread func Into AudioRenderer ");
			}
			
		}
		
		private void installAudioSettings(){
			LogManager.writeDebug("INSTAL AUDIO RENDER SETTINGS....");
			LogManager.writeDebug("Buffer: " + info[0] + " Chanel: " +info[1] +" Sample Rate: " + info[2]);
			// Takes the platform minimum buffer for this rate and channel layout, e.g. info[2] =
			// 44100 with info[1] = 2 uses stereo at 44100 Hz.
			audioBufferSize = AudioTrack.getMinBufferSize(info[2], info[1] == 1 ? AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			LogManager.writeDebug("AUDIO BUFFER MIN SIZE: " + audioBufferSize);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, info[2],
					info[1] == 1? AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, audioBufferSize,
					AudioTrack.MODE_STREAM);
		}
		},"Audio Render");	
		
		audioThread.start();	
		LogManager.writeDebug("Audio Renderer started");	
	}

	
	/**
	 * Only the state field changes; the audio thread's loop tests the wrapper's result and
	 * audioThread, not this state.
	 */
	public void pause() {
		LogManager.writeDebug("BEGIN AUDIO RENDER ---- PAUSE...");
		state = FilterState.PAUSE;

	}

	public void stop() {
		LogManager.writeDebug("BEGIN AUDIO RENDER ---- STOP...");
		synchronized (state) {
			state = FilterState.STOP;
		}
		if(audioTrack != null)
		{
			audioTrack.stop();
		}
	}
	
	public void destroy() {
		LogManager.writeDebug("BEGIN AUDIO RENDER ---- DESTROY...");

		try {

			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.flush();
				audioTrack = null;
			}
		}
		catch( Exception ex){
			LogManager.writeDebug("Can't  delete SountPlay is null");
			ex.printStackTrace();
		}
	}
	
	public FilterState getState(){
		LogManager.writeDebug("AudioRender getState()");
		LogManager.writeDebug("AudioRender getState() begin");
		return state;
		
	}

    /**
     * The parameter shadows the field, so the lock is taken on the passed-in constant.
     */
    public void setState( FilterState state){
        synchronized ( state) {
            this.state = state;
        }

	}
	
    public void setOnPlayingEndDecectListener(PlaybackFinishedListener l){
    	playbackListener = l;
    }	
}
