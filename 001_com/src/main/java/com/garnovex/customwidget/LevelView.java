/*
 * A bubble-level view: it draws a background bitmap at the origin with a ball bitmap over it.
 * updateBallPosition turns roll and pitch into a ball offset from the centred position, stores the
 * tilt magnitude for getDistance and requests a redraw. onDraw paints the background, then the
 * ball, and swaps in a second ball bitmap when the ball is within 5 pixels of centre on both axes.
 */
package com.garnovex.customwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garnovex.basicsouthgnssactivity.R;

public class LevelView extends View {

    Bitmap   backgroundBitmap;
    Bitmap   ballBitmap;
    Bitmap   ballChangeBitmap;
    int							ballX , ballY;
    int							centerX, centerY;
    int							halfBackgroundWidth,halfBackgroundHeight;
    int							threshold = 30 ;
    private  double                              distance = 0;

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.level_background);
        ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.level_ball);
        ballChangeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.level_ball_change);

        // This is the ball's top-left coordinate that centres it on the background. For example, a
        // 200-wide background and a 40-wide ball give 80. updateBallPosition also uses it as the
        // travel radius.
        centerX = ( backgroundBitmap.getWidth() - ballBitmap.getWidth() ) / 2;
        centerY = ( backgroundBitmap.getHeight() - ballBitmap.getHeight() ) / 2;
        halfBackgroundWidth = backgroundBitmap.getWidth() / 2;
        halfBackgroundHeight = backgroundBitmap.getWidth() / 2;
    }

    public void updateBallPosition(double azimuth, double roll, double pitch) {
        int originX = centerX; // 圆心X
        int originY = centerY; // 圆心Y
        double offsetX;
        double offsetY;


        double  radiusX = centerX;
        double  radiusY = centerX;
        distance = Math.sqrt( roll*roll+  pitch*pitch);
        // Below the threshold the mapping is linear. With centerX 80, a pitch of 15 gives offsetX
        // = 80 * 15 / 30 = 40.
        if( distance <  threshold) {
            offsetX = radiusX * pitch / threshold;
            offsetY = radiusY * roll / threshold;
        }else{
            // At or beyond the threshold the ball is pinned to the rim in the tilt's direction,
            // and the signs come from pitch and roll. For roll 40 and pitch 30, theta =
            // atan(0.75), so sin is 0.6 and cos is 0.8; with radius 80 this gives offsetX 48 and
            // offsetY 64. A roll of 0 sets theta to pi/2, which gives the full radius on X and 0
            // on Y.
            double   theta = roll!=0?Math.atan( pitch/roll):Math.PI / 2;
            offsetX = pitch!=0? Math.abs(Math.sin(theta))*radiusX*pitch / Math.abs(pitch):0;
            offsetY = roll!=0? Math.abs(Math.cos(theta))*radiusY*roll / Math.abs(roll):0;
        }

        // X subtracts its offset, so positive pitch moves the ball left, while positive roll moves
        // it down.
        ballX = (int) (originX - offsetX) ;
        ballY = (int) (originY + offsetY);
        invalidate();

    }
    
    /**
     * Returns the tilt magnitude from the last update, or 0 before any update.
     */
    public double getDistance(){
        return distance;
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        // ballX and ballY start at 0, so until the first update the ball is drawn at the top-left
        // corner.
        Bitmap ball = Math.abs(ballX - centerX) <= 5 && Math.abs(ballY - centerY) <= 5 ? ballChangeBitmap : ballBitmap;
        canvas.drawBitmap(ball, ballX, ballY, null);
    }
}
