package kr.co.belratix.smhplib.jni.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.belratix.smhplib.jni.os.OSPaint;
import kr.co.belratix.smhplib.jni.os.OSPaint.OSAlign;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;

public class GraphicUtil {
    
    private static final String TAG = "GraphicUtil";
    private static final boolean DEBUG = false;
    
    /**
     * Only static helpers are used, so no instance is ever made.
     */
    private GraphicUtil(){
        //EMPTY
    }
    
    public static Bitmap getBitmap(String filename){

        byte[] data       = null;
        // Paths under "/android_asset/" are read from the app assets with the prefix removed. Any
        // other path is read from storage.
        if(filename.startsWith("/android_asset/")){
            data = FileUtil.readDataFromAsset(filename.substring("/android_asset/".length()));

        }else{
            data = FileUtil.readDataFromStorage(filename);

        }

        if(data != null){
            DisplayMetrics density = new DisplayMetrics(); //화면 density 가져오기

            ScreenManager.getDisplay().getMetrics(density);
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // The decoder is given the display density of the device.
            opts.inScreenDensity = density.densityDpi;

            try{
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }catch(OutOfMemoryError e){
                Logger.i(TAG, "OutofMemroyError Occurs *************************");
            }
        }
        
        return null;
    }
    
    public static void freeBitmap(Bitmap bmp){
        if(bmp == null)   return;
        
        // After recycle the bitmap must not be drawn or read again.
        bmp.recycle();
    }
    
    public static Bitmap GetUrlImage(String url){
        Bitmap bitmap = null;
        
        // Unlike getBitmap, a decode failure here is not caught. Null is returned only when no
        // contents come back.
        byte[] contents = IOUtil.getContentsNew(url);

        BitmapFactory.Options opts;
        
        if (contents != null) 
        {
        	DisplayMetrics density = new DisplayMetrics(); //화면 density 가져오기
            ScreenManager.getDisplay().getMetrics(density);
            opts = new BitmapFactory.Options();

            opts.inScreenDensity = density.densityDpi;
            bitmap = BitmapFactory.decodeByteArray(contents, 0, contents.length, opts);                    
        }        
        
        return bitmap;
    }
    
    /**
     * 이미지를 생성함.
     * @param width        이미지 넓이
     * @param height    이미지 높이
     * @return            이미지
     */
    public static Bitmap getBitmap(int width, int height){
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * DP 단위를 PIXEL단위로 변환하는 함수
     * @param dip
     * @param density
     * @return
     */
    public static int dipToPixel(int dip, int density){
        // Same as dip * density / 160, cut to int. Example: 10 dip at 480 dpi gives 30 px.
        return (int)(((double)dip/((double)DisplayMetrics.DENSITY_DEFAULT/(double)density)));
    }
    
    /**
     * PIXEL 단위를 SP단위로 변환하는 함수
     * @param pixels
     * @param scale
     * @return
     */

    public static float pixelsToSp(int pixels, float scale) {
		return pixels / scale;
	}
    
    /**
     * PIXEL 단위를 DP단위로 변환하는 함수
     * @param pixel
     * @param density
     * @return
     */
    public static int pixelToDip(int pixel, int density){
        // Same as pixel * 160 / density, cut to int. Example: 30 px at 480 dpi gives 10 dip.
        return (int)(((double)pixel*((double)DisplayMetrics.DENSITY_DEFAULT/(double)density)));
    }
    
    
    /**
     * 사각영역에 이미지를 채움.
     * @param canvas    캔버스
     * @param bitmap    이미지
     * @param width    이미지 넓이
     * @param height    이미지 높이
     * @param x            SX
     * @param y            SY
     * @param w            WIDTH
     * @param h            HEIGHT
     */
    public static void DrawImageInRect(Canvas canvas, Bitmap bitmap, int width, int height, int x, int y, int w, int h){
        // width and height pick a region from the bitmap's top-left corner. That region is scaled
        // to w by h.
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(x, y, x+w, y+h), new Paint() );
    }
    
    /**
     * 지정영역에 이미지를 반복해서 채움.
     * @param canvas    캔버스
     * @param bitmap    이미지
     * @param x            SX
     * @param y            SY
     * @param w            WIDTH
     * @param h            HEIGHT
     */
    public static void DrawImageAsPatternInRect(Canvas canvas,  Bitmap bitmap, int x, int y, int w, int h){
        //채울영역
        Rect r = new Rect(x, y, x+w, y+h);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        //이미지의 가로세로 만큼 repeat처리함
        BitmapShader bs = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        p.setShader(bs);
        canvas.drawRect(r, p);
    }
    
    /**
     * 화면에 이미지를 그림.
     * @param canvas    캔버스
     * @param bitmap    이미지
     * @param x            SX
     * @param y            SY
     */
    public static void DrawImage(Canvas canvas, Bitmap bitmap, int x, int y){
        canvas.drawBitmap(bitmap, x, y, new Paint());
    }
    
    /**
     * Canvas 생성.
     * @return    Canvas
     */
    public static Canvas getNewCanvas(){
        return new Canvas();        

    }
    
    /**
     * Paint 생성.
     * @return    Paint
     */
    public static OSPaint getNewPaint(){
        return new OSPaint();
    }
    
    public static Canvas getBitmapCanvas(Bitmap canvas_bmp){
        if(canvas_bmp == null)    return null;
        return new Canvas(canvas_bmp);
    }

    /**
     * Rect 영역에 네모를 나타냄.
     * @param canvas    캔버스
     * @param paint        {@link Paint}
     * @param x            SX
     * @param y            SY
     * @param w            WIDTH
     * @param h            HEIGHT
     */
    public static void DrawRect(Canvas canvas, Paint paint, int x, int y, int w, int h){
        canvas.drawRect(new Rect(x, y, x+w, y+h), paint);
    }
    
    /**
     * 라운드사각형
     * @param canvas    캔버스
     * @param paint        {@link Paint}
     * @param x            SX
     * @param y            SY
     * @param w            WIDTH
     * @param h            HEIGHT
     * @param round        라운드
     */
    public static void DrawRoundRect(Canvas canvas, Paint paint, int x, int y, int w, int h, float round){
        canvas.drawRoundRect(new RectF(x, y, x + w, y+  h), round, round, paint);
    }
    
    
    /**
     * Builds one closed outline clockwise on screen: down the left edge, then bottom, right and
     * top. Only corners whose flag is set and round > 0 are curved. Each curve is a quadratic with
     * the square corner as its control point.
     */
    public static void makeFillRoundRect(Canvas canvas, int paint_color, int bcolor, int border_size, int x, int y, int w, int h, float round, boolean roundTL, boolean roundTR, boolean roundBL, boolean roundBR){

        Path r = new Path();
        
        if( round < 0 ) round = 0;
        
        // 라운드가 적용된 모서리만 곡선으로 처리함
        r.moveTo(x         , y + ((roundTL)?round:0) );
        r.lineTo(x         , y + h - ((roundBL)?round:0) );
        if(roundBL && round > 0)
            r.quadTo(x         , y + h,        x + round, y + h);
        r.lineTo(x + w-((roundBR)?round:0),y + h);
        if(roundBR && round > 0)
            r.quadTo(x + w     , y + h,        x + w, y + h - round);
        r.lineTo(x + w     , y + ((roundTR)?round:0)  );
        if(roundTR && round > 0)
            r.quadTo(x + w     , y,            x + w - round, y);
        r.lineTo(x + ((roundTL)?round:0),y);
        if(roundTL && round > 0)
            r.quadTo(x         , y,            x, y + round);
        r.close();
        
        
        Paint p = new Paint();
        p.setAntiAlias(true);
        
        //fill         
        p.setColor(paint_color);
        p.setStyle(Paint.Style.FILL);        
        canvas.drawPath(r, p);
        
        // The border is drawn after the fill so it lies on top. The stroke is centred on the
        // outline, so half of border_size falls outside the box.
        if(border_size > 0){
            //border         
            p.setColor(bcolor);
            p.setStrokeWidth(border_size);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawPath(r, p);
        }
    }
    
    /**
     * arc를 그린다.
     * @param canvas    캔버스
     * @param paint        {@link Paint}
     * @param x            SX
     * @param y            SY
     * @param w            WIDTH
     * @param h            HEIGHT
     * @param start_angle    시작 앵글
     * @param sweep_angle    스윕 앵글
     * @param centerflag    센터 그림
     */
    public static void DrawArc(Canvas canvas, Paint paint, int x, int y, int w, int h, float start_angle, float sweep_angle, boolean centerflag){
        canvas.drawArc(new RectF( x, y, x+w, y+h ), start_angle, sweep_angle , centerflag, paint);
    }
    
    /**
     * 타원을 그린다.
     * @param canvas    캔버스
     * @param paint        {@link Paint}
     * @param x            SX
     * @param y            SY
     * @param w            WIDTH
     * @param h            HEIGHT
     */
    public static void DrawOval(Canvas canvas, Paint paint, int x, int y, int w, int h) {
        canvas.drawOval(new RectF(x, y, x + w, y + h), paint);
    }
    
    /**
     * polygon 그리기.
     * @param canvas    캔버스
     * @param paint        {@link Paint}
     */
    public static void DrawPath(Canvas canvas, OSPaint paint) {
    	// The path stored in the paint is drawn with that same paint. A null canvas or paint is
    	// skipped.
    	if( canvas != null && paint != null) 
    	        canvas.drawPath(paint.m_Path, paint); 
    	    
    }
    
    /**
     * 화살표 그리기.
     * @param canvas    캔버스
     * @param paint        {@link Paint}
     */
    public static void DrawArrow(Canvas canvas, Paint paint, int x, int y, int width, int height, int dir) {
    	
    	// dir is 0 to 3. Any other value draws nothing.
    	if(dir == 0){
    	    Path wallpath = new Path();    	    
    	    wallpath.moveTo(x, y);
    	    wallpath.lineTo(x + width, y);
    	    wallpath.lineTo(x+width, y + height);
    	    wallpath.close();
    	    canvas.drawPath(wallpath, paint);
    	    
    	    // This changes the caller's paint, and the change stays after the call. Only direction
    	    // 0 does this.
    	    paint.setAntiAlias(false);    	    
    	    wallpath = new Path();
            // Each arrowhead stroke is a two-point path from the tip, set back by height / 2
            // (integer division). Such a path has no area, so it shows only with a stroke style.
            wallpath.moveTo(x+width, y + height);
            wallpath.lineTo(x + width - height / 2, y + height - height / 2);
            wallpath.close(); 
            canvas.drawPath(wallpath, paint);
            
            wallpath = new Path();
            wallpath.moveTo(x+width, y + height);
            wallpath.lineTo(x + width + height / 2, y + height - height / 2);
            wallpath.close();
            canvas.drawPath(wallpath, paint);
        }
    	
    	else if(dir == 1){
            Path wallpath = new Path();            
            wallpath.moveTo(x, y + height);
            wallpath.lineTo(x, y);
            wallpath.lineTo(x + width, y);
            wallpath.close();
            canvas.drawPath(wallpath, paint);
            
            wallpath = new Path();
            wallpath.moveTo(x,y+ height);            
            wallpath.lineTo(x - height / 2, y + height - height / 2);
            wallpath.close();
            canvas.drawPath(wallpath, paint);
            
            wallpath = new Path();
            wallpath.moveTo(x,y+ height);            
            wallpath.lineTo(x + height / 2, y + height - height / 2);
            wallpath.close();
            canvas.drawPath(wallpath, paint);
        }
    	
        else if(dir == 2){
            Path wallpath = new Path();
            wallpath.moveTo(x, y + height);
            wallpath.lineTo(x + width, y + height);
            wallpath.lineTo(x + width, y);
            wallpath.close();
            canvas.drawPath(wallpath, paint);
            
            wallpath = new Path();
            wallpath.moveTo(x + width, y);
            wallpath.lineTo(x + width - height / 2, y + height / 2);
            wallpath.close();
            canvas.drawPath(wallpath, paint);
            
            wallpath = new Path();
            wallpath.moveTo(x + width, y);
            wallpath.lineTo(x + width + height / 2, y + height / 2);            
            wallpath.close();
            canvas.drawPath(wallpath, paint);
        }
        
        else if(dir == 3){
            Path wallpath = new Path();
            wallpath.moveTo(x + width, y + height);
            wallpath.lineTo(x, y + height);
            wallpath.lineTo(x,  y);
            wallpath.close();
            canvas.drawPath(wallpath, paint);
            
            wallpath = new Path();
            wallpath.moveTo(x, y);
            wallpath.lineTo(x - height / 2, y + height / 2);
            wallpath.close();
            canvas.drawPath(wallpath, paint);
            
            wallpath = new Path();
            wallpath.moveTo(x, y);
            wallpath.lineTo(x + height / 2, y + height / 2);            
            wallpath.close();
            canvas.drawPath(wallpath, paint);
        }        
    }
    /**
     * 문자열 높이 리턴.
     * @param op        OSPaint
     * @param text        String text
     * @param width        String 가로 길이(Row 체크용);
     * @param multi        여러줄로 쓸것인지여부
     */    
    
    public static int getStringHeightByteArray(OSPaint op, byte[] text, int width, boolean multi){                
    	// Any exception, such as a null array, is swallowed and the height comes back as 0.
    	int t_height = 0;                
    	try{
    		t_height = getStringHeight( op, new String(text), width, multi);
    	}catch(Exception e){
    	}

    	return t_height;
    }       
    
    public static int getStringHeight(OSPaint op, String text, int width, boolean multi){
        if(op != null && text != null && text.length() > 0){
            Paint.FontMetrics fm   = op.getFontMetrics();
            float leading    = fm.leading;
            // This holds the value returned by getFontMetrics(fm), which Android gives as the
            // recommended line spacing, not the descent. Each line's height is this plus leading.
            float lineSpacing    = op.getFontMetrics(fm);
            if(multi){
                // The line height is cut to int before it is multiplied. Example: spacing 18.7 and
                // leading 0 over 3 lines gives 18 * 3 = 54, not 56.
                return ((int)(lineSpacing + leading)) * setTextInfo(text, width, op).size();
            }else{
                return (int)(lineSpacing + leading);
            }
        }else{
            return 0;
        }
    }
    
    
    /**
     * Splits text into lines no wider than width. A '\n' ends a line, and '\r' is used only when
     * the text has no '\n'. A newline at the start gives an empty line. If width <= 0 the list is
     * empty. If not even one character fits, the rest of the text is dropped. Example: "ab\ncd"
     * with room for 5 characters gives ["ab", "cd"].
     */
    public static List<String> setTextInfo(String text, int width, Paint tPaint){       
	        List<String> stringList = new ArrayList<String>();            
	        if(width > 0){                
	            stringList.clear();                
	            for(;;){                    
	                if(text != null && text.length() > 0){                        
	                    int nIndex = text.indexOf('\n');                        
	                    if(nIndex < 0 ) nIndex = text.indexOf('\r');                        
	                    if( nIndex == 0){                            
	                        stringList.add("");                            
	                        text = text.substring( 1 );                        
	                    }else{                            
	                        // The number of leading characters whose measured width fits in width.
	                        // A newline before that point shortens the line to end there.
	                        int length = tPaint.breakText(text, true, width, null);                            
	                        if( nIndex > 0 ){                                
	                            if( nIndex <= length)                                    
	                                length = nIndex;                            
	                        }
	                        if(length> 0){
	                            stringList.add(text.substring(0, length));
	                            // Skip the newline that ended this line. Otherwise the next pass
	                            // would find it at index 0 and add an extra empty line.
	                            if(nIndex == length)    length++;
	                            text=text.substring(length);
	                        }else{
	                            break;
                            }
                        }                    
                    }else{
                        break;
                    }                
                }
            }
            return stringList;
        }
    /**
     * 문자열을 그린다.(byte array형태)
     * @param canvas    Canvas
     * @param p            OSPaint
     * @param x            DRAW START X
     * @param y            DRAW START Y
     * @param w            Width
     * @param h            Height
     * @param stext        String text
     * @param multi        여러줄 유무
     * @param ellipsize    말줄임표 처리 유무
     */
    public static void DrawRectTextBytes(Canvas canvas, OSPaint p, int x, int y, int w, int h, byte[] stext, boolean multi, boolean ellipsize) {    	    
    	// new String uses the platform default charset. A null array throws here, unlike
    	// getStringHeightByteArray.
    	DrawRectText(canvas, p, x, y, w, h, new String(stext), multi, ellipsize);        
    }
    /**
     * 문자열을 그린다.
     * @param canvas    Canvas
     * @param p            OSPaint
     * @param x            DRAW START X
     * @param y            DRAW START Y
     * @param w            Width
     * @param h            Height
     * @param text        String text
     * @param multi        여러줄 유무
     * @param ellipsize    말줄임표 처리 유무
     */
    public static void DrawRectText(Canvas canvas, OSPaint p, int x, int y, int w, int h, String text, boolean multi, boolean ellipsize) {
        if(canvas == null || p == null || text == null || text.length() <= 0){
            return;
        }
        
        float tx, ty;
        tx = x;
        ty = y;
        // ascent() is negative, so this is the positive distance from the top of the line to its
        // baseline.
        float baseline = p.ascent() * -1;
        Paint.FontMetrics fm = p.getFontMetrics();
        float leading = fm.leading;
        float lineSpacing = p.getFontMetrics(fm);        
        if( multi ){
            List<String> textList = setTextInfo(text, w, p);
            int line = textList.size();            
            // OSAlign.RIGHT for m_AlignV means bottom. The offset is added only when the box is
            // taller than the text. Otherwise the text starts at the top and runs past the bottom.
            if(p.m_AlignV == OSAlign.CENTER){
                if( h > (lineSpacing + leading)*line ){
                    ty += (h - (lineSpacing + leading)*line)/2;
                }
            }else if( p.m_AlignV == OSAlign.RIGHT){
                if( h > (lineSpacing + leading)*line ){
                    ty += (h - (lineSpacing + leading)*line);
                }
            }            
            // In multi-line mode the first baseline sits one full line spacing below the top.
            // Single-line mode uses the ascent (baseline) instead.
            ty += lineSpacing;            
            Iterator<String> iter = textList.iterator();
            while(iter.hasNext()){
                String sText = iter.next();                
                float tWidth = p.measureText(sText);                
                tx = x;
                if( p.m_Align == OSAlign.CENTER ){
                    if( w > tWidth ){
                        tx += (w - tWidth)/2;
                    }
                }else if( p.m_Align == OSAlign.RIGHT ){
                    if( w > tWidth ){
                        tx += (w - tWidth);
                    }
                }                
                canvas.drawText(sText, tx, ty, p);
                ty += (lineSpacing + leading);
            }
        }else{
            if(p.m_AlignV == OSAlign.CENTER){
                if(h > lineSpacing){
                    ty += (h - lineSpacing)/2;
                }
            }else if( p.m_AlignV == OSAlign.RIGHT){
                if(h > lineSpacing){
                    ty += (h - lineSpacing);
                }
            }
            
            float textWidth = p.measureText(text);            
            // Text wider than w gets no offset here. So truncated text below always starts at x,
            // whatever m_Align is.
            if( p.m_Align == OSAlign.CENTER){
                if(w > textWidth){
                    tx += (w - textWidth)/2;
                }
            }else if( p.m_Align == OSAlign.RIGHT){
                if(w > textWidth){
                    tx += (w - textWidth);
                }
            }            
            if(ellipsize){
                if(textWidth > w){
                    // Room is what is left after the width of "..." is taken away, so the cut text
                    // plus the ellipsis fits in w. Ellipsis is applied only in single-line mode.
                    int iOffset = p.breakText(text, true, (w - p.measureText("...")), null);
                    text = text.substring(0, iOffset) + "...";
                }
            }
            canvas.drawText(text, tx, ty+baseline, p);
        }
    }
    
    /**
     * 문자열을 그린다.
     * @param canvas    Canvas
     * @param p            OSPaint
     * @param x            DRAW START X
     * @param y            DRAW START Y
     * @param text        String text
     */
    public static void DrawText(Canvas canvas, OSPaint p, int x, int y, String text) {
        if(canvas != null && p != null && text != null && text.length() > 0){
            // y is the text baseline, not the top.
            canvas.drawText(text, x, y, p);
        }
    }
    
    /**
     * 선을 그린다.
     * @param canvas    Canvas
     * @param paint        Paint
     * @param x1        X1
     * @param y1        Y1
     * @param x2        X2
     * @param y2        Y2
     */
    public static void DrawLine(Canvas canvas, Paint paint, final float x1, final float y1, final float x2, final float y2){
        if( canvas != null && paint != null){
            canvas.drawLine(x1, y1, x2, y2, paint);
        }
    }

    /**
     * 두 선을 1픽셀씩 이동하며 그어 영역을 채운다.
     * @param canvas    Canvas
     * @param paint        Paint
     * @param x1        X1
     * @param y1        Y1
     * @param x2        X2
     * @param y2        Y2
     * @param x3        X3
     * @param y3        Y3
     * @param x4        X4
     * @param y4        Y4
     */
    public static void FillNoneRect(Canvas canvas, Paint paint, final float x1, final float y1, final float x2, final float y2, final float x3, final float y3, final float x4, final float y4)
    {
    	// Draws one line per pixel step from (x1,y1)-side to (x3,y3)-side. Both ends move right by
    	// 1, and their y values move by their slope over x2 - x1. Example: x1=0, x2=4, y1=0, y2=8
    	// gives a start-y step of 2.
    	if( canvas != null && paint != null){    	            
            double syStep, eyStep;
            double dx = x2 - x1;
            // A vertical first edge would divide by zero, so both steps become 0 and every line
            // keeps its starting y.
            if( dx == 0 )
            {
            	eyStep = 0;
            	syStep = 0;
            }
            else
            {
            	syStep= (y2 - y1)/dx; 
            	eyStep= (y4 - y3)/dx;

            }
            float sx = x1, sy = y1, ex = x3, ey = y3;
            // do-while draws at least one line. The loop stops once the end x passes x2, so if x3
            // > x2 only the first line is drawn.
            do{
            	canvas.drawLine(sx, sy, ex, ey, paint);
            	sx += 1;
            	ex += 1;
            	sy = (float)(sy + syStep);
            	ey = (float)(ey + eyStep);
            }while(!(ex > x2)); 
        }
    }
    
    
}
