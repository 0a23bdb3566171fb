/*
 * Stops the playback service and shows the sleep-time message when a broadcast arrives, but only
 * while the shared static player exists and is playing.
 */
package anti.rain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class RainyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(RainyService.sMediaPlayer != null && RainyService.sMediaPlayer.isPlaying()){
			context.stopService(new Intent(context, RainyService.class));
			Toast.makeText(context, context.getString(R.string.sleep_time), Toast.LENGTH_SHORT).show();
		}
	}
}
