/*
 * Plays sound through static state. Effects go through a SoundPool built by the SoundLoader thread
 * that init starts, and music goes through one MediaPlayer recreated for each track. Looping
 * effect streams are tracked in two parallel lists so pauseAll, resumeAll and stopAllStreams can
 * reach them. The paused flag makes music that starts while paused pause at once. init must run
 * first, since it supplies the context both players use.
 */
package com.renrolia.sweetandbubbleads;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;

public final class SoundManager {

	public static boolean soundEnabled = true;
	static SoundPool soundPool;
	static Context context;
	private static MediaPlayer musicPlayer;
	private static float musicVolume, sfxVolume;
	public static boolean musicOn, sfxOn, paused;
	/**
	 * Position in this array is the index passed to playSfx; through sfxCount, its length also
	 * sets the pool's maximum simultaneous streams.
	 */
	static final int[] sfxResIds = {
		R.raw.fx_select,
		R.raw.fx_change_option,
		R.raw.fx_money,
		R.raw.fx_grageas,
		R.raw.fx_invalid_option,
		R.raw.fx_elastic_but,
		R.raw.fx_colision,
		R.raw.fx_open_item,
		R.raw.fx_close_item,
		R.raw.fx_shoot,
		R.raw.fx_explosion,
		R.raw.fx_aviso_barra_llena,
		R.raw.fx_temblor,
		R.raw.fx_punch,
		R.raw.fx_game_laser,
		R.raw.fx_game_win,
		R.raw.fx_game_lose,
		R.raw.fx_world_show_house,
		R.raw.fx_world_level_lock,
		R.raw.fx_world_change_world,
		R.raw.fx_world_boing,
		R.raw.fx_ready,
		R.raw.fx_go,
		R.raw.fx_nice,
		R.raw.fx_awesome,
		R.raw.fx_sweetmania,
		R.raw.fx_score,
		R.raw.fx_platform_down,
		R.raw.fx_platform_up,
		R.raw.fx_message,	
		R.raw.fx_click_button,
		R.raw.fx_whistle_1,
		R.raw.fx_laught_girl,
		R.raw.fx_laught_box,
		R.raw.fx_game_evil_laught,
		R.raw.fx_extra_nice,
		R.raw.fx_extra_awesome,
		R.raw.fx_extra_sweetmania,
	};
	
	static final byte sfxCount = (byte)sfxResIds.length;
	/**
	 * Stream IDs and their sound indexes sit at the same positions in these two lists, and only
	 * looping streams are added.
	 */
	private static ArrayList activeStreams = new ArrayList();
	private static ArrayList activeStreamSounds = new ArrayList();
	
	static
	{
		paused = false;
	}
	
	
	public SoundManager() {}
		public static float getMusicVolume()
		{
			return musicVolume;
		}

		/**
		 * The sound ID used is the index plus one, matching the order in which SoundLoader loads
		 * sfxResIds. Returns 0 when sound is disabled, the index is negative or play throws; a
		 * loop count of -1 repeats until the stream is stopped.
		 */
		private static int playStream(int pSoundIndex, float pLeftVolume, float pRightVolume, boolean pLoop) {
		int i = 0;
		if(soundEnabled && pSoundIndex >= 0) 
		{
			try
			{
				i = soundPool.play(pSoundIndex+1, pLeftVolume, pRightVolume, 1, pLoop ? -1 : 0, 1.0f);
				if(pLoop)
				{
					activeStreams.add(i);
					activeStreamSounds.add(pSoundIndex);
				}
			}catch(Exception ex){ }
		}
		return i;
		}        

		/**
		 * Volumes below 0.05 snap to 0 and turn effects off, and volumes above 0.95 snap to 1,
		 * e.g. 0.97 becomes 1.
		 */
		public static void setSfxVolume(float pVolume) {
			if (pVolume < 0.05f) {
				pVolume = 0;
				sfxOn = false;
			} else {
				sfxOn = true;
				if(pVolume > 0.95f)
					pVolume = 1;
			}
			sfxVolume =  pVolume;
		}

		/**
		 * Going below 0.05 stops the player, which also sets currentMusic to -1. The caller
		 * therefore passes the track to restart when the volume rises again while music is off.
		 */
		public static void setMusicVolume(float pVolume, int currentMusic) {
			if (pVolume < 0.05) {
				musicOn = false;
				stopMusic();
				musicVolume = 0;
			}else{
				if(pVolume > 0.95)
					pVolume = 1;
				musicVolume = pVolume;
				if(musicPlayer!=null) 
				{
					musicPlayer.setVolume(musicVolume, musicVolume);
				}
				if (!musicOn) {
					musicOn = true;
					if(currentMusic>=0)
						playMusic(currentMusic, true);
				} 
			}			
		}

		public static void pauseStream(int id) {
			soundPool.pause(id);
		}

		public static int currentMusic = -1;
		
		private static final int[] musicResIds = {R.raw.mainmenu, R.raw.world, R.raw.ingame, R.raw.win, R.raw.lose};
		
		public static  void playMusic(int pIndex, boolean pLoop) {
			if(soundEnabled)
			{
			try {
				if(musicPlayer != null)
				{
					// Asking for the track already playing keeps it going instead of restarting
					// it.
					if(currentMusic == pIndex && musicPlayer.isPlaying())
					{
						return;
					}
					stopMusic();
				}
				musicPlayer = MediaPlayer.create(context, musicResIds[pIndex]);
				musicPlayer.setVolume(musicVolume, musicVolume);
				musicPlayer.setLooping(pLoop);
				musicPlayer.start();
				currentMusic = pIndex;
				if (paused) {
					pauseMusic();
				}
			} catch (Exception e) {
				// Any failure here, such as an index outside musicResIds, leaves no track marked
				// as current.
				currentMusic = -1;
			} 
			} 
		}

		public static void init(Context pGameContext) {
			context = pGameContext;
			SoundLoader sl = new SoundLoader();
			musicVolume = 1.0f;
			sfxVolume = 1.0f;
			musicOn = true;
			sfxOn = true;
			sl.start();
		}

		public static float getSfxVolume() {
			return sfxVolume;
		}

		public static int playSfx(int pIndex, boolean pLoop) {
			return playStream(pIndex, sfxVolume, sfxVolume, pLoop);
		}

		public static void resumeStream(int id) {
			soundPool.resume(id);			
		}

		public static void stopMusic() {
			try{
				if (musicPlayer != null) {
					musicPlayer.stop();
					// After release the player cannot be reused, so it is nulled and the next
					// playMusic creates a new one.
					musicPlayer.reset();
					musicPlayer.release();
					musicPlayer = null;
				}
				currentMusic = -1;
			}catch(Exception ex){}
		}

		public static void stopStream(int id) {
			soundPool.stop(id);
			// index is an int, so remove treats it as a position, and both lists lose the same
			// slot.
			int index = activeStreams.indexOf(id);
			if(index != -1)
		   {
			   activeStreams.remove(index);
			   activeStreamSounds.remove(index);
		   }
		}

		public static void stopAllStreams() {
			for(int i=0;i<activeStreams.size();i++)
		   {
			   soundPool.stop((Integer) activeStreams.get(i));
		   }
		   activeStreams.clear();
		   activeStreamSounds.clear();
		}

		/**
		 * One-shot effects are not in activeStreams, so only looping streams and music are paused.
		 */
		public static void pauseAll() {
			pauseMusic();
			for(int i=0;i<activeStreams.size();i++)
		   {
			   soundPool.pause((Integer) activeStreams.get(i));
		   }
			paused = true;
		}

		public static void resumeAll() {
			try{
			if (musicPlayer != null) {
				musicPlayer.start();
			}
			}catch(Exception ex){}
			for(int i=0;i<activeStreams.size();i++)
		   {
			   soundPool.resume((Integer) activeStreams.get(i));
		   }
			paused = false;
		}

		public static void stopAll() {
			stopMusic();
			stopAllStreams();
		}

		public static void release() {
			try{
				// After this, playSfx returns 0 until init builds a new pool.
				soundPool.release();
				soundPool = null;
				if (musicPlayer != null) musicPlayer.release();
				musicPlayer = null;
			}catch(Exception ex){}
		}
		
		public static void noOp()
		{
			
		}
		
		private static void pauseMusic()
		{
			try{
			if(musicPlayer!=null)
				musicPlayer.pause();
			}catch(Exception ex){}
		}
	}
