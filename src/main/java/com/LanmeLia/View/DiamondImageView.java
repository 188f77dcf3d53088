/*
 * Draws an image framed by a light grey diamond with a dashed black outline, plus a grey vertical
 * strip right of centre holding a column of text, one character per slot. setImageDrawable and
 * setImageBitmap store the bitmap in mBitmap and call invalidate, and onDraw rebuilds all paths
 * and paints from the current size on each pass. The image, mask and outline appear only once a
 * bitmap is set, while the strip and text are always drawn.
 */
package com.LanmeLia.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

public class DiamondImageView extends AppCompatImageView {

    private final static int COLORDRAWABLE_DIMENSION = 1;
    private final static int DEFAULT_BORDER_WIDTH = 0;
    private final static int DEFAULT_BORDER_COLOR = Color.BLACK;

    private Bitmap mBitmap;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    Context context;
    public DiamondImageView(Context context) {
        this(context, null);
    }

    public DiamondImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiamondImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int with=  getWidth();
        int higth = getHeight();

        // length is the shorter side, which is also each diagonal of the diamond, so the diamond
        // fits the view both ways.
        int length;
        if (with>higth ){
            length = higth;
        }else {
            length = with;
        }

        // Each term uses int division. For a 400 x 300 view, length is 300 and baselength is 200 +
        // 75 + 23 = 298, just right of the image square's edge at 285.
        float baselength = with/2 + length/4 + length/13;
        float addsize = 25;

        Paint paintfill = new Paint();
        paintfill.setStyle(Paint.Style.FILL);
        paintfill.setColor(Color.parseColor("#E7E7E7"));
        Paint paint = new Paint();
        PathEffect effects = new DashPathEffect(new float[]{8,8,8,8},1);
        paint.setPathEffect(effects);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);

        Paint painttxt = new Paint();
        painttxt.setStyle(Paint.Style.FILL);
        painttxt.setColor(Color.BLACK);
        painttxt.setTextSize((float) (addsize*0.75));

        Paint paintRect = new Paint();
        paintRect.setStyle(Paint.Style.FILL);
        paintRect.setColor(Color.parseColor("#E7E7E7"));


        // path holds the diamond outline plus, further down, the two strip edges, all stroked
        // dashed. pathfull holds the diamond plus the image square and is filled.
        Path path = new Path();
        Path pathfull = new Path();
        path.moveTo(with/2 ,higth/2 - length/2);
        path.lineTo(with/2+length/2,higth/2);
        path.lineTo(with/2 ,higth/2+ length/2);
        path.lineTo(with/2 - length/2,higth/2);
        path.close();

        // Even-odd filling leaves areas inside both the diamond and the square unpainted, so the
        // image shows there. The square's corners always reach past the diamond (their offsets sum
        // to length/2 + 20 against length/2), so those corners are greyed too.
        pathfull.setFillType(Path.FillType.EVEN_ODD);
        pathfull.moveTo(with/2 ,higth/2 - length/2);
        pathfull.lineTo(with/2+length/2,higth/2);
        pathfull.lineTo(with/2 ,higth/2+ length/2);
        pathfull.lineTo(with/2 - length/2,higth/2);
        pathfull.close();

        path.moveTo(baselength,higth/2 - length/4 - 10);
        path.lineTo(baselength , higth/2 + length/4 + 10);
        path.moveTo(baselength+(addsize) ,higth/2 - length/4- 10);
        path.lineTo(baselength+(addsize)  , higth/2 + length/4 + 10);

        // The half-side is length/4 + 10, so for the 400 x 300 example the square spans x 115..285
        // and y 65..235.
        RectF mDestRect = new RectF(with/2 - length/4 -10,higth/2  - length/4 -10, with/2+length/4+10 ,  higth/2+length/4 +10);
        pathfull.addRect(mDestRect, Path.Direction.CCW);

        if (mBitmap != null){
            Log.e("图片大小","mBitmap.getWidth()" + mBitmap.getWidth()+ "mBitmap.getHeight()" + mBitmap.getHeight());
            Rect mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap,mSrcRect,mDestRect,paint);
            canvas.drawPath(pathfull,paintfill);
            canvas.drawPath(path,paint);
        }

        RectF mDestRect1 = new RectF(baselength,higth/2  - length/4 -10, baselength+addsize,  higth/2+length/4 +10);
        canvas.drawRect(mDestRect1,paintRect);

        // The column is as tall as the image square, with one slot per character: for length 300
        // that is 170 / 12 = 14 pixels each after int division.
        int texthight = length/2 + 20;
        int textCount = "扫一扫,分享注册成为会员".toCharArray().length;
        char[] indexs = getKeyChar("扫一扫,分享注册成为会员");
        float childHeight = texthight/textCount;
        Paint.FontMetrics fm = painttxt.getFontMetrics();
        for (int i=0;i<textCount;i++){
            float x =(float) (baselength + (addsize*0.25/2));
            // Subtracting half of ascent + descent centres each glyph on the middle of slot i. The
            // added terms move slot 0 to the square's top, 3 pixels higher.
            canvas.drawText(String.valueOf(indexs[i]), x, (float)((0.5+i)*childHeight-(fm.ascent + fm.descent)/2) + higth/2  - length/4 -10-3, painttxt);
        }

    }


    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = getBitmapFromDrawable(drawable);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Log.e("tup",String.valueOf(bm));
        // The bitmap is kept only in mBitmap and not passed to the superclass, so this class's
        // onDraw is what shows it.
        mBitmap = bm;
        invalidate();
    }

    /**
     * A BitmapDrawable gives its own bitmap, a ColorDrawable is painted onto a 1 x 1 bitmap, and
     * any other drawable renders at the size ImageSizeUtil reports. Null input, or running out of
     * memory while creating the bitmap, gives null.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {

            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable) {
                        bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
                    } else {
                        ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(this);
                        bitmap = Bitmap.createBitmap(imageSize.width, imageSize.height, BITMAP_CONFIG);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (OutOfMemoryError e) {
                }
            }
        }

        return bitmap;
    }

    protected char[] getKeyChar(String str) {
        char[] keys = new char[str.length()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = str.charAt(i);
        }
        return keys;
    }
}
