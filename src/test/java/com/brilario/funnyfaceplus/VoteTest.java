/*
 * Opens Vote with the extras a ranking row passes. It checks the title, the size of the downloaded
 * picture, the 404 error alert, the vote request with its reply dialog, and the back button. setUp
 * serves one 200x100 picture and creates the launcher first, so screenWW is set before Vote scales
 * the picture to it.
 */
package com.brilario.funnyfaceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {
  private HttpServer server;

  @Before
  public void setUp() throws Exception {
    server = TestServer.start("face.png");
    // Needed only because it sets the static screenWW.
    Robolectric.buildActivity(FunnyFacePlusActivity.class).setup();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  /** Opens the page as a ranking row does and waits until its progress dialog closes. */
  private static Vote open(String name) throws Exception {
    Intent intent = new Intent().putExtra("VOTENAME", name).putExtra("VOTENUMBER", "7").putExtra("VOTESTAR", "3.66666");
    Vote vote = Robolectric.buildActivity(Vote.class, intent).setup().get();
    // The progress dialog can close before the worker thread exits, hence the second wait.
    TestServer.waitFor(TestServer::progressClosed);
    TestServer.waitFor(TestServer::workersEnded);
    return vote;
  }

  @Test
  public void showsPictureScaledToScreenWidth() throws Exception {
    Vote vote = open("face.png");
    // The star extra 3.66666 appears cut to 3.666.
    assertEquals("Vote: face.png 7 3.666", vote.getTitle().toString());
    Bitmap shown = ((BitmapDrawable) ((ImageView) vote.findViewById(R.id.imageId)).getDrawable()).getBitmap();
    assertEquals(FunnyFacePlusActivity.screenWW, shown.getWidth());
    // The 200x100 picture keeps its 2:1 shape when scaled to screenWW wide, so its height is
    // screenWW / 2.
    assertEquals(FunnyFacePlusActivity.screenWW / 2, shown.getHeight());
  }

  @Test
  public void missingPictureShowsErrorAlert() throws Exception {
    open("none.png");
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(error.isShowing());
    assertEquals("Error:", shadowOf(error).getTitle().toString());
    // The server answers an unknown picture with 404, and the alert shows the message of the
    // exception HttpURLConnection raised for that status.
    assertTrue(shadowOf(error).getMessage().toString().contains("HTTP response code: 404"));
  }

  private static AlertDialog voteFor(Vote vote, int star) throws Exception {
    ((RadioGroup) vote.findViewById(R.id.star)).check(star);
    vote.findViewById(R.id.cmd_vote).performClick();
    // ProgressDialog is an AlertDialog too, so the latest alert stays the progress dialog until
    // the reply dialog replaces it.
    TestServer.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    TestServer.waitFor(TestServer::workersEnded);
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void voteSendsChosenStarAndShowsReplyWhoseButtonsClose() throws Exception {
    Vote vote = open("face.png");
    // Star 3 is preselected.
    assertEquals(R.id.star3, ((RadioGroup) vote.findViewById(R.id.star)).getCheckedRadioButtonId());
    AlertDialog info = voteFor(vote, R.id.star5);
    assertEquals("Information", shadowOf(info).getTitle().toString());
    assertEquals("Thank you! face.png now has 1 votes, average star 5.0",
        ((TextView) info.findViewById(R.id.help)).getText().toString());
    // Reads the ranking straight from the server to confirm the vote was kept: one vote, average
    // 5.0.
    String ranking = new String(new URL("http://rank.example/FunnyFacePlus/android_rank.php").openStream().readAllBytes());
    assertEquals("face.png#1#5.0", ranking);

    info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The positive button starts a view intent for a search URI and finishes Vote, while the
    // negative one below only finishes it.
    assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(vote).getNextStartedActivity().getDataString());
    assertTrue(vote.isFinishing());

    Vote again = open("face.png");
    voteFor(again, R.id.star1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(again.isFinishing());
  }

  @Test
  public void backButtonCloses() throws Exception {
    Vote vote = open("face.png");
    vote.findViewById(R.id.cmd_back).performClick();
    assertTrue(vote.isFinishing());
  }
}
