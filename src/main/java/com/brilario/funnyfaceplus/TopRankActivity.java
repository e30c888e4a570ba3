/*
 * Shows a ranked list downloaded over HTTP, with an ad banner and a back button. onCreate builds
 * the screen, and loadRankData then shows a progress dialog and starts a worker thread. The worker
 * splits the response into lines on CRLF and each line into fields on '#', appending RankData rows
 * after a header row in topRankData. It then posts AFTER_LOAD to myViewUpdateHandler, whose
 * displayData binds the list through RankDataAdapter. Tapping a row opens Vote with that row's
 * values.
 */
package com.brilario.funnyfaceplus;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mkmob.ads.sdk.AdRequest;
import com.mkmob.ads.sdk.AdView;

import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TopRankActivity extends ListActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
	
  /**
   * Message code for a finished load, whether it succeeded or failed; it is the only code the
   * handler acts on.
   */
  private static final int AFTER_LOAD = 257;
  
  /**
   * One list row, with every field held as the text to display; the column header row uses the
   * same type.
   */
  public final class RankData {
      public String mIndex;
      public String mName;
      public String mVote;
      public String mStar;

      public RankData(String index, String name, String vote, String star) {
          mIndex = index;
          mName = name;
          mVote = vote;
          mStar = star;
      }
  }
  
  /**
   * Binds rows from mData, the same list given to the superclass, and inflates topranklistitem
   * only when no recycled view is passed in.
   */
  public class RankDataAdapter extends ArrayAdapter<RankData> {

      public List<RankData> mData;
      public Activity mActivity;

      public RankDataAdapter(Activity activity, Context context, int textViewResourceId, List<RankData> objects) {
          super(context, textViewResourceId, objects);
          mActivity = activity;
          mData = objects;
          
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          View row = convertView;
          if (row == null) {
              row = mActivity.getLayoutInflater().inflate(R.layout.topranklistitem, parent, false);
          }
                    
          // The position indexes mData directly, so position 0 is the header row.
          RankData data = mData.get(position);
          
          TextView index = (TextView) row.findViewById(R.id.index);
          index.setText(data.mIndex);
          
          TextView name = (TextView) row.findViewById(R.id.votename);
          name.setText(data.mName);
          
          TextView vote = (TextView) row.findViewById(R.id.votenumber);
          vote.setText(data.mVote);
          
          TextView star = (TextView) row.findViewById(R.id.votestar);
          star.setText(data.mStar);
                    
          return row;
      }
  }
  
	  /**
	   * The back key is reported as consumed, so it does not close the activity; only the mBack
	   * button does. All other keys go through the default dispatch.
	   */
	  @Override
	  public boolean dispatchKeyEvent(KeyEvent event) {
	    boolean result = false;
	
	    int keycode = event.getKeyCode();
	    switch (keycode) {
	    case KeyEvent.KEYCODE_BACK:
	    	loadAD();
	      result = true;
	      break;
	    
	    default:
	      result = super.dispatchKeyEvent(event);
	      break;
	    }
	
	    return result;
	  }
  private void loadAD( ) {
    	Random rand = new Random();
		rand.nextInt(5);
  }

  @Override
  public void onDestroy()
  {
      super.onDestroy();

  }
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.toprank);
    setTitle("Funny Face Plus Top Rank:");
    this.getListView().setOnItemClickListener(this);
 
    mBack = (Button) findViewById(R.id.cmd_goback);
    mBack.setOnClickListener(this);
    
    // Loading starts here and runs on another thread, so onCreate goes straight on to the ad
    // setup.
    loadRankData();

	AdView adView;
	// The banner is built in code and appended to the linearLayout container, with test mode
	// turned off.
	adView = new AdView(this);
	adView.setPropertyID("YOUR_PROPERTY_ID");
	adView.setAdSlotID("YOUR_AD_SLOT_ID");
	LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
	layout.addView(adView);
	AdRequest adRequest = new AdRequest();		    		    
	adRequest.setTestMode(false);	
	adView.loadAd(adRequest);
  }
  
  @Override
  public void onResume(){
    super.onResume();
  }
  
  public void onClick(View v) {
	// Compares by identity against the button bound in onCreate.
	if (mBack == v) {
	    finish();
      }
  }
  
  /**
   * The worker thread dismisses pd and sets it to null; debug gates the Log.e calls in the loader.
   */
  private ProgressDialog pd = null;
  private Button mBack;
  private boolean debug = false;
  
  private void displayData(){
	// A new adapter is built over the same topRankData list each time.
	setListAdapter(new RankDataAdapter(this,this, R.layout.topranklistitem, topRankData ));
  }
  
  private void loadRankData(){
	  	  
	      // The dialog is indeterminate and cannot be cancelled, so the screen waits until the
	      // worker dismisses it.
	      pd = ProgressDialog.show(this, "LOADING...", "Please be patient!", true, false);
	      new Thread(new Runnable(){    
	    	  public void run(){
	              // Gives the worker thread a Looper so that Toasts can be created on it; the loop
	              // at the end of each path processes them.
	              Looper.prepare();
	              HttpURLConnection con = null;
	              try {
	                  String rankURL = "http://rank.example/FunnyFacePlus/android_rank.php"; 
	                  URL aURL = new URL(rankURL);
	                  con = (HttpURLConnection) aURL.openConnection();
	                  int rc = con.getResponseCode();
	                  if (debug)
	                	  Log.e(getString(R.string.app_name),  "responseCode: " + rc);
	                  // Only responses 200 and 100 continue; any other code jumps to the catch
	                  // block.
	                  if (rc != HttpURLConnection.HTTP_OK
	                     && rc != 100) {
	                     throw new Exception("HTTP response code: " + rc);
	                  }
	                  DataInputStream istr = new DataInputStream(con.getInputStream());                     

	                  InputStreamReader isr = new InputStreamReader(istr, "UTF-8");
		                            
	                  // Reads one character at a time until read returns -1.
	                  StringBuffer buffer = new StringBuffer();
	                  while (true) {
	                     int c = isr.read();
	                     if (c < 0)
	                        break;
	                     buffer.append((char) c);
	                  }
	                  String res = buffer.toString();
	                  String[] data; 
	                  data = res.split("\r\n");
	                  if (debug) Log.e(getString(R.string.app_name), "loadRankData: data.length=" + data.length);
	                  // An empty body adds no rows, not even the header, and queues a warning. For
	                  // example, the body "A#12#4.5678\r\nB#7#3" gives the header plus rows (1, A,
	                  // 12, 4.567) and (2, B, 7, 3). A line with fewer than three fields throws
	                  // into the catch block, and any rows already added are kept.
	                  if (res.length() > 0)
	                  {
	            	     RankData t = new RankData("NO","   Name","#Vote","Star");
	            		 topRankData.add(t);                     
	            		 for (int i = 0; i < data.length ; i++)
	            		 {
		                    String best = data[i];
		                    String[] items = best.split("#");
		                    if (debug) Log.e(getString(R.string.app_name), best);
		            		if (debug) Log.e(getString(R.string.app_name), items[0] +" "+items[1]+ " " + items[2]);                    
		            			// The number shown is i+1, which matches the row's list position
		            			// once the header occupies position 0; the star text is cut to at
		            			// most 5 characters.
		            			RankData temp = new RankData(String.valueOf(i+1), items[0],items[1],items[2].substring( 0, Math.min(items[2].length(), 5)) );                    
		            			topRankData.add(temp);
	            		 }
	                  }
	                  else
	                  {
	            		       Toast.makeText(TopRankActivity.this, "Warning: Can't get rank data now!", Toast.LENGTH_LONG).show();
	                  }
	                  // The worker hands the list update to the UI thread through the handler
	                  // rather than setting the adapter itself.
	                  Message m=new Message();
	                  m.what=AFTER_LOAD; 
	                  m.obj="loading done.";
	                  myViewUpdateHandler.sendMessage(m);            
		              
	                  pd.dismiss();
	                  pd = null;
	                  con.disconnect();
	                  // Runs this thread's queue so the queued Toast can be shown, then ends the thread.
	                  Looper.myLooper().quitSafely();
	                  Looper.loop(); //Loop in the message queue
	              }                    
	              catch(Exception e) 
	              {
	            	  // The error path sends the same AFTER_LOAD message, so the list shows
	            	  // whatever rows were added before the failure.
	            	  Log.e(getString(R.string.app_name), e.toString());
	            	  if (con != null) con.disconnect();
	            	  Toast.makeText(TopRankActivity.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();
	            	  Message m=new Message();
	 	              m.what=AFTER_LOAD;
	 	              m.obj="loading done.";
	 	              myViewUpdateHandler.sendMessage(m);            
	 	              
	                  pd.dismiss();
	                  pd = null;
	                  Looper.myLooper().quitSafely();
	                  Looper.loop(); //Loop in the message queue
	              }
	          }    
	      }).start();  
  }
  
  /**
   * Written by the worker thread and read by the adapter on the UI thread after AFTER_LOAD
   * arrives.
   */
  public ArrayList<RankData> topRankData = new ArrayList<RankData>();

  /**
   * Created while the activity is constructed on the UI thread, so handleMessage runs there.
   */
  Handler myViewUpdateHandler = new Handler(){
      public void handleMessage(Message msg) {
          switch (msg.what) {
          	case AFTER_LOAD:
				 displayData();
				 
				 break;
 		  }
          super.handleMessage(msg);
      }
	  };

	/**
	 * The list position is also the index into topRankData, so the header row at 0
	 * opens Vote with its column titles.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The extras carry the displayed strings, so the star value is the truncated form.
		Intent vote = new Intent(this, Vote.class);
        
        Bundle b=new Bundle();
        
        b.putString("VOTENAME", topRankData.get(position).mName);
        b.putString("VOTENUMBER", topRankData.get(position).mVote);
        b.putString("VOTESTAR", topRankData.get(position).mStar); 
        
        vote.putExtras(b);
        
		
	    startActivity(vote);				
	}
  
}
