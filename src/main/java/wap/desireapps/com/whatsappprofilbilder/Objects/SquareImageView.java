/*
 * Image view that measures normally, then reuses its measured width as its height, so the width
 * constraint alone sets its size.
 */
package wap.desireapps.com.whatsappprofilbilder.Objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only valid after super.onMeasure, which sets the width this call reads.
        this.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
