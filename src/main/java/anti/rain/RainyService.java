/*
 * Plays one looping raw sound picked from the start intent's sound-type extra through a single
 * static MediaPlayer. The first start creates the player; later starts reset and reload it, so a
 * new choice replaces the current sound.
 */
package anti.rain;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import anti.rain.RainyActivity.SOUND_TYPE;

public class RainyService extends Service {
	
	/**
	 * Read by RainyReceiver to decide whether to stop the service; onDestroy leaves it non-null,
	 * so restarts take the reuse branch.
	 */
	public static MediaPlayer sMediaPlayer;
	private static String TAG = RainyService.class.getSimpleName();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		int sound;
		SOUND_TYPE type = (SOUND_TYPE) intent.getSerializableExtra(RainyActivity.SOUND_EXTRA);
		
		if(type == SOUND_TYPE.RAIN){
			sound = R.raw.rain4;
		} else if(type == SOUND_TYPE.WHITE_NOISE){
			sound = R.raw.whitenoise4;
		} else if(type == SOUND_TYPE.BROWN_NOISE){
			sound = R.raw.brownnoise2;
		} else if(type == SOUND_TYPE.PINK_NOISE){
			sound = R.raw.pinknoise3;
		} else if(type == SOUND_TYPE.GAPLESS_RAIN){	
			sound = R.raw.gaplessrain;
		} else if(type == SOUND_TYPE.MIST){	
			sound = R.raw.mist2;		
		} else if(type == SOUND_TYPE.DISTANT_THUNDERSTORM){	
			sound = R.raw.thunderstorm;		
		} else if(type == SOUND_TYPE.OCEAN_THUNDERSTORM){	
			sound = R.raw.ocean;		
		} else if(type == SOUND_TYPE.FOREST_THUNDERSTORM){	
			sound = R.raw.forest;		
		} else if(type == SOUND_TYPE.LIGHT_RAIN_AND_THUNDER){	
			sound = R.raw.light;	
		} else if(type == SOUND_TYPE.BLIZZARD){	
			sound = R.raw.blizzard;	
		} else {
			// Any type not matched above, including a missing extra that yields null, plays the
			// fire sound.
			sound = R.raw.fire;	
		}
		
		if(sMediaPlayer == null){
			sMediaPlayer = MediaPlayer.create(this, sound);
			sMediaPlayer.setLooping(true);
			sMediaPlayer.start();
		} else {
		    AssetFileDescriptor afd = getResources().openRawResourceFd(sound);
			try {
				// Reset returns the player to its idle state, which setDataSource requires before
				// the new file is loaded and prepared.
				sMediaPlayer.reset();
			    sMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
			            afd.getDeclaredLength());
			    sMediaPlayer.prepare();
				sMediaPlayer.setLooping(true);
				sMediaPlayer.start();

			    afd.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Toast.makeText(this, "Unable to play sound, please restart application", Toast.LENGTH_SHORT).show();
			}
		}

	    
		// Asks the system to restart the service with the last intent if its process is killed.
		return START_REDELIVER_INTENT;
	}
	
	public void onDestroy() {
		sMediaPlayer.stop();
	}

}
