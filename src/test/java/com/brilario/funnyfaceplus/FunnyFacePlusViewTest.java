/*
 * Draws FunnyFacePlusView into a 100x100 offscreen bitmap and samples single pixels to check what
 * setBM and setPoints make it paint. Each test starts from an all-green picture, so green at a
 * pixel means nothing was drawn there, and a strong red or blue channel means a line or a cross.
 */
package com.brilario.funnyfaceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunnyFacePlusViewTest {
  private static final int GREEN = 0xFF00FF00;

  private FunnyFacePlusView view;
  private final Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
  /** Landmark 0 at (10,10), 1 at (10,50), 2 at (83,84) and the rest at (80,80). */
  private final int[] points = new int[2 * 68];

  @Before
  public void setUp() {
    view = Robolectric.buildActivity(FunnyFacePlusActivity.class).setup().get().findViewById(R.id.faceView);
    picture.eraseColor(GREEN);
    Arrays.fill(points, 80);
    points[0] = 10; points[1] = 10; points[2] = 10; points[3] = 50; points[4] = 83; points[5] = 84;
  }

  private Bitmap drawn() {
    Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(out));
    return out;
  }

  @Test
  public void landmarksDrawPictureBlueOutlineAndRedCrosses() {
    view.setBM(picture, points);
    Bitmap out = drawn();
    assertEquals(GREEN, out.getPixel(50, 30));
    // Lines are anti-aliased, so a line on a pixel edge half covers the picture's green.
    assertTrue(Color.blue(out.getPixel(10, 30)) > 100);
    assertTrue(Color.red(out.getPixel(12, 10)) > 100);
    assertTrue(Color.red(out.getPixel(10, 52)) > 100);
    // Landmarks 2 and 3 sit at (83,84) and (80,80), which differ by 3 and 4, so the expected 5
    // matches their straight-line distance.
    assertEquals(5, view.getDistance(2, 3));
  }

  @Test
  public void noFaceLandmarkDrawsNoOutline() {
    // Setting landmark 0 to (-1,-1) puts the view in its no-face case: it draws no outline or
    // crosses, only the message.
    points[0] = -1; points[1] = -1;
    view.setBM(picture, points);
    Bitmap out = drawn();
    assertEquals(GREEN, out.getPixel(10, 30));
    assertEquals(GREEN, out.getPixel(12, 10));
    boolean message = false; // "No Face Found In Image!" stands on the line at 70% of the height
    for (int x = 0; x < 100; x++) message |= out.getPixel(x, 65) != GREEN;
    assertTrue(message);
  }

  @Test
  public void plainPictureWithMarkerLine() {
    view.setBM(picture, points);
    // The picture-only setBM must drop the landmarks given just before, because otherwise the
    // outline would still cover (10,30).
    view.setBM(picture);
    view.setPoints(new Point(10, 60), new Point(90, 60));
    Bitmap out = drawn();
    assertEquals(GREEN, out.getPixel(10, 30));
    assertTrue(Color.red(out.getPixel(50, 60)) > 100);
  }
}
