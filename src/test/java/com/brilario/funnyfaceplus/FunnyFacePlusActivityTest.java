/*
 * Builds the launcher through its whole Robolectric lifecycle and then checks three things:
 * screenWW equals the display metrics width, the layout holds a FunnyFacePlusView, and a click on
 * the top-rank button asks for TopRankActivity.
 */
package com.brilario.funnyfaceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunnyFacePlusActivityTest {
  @Test
  public void startRecordsScreenWidthShowsFaceViewAndOpensTopRank() {
    FunnyFacePlusActivity main = Robolectric.buildActivity(FunnyFacePlusActivity.class).setup().get();

    assertTrue(FunnyFacePlusActivity.screenWW > 0);
    assertEquals(main.getResources().getDisplayMetrics().widthPixels, FunnyFacePlusActivity.screenWW);
    assertTrue(main.findViewById(R.id.faceView) instanceof FunnyFacePlusView);

    main.findViewById(R.id.cmd_toprank).performClick();
    // getNextStartedActivity pops the intent Robolectric recorded, because the target activity is
    // not actually launched.
    assertEquals(TopRankActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }
}
