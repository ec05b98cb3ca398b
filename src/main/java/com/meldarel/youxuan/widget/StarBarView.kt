/*
 * Rating bar. init reads the star size, gap, count and images from XML attributes, and onMeasure
 * sizes the view to fit one row. onDraw paints starCount empty stars, then stepSize filled squares
 * on top of them. The fill is a BitmapShader over a copy of the fill image scaled to the star
 * size, moved to each star's left edge before its square is drawn. stepSizes and setStarRating
 * change only the filled count and redraw.
 */
package com.meldarel.youxuan.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.meldarel.youxuan.R

import kotlin.math.roundToInt

/**
 * Draws starCount empty stars from starEmptyDrawable, then covers the first stepSize of them with
 * the fill bitmap. Only whole stars are filled.
 */
class StarBarView @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attr, defStyleAttr) {

    var integerMark = false
    private var starMark = 0f
    /**
     * Number of stars drawn; star_count overrides the default of 5.
     */
    var starCount = 5
    val TAG = "StarBar"
    var starDistance = 0f
    var starSize = 0f
    /**
     * Number of filled stars, counted from the left.
     */
    var stepSize = 0
    /**
     * starSize truncated to whole pixels. onMeasure and the bitmap scaling use it, while onDraw
     * uses the Float starSize.
     */
    var mStarWidth = 0
    var mStarHeight = 0
    var starEmptyDrawable: Drawable? = null
    var starFillBitmap: Bitmap? = null

    lateinit var paint: Paint


    init {
        // Attributes are read only when an AttributeSet is given. Without one, both star images
        // stay null and onDraw draws nothing.
        attr?.apply {
            val ta = context.obtainStyledAttributes(attr, R.styleable.StarBar)
            starDistance = ta.getDimension(R.styleable.StarBar_star_distance, 0f)
            starSize = ta.getDimension(R.styleable.StarBar_star_size, 0f)
            stepSize = ta.getInteger(R.styleable.StarBar_star_step, 0)
            // Both sizes come from starSize and must be set before getZoomBitmap below, which
            // skips scaling while either is 0.
            mStarWidth = starSize.toInt()
            mStarHeight = starSize.toInt()
            starCount=ta.getInteger(R.styleable.StarBar_star_count,5)
            starEmptyDrawable = ta.getDrawable(R.styleable.StarBar_star_empty)
            val id = ta.getResourceId(R.styleable.StarBar_star_fill, 0)
            // Scaling the fill image to starSize makes one shader tile cover exactly one star.
            starFillBitmap = getZoomBitmap(decodeResource(id))
            paint= Paint()
            paint.isAntiAlias=true
            // star_fill must resolve to a decodable bitmap here, or the non-null assertion throws
            // during inflation.
            paint.shader= BitmapShader(starFillBitmap!!,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP)
            // Recycled last, after every value has been read out.
            ta.recycle()
        }
    }
    /**
     * Sets how many stars are filled and redraws. The measured size does not depend on this count,
     * so no new layout is requested.
     */
    fun stepSizes(size:Int){
        stepSize=size
        invalidate()
    }

    /**
     * Fills the rating rounded to whole stars: 4.7 fills 5, 4.2 fills 4.
     */
    fun setStarRating(rating: Float) = stepSizes(rating.roundToInt())
     /**
      * Width and height follow the stars unless the parent fixes them with EXACTLY, in which case
      * the spec size is taken as is.
      */
     override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        if (widthMode != MeasureSpec.EXACTLY) {
            // With no padding, starCount 5, starSize 20 and starDistance 4 this gives (4+20)*5 =
            // 120. It includes a trailing gap after the last star.
            val measureWidth = (paddingLeft + paddingRight + (starDistance + mStarWidth) * starCount).toInt()
            // AT_MOST caps it by the spec size; UNSPECIFIED (a scrolling parent) takes it whole.
            widthSize = resolveSize(measureWidth, widthMeasureSpec)
        }
        // Height is one star plus vertical padding, capped by an AT_MOST spec size.
        val measureHeight=if(heightMode!=MeasureSpec.EXACTLY) resolveSize(paddingTop + paddingBottom + mStarHeight,heightMeasureSpec) else heightSize
        // Replaces the size that super.onMeasure stored.
        setMeasuredDimension(widthSize,measureHeight)
    }
    /**
     * Empty stars are drawn first so the filled squares land on top; in the other order, the empty
     * drawable would cover the fill.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (starEmptyDrawable != null && starFillBitmap != null) {
            for (index in 0 until starCount) {
                Log.d(TAG,"onDraw====index===$index")
                // Each star starts at index*(starSize+starDistance), so with 20 and 4 the third
                // star starts at 48. Padding is not applied.
                var left=((starSize+starDistance)*index).toInt()
                starEmptyDrawable?.setBounds(left,0,(left+starSize).toInt(),starSize.toInt())
                starEmptyDrawable?.draw(canvas)
            }
            for (index in 0 until stepSize){
               // Uses the same int-truncated left edge as the empty star, so a filled square lines
               // up exactly over it; the fill bitmap is moved there too, so each star shows it whole.
               paint.shader.setLocalMatrix(Matrix().apply { setTranslate((((starSize+starDistance)*index).toInt()).toFloat(), 0f) })
               // Every square spans starSize from y 0. With stepSize 3, starSize 20 and a gap of
               // 4, the filled squares start at 0, 24 and 48.
               canvas.drawRect((((starSize+starDistance)*index).toInt()).toFloat(),0f,(starSize+(((starSize+starDistance)*index).toInt())),starSize,paint)
            }
        } else {
            Log.d(TAG,"onDraw====null")
        }
    }


    /**
     * Returns null when the resource cannot be decoded as a bitmap.
     */
    fun decodeResource(id: Int) : Bitmap?{
        return BitmapFactory.decodeResource(resources, id)
    }

    /**
     * 进行缩放
     */
    fun getZoomBitmap(newBitmap: Bitmap?): Bitmap? {
        // Scales only when a target size is known and a bitmap exists. Otherwise the input,
        // possibly null, is returned as is.
        if (mStarWidth != 0 && mStarHeight != 0 && newBitmap != null) {
            // 得到图片的宽，高
            val width = newBitmap.width;
            val height = newBitmap.height;
            // A 64x64 source with starSize 32 gives 0.5 on each axis.
            val scaleWidth = mStarWidth.toFloat() / width;
            // Both divisions are done in Float, so the target size need not divide the source size
            // evenly.
            val scaleHeight = mStarHeight / height.toFloat();
            val matrix = Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            return Bitmap.createBitmap(newBitmap, 0, 0, width, height,
                    matrix, true);
        }
        // With starSize 0, the decoded bitmap keeps its own size.
        return newBitmap;
    }
}
