/*
 * Draws three equal grey dots centred in the view, sized afresh on each draw.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain progress indicator: three grey dots in a row, centred.
 */
public class DotProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres lie 3 radii apart, so the row spans 8 radii; width/9 keeps that inside the width
        // and height/2 keeps each dot inside the height. Width 90, height 20: radius 10, centres
        // at 15, 45 and 75.
        float radius = Math.min(getWidth() / 9f, getHeight() / 2f);
        float cy = getHeight() / 2f;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(getWidth() / 2f + i * 3 * radius, cy, radius, paint);
        }
    }
}
