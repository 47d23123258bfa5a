/*
 * Extends Android's Paint with the state and integer-coded setters a drawing caller needs:
 * horizontal and vertical alignment, a path built point by point, a remembered font size, and
 * codes 0 to 2 for style, cap and alignment. The static helpers set up a fresh Paint with the
 * given typeface, size, anti-aliasing and kerning to measure text width and height, or to wrap
 * text into lines through setTextInfo. Text passed as bytes is decoded with the platform default
 * charset.
 */
package kr.co.belratix.smhplib.jni.os;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import kr.co.belratix.smhplib.jni.util.Logger;

public class OSPaint extends Paint 
{

	public enum OSAlign {
		LEFT(0),
		RIGHT(1),
		CENTER(2);
		
		final int		iValue;
		
		OSAlign(int iValue) {
			this.iValue = iValue;
		}
	}
	
	public	OSAlign		m_Align = OSAlign.LEFT;
	public	OSAlign		m_AlignV = OSAlign.CENTER;
	/**
	 * Created by the first MovePath call; ClearPath, ClosePath and LinePath do nothing until then.
	 */
	public	Path		m_Path = null;
	public	float		m_cfFontSize = 0f;
	
	/**
	 * reset keeps the Path object, so later MovePath calls reuse it.
	 */
	public void ClearPath() {
		if (m_Path == null) return;
		if (m_Path.isEmpty()) return;
		m_Path.reset();
	}

	public void ClosePath() {
		if (m_Path == null) return;
		m_Path.close();
	}
	
	public void MovePath(float x, float y) {
		if (m_Path == null) {
			m_Path = new Path();
			if (m_Path == null) return;
		}
		m_Path.moveTo(x, y);
	}

	public void LinePath(float x, float y) {
		if (m_Path == null) return;
		m_Path.lineTo(x, y);
	}
	
	/**
	 * The size is also kept in m_cfFontSize, and getFontSize returns that copy rather than reading
	 * the text size back.
	 */
	public void setFontSize(float fontSize)
	{
		m_cfFontSize = fontSize;
		setTextSize(fontSize);
	}
	
	public float getFontSize()
	{
		return m_cfFontSize;
	}
	
	/**
	 * Builds a dash pattern with phase 0 whose intervals alternate on and off lengths; Android
	 * requires an even count of at least two.
	 */
	public void setPathEffect(float[] intervals)
	{
		DashPathEffect dashPathEfect = new DashPathEffect(intervals, 0);
		setPathEffect(dashPathEfect);
	}
	
	/**
	 * Codes outside 0 to 2 leave the current style unchanged.
	 */
	public void SetStyle(int istyle)
	{
		//0:	STYLE_FILL
		//1:	STYLE_STROKE
		//2:	STYLE_FILL_STROKE
		switch (istyle)
		{
		case 0:
			setStyle(Style.FILL);
			break;
		case 1:
			setStyle(Style.STROKE);
			break;
		case 2:
			setStyle(Style.FILL_AND_STROKE);
			break;
		}
	}

	/**
	 * Measures all of buf as decoded with the default charset; an exception while measuring is
	 * logged and gives 0.
	 */
	public float measureTextBytes(byte[] buf, int start, int length)
	{
		float fwidth = 0;

		String str = new String(buf);
		try
		{
			fwidth = this.measureText(str, 0, str.length());
		}
		catch (Exception e)
		{
		    Logger.i("OSPAINT", "Call2 [" + str + "][" + 0f + "] Exception ********** [" + e + "]");
		}
		
		return fwidth;
	}
	
	/**
	 * Codes 0, 1 and 2 select butt, round and square caps; any other code leaves the cap
	 * unchanged.
	 */
	public void SetStrokeCap(int istyle)
	{
		switch (istyle)
		{
		case 0:
			setStrokeCap(Cap.BUTT);
			break;
		case 1:
			setStrokeCap(Cap.ROUND);
			break;
		case 2:
			setStrokeCap(Cap.SQUARE);
			break;
		}
	}


	/**
	 * Maps codes 0, 1 and 2 to left, center and right and treats any other code as left;
	 * getAlignValue maps back, so an unknown code round-trips to 0.
	 */
	static OSAlign getAlign(int ialign)
	{
		OSAlign		align;

		//0:	Left
		//1:	Center
		//2:	Right
		
		switch (ialign)
		{
		case 1:
			align = 	OSAlign.CENTER;
			break;
		case 2:
			align = 	OSAlign.RIGHT;
			break;
		default:
			align = 	OSAlign.LEFT;
			break;
		}
		
		return align;
	}
	
	static int getAlignValue(OSAlign align) {
		switch (align) {
		case CENTER:
			return 1;

		case RIGHT:
			return 2;
	
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * An unknown horizontal code falls back to LEFT and an unknown vertical code to CENTER.
	 */
	public void SetAlign(int ialign, int iAlignV)
	{
		//0:	Left
		//1:	Center
		//2:	Right

		switch (ialign)
		{
		case 0:
			m_Align = 	OSAlign.LEFT;
			break;
		case 1:
			m_Align = 	OSAlign.CENTER;
			break;
		case 2:
			m_Align = 	OSAlign.RIGHT;
			break;
		default:
			m_Align = 	OSAlign.LEFT;
			break;
		}
		//0:	Up
		//1:	Center
		//2:	Down

		switch (iAlignV)
		{
		// Vertical alignment reuses OSAlign, storing top as LEFT and bottom as RIGHT.
		case 0:
			m_AlignV = 	OSAlign.LEFT;
			break;
		case 1:
			m_AlignV = 	OSAlign.CENTER;
			break;
		case 2:
			m_AlignV = 	OSAlign.RIGHT;
			break;
		default:
			m_AlignV = 	OSAlign.CENTER;
			break;
		}
	}
	
	public void setAlign(OSAlign align)
	{
		m_Align = align;
	}
	
	public void setAlignV(OSAlign align)
	{
		m_AlignV = align;
	}

	public OSAlign getAlign()
	{
		return m_Align;
	}
	
	public OSAlign getAlignV()
	{
		return m_AlignV;
	}

	public void SetTypeface(Typeface type)
	{
		this.setTypeface(type);
	}

	/**
	 * ascent is negative above the baseline, so it is negated: an ascent of -30 and a descent of 8
	 * give a height of 38.
	 */
	public float getFontHeight() {
		return getFontAscHeight() + getFontDescHeight();
	}
	
	public float getFontAscHeight() {
		return -1 * ascent();
	}
	
	public float getFontDescHeight() {
		return descent();
	}
	
	/**
	 * The width is truncated to int, so 57.8 gives 57.
	 */
	public static int getStringWidth(byte buf[], Typeface typeface, int fontSize) {
		String str = new String(buf);

		Paint pt = new Paint();
		pt.setTypeface(typeface);
		pt.setTextSize(fontSize);
		pt.setFlags(pt.getFlags() | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

		return (int) pt.measureText(str);
	}

	public static int getStringWidth(String str, Typeface typeface, int fontSize) {
		// Encodes with the default charset only so that the byte overload can decode it again.
		return getStringWidth(str.getBytes(), typeface, fontSize);
	}
	
	public static String[] getStringLineList(byte[] buf_text, Typeface typeface, int fontSize, int line_size_first_line, int line_size)
	{
		String textMessage = new String(buf_text);

		Paint pt = new Paint();
		pt.setTypeface(typeface);
		pt.setTextSize(fontSize);
		pt.setFlags(pt.getFlags() | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

		List<String> liststringline = setTextInfo(textMessage, line_size_first_line, line_size, pt);

		
		String[] stringline = new String[liststringline.size()];
		
		for (int i = 0; i < stringline.length; i++)
		{
			stringline[i] = liststringline.get(i);
		}
		
		return stringline;
	}
	
	public static int getTextHeight(Typeface typeface, int fontSize)
	{
		Paint pt = new Paint();
		pt.setTypeface(typeface);
		pt.setTextSize(fontSize);
		pt.setFlags(pt.getFlags() | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // The height is the distance above the baseline plus a fixed 5 pixels, truncated: an
        // ascent of -20.4 gives 25.
        return (int)(pt.ascent()*-1+5);
	}
	
	/**
	 * Splits text into lines that fit. The first line uses line_width_first, or line_width_next when
	 * that is 0 or less; later lines use line_width_next. Newlines (code 10) end a line and are
	 * dropped. A leading newline gives an empty line, and text ending in one gets a trailing empty
	 * entry, so "ab\ncd\n" gives "ab", "cd", "". Returns an empty list when line_width_next is 0 or
	 * less.
	 */
	public static List<String> setTextInfo(String text, int line_width_first, int line_width_next, Paint paint) 
    {
		String str = text;
		List<String> listTmp = new ArrayList<String>();
		if (line_width_next <= 0)
		{
			return listTmp;
		}
    	
		int line_width = line_width_first;
		
        if (line_width <= 0) 
        {
            line_width = line_width_next;
        }

        listTmp.clear();
        boolean isAddedEmpty = false;

        while ((str != null) && (str.length() > 0))
        {
            // Code 10 is the newline character; idx is the position of the first one left in the
            // remaining text, or -1 when there is none.
            int idx = str.indexOf(10);

            // A newline at the start becomes an empty line, and every later line uses
            // line_width_next.
            if (idx == 0) 
            {
                listTmp.add("");
                str = str.substring(1);

                line_width = line_width_next; continue;
            }

            // breakText counts how many leading characters fit in line_width, measuring forward.
            int length = paint.breakText(str, true, line_width, null);
            boolean bAfterEnter = false;
            // A newline inside the part that fits cuts the line there, and a newline beyond it is
            // left for a later line; for example, with idx 3 and 10 characters fitting, the line
            // is the first 3 characters.
            if ((idx > 0) && (idx <= length)) {
                length = idx;
                bAfterEnter = true;
            } else {
                bAfterEnter = false;
            }

            // Nothing fits, for instance when the width is narrower than one character, so the
            // lines gathered so far are returned and the rest of the text is dropped.
            if (length <= 0)
                return listTmp;

            listTmp.add(str.substring(0, length));

            // The newline at the cut is skipped so that it doesn't start the next line.
            if (idx == length) length++;
            str = str.substring(length);

            line_width = line_width_next;

            // Remembers whether the last line ended at a newline; that is what adds the trailing
            // empty entry after the loop.
            isAddedEmpty = bAfterEnter;
        }
        if (isAddedEmpty) {
            listTmp.add("");
        }
        return listTmp;
    }
	
}
