/*
 * Draws a horizontal replay timeline and lets the user drag along it to seek. The bar sits 100 px
 * in from each side and 100 px above the bottom, and mElapsed, the fraction of the replay played,
 * sets both the blue fill and the handle position. update() runs with the mouse state: while
 * dragging it turns the mouse x into a fraction and pushes the new time to the ReplayManager,
 * otherwise it takes the fraction from the given time. draw() must run first, since update() does
 * nothing while mRectangle is still null.
 */
package TormeTra;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class Slider extends JComponent {

    private ReplayManager mReplayManager;
    private boolean mDrag = false;

    int mWidth = 1;
    int mHeight = 1;

    private Color mBackground = new Color(204, 204, 204);
    private Color mBlue = new Color(53, 187, 255);
    private Rectangle mRectangle;
    private Rectangle mDragRectangle;
    private Font mFont = new Font("SansSerif", Font.PLAIN, 10);

    public Slider( ReplayManager replayManager ) {
        mReplayManager = replayManager;
    }

    public void init(  ) {
        // Places the handle from the current fraction. A width of exactly 200 would give a
        // zero-wide bar, so it becomes 1.
        double wid = mWidth - 200;
        wid = wid == 0 ? 1:wid;
        mDragRectangle = new Rectangle( (int)(100 + wid * mElapsed - 5),mHeight - 110, 10, 20 );
        mRectangle = new Rectangle( 100, mHeight - 100, mWidth - 200, 10 );

    }

    private double mElapsed = 0;

    public void draw( Graphics2D g, double simtime, int width, int height ) {
        // Only a resize rebuilds the bar's hit area. The handle keeps its old rectangle until the
        // next update().
        if ( mWidth != width || mHeight != height ) {
            mRectangle = new Rectangle( 100, height - 100, width - 200, 10 );
        }
        mWidth = width;
        mHeight = height;
        if ( mDragRectangle == null ) {
            init(  );
        }
            g.setColor( mBackground );
            double min = 100;
            double max = width - 100;
            double lineY = height - 100;
            double wid = mWidth - 200;
            g.setStroke(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            g.drawLine( (int)min,(int) lineY,(int) max,(int) lineY );
            g.setColor( mBlue );
            g.drawLine((int)min, (int)lineY ,(int)(min + wid * mElapsed), (int)lineY);
            if ( !mDrag ) {
                g.setColor( mBackground );
                g.fillRoundRect( mDragRectangle.x - 1, mDragRectangle.y - 1, mDragRectangle.width + 2, mDragRectangle.height + 2, 3, 3 );
                g.setColor( Color.white );
                g.fillRoundRect( mDragRectangle.x, mDragRectangle.y, mDragRectangle.width, mDragRectangle.height, 3, 3 );
            } else {


                // The label shows the time since the replay start, not the absolute time. For
                // example, a 10 to 30 range at fraction 0.5 shows 10.00.
                double time = ( mReplayManager.getEndTime() - mReplayManager.getStartTime() ) * mElapsed;
                String string = String.format( "%.2f", time );
                Font old = g.getFont(  );
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                g.setFont( mFont );
                FontMetrics fm = g.getFontMetrics( mFont );

                int w = fm.stringWidth( string );
                int labelWidth = mDragRectangle.width;
                // Above 100 the label box is widened to the text width plus 5. Below that it keeps
                // the 10 px handle width.
                if ( time > 100 ) {
                    labelWidth = w + 5;
                }
                g.setColor( mBackground );
                // The grey box is 1 px larger on every side than the white box, which gives it a
                // border. Both boxes reach 20 px past each side of labelWidth.
                g.fillRoundRect( mDragRectangle.x - 21, mDragRectangle.y - 1, labelWidth + 42, mDragRectangle.height + 2, 3, 3 );
                g.setColor( Color.white );
                g.fillRoundRect( mDragRectangle.x - 20, mDragRectangle.y, labelWidth + 40, mDragRectangle.height, 3, 3 );
                g.setColor( Color.BLACK );
                // Centres the text within labelWidth. Baseline = top + (box height - font height) / 2 +
                // ascent.
                int x = mDragRectangle.x + (labelWidth - w) / 2;
                int baselineOffset = (mDragRectangle.height - fm.getHeight( ))/2 + fm.getAscent( );
                int y = mDragRectangle.y + baselineOffset;
                g.drawString( string, x, y );
                g.setFont( old );
            }
        }

    public void hover( Rectangle mouseRect ) {
    }

    public void mouseClick( Rectangle mouseRect ) {
    }

    public boolean update( boolean click, Rectangle mouseRect, double time ) {
        if (mouseRect != null && mRectangle != null){
            // Releasing the button ends a drag before the new state is checked.
            if ( !click && mDrag ) {
                mDrag = false;
            }
            if ( mDragRectangle == null ) {
                init(  );
            }
            // A drag starts only when the button is pressed over the bar or the handle. After that
            // it follows the mouse anywhere until release.
            if ( !mDrag && click && (mouseRect.intersects( mRectangle  ) || mouseRect.intersects( mDragRectangle  ))) {
                mDrag = true;
            }
            double startTime = mReplayManager.getStartTime();
            double endTime = mReplayManager.getEndTime();
            if ( mDrag ) {
                int x = (int)mouseRect.getX();
                // Clamps x to the bar ends so the fraction stays within 0..1.
                if ( x < 100 ) {
                    x = 100;
                }
                if ( x > mWidth - 100 ) {
                    x = mWidth - 100;
                }
                double wid = mWidth - 200;

                double offset = x - 100;
                wid = wid == 0 ? 1 : wid;
                // With width 1000, wid is 800 and a mouse at x 500 gives offset 400 and fraction
                // 0.5. A 10 to 30 range then sets time 20, and the handle starts at 495 so it is
                // centred on 500.
                mElapsed = offset/wid;
                double newTime = (endTime - startTime) * mElapsed + startTime;
                mReplayManager.setTime( newTime );

                mDragRectangle = new Rectangle( (int)(100 + wid * mElapsed - 5),mHeight - 110, 10, 20 );
                // Returning true tells the caller that the drag used this input.
                return true;
            } else {
                double range = endTime - startTime;
                // A zero-length replay would divide by zero, so the range becomes 0.001.
                range = range == 0.0 ? 0.001 : range;
                mElapsed = ( time - startTime ) / range;
                double wid = mWidth - 200;
                wid = wid == 0 ? 1:wid;
                mDragRectangle = new Rectangle( (int)(100 + wid * mElapsed - 5),mHeight - 110, 10, 20 );
            }
        }

        return false;

    }
}
