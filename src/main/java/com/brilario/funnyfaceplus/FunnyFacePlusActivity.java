/*
 * Entry screen: onCreate inflates the main layout, stores the display width in the public static
 * screenWW for other screens to read, and makes this activity the top-rank button's listener,
 * whose onClick starts TopRankActivity whichever view was clicked.
 */
package com.brilario.funnyfaceplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: shows the face view and a button that opens the ranking.
 */
public class FunnyFacePlusActivity extends Activity implements View.OnClickListener {

  /**
   * Display width in pixels; Vote scales downloaded pictures to it.
   */
  public static int screenWW;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    screenWW = getWindowManager().getDefaultDisplay().getWidth();
    findViewById(R.id.cmd_toprank).setOnClickListener(this);
  }

  public void onClick(View v) {
    startActivity(new Intent(this, TopRankActivity.class));
  }
}
