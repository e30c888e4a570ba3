/*
 * Shows a picture fetched from a web server for a name passed in the launching Intent, lets the
 * user pick a one-to-five star rating, sends it to the server and shows the reply in a dialog.
 * onCreate reads the extras, builds the screen and starts loadImage on a worker thread behind a
 * progress dialog. That worker downloads and scales the picture into bm, then posts UPDATE_BOX to
 * myViewUpdateHandler, which shows it on the UI thread. The Vote button turns the checked radio
 * button into gStar and starts uploadUserVoteToServer, whose reply or error text comes back as
 * UPDATE_VOTE; both choices in the dialog it opens close the activity.
 */
package com.brilario.funnyfaceplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mkmob.ads.sdk.AdRequest;
import com.mkmob.ads.sdk.AdView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Vote extends Activity {
	/**
	 * Set from the launching Intent; vName also names the picture to fetch and is sent with the
	 * vote.
	 */
	private String vName;
	private String vNumber;
	private String vStar;
	
	private boolean debug = false;
	private String url="";
	private Bitmap bm=null;
	private ImageView iv=null;
	/**
	 * Rating "1" to "5", written by the Vote click and read by the upload thread; it stays "" if
	 * no star was ever checked.
	 */
	String gStar="";
	private ProgressDialog pd;
	
	private Button cmd_vote;
	private Button cmd_back;
	private RadioGroup mStar;
	
	/**
	 * Message codes that myViewUpdateHandler switches on.
	 */
	private static final int UPDATE_BOX    = 257;
	private static final int UPDATE_VOTE    = 258;
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Bundle b = getIntent().getExtras();
        vName = b.getString("VOTENAME");
        vNumber = b.getString("VOTENUMBER");
        vStar = b.getString("VOTESTAR");

        setContentView(R.layout.vote);
        
		// Math.min keeps substring in range: "4.2571" shows as "4.257", while "3" stays "3". vStar
		// must not be null here.
		setTitle("Vote: "+ vName +" "+vNumber+" "+vStar.substring(0, Math.min(vStar.length(), 5)));            
        
		cmd_vote = (Button) findViewById(R.id.cmd_vote);
	    cmd_vote.setOnClickListener(buttonListener);
	    
	    cmd_back = (Button) findViewById(R.id.cmd_back);
	    cmd_back.setOnClickListener(buttonListener);
	    
	    mStar = (RadioGroup) findViewById(R.id.star);     
	    // Star three is preselected, so a vote normally has a rating.
	    mStar.check(R.id.star3);
	    
	    iv=(ImageView) findViewById(R.id.imageId);
	    
	    url = "http://www.photovote.example/FunnyFacePlus/android/" + vName;
	    
		  //Load picture from web.
	    if (bm==null){
	      // Indeterminate and not cancelable; the worker dismisses it whether the load succeeds or
	      // fails.
	      pd = ProgressDialog.show(this, 
	    		  "Loading...", "Please be patient!", true, false);
	      loadImage();
	    }else{
	      iv.setImageBitmap(bm);
	    }
        
		AdView adView = new AdView(this);
        adView.setPropertyID("YOUR_PROPERTY_ID");
        adView.setAdSlotID("YOUR_AD_SLOT_ID");
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest();
        adRequest.setTestMode(false);
        adView.loadAd(adRequest);
    }
    
    public void loadImage(){
		  new Thread(new Runnable(){
			   public void run(){        
		        // Gives this worker thread a Looper. The loop() at the end runs what is queued, then
		        // returns, as the looper is asked to quit, and the thread ends.
		        Looper.prepare();
		        HttpURLConnection con = null;
		        try{
		          	URL myURL;
		          	int imgWidth;
		          	int imgHeight;
		          
					myURL = new URL (url); 
	
	                con = (HttpURLConnection)myURL.openConnection();
	                           
	                int rc = con.getResponseCode();
	                // Only 200 and 100 go on; any other code is thrown into the catch below and
	                // shown as an alert.
	                if ( rc != HttpURLConnection.HTTP_OK && rc != 100 ) {
	                   throw new Exception("HTTP response code: " + rc);
	                }
	                
	                DataInputStream dis = new DataInputStream(con.getInputStream());
	                
	        		//Read the whole image data.
	        		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        		// Reads in 4096-byte chunks until read returns -1, so the whole body is in
	        		// memory before decoding.
	        		byte[] buf = new byte[4096];
	        		int n;
	        		while ((n = dis.read(buf)) != -1) {
	        			bos.write(buf, 0, n);
	        		}
	        		byte[] imgData = bos.toByteArray();
	                
	        		//Scale the picture to the screen width, keeping its aspect ratio.
	        		Bitmap temp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length); 
	        		imgWidth = FunnyFacePlusActivity.screenWW;
	        		// Multiplying before dividing keeps integer precision: an 800x600 picture on a
	        		// 480-wide screen gives 600*480/800 = 360.
	        		imgHeight = temp.getHeight()*imgWidth/temp.getWidth();
	        		
	        		// bm is assigned before the message is sent, so the handler reads the finished
	        		// bitmap.
	        		bm = Bitmap.createScaledBitmap(temp, imgWidth, imgHeight, true);
	        		
	        		dis.close();
	                
	              //Prepare to update GUI (picture).
	              Message m=new Message();
	              m.what=UPDATE_BOX;
	              m.obj="www.photovote.example";
	              //Send message to handler to update GUI with picture.
	              myViewUpdateHandler.sendMessage(m);
		          
		        }catch(Exception e){
		          //Network or server error. 
		          if (con != null) con.disconnect();
		          // A dialog belongs on the UI thread; built on this one it could fail to show.
		          runOnUiThread(() -> showAlert(Vote.this, "Error:", 0, e.toString(),"OK"));
		        } 
		        // Runs after both the success and the error path.
		        pd.dismiss(); 
		        Looper.myLooper().quitSafely();
		        Looper.loop();
			  }
		   }).start();
	}
    
    private void uploadUserVoteToServer() {
    	new Thread(new Runnable(){
    			public void run(){        
	          	// Same Looper setup as loadImage. loop() returns after its single request, ending
	          	// the thread.
	          	Looper.prepare();
	          	HttpURLConnection con = null;
	          	try{
	              // vName and gStar go into the query as they are, n for the name and r for the
	              // rating.
	              String uploadURL = "http://www.photovote.example/FunnyFacePlus/android_votegoogle.php?n="+ vName+"&r="+gStar;
	              if ( debug ) Log.e(getString(R.string.app_name),uploadURL);
	              
					URL aURL = new URL (uploadURL); 

	                con = (HttpURLConnection)aURL.openConnection();
	                int rc = con.getResponseCode();
	                if ( debug ) Log.e(getString(R.string.app_name),"responseCode: " + rc);
	                if ( rc != HttpURLConnection.HTTP_OK && rc != 100 ) {
	                   throw new IOException("HTTP response code: " + rc);
	                }
	                
	                DataInputStream dis = new DataInputStream(con.getInputStream());
	                
	                int ch;
	                StringBuffer sb = new StringBuffer(); //TODO  associate a better encoding by using different Reader constructors.
	                
	                // Each byte becomes one char, so the reply is taken as single-byte text.
	                while ((ch=dis.read()) != -1) {
	                   sb.append( (char) ch);
	                }
	                String res = sb.toString();
	                
	                if ( debug ) Log.e(getString(R.string.app_name),res);
	                
	                dis.close();
	                con.disconnect();
	                
	                Message m=new Message();
                	m.what=UPDATE_VOTE;
                	m.obj=res;
                	myViewUpdateHandler.sendMessage(m);
	      
	          	}catch(Exception e){
	              if (con != null) con.disconnect();
	              // On failure the exception text goes through the same UPDATE_VOTE path, so the
	              // user sees it in the Information dialog.
	              Message m=new Message();
                m.what=UPDATE_VOTE;
                m.obj=e.toString();
                myViewUpdateHandler.sendMessage(m);
	          	} 
	            Looper.myLooper().quitSafely();
	            Looper.loop();
    			}
    	}).start();
    }
    
    
    //Handler to process GUI view updates.
    Handler myViewUpdateHandler = new Handler() {
    		// Built with the activity, so it runs on the UI thread, where the views and dialogs
    		// can be touched safely from the workers' messages.
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    				case UPDATE_BOX:     
    					iv.setImageBitmap(bm);
    					iv.invalidate();
    					
    					break;
    				case UPDATE_VOTE:
    					
    					LayoutInflater factory = LayoutInflater.from(Vote.this);
    					// The reply text goes into the help TextView of the inflated layout, which
    					// becomes the dialog body.
    					final View textEntryView = factory.inflate(R.layout.adview, null);
    					TextView tv = (TextView) textEntryView.findViewById(R.id.help);
    				    	
    					tv.setText((String)msg.obj);
    					
    					AlertDialog.Builder b = new AlertDialog.Builder(Vote.this);
    					
    					b.setView(textEntryView);
    					b.setIcon(R.drawable.i_help);
    					b.setTitle("Information");
    					// Whichever button is pressed, the activity finishes, so every vote reply
    					// ends this screen.
    					b.setPositiveButton("Visit", vListener);
    					b.setNegativeButton("Cancel", cListener);
    					b.create()
    					.show();
    					break;

    			}
	    	super.handleMessage(msg);
    	}
    };
    
    DialogInterface.OnClickListener vListener = new DialogInterface.OnClickListener(){
    	public void onClick(DialogInterface v, int which){
    			
			// Opens a store search for the publisher's apps through the market: scheme.
			String urlString = "market://search?q=pub:ExamplePublisher";
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
			startActivity(i);
			
			// Finishing after startActivity keeps the vote screen from showing again on return.
			finish();
    	}
    };
    
    DialogInterface.OnClickListener cListener = new DialogInterface.OnClickListener(){
    	public void onClick(DialogInterface v, int which){
  			finish();
    	}
    };
    
    Button.OnClickListener buttonListener = new Button.OnClickListener(){
	    public void onClick(View v) {
	    	if ( debug ) Log.e(getString(R.string.app_name),"View is: " + v.toString() );
	    	
	        if ( cmd_vote == v ) {
				// Maps the checked radio button to its star count; if none matches, gStar keeps
				// its earlier value.
				switch (mStar.getCheckedRadioButtonId()) {
					case R.id.star1:
						gStar = "1";
						break;
					case R.id.star2:
						gStar = "2";
						break;
					case R.id.star3:
						gStar = "3";
						break;
					case R.id.star4:
						gStar = "4";
						break;
					case R.id.star5:
						gStar = "5";
						break;
				}
				
				uploadUserVoteToServer();	
	        }
	        else if ( cmd_back == v ) {
	            // Back closes the screen without sending anything.
	            finish();
	            return;
	        }
	    }
	}; 
    
	/**
	 * Shows a simple dialog whose one button only dismisses it, as the listener is null; it must
	 * be called on the UI thread.
	 */
	public void showAlert(Context context,String title,int id,String message, String buttonText){
	    new AlertDialog.Builder(context)
	    .setTitle(title)
	    .setMessage(message)
	    .setPositiveButton(buttonText, null)
	    .show();
	}
}
