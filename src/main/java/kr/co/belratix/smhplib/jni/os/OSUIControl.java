/*
 * A base Android view for controls whose attributes and actions live in a native layer, reached
 * through m_lNativeAddress. parseTag reads the text, colour, alignment, border, frame, margin and
 * font settings through native getters. makeControl then turns the frame into layout parameters
 * and can add the view to its parent. draw() clips to the rounded border and paints the background
 * (drawControl) and then the border (drawControlEnd), going through an offscreen bitmap when
 * opacity or scale is set. A touch that ends runs the onClicked script back through native code on
 * the UI thread, and static helpers build geometry values, fit text into a rectangle and load
 * fonts.
 */
package kr.co.belratix.smhplib.jni.os;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.ViewUtil;
import kr.co.belratix.smhplib.jni.view.RelativeLayoutEx;

public class OSUIControl extends View implements OSUIControlInterface 
{
	/**
	 * The static tag serves static helpers such as getFont, and the instance TAG serves logging
	 * from instance methods such as onTouchEvent.
	 */
	public final static String TAGSTATIC = "OSNativeControl" ;
	public String TAG = TAGSTATIC ;
	
	public static final int EM_ORIENTATION_KIND_NORMAL 		= 1 ;
	public static final int EM_ORIENTATION_KIND_LAND 		= 2 ;
	
	public static final int EM_ORIENTATION_TYPE_NORMAL 		= 1 ;
	public static final int EM_ORIENTATION_TYPE_UPSIDEDOWN 	= 2 ;
	public static final int EM_ORIENTATION_TYPE_LEFT 		= 3 ;
	public static final int EM_ORIENTATION_TYPE_RIGHT 		= 4 ;
	
	/**
	 * Last values given to setOrientation, matching the EM_ORIENTATION_TYPE_* and
	 * EM_ORIENTATION_KIND_* constants above.
	 */
	public int m_iOriType ;
	public int m_iOriKind ;
	
	public int m_iBackColor ;
	public int m_iTextColor ;

	public String m_sID ;
	public String m_sOnClicked ;
	public String m_sOnChanged ;
	public String m_sValue ;
	public String m_sFontName ;
	public float  m_cfFontSize ;
	public float  m_cfMinFontSize ;
	
	/**
	 * Starts as a zero rect rather than null, so setAttribute and getAttribute can run before
	 * parseTag without hitting a null reference. parseTag replaces it with the native x, y, width
	 * and height values.
	 */
	public ST_RECT 		m_stFrame = zeroRect() ;
	/**
	 * Frame read by parseTag from the x_ori, y_ori, width_ori and height_ori control values.
	 */
	public ST_RECT 		m_stFrame_Ori = zeroRect() ;
	public ST_MARGIN 	m_stMargin = zeroMargin() ;
	
	public int 			m_iBorderColor ;
	/**
	 * parseTag keeps this default of 1 only when border_color is present; otherwise it forces the
	 * width to 0.
	 */
	public int 			m_iBorderWidth = 1 ;
	public int 			m_iBorderRadius ;
	
	/**
	 * Opacity below 1 or scale other than 1 sends draw() through the offscreen-bitmap path; at the
	 * defaults of 1 it draws straight onto the canvas.
	 */
	public float		m_cfOpacity = 1 ;
	public float 		m_cfScale = 1 ;
	
	public boolean 		m_bTailFlag ;
	public boolean 		m_bMultiLineFlag ;
	
	public OSPaint.OSAlign 	m_Align = OSPaint.OSAlign.CENTER ;
	public OSPaint.OSAlign 	m_AlignV = OSPaint.OSAlign.CENTER ;
	
	public Typeface 	m_Font ;
	
	/**
	 * The view that makeControl lays out and adds to the parent. If nothing else is assigned
	 * before makeControl runs, it is this control.
	 */
	public View			m_View ;
	
	/**
	 * Decides whether draw() clips to the border shape. makeControl overwrites it with the inverse
	 * of the native draw-border flag.
	 */
	public boolean		m_bBorderClipFlag = true ;
	
	/**
	 * Handle passed to every native attribute and action call. When it is 0, onTouchEvent refuses
	 * all touch events.
	 */
	public long 		m_lNativeAddress ;
	
	public OSUIControl(Context context, long lNativeAddress) 
	{
		super(context) ;
		this.m_lNativeAddress = lNativeAddress ;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	}
	
	@Override
	public boolean parseTag() 
	{
		// These wrappers read with EM_ATTRFLAG_SCRIPT, while the two handler names below are read
		// with EM_ATTRFLAG_NONE through the native call directly. Float, boolean and alignment
		// reads pass the current field value as the default.
		m_sID = getAttrString("id") ;      	
		m_sValue = getAttrString("value") ;   	

		m_sFontName = getAttrString("fontname") ;       	
		m_cfFontSize = getAttrFloat("fontsize", m_cfFontSize) ;	      	
		m_cfMinFontSize = getAttrFloat("minfontsize", m_cfMinFontSize) ;	
		
		//중요
		m_sOnClicked = getAttrString(m_lNativeAddress, "onClicked", EM_ATTRFLAG_NONE) ;           
		m_sOnChanged = getAttrString(m_lNativeAddress, "onChanged", EM_ATTRFLAG_NONE) ;       	
		
		m_iTextColor = getAttrColor("textcolor", Color.BLACK) ;   
		
		m_Align = getAttrAlign("align", m_Align) ;
		m_AlignV = getAttrAlign("valign", m_AlignV) ;

		m_iBackColor = getAttrColor("backcolor", Color.TRANSPARENT) ; 
		// With no border_color, the width drops to 0 and m_iBorderColor keeps its default of 0,
		// which is fully transparent in ARGB. drawControlEnd then strokes an invisible hairline.
		if(isAttrExists("border_color"))
		{
			m_iBorderColor = getAttrColor("border_color", Color.TRANSPARENT) ;
			m_iBorderWidth = getAttrInt("border_width", m_iBorderWidth) ;
			m_iBorderRadius = getAttrInt("border_radius", m_iBorderRadius) ;
		}
		else
		{
			m_iBorderWidth = 0 ;
		}
		
		m_bTailFlag = getAttrBoolean("tailflag", m_bTailFlag) ;
		m_bMultiLineFlag = getAttrBoolean("multiline", m_bMultiLineFlag) ;
		
		m_stFrame = getRect(getCtrlValueInt("x"), getCtrlValueInt("y"), getCtrlValueInt("width"), getCtrlValueInt("height")) ;
		m_stFrame_Ori = getRect(getCtrlValueInt("x_ori"), getCtrlValueInt("y_ori"), getCtrlValueInt("width_ori"), getCtrlValueInt("height_ori")) ;

		// getMargin takes left, right, top, bottom, which is not the field order of ST_MARGIN. The
		// argument order here matches that signature.
		m_stMargin = getMargin(getAttrInt("margin_left"), getAttrInt("margin_right"), getAttrInt("margin_top"), getAttrInt("margin_bottom")) ;
		
		// The font is resolved only after m_sFontName has been read. An empty or missing name
		// falls back to the default typeface.
		m_Font = getFont(m_sFontName) ;
		
		return true ;
	}
	
	
	@Override
	public boolean parseTagEnd()
	{
		return true ;
	}
	
	@Override
	public void makeControl(ViewGroup rootParent, ViewGroup parent, boolean addParent) 
	{
		// A different view assigned to m_View before this call gets the layout parameters and the
		// parent slot instead of this control.
		if(m_View == null)
		{
			m_View = this ;
		}
		
		// A control that draws its border is not clipped, so draw() skips clipPath for it.
		m_bBorderClipFlag = !getDrawBorderFlag() ;
		
		// Layout parameters always come from m_stFrame, so the frame must already be parsed when
		// makeControl is called.
		setLayoutParams(m_View, m_stFrame) ;
		
		if(addParent)
		{
			parent.addView(this.m_View) ;			
		}
	}
	
	public void setLayoutParamsTag(View view, ST_RECT stSize, int tag, boolean isParent)
	{
		ViewUtil.setLayoutParamsTag(view, stSize.origin.x, stSize.origin.y, stSize.size.width, stSize.size.height, tag, isParent) ;
	}
	
	public void setLayoutParams(View view, ST_RECT stSize)
	{
		// Same as setLayoutParamsTag with tag -1 and isParent false.
		ViewUtil.setLayoutParamsTag(view, stSize.origin.x, stSize.origin.y, stSize.size.width, stSize.size.height, -1L, false) ;
	}
	
	@Override
	public boolean setOrientation(int oriType, int oriKind, boolean redraw)
	{
		// Only stores the values; the redraw argument is not used here.
		m_iOriType = oriType ;
		m_iOriKind = oriKind ;
		
		return true ;
	}
	
	@Override
	public boolean setOrientationInfo(int oriType, int oriKind)
	{
		return true ;
	}
	
	@Override
	public boolean setDataRecv(String trCode, int length)
	{
		// The base control handles no data and reports false to the callers of these hooks.
		return false ;
	}
	
	@Override
	public boolean setRealDataRecv(String trCode, String itemCode, String data, boolean visRecv, boolean redraw)
	{
		return false ;
	}
	
	@Override
	public boolean setDataRecvWithDataCode(String trCode, int length, String dataCode, String visId, boolean visRecv, String visOption)
	{
		return false ;
	}

	@Override
	public void funcCallback(String funcName, String[] args)
	{
	}

	@Override
	public void setAttribute(String attribute, String value) 
	{
		if(attribute.equalsIgnoreCase("backcolor"))
		{
			// Colour changes are only stored; nothing here requests a redraw, so they show on the
			// next draw.
			m_iBackColor = getColorValue(value) ;
		}
		else
		if(attribute.equalsIgnoreCase("textcolor"))
		{
			m_iTextColor = getColorValue(value) ;
		}
		else
		if(attribute.equalsIgnoreCase("hidden"))
		{
			boolean bHidden = OSFunction.isBoolean(value, true) ;
			
			// The global flag picks GONE, which also frees layout space, or INVISIBLE, which keeps
			// the space while hiding the view.
			if(OSUtil.g_bHiddenGoneFlag)
			{
				setVisibility(bHidden ? View.GONE : View.VISIBLE) ;
			}
			else
			{
				setVisibility(bHidden ? View.INVISIBLE : View.VISIBLE) ;				
			}
		}
		else
		if(attribute.equalsIgnoreCase("enable"))
		{
			setEnabled(OSFunction.isBoolean(value, true)) ;
		}
		else
		if(attribute.equalsIgnoreCase("x"))
		{
			// The current coordinate is passed as the fallback for getInteger. Each geometry
			// change updates the layout parameters and then repositions the view at once through
			// fastRelayout, without waiting for a full layout pass.
			m_stFrame.origin.x = OSFunction.getInteger(value, m_stFrame.origin.x) ;
			setLayoutParams(m_View, m_stFrame) ;
			fastRelayout() ;
		}
		else
		if(attribute.equalsIgnoreCase("y"))
		{
			m_stFrame.origin.y = OSFunction.getInteger(value, m_stFrame.origin.y) ;
			setLayoutParams(m_View, m_stFrame) ;
			fastRelayout() ;
		}
		else
		if(attribute.equalsIgnoreCase("width"))
		{
			m_stFrame.size.width = OSFunction.getInteger(value, m_stFrame.size.width) ;				
			setLayoutParams(m_View, m_stFrame) ;
			fastRelayout() ;
		}
		else
		if(attribute.equalsIgnoreCase("height"))
		{
			m_stFrame.size.height = OSFunction.getInteger(value, m_stFrame.size.height) ;
			setLayoutParams(m_View, m_stFrame) ;
			// Attribute names not listed above are ignored.
			fastRelayout() ;
		}
	}

	@Override
	public String getAttribute(String attr) 
	{
		// Names match without regard to case. Any name other than width, height, x or y returns an
		// empty string.
		if(attr.equalsIgnoreCase("width"))
		{
			return Integer.toString(m_stFrame.size.width) ;
		}
		else
		if(attr.equalsIgnoreCase("height"))
		{
			return Integer.toString(m_stFrame.size.height) ;
		}
		else
		if(attr.equalsIgnoreCase("x"))
		{
			return Integer.toString(m_stFrame.origin.x) ;
		}
		else
		if(attr.equalsIgnoreCase("y"))
		{
			return Integer.toString(m_stFrame.origin.y) ;
		}
		
		return "" ;
	}
	
	// Quick Relayout.
	public void fastRelayout()
	{
		// Measures and places this view directly against the parent's last measured size. The cast
		// requires the layout parameters to be RelativeLayoutEx.LayoutParams, and the left and top
		// margins act as the position. Nothing happens before the view has a parent and layout
		// parameters.
		View parent = (View)getParent();
	    RelativeLayoutEx.LayoutParams lps = (RelativeLayoutEx.LayoutParams) getLayoutParams();
	    
	    if(parent != null && lps != null)
	    {
	    	int pw = parent.getMeasuredWidth();
		    int ph = parent.getMeasuredHeight();
		    
		    int wSpec = ViewUtil.getMeasureSpec(pw, lps.width), hSpec = ViewUtil.getMeasureSpec(ph, lps.height);
		    
		    measure(wSpec, hSpec) ;
	    	layout(lps.leftMargin, lps.topMargin, lps.leftMargin+lps.width, lps.topMargin+lps.height);
	    }
	}
	
	public boolean onChanged()
	{
		// Returns true as soon as a handler name exists, not when it has run. The worker thread
		// only posts to the UI thread, so the script and the following invalidate run later, on
		// the UI thread, reading m_sOnChanged at that time.
		if(m_sOnChanged != null && m_sOnChanged.length() > 0)
		{
			Thread thread = new Thread(new Runnable()
			{			            
		          @Override
		          public void run() 
		          {
				 	ScreenManager.runOnUiThread(new Runnable()
					{			              
						@Override
						public void run() 
						{
							String callName = m_sOnChanged ;
							callControlAction(callName);
							
					 		refresh();
						}
					});
		          }
			});
			
			thread.start();
			return true ;
		}
		
		return false ;
	}
	
	public void refresh()
	{
		invalidate() ;
	}
	
	public boolean onClicked()
	{
		if(m_sOnClicked != null && m_sOnClicked.length() > 0)
		{
			Thread thread = new Thread(new Runnable()
			{			            
		          @Override
		          public void run() 
		          {
				 	ScreenManager.runOnUiThread(new Runnable()
					{			              
						@Override
						public void run() 
						{
							// The click script gets ",false" appended before it goes to native
							// code; onChanged sends its name without a suffix. For example,
							// handler "doOrder" is sent as "doOrder,false".
							String callName = m_sOnClicked + ",false" ;
							callControlAction(callName);
						}
					});
		          }
			});
			
			thread.start();
			
			return true ;
		}
		
		return false ;
	}
	
	/**
	 * Fills the whole view with m_iBackColor, rounding the corners when a radius is set.
	 * Subclasses painting content can build on this before drawControlEnd strokes the border.
	 */
	public void drawControl(Canvas canvas)
	{
		int cw = getWidth() ;
		int ch = getHeight() ;
		
		OSPaint paint = new OSPaint();
		
		Rect r = new Rect(0, 0, cw, ch) ;
		RectF rf = new RectF(0, 0, cw, ch) ;
		
		paint.setAntiAlias(true);
		paint.setColor(m_iBackColor);
		paint.setStyle(Paint.Style.FILL) ;
		
		if(m_iBorderRadius > 0)
		{
			canvas.drawRoundRect(rf, m_iBorderRadius, m_iBorderRadius, paint) ;
		}
		else
		{
			canvas.drawRect(r, paint) ;
		}
	}
	
	public void drawControlEnd(Canvas canvas)
	{
		int cw = getWidth() ;
		int ch = getHeight() ;
		
		OSPaint paint = new OSPaint();

		Rect r = new Rect(0, 0, cw, ch) ;
		RectF rf = new RectF(0, 0, cw, ch) ;
		
		paint.setAntiAlias(true);
		// Android centres a stroke on the shape's outline, so half of the border width lies
		// outside the view bounds. With clipping on, that half is cut off.
		paint.setStrokeWidth(m_iBorderWidth) ;
		paint.setStyle(Paint.Style.STROKE) ;
		paint.setColor(m_iBorderColor) ;
		if(m_iBorderRadius > 0)
		{
			canvas.drawRoundRect(rf, m_iBorderRadius, m_iBorderRadius, paint) ;
		}
		else
		{
			canvas.drawRect(r, paint) ;
		}
	}
	
	@Override
    public void draw(Canvas canvas)
	{
		// The save and restore pair undoes the clip and the scale, so neither leaks into drawing
		// done later on the same canvas.
		canvas.save();
		
		int cw = getWidth() ;
		int ch = getHeight() ;
	
		Bitmap bitmap ;
		
		if(m_bBorderClipFlag)
		{
			Path clippingPath = new Path();
			RectF rectF = new RectF(0, 0, cw, ch);
			// A radius of 0 gives a plain rectangular clip.
			clippingPath.addRoundRect(rectF, m_iBorderRadius, m_iBorderRadius, Path.Direction.CW);
			clippingPath.close();

			try
			{
				canvas.clipPath(clippingPath);
			}
			catch(UnsupportedOperationException e)
			{
				// Retry the clip on a software layer
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// Switches this view to a software layer through reflection, looking up
					// LAYER_TYPE_SOFTWARE and setLayerType on View, then retries the clip. Any
					// failure leaves the content unclipped.
					try
					{
						Class<?> clazz = getClass();
						Field field = clazz.getField("LAYER_TYPE_SOFTWARE");
						int softwareType = field.getInt(this);
						Method methodCall = clazz.getMethod("setLayerType", int.class, Paint.class);
						
						methodCall.invoke(this, softwareType, null);
						
						canvas.clipPath(clippingPath);			
					}
					catch(Throwable t)
					{
						// Clipping 무시
					}
				}
			}
		}
		
		// Background and border are rendered into a cw by ch ARGB_8888 bitmap, which is then drawn
		// with an alpha and scaled about the top-left corner. For example, opacity 0.5 gives alpha
		// (int)(0.5*255) = 127.
		if(m_cfOpacity < 1.0f || m_cfScale != 1.0f)
		{
			bitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888) ;
			Canvas tmpCanvas = new Canvas(bitmap) ;
						
			drawControl(tmpCanvas) ;
			drawControlEnd(tmpCanvas) ;
			
			OSPaint paint = new OSPaint() ;

			if(m_cfOpacity < 1.0)
			{
				paint.setAlpha((int)(m_cfOpacity*255.0f)) ;
			}
			
			if(m_cfScale != 1.0)
			{
				canvas.scale(m_cfScale, m_cfScale) ;
			}
			
			canvas.drawBitmap(bitmap, 0, 0, paint) ;
			// The bitmap is recycled right after being drawn, because a new one is created on
			// every draw.
			bitmap.recycle() ;
		}
		else
		{
			drawControl(canvas) ;
			drawControlEnd(canvas) ;
		}
		
		canvas.restore();
	}

	public boolean touchesBegan(int touchCount, float x, float y, float x2, float y2)
	{
		return true ;
	}
	
	public boolean touchesMoved(int touchCount, float x, float y, float x2, float y2)
	{
		return true ;
	}
	
	/**
	 * Only the end of a touch triggers the click handler, so a press that is cancelled never runs
	 * the script.
	 */
	public boolean touchesEnded(int touchCount, float x, float y, float x2, float y2)
	{
		return onClicked() ;
	}
	
	public boolean touchesCancelled(int touchCount, float x, float y, float x2, float y2)
	{
		return true ;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(m_lNativeAddress == 0)
		{
			Logger.e(TAG, "Native address is null.") ;
			return false ;
		}
		
		// A visible control consumes every event, including the first ACTION_DOWN, so Android
		// keeps delivering the MOVE and UP events that complete the click. Invisible or gone
		// controls return false and let the event pass on.
		if(getVisibility() == View.VISIBLE)
		{
			int action = event.getAction() ;
			int touchCount = event.getPointerCount() ;
			
			float x, y, x2, y2 ;
			
			// With one pointer, the second coordinate pair repeats the first; otherwise only
			// pointers 0 and 1 are passed on.
			if(touchCount == 1)
			{
				x = event.getX() ;
				y = event.getY() ;
				
				x2 = x ;
				y2 = y ;
			}
			else
			{
				x = event.getX(0) ;
				y = event.getY(0) ;
				
				x2 = event.getX(1) ;
				y2 = event.getY(1) ;
			}
			
	        // The raw action is compared without masking. Secondary pointer down and up events
	        // carry an index in their action value, so they match none of these cases.
	        switch(action)
	        {
			case MotionEvent.ACTION_DOWN :
				touchesBegan(touchCount, x, y, x2, y2) ;
				break ;
			case MotionEvent.ACTION_MOVE :
				touchesMoved(touchCount, x, y, x2, y2) ;
				break ;
			case MotionEvent.ACTION_UP :
				touchesEnded(touchCount, x, y, x2, y2) ;
				break ;
			case MotionEvent.ACTION_CANCEL :
				touchesCancelled(touchCount, x, y, x2, y2) ;
				break ;
	        }
	        
			super.onTouchEvent(event) ;
			
			return true ;
		}
		
		return false ;
	}
	
	/**
	 * A color of 0 means "use m_iTextColor", so fully transparent black cannot be requested
	 * through this argument.
	 */
	public void drawTextRect(Canvas canvas, String text, int color)
	{
		if(text != null && text.length() > 0)
		{
			OSPaint paint = new OSPaint();
			
			paint.SetTypeface(m_Font) ;
			paint.setFontSize(m_cfFontSize) ;
			paint.setFlags(paint.getFlags()|Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			paint.setColor(color == 0 ? m_iTextColor : color);
			paint.setAlign(m_Align) ;
			paint.setAlignV(m_AlignV) ;
			
			// Works on a copy of the frame so m_stFrame is not changed. The origin becomes the
			// left and top margins, relative to the view, and the size shrinks by both margins.
			// Example: a 200x50 frame with margins of 10 on each side gives origin (10,10) and
			// size 180x30.
			ST_RECT rect = getRect(m_stFrame) ;
			
			rect.origin = getPoint(m_stMargin.left, m_stMargin.top) ;
			rect.size.width-= m_stMargin.left + m_stMargin.right ;
			rect.size.height-= m_stMargin.top + m_stMargin.bottom ;
			
			drawTextRect(canvas, text, paint, rect, m_cfMinFontSize, m_bMultiLineFlag, m_bTailFlag) ;
		}
	}
	
	public static void drawTextPaint(Canvas canvas, String text, OSPaint paint, float x, float y, boolean ascent)
	{
		// When ascent is true, y is moved down by OSPaint's ascent height, so the caller can give
		// the line's top edge instead of its baseline.
		canvas.drawText(text, x, ascent ? y + paint.getFontAscHeight() : y, paint);
	}
	
	public static void drawLine(Canvas canvas, OSPaint paint, int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
	
	public static void drawTextRect(Canvas canvas, String text, OSPaint paint, ST_RECT rect, float minFontSize, boolean multiLineFlag, boolean bTailFlag)
	{
		if(text != null && text.length() > 0)
		{
			float baseY ;
			
			// This overload of Paint.getFontMetrics fills the metrics object and returns the
			// recommended line spacing, which top alignment uses as the baseline offset.
			float fontSpacing = paint.getFontMetrics(paint.getFontMetrics());
			paint.getFontHeight();
			
			float baseAscHeight = paint.getFontAscHeight();
			float fontSize = paint.getFontSize();
			float fontDes = paint.getFontDescHeight(); 
			
			// The width already excludes both margins.
			int textWidth = rect.size.width;
			
			// 현재 기준은 baseline값을 뽑아서 문자열의 시작위치를 결정하고 그 baseline값이 최대 문자높이를 넘어갈 경우
			// 글자가 짤리는것처럼 보임.
			
			float textX = rect.origin.x, textY = rect.origin.y ;
			
			if(multiLineFlag == false)
			{
				if(bTailFlag == false)
				{				
					// 최대 크기 재산정.
					while(true)
					{
						// 최소 폰트 크기를 넘기 전까지.
						if(fontSize <= minFontSize)
						{
							break ;
						}
						
						// 텍스트 길이가 텍스트 표시 길이를 넘지 않았을 경우 
						if(paint.measureText(text) <= textWidth)
						{
							break ;
						}
						
						fontSize-- ;
						
						paint.setFontSize(fontSize) ;
					}					
				}
				else
				{
					// Truncation keys on the width left after "..." is reserved. With a width of
					// 100 and a "..." width of 12, the text must fit in 88, so text measuring 95
					// is still cut. Characters are dropped from the end until the rest fits, and
					// if none fit the result is only "...".
					String dot = "..." ;
					float dotWidth = paint.measureText(dot) ;					
					float drawLength = textWidth - dotWidth ;
					float drawWidth = paint.measureText(text) ;
					
					if(drawWidth > drawLength)
					{
						String popString = text ;
						
						while(true)
						{
							if(popString.length() <= 0)
							{
								break ;
							}
							
							if(paint.measureText(popString) <= drawLength)
							{
								break ;
							}
							
							popString = popString.substring(0, popString.length() - 1) ;
						}
						
						popString+= dot ;
						text = popString ;
					}
				}
			}
			else
			{
				// Multi-line text is wrapped by OSPaint. The first baseline lies one ascent below
				// the top and each line advances by the ascent height; the method returns here, so
				// no horizontal or vertical alignment is applied.
				List<String> list = OSPaint.setTextInfo(text, textWidth, textWidth, paint) ;
				
				// A null list from setTextInfo draws nothing.
				if(list != null)
				{
					for(String s : list)
					{
						drawTextPaint(canvas, s, paint, textX, textY, true) ;

						textY+= baseAscHeight ;
					}
				}
				
				return ;
			}
			
			float textWidth2 = paint.measureText(text);
			
			OSPaint.OSAlign alignType = paint.getAlign() ;
			OSPaint.OSAlign vAlignType = paint.getAlignV() ;
			
			// 텍스트 기본 시작 위치 지정.
			
			switch(alignType)
			{
			case CENTER :
				// Example: a width of 180, origin.x of 10 and text width of 60 give CENTER textX =
				// (180+10-60)/2 = 65 and RIGHT textX = 180-60 = 120. Other values keep textX at
				// origin.x, which is 10 here.
				textX = (rect.size.width + rect.origin.x - textWidth2) / 2 ;
				break ;
			case RIGHT :
				textX = rect.size.width - textWidth2 ;
				break ;
			default :
				break ;
			}
			
			// Vertical alignment: RIGHT stands for bottom, the default for top
			switch(vAlignType)
			{
			case CENTER :
				// The baseline sits at half of the height plus the ascent minus the descent.
				// Example: top 5, height 40, ascent 15, descent 4 give 5 + (40+11)/2 = 30.5.
				baseY = (baseAscHeight - fontDes) ;
				
				textY = rect.origin.y + (rect.size.height + baseY) / 2 ;
				break ;
			case RIGHT :
				baseY =  fontDes ;
				// The baseline sits one descent above the bottom edge.
				textY = rect.origin.y + rect.size.height-baseY ;
				break ;
			default :
				baseY = fontSpacing ;
				
				textY = rect.origin.y + baseY ;
				break ;
			}
			
			drawTextPaint(canvas, text, paint, textX, textY, false) ;
		}
	}
	
	public static boolean isEqualsString(String str1, String str2)
	{
		// Equality that accepts nulls: two nulls are equal, and a single null is unequal.
		if(str1 == null && str2 == null)
		{
			return true ;
		}
		
		if(str1 == null || str2 == null)
		{
			return false ;
		}
		
		return str1.equals(str2) ;
	}
	
	public static ST_POINT getPoint(int x, int y)
	{
		ST_POINT point = new ST_POINT() ;
		
		point.x = x ;
		point.y = y ;		
		return point ;
	}
	
	public static ST_POINT getPoint(ST_POINT pt)
	{
		// The copy helpers below return new objects, so changing a copy never touches the source.
		// A null source gives a zero value.
		if(pt == null)
		{
			return zeroPoint() ;
		}
		
		return getPoint(pt.x, pt.y) ;
	}
	
	public static ST_SIZE getSize(int width, int height)
	{
		ST_SIZE size = new ST_SIZE();
		size.width = width ;
		size.height = height ;
		
		return size ;
	}

	public static ST_SIZE getSize(ST_SIZE eSize)
	{
		if(eSize == null)
		{
			return zeroSize() ;
		}
		
		return getSize(eSize.width, eSize.height) ;
	}
	
	public static ST_RECT getRect(int x, int y, int width, int height)
	{
		ST_RECT rect = new ST_RECT();
		
		rect.origin = getPoint(x, y) ;
		rect.size = getSize(width, height) ;
		
		return rect ;
	}
	
	public static ST_RECT getRect(ST_RECT eRect)
	{
		if(eRect == null)
		{
			return zeroRect() ;
		}
		
		// Only eRect itself is checked for null; its origin and size are read directly, so they
		// must be set, as the ST_RECT constructor ensures.
		return getRect(eRect.origin.x, eRect.origin.y, eRect.size.width, eRect.size.height) ;
	}
	
	public static ST_MARGIN getMargin(int left, int right, int top, int bottom)
	{
		ST_MARGIN margin = new ST_MARGIN();
		
		margin.left = left ;
		margin.right = right ;
		margin.top = top ;
		margin.bottom = bottom ;
		
		return margin ;
	}
	
	public static ST_POINT zeroPoint()
	{
		return getPoint(0, 0) ;
	}
	
	public static ST_SIZE zeroSize()
	{
		return getSize(0, 0) ;
	}
	
	public static ST_RECT zeroRect()
	{
		return getRect(0, 0, 0, 0) ;
	}
	
	public static ST_MARGIN zeroMargin()
	{
		return getMargin(0, 0, 0, 0) ;
	}
	
	/**
	 * A name containing "Bold" is first tried as a file path. If that yields nothing, ".ttf" is
	 * added when missing and the name is loaded from the app assets. Example: "MyFontBold" tries
	 * the file "MyFontBold" and then the asset "MyFontBold.ttf". If both fail, or the name is null
	 * or empty, the result is the default typeface, bold when the name contained "Bold".
	 */
	public static Typeface getFont(String fontName)
	{
		Typeface objTypeFace = null ;
		boolean bBoldFlag = false ;
		
		if(fontName != null && fontName.length() > 0)
		{
			// 실제경로로 얻어야하는 경우 처리 (ex. SDCARD)
			if(fontName.indexOf("Bold") >= 0)
			{
				bBoldFlag = true ;
				
				try
				{
					objTypeFace = Typeface.createFromFile(fontName);
				}
				catch(Exception e)
				{
					Logger.i(TAGSTATIC, "getFont File Exception [" + fontName + "]" + e) ;
				}
			}
			
			// 지정값이 없고, 파일 타입을 읽고자 할때도 확인 처리 (명시적으로 영문으로 되어 있지는 않지만..)
			if(objTypeFace == null)
			{
				if(fontName.indexOf(".ttf") < 0)
				{
					fontName+= ".ttf" ;
				}
				
				AssetManager assetManager = ScreenManager.getAssetManager() ;
				
				try
				{
					objTypeFace = Typeface.createFromAsset(assetManager, fontName) ;
				}
				catch(Exception e)
				{
					Logger.i(TAGSTATIC, "getFont Asset Exception [" + fontName + "]" + e) ;
				}
			}
		}
		
		// 읽어오지 못했음.
		if(objTypeFace == null)
		{
			Typeface objTypeFaceNew = Typeface.DEFAULT ;
			// bBoldFlag is set from the name alone, so a bold name whose file load failed falls
			// back to DEFAULT_BOLD here.
			int style = bBoldFlag ? Typeface.BOLD : Typeface.NORMAL ;

			if(bBoldFlag)
			{
				objTypeFaceNew = Typeface.DEFAULT_BOLD ;
			}

			objTypeFace = Typeface.create(objTypeFaceNew, style) ;
		}

		return objTypeFace ;
	}
	
	public String callControlActionReturn(String name)
	{
		// Instance shortcuts that bind the native calls to this control's handle.
		return callControlActionReturn(m_lNativeAddress, name) ;
	}
	
	public void callControlAction(String script)
	{
		callControlAction(m_lNativeAddress, script) ;
	}
    
    /**
     * Attribute read modes handed to the native getters. The instance wrappers below use SCRIPT;
     * parseTag reads the handler names with NONE.
     */
    public static final int EM_ATTRFLAG_NONE 			= 1 ;
    public static final int EM_ATTRFLAG_SCRIPT 			= 2 ;
    public static final int EM_ATTRFLAG_HTML 			= 3 ;
    
	/**
	 * Native entry points. Every per-control call takes the handle as its first argument.
	 */
	public static native String callControlActionReturn(long lNativeAddress, String name) ;
	public static native void callControlAction(long lNativeAddress, String script) ;
	
	public static native boolean delLastActionControl() ;
	public static native boolean addActionControl(long lNativeAddress) ;
	
	public static native byte[] getEncryptValue(byte[] value) ;
	public static native byte[] getDecryptValue(byte[] value) ;
	
	public static native int getColorValue(String color) ;
	
	public static native long getAttrLong(long lNativeAddress, String attr, int flag, long lDefValue) ;
	public static native double getAttrDouble(long lNativeAddress, String attr, int flag, double dDefValue) ;
	public static native String getAttrString(long lNativeAddress, String attr, int flag) ;
	public static native byte[] getAttrByteArray(long lNativeAddress, String attr, int flag) ;
	public static native boolean getAttrBoolean(long lNativeAddress, String attr, int flag, boolean bDefValue) ;
	public static native int getAttrColor(long lNativeAddress, String attr, int flag, int iColorDefValue) ;
	public static native int getAttrAlign(long lNativeAddress, String attr, int flag, int iAlignDefValue) ;
	public static native boolean isAttrExists(long lNativeAddress, String attr) ;
	
	public static native boolean getDrawBorderFlag(long lNativeAddress) ;
	
	public static native long getCtrlValueLong(long lNativeAddress, String attr) ;
	public static native double getCtrlValueDouble(long lNativeAddress, String attr) ;
	public static native String getCtrlValueString(long lNativeAddress, String attr) ;
	
    public String getAttrString(String attr)
    {
    	return getAttrString(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT) ;
    }
    
    public byte[] getAttrByteArray(String attr)
    {
    	return getAttrByteArray(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT) ;
    }
    
    public long getAttrLong(String attr, long lDefValue)
    {
    	return getAttrLong(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT, lDefValue) ;
    }
    
    /**
     * The native long is narrowed to int by a plain cast, so values outside the int range wrap
     * around. getAttrFloat likewise narrows the native double.
     */
    public int getAttrInt(String attr)
    {
    	return (int)getAttrLong(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT, 0) ; 
    }
    
    public int getAttrInt(String attr, int iDefValue)
    {
    	return (int)getAttrLong(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT, iDefValue) ; 
    }
    
    public double getAttrDouble(String attr, double dDefValue)
    {
    	return getAttrDouble(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT, dDefValue) ;
    }
    
    public float getAttrFloat(String attr, float fDefValue)
    {
    	return (float)getAttrDouble(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT, fDefValue) ;
    }
    
    public boolean getAttrBoolean(String attr, boolean bDefValue)
    {
    	return getAttrBoolean(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT, bDefValue) ;
    }
    
    public int getAttrColor(String attr, int iColorDefValue)
    {
    	return getAttrColor(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT, iColorDefValue) ;
    }
    
    public OSPaint.OSAlign getAttrAlign(String attr, OSPaint.OSAlign align)
    {
    	// The enum is converted to OSPaint's integer code so the native getter can return the
    	// default unchanged, and the result is converted back to an enum.
    	int value = OSPaint.getAlignValue(align) ;
    	
    	value = getAttrAlign(m_lNativeAddress, attr, EM_ATTRFLAG_SCRIPT, value) ;
    	
    	return OSPaint.getAlign(value) ;
    }
    
    public boolean isAttrExists(String attr)
    {
    	return isAttrExists(m_lNativeAddress, attr) ;
    }
    
    public boolean getDrawBorderFlag()
    {
    	return getDrawBorderFlag(m_lNativeAddress) ;
    }
    
    public long getCtrlValueLong(String attr)
    {
    	return getCtrlValueLong(m_lNativeAddress, attr) ;
    }
    
    public int getCtrlValueInt(String attr)
    {
    	// Narrowed from the native long by a cast, like getAttrInt.
    	return (int)getCtrlValueLong(m_lNativeAddress, attr) ;
    }
    
    public static String getManagerParseTag(String attr)
    {
    	ScreenManager objScreenManager = ScreenManager.getInstance() ;
    	
    	// Returns null when no ScreenManager instance exists.
    	if(objScreenManager == null)
    	{
    		return null ;
    	}
    	
    	return objScreenManager.getManagerParseTag(attr) ;
    }
    
    public static class ST_POINT
	{
    	public int x ;
    	public int y ;
    	
		ST_POINT()
		{
			x = 0 ;
			y = 0 ;
		}
	}
    
    public static class ST_SIZE
	{
    	public int width ;
    	public int height ;

		ST_SIZE()
    	{
    		width = 0 ;
    		height = 0 ;
    	}
	}
    
    public static class ST_RECT
	{
    	public ST_POINT origin ;
    	
    	public ST_SIZE size ;
    	
		ST_RECT()
		{
			// Each rect gets its own new point and size, so origin and size are never null after
			// construction and are not shared between rects.
			origin = zeroPoint() ;
			size = zeroSize() ;
		}
	}
    
    public static class ST_MARGIN
	{
    	public int left ;
    	public int top ;
    	
    	public int right ;
    	public int bottom ;
    	
		ST_MARGIN()
		{
			left = top = right = bottom = 0 ; 
		}
	}
   
}
