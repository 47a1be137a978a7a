/*
 * Runs an animated live wallpaper that draws a swinging fractal tree over a chosen background. The
 * engine posts one DrawRunner on a Handler; each frame locks the surface canvas, paints the
 * background and tree, posts the canvas, and re-posts itself after mDrawPause while visible.
 * ReadPreferences rebuilds all drawing state (tree, paints, baseline endpoints) from shared
 * preferences and the current canvas size, so it reruns on size or visibility changes. The
 * outer-class fields are state shared between ReadPreferences and the draw methods, and mCanvas is
 * only valid between lockCanvas and unlockCanvasAndPost in DrawFrame.
 */
package live.wallpaper.deb.android.fractaltree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Wallpaper extends WallpaperService {
  private boolean debug = false;
  /**
   * 30 ms between posts caps the loop near 33 frames per second, less the time spent drawing.
   */
  int mDrawPause = 30;    // pause between frames in milliSec.
  /**
   * Width and height are overwritten with the real surface size by onSurfaceChanged and DrawFrame,
   * and every position in ReadPreferences is derived from them.
   */
  int mCanvasWidth = 1000;
  int mCanvasHeight = 100;

  /**
   * Value 2 selects a full-screen vertical gradient; any other value draws mBGDrawable instead.
   */
  int bg_type = 1;
  int bg_color1;
  int bg_color2;
  int[] bg_color_band;

  int below_linetype = 0;
  int below_lineColor;

  boolean touch_move = true;
  FractarTree tree1;
  boolean dualMode = true;
  /**
   * Y of the tree base at four fifths of the height, also the border between the two dual-mode
   * rectangles.
   */
  float heightpos;

  PVector start, end;
  Paint line_paint;


  // branch length factors, indexed by the branch factor preferences
  float[] factors = new float[] { 0.5f,0.55f, 0.6f,0.65f, 0.7f, 0.75f, 0.8f, 0.85f, 0.9f, 0.95f };


  Paint paint;
  Paint dpaint1, dpaint2;
  Canvas mCanvas;
  Context mContext;
  /**
   * Created in the LiveWall constructor; ReadPreferences calls setColors on it, so it must only
   * run after an engine exists.
   */
  private GlowDrawable mBGDrawable;

  @Override
  public Engine onCreateEngine() {
    // Set before the engine is built because ReadPreferences uses it for the Utility.getColor
    // defaults.
    mContext = this;
    return new LiveWall();
  }



  /**
  Read Preferences values
  **/
  private void ReadPreferences() {
    // With false, defaults are written only on first run, so stored user choices are kept.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // List preferences are stored as strings, so the numeric choices are parsed here.
    bg_type = Integer.parseInt(sharedPref.getString("pref_background", "1"));
    bg_color1 = sharedPref.getInt("bg_color_1", Utility.getColor(mContext, 1));
    bg_color2 = sharedPref.getInt("bg_color_2", Utility.getColor(mContext, 0));


    int lcolor = sharedPref.getInt("pref_color_brunch", Utility.getColor(mContext, 5));
    int flowercolor = sharedPref.getInt("pref_flower_color", Utility.getColor(mContext, 3));

    int leftFactor = Integer.parseInt(sharedPref.getString("pref_left_brunch_factor", "0.75"));
    int rightFactor = Integer.parseInt(sharedPref.getString("pref_right_brunch_factor", "0.75"));
    int maxiteration = Integer.parseInt(sharedPref.getString("pref_max_iteration", "7"));

    boolean useTone = sharedPref.getBoolean("pref_use_color_band", true);
    boolean useRandom = sharedPref.getBoolean("pref_random_brunch_color", false);

    below_linetype = Integer.parseInt(sharedPref.getString("pref_baseline_type", "1"));
    below_lineColor = sharedPref.getInt("pref_baseline_color", Utility.getColor(mContext, 6));
    
    
    int speedfactor = Integer.parseInt(sharedPref.getString("pref_animation_speed", "1"));

    dualMode = sharedPref.getBoolean("pref_dual_color", false);


    if(debug) {
      Log.i("xxx", "bg_type:" + bg_type);
      Log.i("xxx", "color 1:" + Integer.toHexString(bg_color1));
      Log.i("xxx", "color 2:" + Integer.toHexString(bg_color2));
      Log.i("xxx", "lcolor:" + Integer.toHexString(lcolor));
      Log.i("xxx", "leftFactor:" + leftFactor);
      Log.i("xxx", "rightFactor:" + rightFactor);
      Log.i("xxx", "flower Type:" + sharedPref.getString("pref_flower_type", "1"));
      Log.i("xxx", "Line type Type:" + below_linetype);
      Log.i("xxx", "speed factor:" + speedfactor);
    }
    // The trunk length is a third of the smaller side, e.g. 1080x1920 gives 360 px, and the base
    // sits at y = 1536.
    float min = Math.min(mCanvasHeight, mCanvasWidth);
    heightpos = 4 * mCanvasHeight / 5f;

    // A new tree is built on every call, so its swing animation starts over whenever preferences
    // are reread.
    tree1 = new FractarTree(mContext, mCanvasWidth, mCanvasHeight);
    tree1.setAngle(sharedPref.getInt("pref_left_angle", 30), sharedPref.getInt("pref_right_angle", 30));
    tree1.setLocation(mCanvasWidth / 2f, heightpos);
    tree1.setPaintStroke(10f);
    tree1.setLength(min / 3f);
    tree1.flowerType = Integer.parseInt(sharedPref.getString("pref_flower_type", "1"));
    tree1.maxIteration = maxiteration;
    tree1.brunchColor = lcolor;

    tree1.useTone = useTone;
    if (useTone) {
      tree1.useTone(lcolor);
    }
    if (useRandom) {
      tree1.useRandom();
    } else {
      tree1.useRandom = false;
    }
    tree1.flowerColor = flowercolor;
    tree1.leftBrunchFactor = factors[leftFactor];
    tree1.rightBrunchFactor = factors[rightFactor];
    tree1.speedfactor = speedfactor;

    paint = new Paint();
    dpaint1 = new Paint();
    dpaint2 = new Paint();
    // Both colors are darkened by 0.6 before they feed the gradient and the color band.
    bg_color1 = Utility.darker(bg_color1, 0.6f);
    bg_color2 = Utility.darker(bg_color2, 0.6f);
    bg_color_band = Utility.getColorBandsArr(bg_color1, 10);


    paint.setAntiAlias(true);
    paint.setDither(true);
    dpaint1.setAntiAlias(true);
    dpaint1.setDither(true);

    dpaint2.setAntiAlias(true);
    dpaint2.setDither(true);

    // The gradient shader is only needed for bg_type 2 outside dual mode, where CanvasDraw fills
    // the whole canvas with paint.
    if (bg_type == 2 && !dualMode) {
      paint.setShader(
          new LinearGradient(0, 0, 0, mCanvasHeight,
          bg_color2, bg_color1, Shader.TileMode.REPEAT));
    }

    //draw line (under water line)
    line_paint = new Paint();
    line_paint.setAntiAlias(true);
    line_paint.setDither(true);
    line_paint.setStyle(Paint.Style.STROKE);
    // Integer division: 7 iterations give a 3 px stroke.
    line_paint.setStrokeWidth(maxiteration / 2);
    line_paint.setColor(below_lineColor);
    // Spreading is the baseline length centred under the trunk; type 1 on a 1080 px width gives
    // 135, so the line runs from x = 472.5 to 607.5. Type 0 keeps 10, but drawTree skips the line
    // then.
    float spreading = 10;
    if (below_linetype == 1) {
      spreading = mCanvasWidth / 8f;
    } else if (below_linetype == 2) {
      spreading = mCanvasWidth / 5f;
    } else if (below_linetype == 3) {
      spreading = mCanvasWidth / 3f;
    }

    start = new PVector((-spreading / 2f) + (mCanvasWidth / 2f), heightpos);
    end = new PVector((spreading / 2f) + (mCanvasWidth / 2f), heightpos);


    // The glow takes two entries from the band built from the darkened first color.
    mBGDrawable.setColors(bg_color_band[1], bg_color_band[9]);
    // Dual mode turns off the baseline, tone, random color and flowers, thickens strokes to 30,
    // and paints branches in the same color as the lower rectangle.
    if (dualMode) {
      below_linetype = 0;   // no line in this mode.
      tree1.setPaintStroke(30f);
      tree1.brunchColor = bg_color2;
      tree1.useTone = false;
      tree1.useRandom = false;
      tree1.flowerType = 0;

      dpaint1.setColor(lcolor);
      dpaint2.setColor(bg_color2);
    }
    // Only paints when called from DrawFrame with a locked canvas.
    if(mCanvas != null) mCanvas.drawColor(Color.BLACK);


  }

  /**
  Draw current frame canvas
  **/

  public void CanvasDraw() {
    // Expects mCanvas to be locked; the background goes first so the tree draws over it.
    if (dualMode) {
      mCanvas.drawRect(0, 0, mCanvasWidth, heightpos, dpaint1);
      mCanvas.drawRect(0, heightpos, mCanvasWidth, mCanvasHeight, dpaint2);
    } else {
      if (bg_type == 2) {
        mCanvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, paint);
      } else {
        // Bounds are reset every frame so the glow fills the current canvas even after a size
        // change.
        mBGDrawable.setBounds(mCanvas.getClipBounds());
        mBGDrawable.draw(mCanvas);
      }
    }

    drawTree();

  }


  /**
  Draw fractal tree
  **/

  private void drawTree() {
    // Swing advances the animation before drawing, and save/restore keeps any transform set during
    // tree.draw from affecting the baseline.
    mCanvas.save();
    tree1.Swing();
    tree1.draw(mCanvas);
    mCanvas.restore();
    if (below_linetype > 0) {
      mCanvas.drawLine(start.x, start.y, end.x, end.y, line_paint);
    }
    mCanvas.save();

  }



  public class LiveWall extends WallpaperService.Engine {
    /**
     * Created on the engine's thread, so every frame and restart runs there in sequence.
     */
    final Handler mHandler = new Handler();
    private boolean mRunning = false;
    private boolean mRestart = false;
    /**
     * Rescheduling in DrawFrame continues only while this is true.
     */
    private boolean mVisible = true;
    private long mLastDrawTime = System.currentTimeMillis();

    LiveWall() {
      mBGDrawable = new GlowDrawable(getResources().getDisplayMetrics().density);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

      // Touches are only passed on; touch_move is not read here.
      super.onTouchEvent(event);
    }





    /**
     * Posts an immediate frame; mRunning must be true or DrawFrame does nothing.
     */
    private void restart() {
      ReadPreferences();
      mRunning = true;
      mHandler.post(mDrawFrame);
    }


    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
      // Touch delivery is enabled before the base engine is created.
      setTouchEventsEnabled(true);
      super.onCreate(surfaceHolder);
      registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

  
    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
      mVisible = true;
      ReadPreferences();
      restart();
    }

   
    @Override
    public void onDestroy() {
      super.onDestroy();
      // Stops the frame loop before the engine goes away.
      mHandler.removeCallbacks(mDrawFrame);
      try {
        unregisterReceiver(mReceiver);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
      // When hidden, pending frames are removed so the loop stops; when shown, state is rebuilt
      // and the loop started again.
      mVisible = visible;
      if (visible) {
        ReadPreferences();
        restart();
      } else {
        mHandler.removeCallbacks(mDrawFrame);
      }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        // Only unlocking the device triggers a restart.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
          restart();
        }
      }
    };

    
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
      mVisible = false;
      mHandler.removeCallbacks(mDrawFrame);
    }

    /**
     * One shared runnable instance lets removeCallbacks(mDrawFrame) cancel whatever frame is
     * pending.
     */
    private final DrawRunner mDrawFrame = new DrawRunner();

    public class DrawRunner implements Runnable {
      @Override
      public void run() {
        // mRestart is one-shot: it is cleared before restart so the following frame draws
        // normally.
        if (mRestart) {
          mRestart = false;
          restart();
        } else {
          DrawFrame();
        }
      }

      public void setRestart(boolean invalue) {
        mRestart = invalue;
      }
    }

    /**
     * Draw frame and prepare for the next frame
     */

    public void DrawFrame() {

      if (mRunning) {
        SurfaceHolder holder = getSurfaceHolder();
        // Cleared first so the finally block never posts a canvas from an earlier frame if
        // lockCanvas throws.
        mCanvas = null;

        try {
          mCanvas = holder.lockCanvas();
          if (mCanvas != null) {
            // A changed canvas size rebuilds all positions before this frame is drawn.
            if (mCanvasWidth != mCanvas.getWidth() || mCanvasHeight != mCanvas.getHeight()) {
              mCanvasWidth = mCanvas.getWidth();
              mCanvasHeight = mCanvas.getHeight();
              ReadPreferences();
            }

            CanvasDraw();

          }
        } finally {

          if (mCanvas != null) {
            try {
              // IllegalArgumentException from posting is swallowed so the loop keeps going.
              holder.unlockCanvasAndPost(mCanvas);
            } catch (IllegalArgumentException e) {
            }
          }
        }

        // Removing before posting keeps at most one frame pending, even when restart has already
        // posted one.
        mHandler.removeCallbacks(mDrawFrame);
        if (mVisible) {
          mHandler.postDelayed(mDrawFrame, mDrawPause);
        }
      }
    }



    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // Size is stored before ReadPreferences so the tree and baseline use the new dimensions.
      mCanvasWidth = width;
      mCanvasHeight = height;
      super.onSurfaceChanged(holder, format, width, height);
      ReadPreferences();
      restart();
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset,
        float xOffsetStep, float yOffsetStep,
        int xPixelOffset, int yPixelOffset) {
      // Home-screen scrolling offsets are not used, so the picture stays fixed across pages.
      super.onOffsetsChanged(xOffset, yOffset,
          xOffsetStep, yOffsetStep,
          xPixelOffset, yPixelOffset);
    }

  }  //end of LiveWall class

}
