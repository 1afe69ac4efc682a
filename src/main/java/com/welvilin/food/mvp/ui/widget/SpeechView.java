/*
 * Input panel that fills a text box from press-and-hold dictation through the iFlytek
 * SpeechRecognizer and hands the result to a Handler. It switches between a voice mode (mic image,
 * info text, cancel, confirm) and a typing mode (back-to-voice, dark confirm, divider line);
 * focus, clicks and setVisibility move between them. Each recognition result is parsed from JSON,
 * marked up by CommonUtil.getFoodSpannable against the units from setData, and appended. While
 * typing, a text watcher re-highlights the comma- or space-separated pieces. setData must run
 * before cancel or confirm is clicked, since both send through mHandler.
 */
package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.app.utils.JsonParser;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.ArrayList;

public class SpeechView extends LinearLayout implements View.OnClickListener {
    /**
     * Message what-codes sent to mHandler: SPEECH_CONTENT carries the text under "bundle_value",
     * and SPEECH_GONE reports a cancel.
     */
    public static final int SPEECH_CONTENT = 101;
    public static final int SPEECH_GONE = 102;

    private EditText etContent;
    private TextView tvInfo;
    private ImageView ivAudio;
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvBackAudio;
    private TextView tvConfirmBlack;
    private View vLine;

    /**
     * When true, the cancel button stays hidden in voice mode.
     */
    private boolean mEmptyFlag = false;
    private boolean mSpeechInput = false;

    private Context mContext;
    private Handler mHandler;
    //语音配置对象
    private SpeechRecognizer mIat;
    private ArrayList<Unit> mUnits;

    private int mBgColor;
    private int mWhiteColor;

    private int mStart;
    private int mCount;
    private String mLastString;

    public SpeechView(Context context) {
        super(context);
        initUI(context);
    }

    public SpeechView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    /**
     * The units feed CommonUtil.getFoodSpannable for each recognition result, and the handler
     * receives the SPEECH_CONTENT and SPEECH_GONE messages.
     */
    public void setData(Handler handler, ArrayList<Unit> units) {
        mHandler = handler;
        mUnits = units;
    }

    public void initUI(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_speech, this, true);
        mBgColor = getResources().getColor(R.color.speech_text_bg);
        mWhiteColor = getResources().getColor(R.color.white);
        setView(view);
    }

    private void setView(View view) {
        etContent = (EditText) view.findViewById(R.id.et_content);
        tvInfo = (TextView) view.findViewById(R.id.tv_info);
        ivAudio = (ImageView) view.findViewById(R.id.iv_audio);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvBackAudio = (TextView) view.findViewById(R.id.tv_back_audio);
        tvConfirmBlack = (TextView) view.findViewById(R.id.tv_confirm_black);
        vLine = view.findViewById(R.id.v_line);

        ivAudio.setOnTouchListener(onTouchListener);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvBackAudio.setOnClickListener(this);
        tvConfirmBlack.setOnClickListener(this);
        etContent.setOnClickListener(this);


        // Field initializers such as mInitListener and mRecognizerListener run before the
        // constructor body, so they are already set when initUI reaches this line.
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        setParam();


        etContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvBackAudio.setVisibility(VISIBLE);
                    tvConfirmBlack.setVisibility(VISIBLE);
                    vLine.setVisibility(VISIBLE);

                    tvCancel.setVisibility(GONE);
                    tvConfirm.setVisibility(GONE);
                    ivAudio.setVisibility(GONE);
                    tvInfo.setVisibility(GONE);
                }
            }
        });

        // All three callbacks act only in typing mode, which a visible tvBackAudio marks. Text
        // appended from speech in voice mode therefore keeps the spans that getFoodSpannable gave
        // it.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (tvBackAudio.getVisibility() == VISIBLE) {
                    mLastString = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tvBackAudio.getVisibility() == VISIBLE) {
                    mStart = start;
                    mCount = count;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (tvBackAudio.getVisibility() == VISIBLE) {
                    setSpan(s);
                }
            }
        });

        // The focus listener is already installed, so if this request gains focus the panel opens
        // in typing mode.
        etContent.requestFocus();
    }


    private void setSpan(Editable s) {
        // Spaces and ASCII commas become full-width commas one for one, so indexes in str match
        // those in s.
        String str = etContent.getText().toString().replace(" ", "，").replace(",", "，");

        if (str.contains("，")) {
            // Old background spans, including those from speech, are removed only when a separator
            // exists; text with no separator keeps its spans.
            BackgroundColorSpan spans[] = s.getSpans(0, etContent.getText().length(), BackgroundColorSpan.class);
            for (int i = 0; i < spans.length; i++) {
                s.removeSpan(spans[i]);
            }

            // compute colspan index, and span end;
            int offset = 0;
            // Each piece is highlighted, and the offset moves past the piece and its separator.
            // "egg 2,milk" becomes "egg，2，milk" and gets spans 0-3, 4-5 and 6-10. An empty piece
            // from a doubled separator only advances the offset. String.split drops trailing empty
            // pieces, which sit past every span anyway.
            String pieces[] = str.split("，");
            for (String piece : pieces) {
                if (CommonUtil.isEmpty(piece)) {
                    offset += piece.length() + 1;
                } else {
                    s.setSpan(new BackgroundColorSpan(mBgColor), offset, offset + piece.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offset += piece.length() + 1;
                }
            }

        }
    }

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // A failed init shows a toast and nothing else.
            if (code != ErrorCode.SUCCESS) {
                ToastUtil.shortShow(R.string.speech_init_fail);
            }

        }
    };

    int ret = 0;// 函数调用返回值
    /**
     * Press and hold: down starts listening and up (or a cancelled gesture) stops it. Returning
     * true keeps later events of the gesture coming to this listener.
     */
    OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 不显示听写对话框
                    ret = mIat.startListening(mRecognizerListener);
                    // ret holds the result code of the last start call. The mic icon switches to
                    // its pressed image below even when starting fails.
                    if (ret != ErrorCode.SUCCESS) {
                        ToastUtil.shortShow(R.string.speech_again);
                    }
                    ivAudio.setImageResource(R.drawable.icon_audio_s);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ivAudio.setImageResource(R.drawable.icon_audio_u);
                    // Up and cancel both stop listening, so a gesture taken over by a parent still
                    // ends the recording; recognized text comes later through
                    // mRecognizerListener.onResult.
                    mIat.stopListening();
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // isLast is not checked, so every result delivered in a session is appended as it
            // arrives.
            appendResult(result);
        }

        @Override
        public void onError(SpeechError error) {
            ToastUtil.shortShow(error.getPlainDescription(true));
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    private void appendResult(RecognizerResult results) {

        // JsonParser.parseIatResult turns the SDK's JSON result into plain text; empty text adds
        // nothing.
        String text = JsonParser.parseIatResult(results.getResultString());

        if (!CommonUtil.isEmpty(text)) {
            StringBuffer resultBuffer = new StringBuffer(etContent.getText().toString());
            // A space separates new text from existing text, and setSpan treats spaces as piece
            // boundaries.
            if (resultBuffer.length() > 0) {
                etContent.append(" ");
            }

            SpannableString ss = CommonUtil.getFoodSpannable(text, mUnits, mBgColor);
            etContent.append(ss);

            // The caret moves to the end so the next dictation or typing continues after the new
            // text.
            etContent.setSelection(etContent.length());

        }
    }

    public void setEmptyFlag(boolean emptyFlag) {
        mEmptyFlag = emptyFlag;
        // setVisibility and the back-to-voice button apply this flag too, so it holds across mode
        // switches.
        tvCancel.setVisibility(emptyFlag ? GONE : VISIBLE);
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // Runs once from setView, right after the recognizer is created; every later start of
        // listening reuses these settings.
        String lag = "mandarin";
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // 设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        mIat.setParameter(SpeechConstant.ACCENT, lag);

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "4000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");

    }

    @Override
    public void setVisibility(int visibility) {

        // Showing always resets to voice mode. requestFocus runs first because gaining focus
        // switches to typing mode through the focus listener, and the visibility changes after it
        // undo that.
        if (visibility != GONE) {
            etContent.requestFocus();

            tvBackAudio.setVisibility(GONE);
            tvConfirmBlack.setVisibility(GONE);
            vLine.setVisibility(GONE);

            tvCancel.setVisibility(mEmptyFlag ? GONE : VISIBLE);
            tvConfirm.setVisibility(VISIBLE);
            ivAudio.setVisibility(VISIBLE);
            tvInfo.setVisibility(VISIBLE);

            CommonUtil.showKeyboard(etContent, false);
        } else {
            // Hiding clears the text, so any read of the box must happen before this.
            etContent.setText("");
        }
        super.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_cancel:
                setVisibility(GONE);
                mHandler.sendEmptyMessage(SPEECH_GONE);
                break;
            case R.id.tv_confirm_black:
            case R.id.tv_confirm:
                // The message is built before setVisibility(GONE) below, which empties the box.
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_value", etContent.getText().toString());
                // obtainMessage sets what to SPEECH_CONTENT and targets mHandler.
                Message m = mHandler.obtainMessage(SPEECH_CONTENT);
                m.setData(bundle);
                mHandler.sendMessage(m);

                CommonUtil.showKeyboard(etContent, false);
                setVisibility(GONE);
                break;
            case R.id.et_content:
                // A click on the box while it already has focus fires no focus change, so this
                // switches to typing mode directly.
                if (tvBackAudio.getVisibility() == GONE) {
                    tvBackAudio.setVisibility(VISIBLE);
                    tvConfirmBlack.setVisibility(VISIBLE);
                    vLine.setVisibility(VISIBLE);

                    tvCancel.setVisibility(GONE);
                    tvConfirm.setVisibility(GONE);
                    ivAudio.setVisibility(GONE);
                    tvInfo.setVisibility(GONE);
                }
                break;
            case R.id.tv_back_audio:
                // Back-to-voice mirrors the voice-mode part of setVisibility, without requesting
                // focus.
                tvBackAudio.setVisibility(GONE);
                tvConfirmBlack.setVisibility(GONE);
                vLine.setVisibility(GONE);

                tvCancel.setVisibility(mEmptyFlag ? GONE : VISIBLE);
                tvConfirm.setVisibility(VISIBLE);
                ivAudio.setVisibility(VISIBLE);
                tvInfo.setVisibility(VISIBLE);

                CommonUtil.showKeyboard(etContent, false);
                break;
        }
    }

}
