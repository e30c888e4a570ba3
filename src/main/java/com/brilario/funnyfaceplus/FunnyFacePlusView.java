/*
 * Shows a bitmap in an ImageView and, once landmark coordinates are supplied, draws a 68-point
 * outline over it. Calling setBM with a point array copies the coordinates into m_vPoint and puts
 * onDraw into marking mode. The plain setBM clears the overlay state so that only the bitmap is
 * shown. On each frame onDraw paints a black background, then the bitmap, then either the outline
 * or a "no face" message, then an optional guide line from setPoints and an optional status text.
 * DrawLine and DrawPoints clamp coordinates to the ww by hh bounds, so landmarks that fall outside
 * the image land on its edge.
 */
package com.brilario.funnyfaceplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FunnyFacePlusView extends ImageView {
	
	  /**
	   * Fixed landmark count: m_vPoint holds exactly this many entries, so every index used by
	   * getDistance and the outline methods must be below 68.
	   */
	  static final int N_POINTS=68;

	  private Bitmap bm;	  
	  /**
	   * Landmark positions in bitmap pixels. The array is allocated once in the constructor and
	   * overwritten in place by setBM with points.
	   */
	  public PointF m_vPoint[] = new PointF [N_POINTS];
      
	  /**
	   * Bitmap size used as the clamping bounds. It keeps these defaults until setBM with points
	   * reads the real size; the plain setBM leaves it unchanged.
	   */
	  private int ww=320;
	  private int hh=480;
	  private Paint mPaint;
	  private Paint rPaint;
	  private Paint bPaint;
	  /**
	   * These two flags choose the onDraw branch. drawMark is set only by setBM with points, and
	   * findFace is false when the first point arrives as (-1,-1).
	   */
	  private boolean drawMark=false;
	  private boolean findFace=true;
	 
	  /**
	   * Ends of the optional guide line; onDraw draws it only when both are non-null.
	   */
	  private Point pointFrom = null;
	  private Point pointTo = null;
	  
	  private String status = "";

	  /**
	   * mPaint draws cyan serif text plus the guide circle and plus marks, rPaint draws the red
	   * guide line and landmark crosses, and bPaint draws the blue outline segments.
	   */
	  public FunnyFacePlusView(Context context, AttributeSet attrs) {
		  super(context, attrs);
		  setFocusable(true);
		  
		  mPaint = new Paint();
		  mPaint.setAntiAlias(true);
		  mPaint.setTextSize(24);
		  mPaint.setColor(Color.CYAN);
		  mPaint.setTypeface(Typeface.SERIF);
		  mPaint.setStyle(Paint.Style.STROKE);
		  mPaint.setTextAlign(Paint.Align.CENTER);
		  
		  rPaint = new Paint();
		  rPaint.setColor(Color.RED);
		  rPaint.setStyle(Paint.Style.STROKE);
		  
		  
		  bPaint = new Paint();
		  bPaint.setColor(Color.BLUE);
		  bPaint.setStyle(Paint.Style.STROKE);
		  
		  // Every slot is pre-filled so that entries not covered by a short points array read as
		  // (0,0) rather than null.
		  for (int i=0;i<N_POINTS;i++) m_vPoint[i] = new PointF(0,0);
		  
	  }
	  
	  public void setStatus (String st){
		  status = st;
	  }
	  
	  public void setPoints (Point from, Point to) {
		  pointFrom = from;
		  pointTo = to;
	  }
	  
	  /**
	   * Euclidean distance truncated toward zero: landmarks (0,0) and (3,4) give 5, and (0,0) and
	   * (1,1) give 1.41, returned as 1.
	   */
	  public int getDistance(int p1, int p2){
		  float dx=m_vPoint[p1].x - m_vPoint[p2].x;		 		  
		  float dy=m_vPoint[p1].y - m_vPoint[p2].y;
		  
		  return (int) Math.sqrt(dx*dx + dy*dy);
	  }
	  
	  /**
	   * Only the overlay state is reset, so the next onDraw shows just the bitmap; m_vPoint, ww
	   * and hh keep their values from earlier calls.
	   */
	  public void setBM (Bitmap bmImg){
		  bm = bmImg;
		  
		  // initial values
		  drawMark = false;
		  pointFrom = null;
		  pointTo = null;
		  status = "";
	  }
	  
	  public void setBM (Bitmap bmImg, int [] points) {
		  bm = bmImg;
		  ww = bm.getWidth();
		  hh = bm.getHeight();
	      
		  // The points array holds flat x,y pairs, so 136 values fill all 68 slots. With an odd
		  // length the last value is ignored, and more than 136 values run past m_vPoint and throw
		  // ArrayIndexOutOfBoundsException.
		  for (int i=0; (i < points.length/2); i++) {
			  m_vPoint[i].x = points[i*2];
			  m_vPoint[i].y = points[i*2 + 1];
		  }
		  
		  drawMark = true;
		  
		  // A first pair of (-1,-1) marks an image with no detected face, and onDraw then shows
		  // the message instead of the outline.
		  if ((m_vPoint[0].x==-1) && (m_vPoint[0].y==-1))
			  findFace = false;
		  else
			  findFace = true;		  
	  }

	  @Override
	  protected void onDraw(Canvas canvas) {
		  // Cleared on every frame so that nothing from the previous frame remains outside the
		  // bitmap area.
		  canvas.drawColor(Color.BLACK);
		  
		  if (drawMark == true){
			  if (findFace==false){
				  
				  canvas.drawBitmap(bm, 0, 0, null);				  
				  canvas.drawText( "No Face Found In Image!", bm.getWidth()/2 , (int) (canvas.getHeight()*0.7), mPaint);
			  }
			  else {
				  
				  canvas.drawBitmap(bm, 0, 0, null);				  
				  DrawOutline68(canvas);
			  }
		  } else {
			  // In non-marking mode the bitmap may be absent or recycled, so it is checked here;
			  // both marking branches rely on bm having been set by setBM with points.
			  if (bm != null && !bm.isRecycled())
				  canvas.drawBitmap(bm, 0, 0, null);
		  }
		  
		  if (pointFrom != null && pointTo != null)
			  DrawPointLine (canvas);
		  
		  // The status text is centred on the bitmap width at 70% of the canvas height, so bm must
		  // be non-null whenever a status is set.
		  if (status != "")
			  canvas.drawText( status, bm.getWidth()/2 , (int) (canvas.getHeight()*0.7), mPaint);
	  }
	  
	  
	  /**
	   * Draws a radius-3 circle at the start, a red line to the end, and a plus mark with 5-pixel
	   * arms at the end.
	   */
	  void DrawPointLine (Canvas canvas) {
		  canvas.drawCircle(pointFrom.x, pointFrom.y, 3 , mPaint);		  
		  canvas.drawLine(pointFrom.x, pointFrom.y, pointTo.x, pointTo.y, rPaint);
		  DrawPlusPoint (canvas, pointTo.x , pointTo.y, 5);
	  }
	  
	  /**
	   * Each arm extends s pixels from the centre: s=5 at (10,10) spans x 5..15 and y 5..15.
	   */
	  void DrawPlusPoint (Canvas canvas, float x, float y, int s){
		  float x1 = x - s;
		  float x2 = x + s;
		  
		  float y1 = y - s;
		  float y2 = y + s;
		  
		  canvas.drawLine(x1, y, x2, y, mPaint);
		  canvas.drawLine(x, y1, x, y2, mPaint);		  
	  }
	  
	  /**
	   * Draws a red cross with arm length s at each landmark. When a coordinate lies outside the
	   * bitmap, only the arm along that axis shrinks to a one-pixel stub at the edge. For example,
	   * with ww=320 and x=400 the horizontal arm runs from 318 to 319, while the vertical arm
	   * still uses x=400.
	   */
	  void DrawPoints(Canvas canvas, int s){	  
		  int w=ww-1;
		  int h=hh-1;
		  
		  for (int i=0;i < m_vPoint.length;i++){
			  int x=(int) m_vPoint[i].x;		 		  
			  int y=(int) m_vPoint[i].y;
			  
			  int x1 = x - s;
			  int x2 = x + s;
			  
			  int y1 = y - s;
			  int y2 = y + s;
			  
			  if (x<0) {x1=0; x2=1;}	
			  if (y<0) {y1=0; y2=1;}		 		  
			  if (x>w) {x1=w-1; x2=w;}		 		  
			  if (y>h) {y1=h-1; y2=h;}	  
			  
			  canvas.drawLine(x1, y, x2, y, rPaint);
			  canvas.drawLine(x, y1, x, y2, rPaint);
		  }	  
	  }
	  
	  /**
	   * Each endpoint is clamped into [0,w]x[0,h]. For example, with ww=320, x=-5 becomes 0 and
	   * x=350 becomes 319.
	   */
	  void DrawLine(Canvas canvas, int p1, int p2){ 
		  
		  int w=ww-1;
		  int h=hh-1;
		  
		  int x1=(int) m_vPoint[p1].x;
		  int y1=(int) m_vPoint[p1].y;
		  
		  int x2=(int) m_vPoint[p2].x;
		  int y2=(int) m_vPoint[p2].y;
		  
		  if (x1<0) x1=0;
		  if (x2<0) x2=0;
		  
		  if (y1<0) y1=0;
		  if (y2<0) y2=0;
		  
		  if (x1>w) x1=w;
		  if (x2>w) x2=w;
		  
		  if (y1>h) y1=h;
		  if (y2>h) y2=h;
		  
		  canvas.drawLine(x1, y1, x2, y2, bPaint);
	  }
	  
	  
	  void DrawOutline77(Canvas canvas)
	  {

	   int  i;

	   //--------------------------------------------------------------
	   for (i=0;i<12;i++)
	   {
	    DrawLine(canvas, i,i+1);
	   }
	   //--------------------------------------------------------------
	   DrawLine(canvas, 13,14);
	   DrawLine(canvas, 14,15);
	   DrawLine(canvas, 16,17);
	   DrawLine(canvas, 17,18);
	   DrawLine(canvas, 18,19);
	   DrawLine(canvas, 19,20);
	   DrawLine(canvas, 20,21);
	   DrawLine(canvas, 21,16);
	   DrawLine(canvas, 22,23);
	   DrawLine(canvas, 23,24);
	   DrawLine(canvas, 24,25);
	   DrawLine(canvas, 25,26);
	   DrawLine(canvas, 26,27);
	   DrawLine(canvas, 27,22);
	   DrawLine(canvas, 28,29);
	   DrawLine(canvas, 38,39);
	   DrawLine(canvas, 28,39);
	   DrawLine(canvas, 29,38); 
	   DrawLine(canvas, 30,31);
	   DrawLine(canvas, 31,32);
	   DrawLine(canvas, 32,33);
	   DrawLine(canvas, 33,34);
	   DrawLine(canvas, 34,35);
	   DrawLine(canvas, 35,36);
	   DrawLine(canvas, 36,37);
	   DrawLine(canvas, 37,30);
	   DrawLine(canvas, 40,41);
	   DrawLine(canvas, 41,42);
	   DrawLine(canvas, 42,43);
	   DrawLine(canvas, 43,44);
	   DrawLine(canvas, 44,45);
	   DrawLine(canvas, 45,46);
	   DrawLine(canvas, 46,47);
	   DrawLine(canvas, 47,40);
	   DrawLine(canvas, 48,49);
	   DrawLine(canvas, 49,50);
	   DrawLine(canvas, 50,58);
	   DrawLine(canvas, 50,58);
	   DrawLine(canvas, 58,57);
	   DrawLine(canvas, 57,56);
	   DrawLine(canvas, 56,55);
	   DrawLine(canvas, 55,54);
	   DrawLine(canvas, 54,48);
	   DrawLine(canvas, 51,52);
	   DrawLine(canvas, 52,53);
	   DrawLine(canvas, 53,51);
	   for (i=59;i<65;i++)
	   {
	    DrawLine(canvas, i,i+1);
	   }
	   DrawLine(canvas, 65,72);
	   for (i=72;i<76;i++)
	   {
	    DrawLine(canvas, i,i+1);
	   }   
	   DrawLine(canvas, 76,59);   
	   DrawLine(canvas, 59,68);
	   DrawLine(canvas, 68,67);
	   DrawLine(canvas, 67,66);
	   DrawLine(canvas, 66,65);
	   DrawLine(canvas, 65,71);
	   DrawLine(canvas, 71,70);
	   DrawLine(canvas, 70,69);
	   DrawLine(canvas, 69,59);
	   DrawPoints(canvas, 3);
	  }
	  
	  /**
	   * Runs when onDraw finds a face. It draws an open chain over points 0..14 and closed loops
	   * over 15..20, 21..26, 27..30 and 32..35. It then adds a chain over 37..45, a triangle
	   * 46-47-67, a loop over 48..59 and an inner loop 48-60-61-62-54-63-64-65-48, and finally
	   * draws a cross at every point.
	   */
	  void DrawOutline68(Canvas canvas)
	  {

	   int  i;

	   //--------------------------------------------------------------
	   for (i=0;i<14;i++)
	   {
	    DrawLine(canvas, i,i+1);
	   }
	   //--------------------------------------------------------------
	   for (i=15;i<=20;i++)
	   {
		   int i1=i+1;
		   // Wraps the last index back to the first so the loop closes; for example, i=20 draws 20
		   // to 15.
		   if( i==20 ) i1=15;
	    DrawLine(canvas, i,i1);
	   }
	   for (i=21;i<=26;i++)
	   {
		   int i1=i+1;
		   if( i==26 ) i1=21;
	    DrawLine(canvas, i,i1);
	   }
	   for (i=27;i<=30;i++)
	   {
		   int i1=i+1;
		   if( i==30 ) i1=27;
	    DrawLine(canvas, i,i1);
	   }
	   for (i=32;i<=35;i++)
	   {
		   int i1=i+1;
		   if( i==35 ) i1=32;
	    DrawLine(canvas, i,i1);
	   }
	   for (i=37;i<45;i++)
	   {
	    DrawLine(canvas, i,i+1);
	   }
	   DrawLine(canvas, 46,47);
	   DrawLine(canvas, 47,67);
	   DrawLine(canvas, 67,46);
	   for (i=48;i<=59;i++)
	   {
		   int i1=i+1;
		   if( i==59 ) i1=48;
	    DrawLine(canvas, i,i1);
	   }
	   DrawLine(canvas, 48,60);
	   DrawLine(canvas, 60,61);
	   DrawLine(canvas, 61,62);
	   DrawLine(canvas, 62,54);   
	   DrawLine(canvas, 54,63);
	   DrawLine(canvas, 63,64);
	   DrawLine(canvas, 64,65);
	   DrawLine(canvas, 65,48);
	   DrawPoints(canvas, 3);
	  }
}
