/*
 * Turns the device into a siren: on creation the window is forced to full brightness, and a button
 * toggles a looping siren sound at the music stream's maximum volume. The button listener checks
 * the player's isPlaying state, then either pauses the current player or has playSong replace it
 * with a fresh one, and swaps the button image to match. The options menu changes the brightness
 * image, opens a dialog that links to a market search, or closes the activity. The player field is
 * shared by the click handler and the lifecycle callbacks, which release it and set it to null, so
 * each user of it checks for null first.
 */
package com.tornelor.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

//setContentView(R.layout.main);のrは 別ファイル処理である
public class MainActivity extends Activity implements
OnClickListener, OnCompletionListener {

	// 音源の再生/停止を設定
    private MediaPlayer mMediaPlayer = null;
    public ImageView mbrightness_Image;
    private int mSelectorFlag = 2;

  //ボタン　
	private ImageButton btn_siren = null;

	private void audioManagerConfig() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Sets the music stream to its device-specific maximum index before every start, and flag
		// 0 means no volume UI is shown, so any lower level the user chose while stopped is
		// silently overridden.
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

	}

	private void brightnessConfig() {

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The full-brightness override applies only to this window while it is showing and does
		// not change the system brightness setting.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		window.setAttributes(lp);
	}

	private void brightnessImageSelect(){
		 if(mSelectorFlag ==1){
			 mbrightness_Image.setAlpha(0);
		 }
		 mSelectorFlag = 2;
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

    	brightnessConfig();

    	// btn_sirenのIDを設定
        btn_siren = (ImageButton) findViewById(R.id.btn_siren);
        mbrightness_Image= (ImageView)findViewById(R.id.brightness_Image);


        //OnClickListene : リスナーイベントをクリックすると
        //スピーカーON/OFFを切り替わる
        //
        // setOnCompletionListener : 再生終了を通知

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);

        //ボタン取得
        btn_siren.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

					// A paused or null player falls through to the else branch, so pressing after
					// a pause restarts the siren from the beginning with a new player rather than
					// resuming.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						if (mMediaPlayer != null) {
							Toast.makeText(
									getBaseContext(),
									"play stopped",
									Toast.LENGTH_SHORT).show();

									mMediaPlayer.pause();
								btn_siren.setImageResource(R.drawable.siren_n);
							}
					} else {
							Toast.makeText(
									getBaseContext(),
									"play started",
									Toast.LENGTH_SHORT).show();

									audioManagerConfig();

									playSong();
								btn_siren.setImageResource(R.drawable.siren_f);
					}

			}
		});

    }

    public void onClick(View v) {
    }

	public void playSong() {
		try {
				// Each start releases the old player and builds a new one from the raw resource, so
				// a paused player is never resumed and the completion listener set in onCreate is
				// not carried over.
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
				}
				mMediaPlayer = MediaPlayer.create(this, R.raw.siren);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// With looping on, the sound only ends when paused, stopped or released.
				mMediaPlayer.setLooping(true);
				mMediaPlayer.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void onCompletion(MediaPlayer mp) {

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 MenuInflater menuInflater = getMenuInflater();
	 menuInflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 // Items this switch handles return true; any other item returns whatever the superclass
	 // reports.
	 boolean ret = true;
	 switch(item.getItemId()){
	 case R.id.menu1:

		 mbrightness_Image.setImageResource(R.drawable.light);

		 break;
	 case R.id.menu2:
		 showDialog(0);
		 break;

	 case R.id.menu3:
		 finish();
		 break;

	 default :
		 ret = super.onOptionsItemSelected(item);
		 break;
	 }


	return ret;
	}

	@Override
		protected Dialog onCreateDialog(int ID){
			// For any ID other than 0, the superclass's dialog is returned unchanged.
			Dialog dialog = super.onCreateDialog(ID);

			switch(ID){
			case 0:

				LayoutInflater inflater = LayoutInflater.from(this);
				View layout = inflater.inflate(R.layout.custom_dialog , null);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setIcon(R.drawable.icon);
				alertDialog.setTitle(R.string.app_name);
			    alertDialog.setView(layout);
				alertDialog.setPositiveButton("OtherApplications", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri.parse("market://search?q=com.tornelor.siren");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// The market search URI is opened with ACTION_VIEW, and the request code 0
						// is not read by any shown code.
						startActivityForResult(intent, 0);
					}
				});
				dialog = alertDialog.create();
				break;
			}

			return dialog;
		}
	@Override
	protected void onStop() {
		super.onStop();
		// スリープに入ったら、再生を停止
		if(mMediaPlayer != null){
			// Only a playing siren also finishes the activity; a paused one is just released.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();

				finish();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// アプリを終了したら、再生を停止

		if(mMediaPlayer != null){
		// This repeats the stop and release from onStop, and it only does work if the player was
		// not already nulled there.
		if (mMediaPlayer.isPlaying()) {

			mMediaPlayer.stop();
			finish();
		}
		mMediaPlayer.release();
		mMediaPlayer = null;
		}
	}
 }
