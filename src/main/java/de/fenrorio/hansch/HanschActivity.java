/*
 * Plays sound clips from a grid of numbered buttons, one for each raw audio resource id collected
 * by reflection, and a looping beat that a button starts and stops. onCreate builds the id list,
 * the grid adapter, the banner ad and a one-time rating prompt. The options menu adds a disabled
 * volume icon, which updateVolume redraws from the music stream level on each volume key press,
 * and an entry that slides the linMenu bar out or back in. The beat player and the start counter
 * are shared state: onPause stops the beat and writes the counter to preferences.
 */
package de.fenrorio.hansch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HanschActivity extends SherlockActivity {
    // Showing the sounds
	GridView grid;
	GridView gridBtns;
	Button btnBeats, btnRate;
	LinearLayout linAd,linMenu;
	MediaPlayer mpBeats;
	/**
	 * True exactly while mpBeats holds a started, unreleased player; toggleLoop and onPause keep
	 * the two in step.
	 */
	boolean beatIsOn = false;
	
	ActionBar actionBar;

    SharedPreferences prefs;
	/**
	 * Launch count for this run, read and incremented in onCreate and saved in onPause.
	 */
	int startCount;

    // Getting the sounds
	ArrayList<Integer> sounds=new ArrayList<Integer>();

    // Settings
	Typeface font;
    Dialog volumeDialog;
    SeekBar seekVolume;
    AudioManager audioManager;
	
	// Menu
	MenuItem menuVolume;
	/**
	 * Its title always names the action the next click will perform.
	 */
	MenuItem menuToggleMenu;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        grid=(GridView) findViewById(R.id.grid);
        btnBeats=(Button) findViewById(R.id.btnBeats);
        btnRate=(Button) findViewById(R.id.btnRate);
        linAd=(LinearLayout) findViewById(R.id.linAd);
        linMenu=(LinearLayout) findViewById(R.id.linMenu);
        prefs=getPreferences(MODE_PRIVATE);
        font=Typeface.createFromAsset(getAssets(), "BradBunR.ttf");
        // getFields yields the public static fields of R.raw, one per raw resource.
        Field[] fields=R.raw.class.getFields();

        // Adding the sounds to the array
		for(Field f : fields){
        	try {
				// Static field, so the receiver is null; any field that cannot be read as an int
				// is skipped by the empty catch.
				sounds.add(f.getInt(null));
			} catch (Exception e) {}
        }
        // The literal is an int, so this removes index 0, not the value 0, and that id gets no
        // grid button; which id comes first depends on getFields, whose order Java does not
        // specify.
        sounds.remove(0);
        
        // The hardware volume keys then adjust the music stream, the same stream updateVolume
        // reads.
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        audioManager=(AudioManager) getSystemService(AUDIO_SERVICE);

        // Filling the grid with buttons
		grid.setAdapter(new ButtonAdapter(this));
		btnBeats.setTypeface(font);
		btnRate.setTypeface(font);
		
		// Click Listener for beats- and rate-button
		btnBeats.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleLoop();
			}
		});
		btnRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rate();
			}
		});
        
		
        // Baue Bannerwerbung ein
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        linAd.addView(adView);

        AdRequest request = new AdRequest();
        // The emulator and the listed device are served test ads.
        request.addTestDevice(AdRequest.TEST_EMULATOR);
        request.addTestDevice("YOUR_TEST_DEVICE_ID");
        adView.loadAd(request);
        
        // ***************** Only show feedback after 5th start ***************************//
        startCount=prefs.getInt("startCount", 0)+1;
        if(startCount==5){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.feedback)
                    .setTitle(R.string.feedback_title)
                   .setCancelable(false)
                   .setPositiveButton(R.string.feedback_yes,
                                      new DialogInterface.OnClickListener() {
                	   				public void onClick(DialogInterface dialog, int id) {
       						           rate();
        					       }
                   				})
                   .setNegativeButton(R.string.feedback_no,
                                      new DialogInterface.OnClickListener() {
                		   			public void onClick(DialogInterface dialog, int id) {	           
                		   				dialog.cancel();
                		   			}
                   				});
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    
    
    
    
    
    ////////////////////////////////////////////////////////
    
    ///// <--------- ActionbarSherlock-Menü --------> /////
    
    /**
     * Lege die Menüpunkte an
     */
    @Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
    	// Erzeuge ActionBar
    	actionBar=getSupportActionBar();
    	// Makes the home icon clickable; onOptionsItemSelected answers it with the about dialog.
    	actionBar.setHomeButtonEnabled(true);
    	
    	// Erzeuge ActionBar-Einträge
    	menuVolume=menu.add(R.string.volume);
    	menuVolume.setIcon(R.drawable.vol_3);
    	menuVolume.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	// Disabled so it only displays the level; updateVolume swaps its icon.
    	menuVolume.setEnabled(false);

    	// Erzeuge Eintrag zum Ein- und Ausblenden des Menüs
    	menuToggleMenu=menu.add(R.string.menu_hide);
    	menuToggleMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	
    	menuToggleMenu
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
					toggleMenu();
                // Returning false lets the click continue to onOptionsItemSelected, whose default
                // branch hands it to the superclass.
                return false;
            }
    	});
    	// Must come after menuVolume is assigned, since updateVolume sets its icon; tendency 0
    	// draws the current level and may show the muted toast.
    	updateVolume(0);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed=true;

		switch (item.getItemId()) {
		case android.R.id.home:
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(R.string.about_title);
			alertbox.setMessage(R.string.about_message);
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
	
				}
			});
			alertbox.show();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
    
    
	/////////////////////////////////////////////////
	// Für das Changen der Lautstärke mit den Tasten:
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed=false; 
	    // Volume and menu keys leave consumed false, so the system still handles them; for volume
	    // keys the real change happens after this call, which is why updateVolume receives the
	    // expected change.
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP: 
	            updateVolume(+1);
	            break; 

	        case KeyEvent.KEYCODE_VOLUME_DOWN: 
	        	updateVolume(-1);
	            break; 
	        case KeyEvent.KEYCODE_MENU: 
	            toggleMenu();
	            break;
	        default: 
	            consumed=super.onKeyDown(keyCode, event); 
	            break; 
	    } 
	    return consumed;  
	}
    
	/**
	 * Passe das Volumen-Icon an
	 * @param tendency erwartete Änderung der Lautstärke durch den Tastendruck
	 */
	private void updateVolume(int tendency){
	    int max=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Key-down arrives before the stream volume changes, so the predicted step is added.
	    // Example: max 15, current 6, key up gives cur 7 and perc 700/15 = 46 by integer division,
	    // so vol_2.
	    int cur=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+tendency;
	    int perc=(cur*100)/max;
	    
	    Log.i("Hansch","max:"+max+",cur:"+cur+",perc:"+perc);

	    // Bestimme das passende Drawable für die Lautstärke
	    if(perc<=0){
			menuVolume.setIcon(R.drawable.vol_0);
	    }else if(perc<=40){
			menuVolume.setIcon(R.drawable.vol_1);
		}else if(perc<=80){
			menuVolume.setIcon(R.drawable.vol_2);
		}else if (perc>80) {
			menuVolume.setIcon(R.drawable.vol_3);
		}

	    // Bei 0 zeigen wir einen Hinweis, aber nur wenn das aufrufende Signal passt
	    if(perc<=0 && tendency==0){
	    	Toast.makeText(getApplicationContext(), R.string.muted , Toast.LENGTH_LONG).show();
	    }
	}



    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    // Baut die Soundbuttons und weist sie den entsprechenden Klängen zu
	private class ButtonAdapter extends BaseAdapter{
		private Context mContext;
		public ButtonAdapter(Context c){
		    mContext = c;
		}
		public int getCount() {
			// One button per collected sound id.
			return sounds.size();
		}
		public Object getItem(int position) {
		    return null;
		}
		public long getItemId(int position) {
		    return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			Button btn;
			int size=getResources().getDimensionPixelSize(R.dimen.button_size);

			// A new button gets the square button_size and the custom font; a recycled one already
			// has both.
			if(convertView == null) {
		        btn = (Button)getLayoutInflater().inflate(R.layout.soundbutton, null);
		        btn.setLayoutParams(new AbsListView.LayoutParams(size, size));
		        btn.setTypeface(font);
		    }else{
		        btn = (Button) convertView;
		    }
			
			// The label is 1-based. The id and listener are set on every bind because a recycled
			// button may have shown another position.
			btn.setText(""+(position+1));
			btn.setId(position);
		    btn.setOnClickListener(new MyOnClickListener(position)); 
			return btn;
		}
	}
	
    private class MyOnClickListener implements View.OnClickListener{
        private final int position;

        public MyOnClickListener(int position) {
        	this.position = position;
        }
        public void onClick(View v) {
        	// A new player per click, so rapid taps overlap; create returns null when the resource
        	// cannot be prepared, and that click plays nothing.
        	MediaPlayer mp=MediaPlayer.create(getApplicationContext(), sounds.get(position));
        	if(mp != null){
	    		mp.start();
	            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                public void onCompletion(MediaPlayer mp) {
	                    // Frees each one-shot player as soon as it finishes.
	                    mp.release();
	                }
	            });
        	}
        }
    }
    
    
    /**
     * Erzeuge bzw. stoppe den Beat-Loop
     */
	public void toggleLoop(){
		if(beatIsOn == false){
			// A fresh player is built on every start because the previous one was released when
			// stopped.
			mpBeats=MediaPlayer.create(getApplicationContext(), R.raw.s00_beat);
		    mpBeats.setLooping(true);
		    mpBeats.start();
			btnBeats.setText(R.string.btn_beats_on);	
		}else{
			mpBeats.stop();
			mpBeats.release();
			btnBeats.setText(R.string.btn_beats_off);	
		}
		// Flipped last so both branches test the old state.
		beatIsOn=!beatIsOn;
	}
    
    
    // Beat ausschalten bei Pause
    @Override
    protected void onPause() { 
        // Stopping here keeps the loop from playing while paused, and clearing beatIsOn makes the
        // next toggle create a new player instead of touching the released one.
        if(beatIsOn==true){
            mpBeats.stop();
            mpBeats.release();
            beatIsOn=false;
            btnBeats.setText(R.string.btn_beats_off);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("startCount", startCount);
        // commit writes synchronously on every pause; the saved count only grows because onCreate
        // increments it.
        editor.commit(); 
        super.onPause(); 
    }
    
    /**
     * Springe in den Play Store
     */
	public void rate(){
		Intent intent=new Intent(Intent.ACTION_VIEW);
		// The market scheme opens the Play Store listing for this package.
		intent.setData(Uri.parse("market://details?id=de.fenrorio.hansch"));
		startActivity(intent);		
	}
	
	/**
	 * Blende das normale Menu ein oder aus
	 */
	public void toggleMenu(){
		// Hiding leaves the bar VISIBLE until slide-up ends, so it stays drawn while moving;
		// showing sets VISIBLE when slide-down starts.
		int visibility = linMenu.getVisibility();
		if (visibility == View.VISIBLE) {		
			menuToggleMenu.setTitle(R.string.menu_show);
			Animation slideUp=setLayoutAnim_slideup();
			linMenu.startAnimation(slideUp); 
		}else{
			menuToggleMenu.setTitle(R.string.menu_hide);	
			Animation slideDown=setLayoutAnim_slidedown();
			linMenu.startAnimation(slideDown);  
		}	
	}
	
	public Animation setLayoutAnim_slidedown(){
		AnimationSet set = new AnimationSet(true);

		// Offsets are multiples of the bar's own size: Y goes from -1.0, one full height above, to
		// 0, its resting place, over 800 ms.
		TranslateAnimation slidedown=new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
		TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f );
		slidedown.setDuration(800);
		slidedown.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				linMenu.setVisibility(View.VISIBLE);
			}
			public void onAnimationEnd(Animation animation) {				
			}
			public void onAnimationRepeat(Animation animation) {		
			}
		});

		set.addAnimation(slidedown);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		return slidedown;
	}
	public Animation setLayoutAnim_slideup(){
		AnimationSet set = new AnimationSet(true);

		// The reverse move, Y from 0 to -1.0, lifting the bar by its own height.
		TranslateAnimation slideup=new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
		TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
		TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		slideup.setDuration(800);
		slideup.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {			
			}
			public void onAnimationEnd(Animation animation) {
				// GONE removes the bar from the layout once it has slid out, and clearAnimation
				// detaches the finished animation from the view.
				linMenu.setVisibility(View.GONE);
				linMenu.clearAnimation();
			}
			public void onAnimationRepeat(Animation animation) {		
			}
		});

		set.addAnimation(slideup);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		return slideup;
	}
}
