/*
 * Runs TopRankActivity against the in-process VoteServer and checks the list built from the
 * ranking reply, the error path when the server is down, and back-key handling. loaded first waits
 * for the adapter and a closed progress dialog, then for the worker thread to end, so the checks
 * after it don't race that thread.
 */
package com.brilario.funnyfaceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopRankActivityTest {
  private HttpServer server;

  @After
  public void tearDown() {
    server.stop(0);
  }

  private TopRankActivity loaded() throws Exception {
    TopRankActivity rank = Robolectric.buildActivity(TopRankActivity.class).setup().get();
    TestServer.waitFor(() -> rank.getListAdapter() != null && TestServer.progressClosed());
    TestServer.waitFor(TestServer::workersEnded);
    return rank;
  }

  private static String row(ListAdapter adapter, ListView list, int position) {
    ViewGroup row = (ViewGroup) adapter.getView(position, null, list);
    StringBuilder text = new StringBuilder();
    // Joins each row's TextViews with '|' so that a whole row compares as one string.
    for (int i = 0; i < row.getChildCount(); i++) text.append(((TextView) row.getChildAt(i)).getText()).append('|');
    return text.toString();
  }

  @Test
  public void showsHeaderThenPicturesAsServerRanksThem() throws Exception {
    server = TestServer.start("a.png", "b.png", "c.png");
    // b.png gets stars 3, 4 and 4, a sum of 11 over 3 votes with an average of 3.666..., a.png
    // gets one 5, and c.png gets none.
    for (String vote : new String[] {"b.png&r=3", "a.png&r=5", "b.png&r=4", "b.png&r=4"}) {
      new URL("http://www.photovote.example/FunnyFacePlus/android_votegoogle.php?n=" + vote).openStream().close();
    }
    TopRankActivity rank = loaded();
    ListView list = rank.getListView();
    ListAdapter adapter = rank.getListAdapter();
    assertEquals(4, adapter.getCount());
    // Position 0 is a header row, so three pictures give four rows.
    assertEquals("NO|   Name|#Vote|Star|", row(adapter, list, 0));
    // Rows follow the server's order by vote count. The server sends 3.6666666666666665, and the
    // row shows 3.666, cut short rather than rounded to 3.667.
    assertEquals("1|b.png|3|3.666|", row(adapter, list, 1));
    assertEquals("2|a.png|1|5.0|", row(adapter, list, 2));
    assertEquals("3|c.png|0|0.0|", row(adapter, list, 3));

    // A tap on a data row opens Vote with that row's values.
    list.performItemClick(null, 1, 1);
    Intent vote = shadowOf(rank).getNextStartedActivity();
    assertEquals(Vote.class.getName(), vote.getComponent().getClassName());
    assertEquals("b.png", vote.getStringExtra("VOTENAME"));
    assertEquals("3", vote.getStringExtra("VOTENUMBER"));
    assertEquals("3.666", vote.getStringExtra("VOTESTAR"));
  }

  @Test
  public void serverDownGivesErrorToastAndEmptyList() throws Exception {
    server = TestServer.start();
    // Stopping at once leaves the proxy aimed at a closed port, so the ranking request cannot
    // connect.
    server.stop(0);
    TopRankActivity rank = loaded();
    assertEquals(0, rank.getListAdapter().getCount());
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
  }

  @Test
  public void backKeyIsConsumedAndGoBackCloses() throws Exception {
    server = TestServer.start("a.png");
    TopRankActivity rank = loaded();
    // Both back events return true and the activity keeps running, so back is swallowed and only
    // the go-back button closes it.
    assertTrue(rank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertTrue(rank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    assertFalse(rank.isFinishing());
    rank.findViewById(R.id.cmd_goback).performClick();
    assertTrue(rank.isFinishing());
  }
}
