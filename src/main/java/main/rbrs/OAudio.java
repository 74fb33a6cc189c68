/*
 * Drives four shared Android MediaPlayer instances for sound effects, background music, background
 * sound and voice, all held in static fields so every caller works on the same players. Play
 * methods reset a player, then load either a path built from XGameValue.GamePath, the name and
 * endIndex, or a FileDescriptor from XGameValue.stos when XGameValue.isNew is set, before
 * preparing it, scaling its volume and starting it. Fades are counted in frames: BgmFade and
 * BgsFade arm a countdown, and Update must run once per frame to lower the volume and stop the
 * player when the countdown ends. AudioStop and AudioStart pause and resume all four players
 * together.
 */
package main.rbrs;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;

import es7xa.rt.XVal;

import java.io.FileDescriptor;
import java.io.IOException;

public class OAudio {
	//SE再生
	static MediaPlayer SE = new MediaPlayer();
	//BGM再生
	static MediaPlayer BGM = new MediaPlayer();
	//BGS再生
	static MediaPlayer BGS = new MediaPlayer();
	
	static MediaPlayer Voice = new MediaPlayer();
	/**
	 * Cleared when a clip starts and set back by the completion listener, so AudioStart does not
	 * start a clip that has already played to its end.
	 */
	private static boolean voiceIsOver = true;
	private static boolean soundEffectIsOver = true;
	
	static {
		// These listeners are what flip the two flags back to true when playback finishes.
		Voice.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				voiceIsOver = true;
			}
		});
		
		SE.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				soundEffectIsOver = true;
			}
		});
	}
	//BGmフェード
	static boolean BGMFade;
	/**
	 * Frames left in the fade; BGMFadeTimeMax keeps the starting count and is the denominator of
	 * the volume fraction.
	 */
	static int BGMFadeTime;
	static int BGMFadeTimeMax;
	//BGSフェード
	static boolean BGSFade;
	static int BGSFadeTime;
	static int BGSFadeTimeMax;
	
	//各音量
	public static int tSeV = 100;
	public static int tBgmV = 100;
	public static int tBgsV = 100;
	public static int tVoiceV = 100;
	
	//再生中のBGM
	static String PlayBGM = "";
	//再生中のBGS
	static String PlayBGS = "";
	/**
	 * Appended to every file name when building a path.
	 */
	static String endIndex  = "0";
	
	/**
	 * Each pause has its own try, so a player that throws, for example one never prepared, does
	 * not keep the others from pausing.
	 */
	public static void AudioStop(){
		try {
			SE.pause();	
		} catch (Exception e) {
		}
		try {
			BGM.pause();
		} catch (Exception e) {
		}
		try {
			Voice.pause();
		} catch (Exception e) {
		}
		try {
			BGS.pause();
		} catch (Exception e) {
		}	
	}
	
	/**
	 * SE and Voice resume only while their clips are unfinished; BGM and BGS are always started.
	 */
	public static void AudioStart(){
		if(!soundEffectIsOver){
			try {
				SE.start();	
			} catch (Exception e) {
			}
		}
		try {
			BGM.start();
			
			} catch (Exception e) {
		}
		if(!voiceIsOver){
			try {
				Voice.start();
			} catch (Exception e) {
			}
		}
		try {
			BGS.start();
		} catch (Exception e) {
		}
	}
	
	//SE
	public static void PalyerSE(String fileName,int Volume){
		try{
			String filePath = XGameValue.GamePath + fileName + endIndex;
			SE.reset();
			soundEffectIsOver= false;
			if(!XGameValue.isNew){
				SE.setDataSource(filePath);
				SE.prepare();
				// Worked example: a system SeV of 80 and Volume 50 give 40, which SetSeVolumeGame
				// turns into 0.4f.
				SetSeVolumeGame(GetCurrentVoice(XGameValue.system.SeV,Volume));
				SE.start();
			}
			else{
				FileDescriptor fd = XGameValue.stos.getfd(fileName);
				// On a null descriptor the player stays reset and nothing plays.
				if(fd != null){
					SE.setDataSource(fd);
					SE.prepare();
					SetSeVolumeGame(GetCurrentVoice(XGameValue.system.SeV,Volume));
					SE.start();
					
				}
			}
		} catch (Exception s){
			
		}
	}
	public static void StopSE(){
		SE.stop();
		SE.reset();
	}
	public static void SetSeVolumeGame(int volume){
		float a = volume / 100f;
		if(SE != null){
			SE.setVolume(a, a);
		}
	}
	
	public static  void PalyerVoice(String fileName,int Volume){
		try{
			String filePath = XGameValue.GamePath + fileName + endIndex;
			Voice.reset();
			voiceIsOver= false;
			if(!XGameValue.isNew){
				Voice.setDataSource(filePath);
				Voice.prepare();
				SetVoiceVolumeGame(GetCurrentVoice(XGameValue.system.VoiceV,Volume));
				Voice.start();
			}
			else{
				FileDescriptor fd = XGameValue.stos.getfd(fileName);
				if(fd != null){
					Voice.setDataSource(fd);
					Voice.prepare();
					SetVoiceVolumeGame(GetCurrentVoice(XGameValue.system.VoiceV,Volume));
					Voice.start();
				}
			
			}
			
		} catch (IOException e){
			
		}
	}
	public static void StopVoice(){
		Voice.stop();
		Voice.reset();
	}
	public static void SetVoiceVolumeGame(int volume){
		float a = volume / 100f;
		if(Voice != null){
			Voice.setVolume(a, a);
		}
	}
	
	private static int storedBGMVolume = 0;
	//The BGS volume last set, which FadeBGS starts from
	private static int storedBGSVolume = 100;
	
	//BGS
	public static void StartBGS(String fileName,int Volume){
		try{
			
			// The same file still playing is kept as is: any fade is cancelled and only the volume
			// changes.
			if(PlayBGS.equals(fileName) && BGS.isPlaying()){
				BGSFade = false;
				SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV,Volume));
			}
			else{
				PlayBGS = fileName;	
				BGS.reset();
				String filePath = XGameValue.GamePath + fileName + endIndex;
				
				if(!XGameValue.isNew){
					BGS.setDataSource(filePath);
					BGS.prepare();
					SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV,Volume));
					BGS.start();
					BGS.setLooping(true);
				}
				else{
					FileDescriptor fd = XGameValue.stos.getfd(fileName);
					if(fd != null){
						BGS.setDataSource(fd);
						BGS.prepare();
						SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV,Volume));
						BGS.start();
						BGS.setLooping(true);
					}
				
				}
			}
			
		} catch (IOException s){
			
		}
	}
	public static void StopBGS(){
		BGS.stop();
		BGS.reset();
		BGSFade = false;
	}
	public static void BgsFade(int time){
		BGSFade = true;
		// If XVal.FPS is 60, time 2 gives a 120-frame fade; time 0 stops the sound on the next
		// Update.
		BGSFadeTimeMax = XVal.FPS * time;
		BGSFadeTime = BGSFadeTimeMax;
	}
	private static void FadeBGS(){
		if(BGSFade){
			BGSFadeTime--;
			// Worked example: storedBGSVolume 80 and 30 of 120 frames gone give fd 0.75 and fv
			// 0.6.
			float fd = (float)BGSFadeTime / BGSFadeTimeMax;
			float fv = GetBGSVolume() * fd;
			if(BGSFadeTime <= 0){
				BGSFadeTime = 0;
				BGSFade = false;
				BGS.stop();
			}
			else{
				BGS.setVolume(fv, fv);
			}
		}
	}
	
	public static void SetBGSVolumeGame(int volume){
		// Kept apart from the system BGS volume, so FadeBGS starts from what is audible.
		storedBGSVolume = volume;
		float a = volume / 100f;
		if(BGS != null){
			BGS.setVolume(a, a);
		}
	}
	
	private static float GetBGSVolume(){
		return storedBGSVolume / 100f;
	}
	
	public static void StartBGM(String fileName,int Volume){
		try{
			
			if(PlayBGM.equals(fileName) && BGM.isPlaying()){
				if(BGMFade) {
					BGMFade = false;
				}
				SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV,Volume));
			}
			else{
				//音声ファイルをMediaPlayer.prepare() に渡し、再生準備状態にする
				StopBGM();
				PlayBGM=fileName;
				String filePath = XGameValue.GamePath + fileName + endIndex;
				BGM.reset();
				
				if(!XGameValue.isNew){
					BGM.setDataSource(filePath);
					BGM.prepare();
					SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV,Volume));
					BGM.start();
					BGM.setLooping(true);
				}
				else{
					FileDescriptor fd = XGameValue.stos.getfd(fileName);
					if(fd != null){
						BGM.setDataSource(fd);
						BGM.prepare();
						SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV,Volume));
						BGM.start();
						BGM.setLooping(true);
					}
					
				
				}
			}
			
		} catch (IOException e){	
		}
	}
	public static void StopBGM(){
		BGM.stop();
		BGM.reset();
		BGMFade = false;
	}
	
	public static void BgmFade(int time){
		BGMFade = true;
		BGMFadeTimeMax = XVal.FPS * time;
		BGMFadeTime = BGMFadeTimeMax;
	}
	
	private static void FadeBGM(){
		if(BGMFade){
			BGMFadeTime--;
			
			float fd =  (float)BGMFadeTime / BGMFadeTimeMax;
			float fv;
			// storedBGMVolume holds the last volume given to SetBgmVolumeGame, so the fade starts from
			// what is audible rather than the system setting.
			if(storedBGMVolume > 0){
				fv = fd * storedBGMVolume / 100f;
			}
			else{
				fv = GetBGMVolume() * fd;
			}
			if(BGMFadeTime <= 0){
				if(BGMFade){
					BGM.stop();
					// Zeroing the stored volume makes the next fade, if no volume was set, use the
					// system setting.
					storedBGMVolume = 0;
					BGMFadeTime = 0;
					BGMFade = false;
				}
			}
			else{
				BGM.setVolume(fv, fv);
			}
		}
	}
	
	public static void SetBgmVolumeGame(int volume){
		float a = volume / 100f;
		if(BGM != null){
			storedBGMVolume = volume;
			BGM.setVolume(a, a);
		}
	}
	
	private static float GetBGMVolume(){
		return XGameValue.system.BgmV / 100f;
	}
	
	/**
	 * Releases the player that reported the error; returning false lets MediaPlayer go on to call
	 * its completion listener.
	 */
	static OnErrorListener error = new OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mp.release();
			return false;
		}
	};
	
	static OnCompletionListener completion = new OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	
	
	/**
	 * Must be called once per frame, since fade lengths are counted in calls.
	 */
	public static void Update(){
		FadeBGM();
		FadeBGS();
	}
	
	//ボリュームをかけ算で算出する
	public static int GetCurrentVoice(int per,int volume){
		//小数化
		float fper = per / 100f;
		
		// The result is truncated: per 75 and volume 33 give 24.75, returned as 24.
		return (int)(volume * fper);
	}
	//XORする
	public static byte[] XOR(byte[] source, byte[] dest, byte[] key, int blockLength) {
	        // end is the largest multiple of blockLength within the source; for length 10 and
	        // blockLength 4 it is 8.
	        int end = source.length - (source.length % blockLength);
	
	        for (int i = 0; i < end; i = i + blockLength) {
	            for (int j = 0; j < blockLength; j++) {
	                try {
	                    // Each byte is XORed with the key byte at its position in the block; an
	                    // exception for one byte is ignored and that byte of dest is left
	                    // unchanged.
	                    dest[i + j] = (byte) (source[i + j] ^ key[j]);
	                }
	                catch (Exception e) {
	
	                }
	
	            }
	        }
	
	        // The leftover bytes use the start of the key, so for length 10 and blockLength 4,
	        // bytes 8 and 9 take key[0] and key[1].
	        for (int i = 1; i <= source.length - end; i++) {
	            dest[end + i - 1] = (byte) (source[end + i - 1] ^ key[i - 1]);
	        }
	
	        // dest is filled in place and returned, so it must be at least as long as source.
	        return dest;
	    }
}
