/*
 * Runs the main screen of a sleep-sound player: a list of twelve named sounds, a play/pause
 * button, a background image that cycles, a sleep timer, and in-app purchases that unlock the
 * later list entries. Tapping a free entry or an owned one sets mSelectedType and saves its
 * ordinal; if RainyService's shared player is playing, the service is also restarted with the new
 * sound in SOUND_EXTRA. Tapping a locked entry launches a purchase flow instead. Ownership lives
 * in the mSoundNPurchased flags: onCreate seeds them from the "prefs" file, the billing inventory
 * query overwrites them, and finished purchases set them, and each change redraws the list and
 * saves the flags back. The chosen sound and background index live in a second preference file
 * named after the class. The alarm receiver is registered in onResume and unregistered in onPause,
 * and the billing helper is disposed in onDestroy.
 */
package anti.rain;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import anti.rain.util.IabHelper;
import anti.rain.util.IabResult;
import anti.rain.util.Inventory;
import anti.rain.util.Purchase;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class RainyActivity extends Activity {

    /**
     * SKU strings handed to the billing helper. SOUND_1 pairs with list position 5, SOUND_2 with
     * position 6, and so on up to SOUND_7 at position 11.
     */
    private static final String SKU_PURCHASABLE_SOUND_1 = "1";
    private static final String SKU_PURCHASABLE_SOUND_2 = "2";
    private static final String SKU_PURCHASABLE_SOUND_3 = "3";
    private static final String SKU_PURCHASABLE_SOUND_4 = "4";
    private static final String SKU_PURCHASABLE_SOUND_5 = "5";
    private static final String SKU_PURCHASABLE_SOUND_6 = "6";
    private static final String SKU_PURCHASABLE_SOUND_7 = "7";
    private static final String SKU_PURCHASABLE_SOUND_8 = "8";
    private static final String SKU_PURCHASABLE_SOUND_9 = "9";
    private static final String SKU_PURCHASABLE_SOUND_10 = "10";
    /**
     * Handed to the IabHelper constructor in onCreate.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Keys in the class-named preference file. SELECTED_SOUND holds a SOUND_TYPE ordinal and
     * BACKGROUND_INDEX holds an index into mBackgroundResourceIds.
     */
    public static final String SELECTED_SOUND = "SELECTED_SOUND";
    public static final String BACKGROUND_INDEX = "BACKGROUND_INDEX";
    /**
     * Opened in onCreate before anything reads it. Purchase flags are kept apart, in the file
     * named "prefs".
     */
    private SharedPreferences mSharedPreferences;
    /**
     * True once a sound is owned. The adapter and the click handler read the first seven flags to
     * choose between playing a sound and starting its purchase.
     */
    private boolean mSound1Purchased;
    private boolean mSound2Purchased;
    private boolean mSound3Purchased;
    private boolean mSound4Purchased;
    private boolean mSound5Purchased;
    private boolean mSound6Purchased;
    private boolean mSound7Purchased;
    private boolean mSound8Purchased;
    private boolean mSound9Purchased;
    private boolean mSound10Purchased;

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView soundName;
        public ImageView lock;
    }

    /**
     * Builds list rows from the sound names and puts a lock over positions 5 to 11 while their
     * flags are false. The -1 text view id is never used, because getView inflates its own row
     * layout.
     */
    public class SoundAdapter extends ArrayAdapter<String> {

        public SoundAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means there is no row to recycle, so a new row is inflated and
            // its holder attached; otherwise the holder stored earlier is reused.
            if (convertView == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because the ListView adds the returned row itself.
                convertView = layoutInflater.inflate(R.layout.sound_item, parent, false);
                holder = new ViewHolder();
                holder.soundName  = (TextView) convertView.findViewById(R.id.file_name);
                holder.lock  = (ImageView) convertView.findViewById(R.id.lock);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final String item = getItem(position);
            if(holder!=null) {
                holder.soundName.setText(item);
                // Cleared first because a recycled row may still show the lock from the position
                // it held before; positions 0 to 4 keep it cleared.
                holder.lock.setImageResource(0);
                // locked sounds show a lock icon until purchased
                switch (position) {
                    // Example: position 5 shows the lock while mSound1Purchased is false. After a
                    // purchase, notifyDataSetChanged redraws the row with resource 0, which means
                    // no image.
                    case 5:
                        holder.lock.setImageResource(mSound1Purchased ? 0 : R.drawable.lock);
                        break;
                    case 6:
                        holder.lock.setImageResource(mSound2Purchased ? 0 : R.drawable.lock);
                        break;
                    case 7:
                        holder.lock.setImageResource(mSound3Purchased ? 0 : R.drawable.lock);
                        break;
                    case 8:
                        holder.lock.setImageResource(mSound4Purchased ? 0 : R.drawable.lock);
                        break;
                    case 9:
                        holder.lock.setImageResource(mSound5Purchased ? 0 : R.drawable.lock);
                        break;
                    case 10:
                        holder.lock.setImageResource(mSound6Purchased ? 0 : R.drawable.lock);
                        break;
                    case 11:
                        holder.lock.setImageResource(mSound7Purchased ? 0 : R.drawable.lock);
                        break;
                }
            }
            return convertView;
        }
    }

    private ListView mListView;
    private ImageButton mPlayButton;
    private TextView mCurrentSound;
    private ImageView mBackground;

    private int[] mBackgroundResourceIds;
    private int mSelectedBackgroundIndex;

    private SoundAdapter mSoundAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, so the action bar lies over the background
        // image instead of pushing the layout down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        final ActionBar actionBar = getActionBar();
        if(actionBar!= null) {
            // parseColor reads the eight hex digits as ARGB, so the bar is a partly transparent
            // black over the image.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        }
            // Setup is asynchronous and the inventory query starts only if it succeeds. Until that
            // query returns, the flags read below from "prefs" decide which rows are locked.
            mHelper = new IabHelper(this, BASE_64_ENCODED_PUBLIC_KEY);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        // IAB is set up; query the inventory of owned items.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }

                }
            });
        // our values will default to being false.
        mSound1Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound1Purchased", false);
        mSound2Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound2Purchased", false);
        mSound3Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound3Purchased", false);
        mSound4Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound4Purchased", false);
        mSound5Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound5Purchased", false);
        mSound6Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound6Purchased", false);
        mSound7Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound7Purchased", false);
        mSound8Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound8Purchased", false);
        mSound9Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound9Purchased", false);
        mSound10Purchased = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("sound10Purchased", false);
        // All view lookups below depend on this layout having been inflated first.
        setContentView(R.layout.main);
        // Starts loading an ad, then schedules a check 2500 ms later that shows the ad only if it
        // has finished loading by then.
        requestInterstitial();
        showInterstitialIfReady();
        mSharedPreferences = getSharedPreferences(getClass().getName(), MODE_PRIVATE);
        // Defaults to 1 when nothing is stored. The value indexes the array below directly, so it
        // must stay under its length of 7.
        mSelectedBackgroundIndex = mSharedPreferences.getInt(BACKGROUND_INDEX, 1);
        // Order matters: BACKGROUND_INDEX stores positions in this array, so reordering it changes
        // which image a saved index shows.
        mBackgroundResourceIds = new int[]{
          R.drawable.rainy1,
          R.drawable.rainy2,
          R.drawable.rainy3,
          R.drawable.rainy4,
          R.drawable.rainy5,
          R.drawable.rainy6,
          R.drawable.rainy7
        };
        mCurrentSound = (TextView) findViewById(R.id.current_sound);
        mBackground = (ImageView) findViewById(R.id.imageView);
        mBackground.setImageResource(mBackgroundResourceIds[mSelectedBackgroundIndex]);
        mListView = (ListView) findViewById(R.id.list);
        mSoundAdapter = new SoundAdapter(this, -1);
        // Insertion order fixes list positions 0 to 11. The click switch, the adapter's lock
        // switch and onSelectedTextChanged all assume this order; for example, "Misting Rain" at
        // position 5 is MIST and SKU 1.
        mSoundAdapter.add("Classic Rainy Day");
        mSoundAdapter.add("White Noise");
        mSoundAdapter.add("Brown Noise");
        mSoundAdapter.add("Pink Noise");
        mSoundAdapter.add("Pure Rain");
        mSoundAdapter.add("Misting Rain");
        mSoundAdapter.add("Distant Thunderstorm");
        mSoundAdapter.add("Ocean Thunderstorm");
        mSoundAdapter.add("Forest Thunderstorm");
        mSoundAdapter.add("Light Rain And Thunder");
        mSoundAdapter.add("Blizzard");
        mSoundAdapter.add("Crackling Fire");
        mListView.setAdapter(mSoundAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 select at once. Positions 5 to 11 select only when the matching
                // flag is set; otherwise they start that sound's purchase flow and leave
                // mSelectedType unchanged.
                switch (position) {
                    case 0:
                        mSelectedType = SOUND_TYPE.RAIN;
                        onSoundSelected();
                        break;
                    case 1:
                        mSelectedType = SOUND_TYPE.WHITE_NOISE;
                        onSoundSelected();
                        break;
                    case 2:
                        mSelectedType = SOUND_TYPE.BROWN_NOISE;
                        onSoundSelected();
                        break;
                    case 3:
                        mSelectedType = SOUND_TYPE.PINK_NOISE;
                        onSoundSelected();
                        break;
                    case 4:
                        mSelectedType = SOUND_TYPE.GAPLESS_RAIN;
                        onSoundSelected();
                        break;
                    case 5:
                        if(mSound1Purchased){
                            mSelectedType = SOUND_TYPE.MIST;
                            onSoundSelected();
                        }else{
                            startPurchaseFlowSound1();
                        }
                        break;
                    case 6:
                        if(mSound2Purchased){
                            mSelectedType = SOUND_TYPE.DISTANT_THUNDERSTORM;
                            onSoundSelected();
                        }else{
                            startPurchaseFlowSound2();
                        }
                        break;
                    case 7:
                        if(mSound3Purchased){
                            mSelectedType = SOUND_TYPE.OCEAN_THUNDERSTORM;
                            onSoundSelected();
                        }else{
                            startPurchaseFlowSound3();
                        }
                        break;
                    case 8:
                        if (mSound4Purchased) {
                            mSelectedType = SOUND_TYPE.FOREST_THUNDERSTORM;
                            onSoundSelected();
                        } else {
                            startPurchaseFlowSound4();
                        }
                        break;
                    case 9:
                        if (mSound5Purchased) {
                            mSelectedType = SOUND_TYPE.LIGHT_RAIN_AND_THUNDER;
                            onSoundSelected();
                        } else {
                            startPurchaseFlowSound5();
                        }
                        break;
                    case 10:
                        if (mSound6Purchased) {
                            mSelectedType = SOUND_TYPE.BLIZZARD;
                            onSoundSelected();
                        } else {
                            startPurchaseFlowSound6();
                        }
                        break;
                    case 11:
                        if (mSound7Purchased) {
                            mSelectedType = SOUND_TYPE.FIRE;
                            onSoundSelected();
                        } else {
                            startPurchaseFlowSound7();
                        }
                        break;
                }
            }
        });
        mPlayButton = (ImageButton) findViewById(R.id.playBtn);
        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback state is read from RainyService's static player, not tracked here, so
                // the button follows playback that started before this activity existed.
                if (RainyService.sMediaPlayer !=null && RainyService.sMediaPlayer.isPlaying()) {
                    // The icon shows the next action: play after stopping, pause after starting.
                    mPlayButton.setImageResource(R.drawable.play4);
                    stopService(new Intent(RainyActivity.this, RainyService.class));
                } else {
                    mPlayButton.setImageResource(R.drawable.pause1);
                    final Intent i = new Intent(RainyActivity.this, RainyService.class);
                    // The enum is sent as a Serializable extra under SOUND_EXTRA.
                    i.putExtra(SOUND_EXTRA, mSelectedType);
                    startService(i);
                }

            }
        });
        // Sets the starting icon to match actual playback each time the activity is created.
        if (RainyService.sMediaPlayer !=null && RainyService.sMediaPlayer.isPlaying()) {
            mPlayButton.setImageResource(R.drawable.pause1);
        } else {
            mPlayButton.setImageResource(R.drawable.play4);
        }
        // The stored ordinal indexes values() directly, so its meaning depends on SOUND_TYPE's
        // declaration order; RAIN's ordinal 0 is the default. Example: a stored 5 gives MIST.
        int selected = mSharedPreferences.getInt(SELECTED_SOUND, SOUND_TYPE.RAIN.ordinal());
        mSelectedType = SOUND_TYPE.values()[selected];
        // Only the label is refreshed here; unlike onSoundSelected, nothing is saved and the
        // service is not restarted.
        onSelectedTextChanged();

    }
    /**
     * Matches the ACTION_NAME broadcast that the sleep timer's first alarm sends.
     */
    private IntentFilter myFilter = new IntentFilter(ACTION_NAME);
    @Override
    public void onResume(){
        super.onResume();
        // Registered only while the activity is in the foreground, so a timer that fires while it
        // is paused does not reach this receiver.
        this.registerReceiver(alarmReceiver, myFilter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(alarmReceiver);
    }

    // resets the play button when the sleep timer fires
    BroadcastReceiver alarmReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the icon changes here.
            mPlayButton.setImageResource(R.drawable.play4);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling mHelper makes both billing listeners return early if a result arrives after the
        // activity is gone.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        // Drops the pending ad check, so it neither holds this activity nor shows an ad from it.
        mHandler.removeCallbacksAndMessages(null);
        // Shows an ad that has already loaded, then starts loading another one.
        if(mInterstitial!=null && mInterstitial.isReady()) {
            mInterstitial.show();
            requestInterstitial();
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.cycle:
                // Wraps from the last index back to 0. With 7 images, index 6 goes to 0 and index
                // 2 goes to 3.
                if(mSelectedBackgroundIndex == (mBackgroundResourceIds.length-1)){
                    mSelectedBackgroundIndex = 0;
                }else{
                    mSelectedBackgroundIndex++;
                }
                mBackground.setImageResource(mBackgroundResourceIds[mSelectedBackgroundIndex]);
                // commit writes synchronously, so the choice is there for the next onCreate.
                mSharedPreferences.edit().putInt(BACKGROUND_INDEX, mSelectedBackgroundIndex).commit();
                break;
            case R.id.sleep:
                final Dialog dialog = new Dialog(this);
                dialog.setTitle(getString(R.string.select_minutes));
                dialog.setContentView(R.layout.number_picker_dialog);

                final Button setButton = (Button) dialog.findViewById(R.id.set);
                final Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
                // The range is 1 to 1500 minutes, starting at 5. Wrapping is off, so the wheel
                // stops at both ends instead of jumping from 1500 back to 1.
                numberPicker.setMinValue(1);
                numberPicker.setMaxValue(1500);
				numberPicker.setValue(5);
				numberPicker.setWrapSelectorWheel(false);
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// Converts minutes to milliseconds. Picking 5 adds 300000 to now; the
						// maximum, 1500, gives 90,000,000, which still fits the int product before
						// it is widened to long.
						final long timeMillis = System.currentTimeMillis() + (numberPicker.getValue() * 60000);
						// First alarm: a one-shot ACTION_NAME broadcast with request code 0, which
						// alarmReceiver picks up while the activity is resumed.
						final Intent i = new Intent(ACTION_NAME);
						final PendingIntent intent = PendingIntent.getBroadcast(RainyActivity.this, 0, i, PendingIntent.FLAG_ONE_SHOT);
						final AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						manager.set(AlarmManager.RTC_WAKEUP, timeMillis, intent);


						// Second alarm, at the same time, is addressed to RainyReceiver with
						// request code 1. The distinct codes keep the two PendingIntents apart,
						// and because the PendingIntent is the same on each setting, setting the
						// timer again reschedules this alarm.
						final Intent alarmReceiverIntent = new Intent(RainyActivity.this, RainyReceiver.class);
						final PendingIntent pending = PendingIntent.getBroadcast(RainyActivity.this, 1, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						manager.set(AlarmManager.RTC_WAKEUP, timeMillis, pending);
                        // The toast repeats the picked minute count, read again from the picker.
                        Toast.makeText(RainyActivity.this, "White Noise - Rainy Day will shutdown " + numberPicker.getValue() + " minutes from now", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
		}
		// Returns true for every item, including items not handled above.
		return true;
	}


	/**
	 * Ordinals are saved under SELECTED_SOUND, so inserting or reordering values changes what a
	 * stored number means.
	 */
	public enum SOUND_TYPE{
        RAIN, WHITE_NOISE, BROWN_NOISE, PINK_NOISE, GAPLESS_RAIN, MIST, DISTANT_THUNDERSTORM, OCEAN_THUNDERSTORM, FOREST_THUNDERSTORM, LIGHT_RAIN_AND_THUNDER, BLIZZARD, FIRE
    }
    /**
     * SOUND_EXTRA keys the sound sent to RainyService; ACTION_NAME is the sleep-timer broadcast
     * action.
     */
    public static final String SOUND_EXTRA = "SOUND_EXTRA";
	public static final String ACTION_NAME = "RainyAction";
	/**
	 * Bound to the main thread's looper, because the field initializer runs when the activity is
	 * built on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The current choice; onCreate overwrites it with the saved ordinal.
	 */
	public SOUND_TYPE mSelectedType = SOUND_TYPE.RAIN;

    /**
     * These labels must match the adapter strings for the same positions.
     */
    private void onSelectedTextChanged() {
        switch (mSelectedType) {
            case RAIN:
                mCurrentSound.setText("Classic Rainy Day");
                break;
            case WHITE_NOISE:
                mCurrentSound.setText("White Noise");
                break;
            case BROWN_NOISE:
                mCurrentSound.setText("Brown Noise");
                break;
            case PINK_NOISE:
                mCurrentSound.setText("Pink Noise");
                break;
            case GAPLESS_RAIN:
                mCurrentSound.setText("Pure Rain");
                break;
            case MIST:
                mCurrentSound.setText("Misting Rain");
                break;
            case DISTANT_THUNDERSTORM:
                mCurrentSound.setText("Distant Thunderstorm");
                break;
            case OCEAN_THUNDERSTORM:
                mCurrentSound.setText("Ocean Thunderstorm");
                break;
            case FOREST_THUNDERSTORM:
                mCurrentSound.setText("Forest Thunderstorm");
                break;
            case LIGHT_RAIN_AND_THUNDER:
                mCurrentSound.setText("Light Rain And Thunder");
                break;
            case BLIZZARD:
                mCurrentSound.setText("Blizzard");
                break;
            case FIRE:
                mCurrentSound.setText("Crackling Fire");
                break;
        }
    }

    private void onSoundSelected() {
        onSelectedTextChanged();
        // Saves the ordinal that onCreate reads back on the next launch.
        mSharedPreferences.edit().putInt(SELECTED_SOUND, mSelectedType.ordinal()).commit();
        // restart playback with the new sound if something is playing
        if (RainyService.sMediaPlayer !=null && RainyService.sMediaPlayer.isPlaying()) {
            // The service is stopped before the new start intent carrying the new SOUND_EXTRA is
            // sent.
            stopService(new Intent(RainyActivity.this, RainyService.class));
            final Intent i = new Intent(RainyActivity.this, RainyService.class);
            i.putExtra(SOUND_EXTRA, mSelectedType);
            startService(i);
        }
    }

    // The helper object
    private IabHelper mHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // A disposed helper or a failed query leaves the flags as they were loaded from "prefs".
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null || result.isFailure()) return;
            Purchase sound1Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_1);
            Purchase sound2Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_2);
            Purchase sound3Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_3);
            Purchase sound4Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_4);
            Purchase sound5Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_5);
            Purchase sound6Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_6);
            Purchase sound7Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_7);
            Purchase sound8Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_8);
            Purchase sound9Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_9);
            Purchase sound10Purchase = inventory.getPurchase(SKU_PURCHASABLE_SOUND_10);
            // is the purchases null ? That means that you never bought the content.
            mSound1Purchased = sound1Purchase != null;
            mSound2Purchased = sound2Purchase != null;
            mSound3Purchased = sound3Purchase != null;
            mSound4Purchased = sound4Purchase != null;
            mSound5Purchased = sound5Purchase != null;
            mSound6Purchased = sound6Purchase != null;
            mSound7Purchased = sound7Purchase != null;
            mSound8Purchased = sound8Purchase != null;
            mSound9Purchased = sound9Purchase != null;
            mSound10Purchased = sound10Purchase != null;
            // Every flag is reassigned from the inventory, so a true loaded from "prefs" becomes
            // false when the inventory lacks that SKU. The rows are then redrawn and the result
            // saved.
            mSoundAdapter.notifyDataSetChanged();
            savePurchasedSoundsToPrefs();
        }
    };
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // On a disposed helper or a failed result nothing changes and the sound stays locked.
            if (mHelper == null || result.isFailure()) return;


            // Only the flag whose SKU equals the purchase's SKU is set, and flags are never
            // cleared here. Example: buying SKU "3" after a tap on position 7 unlocks Ocean
            // Thunderstorm.
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_1)) {
                mSound1Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_2)) {
                mSound2Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_3)) {
                mSound3Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_4)) {
                mSound4Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_5)) {
                mSound5Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_6)) {
                mSound6Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_7)) {
                mSound7Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_8)) {
                mSound8Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_9)) {
                mSound9Purchased = true;
            }
            if (info.getSku().equals(SKU_PURCHASABLE_SOUND_10)) {
                mSound10Purchased = true;
            }
            mSoundAdapter.notifyDataSetChanged();
            savePurchasedSoundsToPrefs();
        }
    };

    /**
     * All puts go to one editor, so each commit writes everything put so far. After the last
     * commit, all ten keys in "prefs" match the fields that onCreate reads back.
     */
    private void savePurchasedSoundsToPrefs(){
        SharedPreferences.Editor editor = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("sound1Purchased",mSound1Purchased).commit();
        editor.putBoolean("sound2Purchased",mSound2Purchased).commit();
        editor.putBoolean("sound3Purchased",mSound3Purchased).commit();
        editor.putBoolean("sound4Purchased",mSound4Purchased).commit();
        editor.putBoolean("sound5Purchased",mSound5Purchased).commit();
        editor.putBoolean("sound6Purchased",mSound6Purchased).commit();
        editor.putBoolean("sound7Purchased",mSound7Purchased).commit();
        editor.putBoolean("sound8Purchased",mSound8Purchased).commit();
        editor.putBoolean("sound9Purchased",mSound9Purchased).commit();
        editor.putBoolean("sound10Purchased",mSound10Purchased).commit();
    }






    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the helper, so a purchase flow launched from this activity can
        // finish and reach mPurchaseFinishedListener.
        if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
    }



    // Each sound starts its purchase flow with its own request code.
    public void startPurchaseFlowSound1() {
        // Request code 10001 ties this flow's result to the helper's handling in onActivityResult;
        // the last argument is the payload string.
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_1, 10001, mPurchaseFinishedListener, "");
    }

    public void startPurchaseFlowSound2() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_2, 10002, mPurchaseFinishedListener, "");
    }
    public void startPurchaseFlowSound3() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_3, 10003, mPurchaseFinishedListener, "");
    }
    public void startPurchaseFlowSound4() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_4, 10004, mPurchaseFinishedListener, "");
    }
    public void startPurchaseFlowSound5() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_5, 10005, mPurchaseFinishedListener, "");
    }
    public void startPurchaseFlowSound6() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_6, 10006, mPurchaseFinishedListener, "");
    }
    public void startPurchaseFlowSound7() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_7, 10007, mPurchaseFinishedListener, "");
    }
    public void startPurchaseFlowSound8() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_8, 10008, mPurchaseFinishedListener, "");
    }
    public void startPurchaseFlowSound9() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_9, 10009, mPurchaseFinishedListener, "");
    }
    public void startPurchaseFlowSound10() {
        mHelper.launchPurchaseFlow(this, SKU_PURCHASABLE_SOUND_10, 10010, mPurchaseFinishedListener, "");
    }

    private InterstitialAd mInterstitial;
    /**
     * Replaces mInterstitial with a new ad and starts loading it; isReady stays false until
     * loading finishes.
     */
    public void requestInterstitial() {
        mInterstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");

        AdRequest interstitialRequest = new AdRequest();
        mInterstitial.loadAd(interstitialRequest);
    }
    public void showInterstitialIfReady() {
        // Runs once on the main thread 2500 ms later, unless onDestroy drops it first, and
        // removeCallbacks drops any other pending post of this same runnable. If the ad has not
        // loaded by then, it is not shown and no retry is scheduled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                if(mInterstitial!=null && mInterstitial.isReady()) {
                    mInterstitial.show();
                    requestInterstitial();
                }

            }
        }, 2500);
    }


}
