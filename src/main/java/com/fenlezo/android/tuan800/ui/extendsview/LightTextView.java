/*
 * Draws plain text as wrapped paragraphs: the text is split on newlines, each piece gets the
 * optional prefix, blank pieces are dropped, and each remaining paragraph is wrapped into lines
 * with Paint.breakText against mDrawWidth. onMeasure first sets mDrawWidth from the measured width
 * and then sizes the height with getTextHeight. That method's wrapping loop mirrors getDrawText,
 * so the measured height matches what onDraw lays out. Every line after a paragraph's first is
 * shifted right by mIndentation and wrapped to a width reduced by it. setText requests layout
 * before invalidating, so the height is recomputed for the new text.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单文本显示
 */
public class LightTextView extends View {
	/**
	 * These defaults are used as raw pixel values when an attribute is absent; they are not scaled
	 * by display density.
	 */
	private int mDefaultTextSize=15;
	private int mDefaultTextColor=Color.parseColor("#333333");
	private int mDefaultLineSpace=2;
	private int mDefaultParagraphSpace=5;
	private Paint mTextPaint;
	private String mText;
	//当前UI配置属性
	private float mTextSize;
	private float mTextLineSpace;
	private float mParagraphSpace;
	private float mIndentation ;//首行缩进
	private String mPrefix;//前缀
	private float mDrawWidth;//画文字的显示宽度
	
	public LightTextView(Context context) {
		this(context,null);
	}
	public LightTextView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public LightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes below are read by their position in the lightTextStyle styleable array (0
		// size, 1 line space, 2 paragraph space, 3 indentation, 4 prefix, 5 color), so these
		// indexes follow that declaration's order.
		TypedArray ta=context.obtainStyledAttributes(attrs,R.styleable.lightTextStyle, defStyle, 0);
		
		//文字大小
		mTextSize=ta.getDimension(0, mDefaultTextSize);
		
		//文字颜色
		int mTextColor=ta.getColor(5, mDefaultTextColor);
		//设置文字格式
		mTextPaint=new Paint();
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(mTextColor);
		
		//行间距
		mTextLineSpace=ta.getDimension(1, mDefaultLineSpace);
		//段间距
		mParagraphSpace=ta.getDimension(2, mDefaultParagraphSpace);
		//首行缩进	
		mIndentation=ta.getDimension(3, 0);
		//前缀
		mPrefix=ta.getString(4);
		// A missing prefix becomes the empty string, so getParagraph skips prefixing.
		mPrefix=mPrefix==null?"":mPrefix;
		
		ta.recycle();
		
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		// The starting width is the screen width minus padding; onMeasure replaces it with the
		// width actually given to the view.
		mDrawWidth=dm.widthPixels -this.getPaddingLeft()-this.getPaddingRight();
		
	}
	/**
	 * 设置文字
	 */
	public void setText(String text){
		mText=text;
		requestLayout();
		invalidate();
	}
	/**
	 * 设置文字
	 */
	public void setText(int res_id){
		mText=getContext().getResources().getString(res_id);
		requestLayout();
		invalidate();
	}

	/**
	 * 过滤掉空段落
	 */
	private String[] filterEmptyParagraph(String[] paragraphs){
		// Null input comes back as null. An array with only blank entries comes back as an empty
		// array, which getDrawText turns into an empty list that onDraw skips.
		if(paragraphs!=null&&paragraphs.length>0){
			List<String> list=new ArrayList<String>();
			for(int i=0;i<paragraphs.length;i++){
				// This runs after prefixing, so a blank line with a non-blank prefix survives:
				// prefix "• " plus "" trims to "•" and is kept. Trimming also removes the prefix's
				// own leading or trailing spaces.
				if( paragraphs[i]!=null && paragraphs[i].trim().length()!=0){
					list.add(paragraphs[i].trim());
				}
			}
			String[] s={};
			return list.toArray(s);
		}else{
			return paragraphs;
		}
		
	}
	
	/**
	 * 返回每段的段落
	 */
	private String[] getParagraph(String text){
		
		if(text==null||text.length()==0){
			return null;
		}
		String[] paragraphs=text.split("\n");
		if(!StringUtil.isEmpty(mPrefix)){
			for(int i=0;paragraphs!=null&&i<paragraphs.length;i++){
				paragraphs[i]=mPrefix+paragraphs[i];
			}
		}
		//过滤空段落
		paragraphs=this.filterEmptyParagraph(paragraphs);
		return paragraphs;
	}
	/**
	 * 处理要输出的文字，与换行
	 */
	private List<List<String>> getDrawText(String text){
		String[] paragraphs=getParagraph(text);
		if(paragraphs==null){
			return null;
		}
		List<List<String>> textLines=new ArrayList<List<String>>();
		for(int i=0;i<paragraphs.length;i++){
			String temp=paragraphs[i].replaceAll("\n", "");
			List<String> lineList = new ArrayList<String>();
			// x counts the characters still to place and pos counts the lines already produced, so
			// only the first line of a paragraph uses the full width.
			for(int x=temp.length(),pos=0,count=0;x>0;){
				count=0;
				//除去第一行，其他行都有首行缩进的处理，相应的绘图显示宽度应该适当减去
				//首行缩进的宽度
				float drawWidth= mDrawWidth;
				if(pos>0){
					drawWidth-= mIndentation;
				}
				pos++;
				//返回文字内容
				count=Math.max(1, mTextPaint.breakText(temp, true, drawWidth, null));
				lineList.add(temp.substring(0, count));
				temp=temp.substring(count);
				x-=count;
			}
			textLines.add(lineList);
		}
		return textLines;
	}
	
	/**
	 * 计算文字高度
	 */
	private int getTextHeight(String text) {
		// 记录文本高度
		int height = 0;
		String[] paragraphs = getParagraph(text);
		if (paragraphs != null) {
			// 循环段落		
			for (int i = 0; i < paragraphs.length; i++) {
				String temp = paragraphs[i].replaceAll("\n", "");
				// This uses the same line breaking as getDrawText. Each line adds text size plus
				// line space, and the compound assignment casts back to int each time, so with
				// 15.5 + 2 the total runs 17, 34, 51 rather than 17.5, 35, 52.5.
				for (int x = temp.length(), pos = 0, count = 0; x > 0;) {
					count = 0;
					// 除去第一行，其他行都有首行缩进的处理，相应的绘图显示宽度应该适当减去
					// 首行缩进的宽度
					float drawWidth = mDrawWidth;
					if (pos > 0) {
						drawWidth -= mIndentation;
					}
					pos++;
					// 一行文字
					height += (mTextSize + mTextLineSpace);
					// 计算本行可容纳的字数
					count = Math.max(1, mTextPaint.breakText(temp, true, drawWidth, null));
					temp = temp.substring(count);
					x -= count;
				}
				 //如果不是最后一段，需要增加段间距
				 if(i<paragraphs.length-1){
				 // Paragraph spacing is counted only between paragraphs, not after the last one.
				 height+=mParagraphSpace;
				 }
			}

		}

		return height;
	}
	
	/**
	 * 绘制文本内容
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//获得要绘制的文字
		List<List<String>> mTextLines = getDrawText(mText);
		if(mTextLines==null||mTextLines.size()==0){
			return;
		}
		float x = this.getPaddingLeft();
		// drawText positions text by its baseline, so the first baseline sits one text size below
		// the top padding.
		float y = this.getPaddingTop() + mTextSize;
		
		for (int i = 0; i < mTextLines.size(); i++) {
			List<String> mList=mTextLines.get(i);
		    for(int j=0;j<mList.size();j++){
		    	//除首行外，其他行都有缩进处理
		    	if(j > 0){
		    		// Continuation lines are offset by the same mIndentation that was subtracted
		    		// from their wrap width in getDrawText.
		    		canvas.drawText(mList.get(j), x + mIndentation, y, mTextPaint);
		    	}else {
		    		canvas.drawText(mList.get(j), x, y, mTextPaint);
				}
		    	y+=mTextSize+mTextLineSpace;
		    }
		    //增加段间距
		    y+=mParagraphSpace;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//首先对父类测量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is taken from the spec whatever its mode, and heightMeasureSpec is not
		// consulted: the height is always the wrapped text height plus vertical padding.
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// mDrawWidth has to be updated before getTextHeight runs, since both the measured height
		// and the later onDraw wrap against it.
		int width=sizeWidth, height=0;
		//获得文字显示绘制区宽度
		mDrawWidth=sizeWidth-this.getPaddingLeft()-this.getPaddingRight();
		//计算高度
		height = getTextHeight(mText);
		height = height + this.getPaddingBottom() + this.getPaddingTop();
		
		setMeasuredDimension(width, height);
		
	}
	
}
