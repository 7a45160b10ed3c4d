/*
 * An EditText for a letters-and-digits code that draws its own content and hides the cursor. With
 * no text it draws normally in the hint color; otherwise it paints each character enlarged in one
 * of six equal cells, with a vertical line at the left edge of each filled cell. init measures the
 * hint and the font once and stores the sizes that onDraw and onMeasure share. A text watcher
 * strips any character outside a-z, A-Z and 0-9 after each change, moves the cursor to the end and
 * shows a toast, and setTouchMode turns editing on or off.
 */
package com.galtenor.kxqp.pay.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.ui.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ShareCodeEdit extends EditText {
    private Context context;
    private int screenWidth;
    private Paint textPadding;
    private Paint linePaint;
    private int textHeight;
    private float textSize;
    private int bottomPadding;
    private int lineStroke;
    private int charWidth;

    public ShareCodeEdit(Context context) {
        this(context, null);
    }

    public ShareCodeEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareCodeEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * 过滤掉非字母或非数字或者中文字符
     */
    private String filterCode(String s) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        // For example "ab-12 c" becomes "ab12c".
        return m.replaceAll("").trim();
    }

    private void init() {
        textPadding = getPaint();
        // textPadding is the widget's own paint, so size and color changes made in onDraw also
        // change normal drawing; linePaint copies it and keeps its own color.
        linePaint = new Paint(textPadding);
        linePaint.setColor(context.getResources().getColor(R.color.share_edit_hint_bg));

        setCursorVisible(false);

        //测量提示文字首个字符的边界
        Rect bounds = new Rect();
        // The first character of the hint is measured, so the layout must give this view a hint at
        // least one character long.
        textPadding.getTextBounds(getHint().toString(), 0, 1, bounds);
        Paint.FontMetricsInt fi = textPadding.getFontMetricsInt();
        //当前文本字符所占高度
        textHeight = fi.bottom - fi.top;
        //獲取文本字體大小
        textSize = textPadding.getTextSize();
        //用于计算文本绘制的Y坐标
        bottomPadding = (int) (textHeight * 1.5f);
        //单个文本字符所占宽度的1.5倍
        charWidth = (int) (bounds.width() * 1.5);
        //获取屏幕宽度
        DisplayMetrics dp = context.getResources().getDisplayMetrics();
        screenWidth = dp.widthPixels;
        lineStroke = 3;

        addTextChangedListener(new ShareCodeWatcher(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Editable editable = getText();
        if (editable.length() == 0) {
            //輸入框沒有輸入內容時設置text的尺寸大小
            textPadding.setTextSize(textSize);
            //輸入框沒有輸入內容時設置text文本的顏色
            textPadding.setColor(context.getResources().getColor(R.color.share_edit_hint_bg));
            super.onDraw(canvas);
            return;
        }
        String text = editable.toString();
        int textLength = editable.length();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        textPadding.setTextSize(textSize * 1.5f);
        textPadding.setColor(context.getResources().getColor(R.color.app_title_black));
        for (int i = 0; i < textLength; i++) {
            canvas.drawText(String.valueOf(text.charAt(i)),
                    getMeasuredWidth() / 12 * (i * 2 + 1) - charWidth / 2,
                    getMeasuredHeight() - bottomPadding / 2,
                    textPadding);
            // The line is lineStroke pixels wide and sits at i sixths of the width, so a line is
            // drawn only for each cell that holds a character.
            canvas.drawLine(getMeasuredWidth()*i/6, 0, getMeasuredWidth()*i/6 + lineStroke, getMeasuredHeight(), linePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取宽、高值测量模式
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        //获取宽、高值大小
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;
        //如果不是精准值，调节宽高值
        if (wMode == MeasureSpec.AT_MOST && hMode == MeasureSpec.AT_MOST) {
            width = screenWidth * 5 / 6;
            height = 2 * textHeight;
        } else if (wMode == MeasureSpec.AT_MOST) {
            width = screenWidth * 5 / 6;
            height = hSize;
        } else if (hMode == MeasureSpec.AT_MOST) {
            width = wSize;
            height = textHeight * 2;
        } else {
            //都是精准值
            return;
        }
        setMeasuredDimension(width, height);

    }

    /**
     * Passing false makes the field ignore taps and focus; refreshState in ShareForRegister does
     * this once a code is accepted.
     */
    public void setTouchMode(boolean isTouch){
        setClickable(isTouch);
        setFocusable(isTouch);
        setFocusableInTouchMode(isTouch);
    }

    private class ShareCodeWatcher implements TextWatcher {
        private EditText editText;

        private ShareCodeWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole text is filtered, not just the changed range, so pasted text is cleaned in
            // one pass. setText calls this method again, but the text then matches its filtered
            // form and nothing more happens.
            String content = editText.getText().toString();
            String afterFilter = filterCode(content.toString());
            if (!content.equals(afterFilter)) {
                editText.setText(afterFilter);
                editText.setSelection(afterFilter.length());//让光标保持在正确的输入位置
                int val = R.string.shared_toast_edit_fail;
                ToastUtil.showToastById(context, val, ToastUtil.DEFAULT_DURATION);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
