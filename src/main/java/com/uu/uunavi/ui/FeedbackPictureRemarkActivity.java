/*
 * Shows the captured photo and lets the user attach a voice or text remark before sending or
 * cancelling the feedback. onCreate binds every widget, attaches the click and text listeners, and
 * passes almost every event to a FeedbackRemarkPictureHelper built with this activity. The text
 * watcher is the exception: it handles the 100-character limit, the counter and the confirm button
 * itself. The public show* methods each pick which of the recording, remark-function, text-edit,
 * audio, picture-text, send/cancel and confirm/back groups are visible. The remaining public
 * setters change one widget each; no method in this class calls them.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.FeedbackRemarkPictureHelper;
import com.uu.uunavi.ui.vo.feedback.FeedbackVoiceVo;

/**
 * Every view field stays null until onCreate assigns it, so no public method here may be called
 * before onCreate has run.
 */
public class FeedbackPictureRemarkActivity extends BaseActivity {


    // 拍摄照片显示的图片
    private ImageView photoImage = null;
    // 正在拍摄中录音的布局
    private RelativeLayout recordingLayout = null;
    // 正在拍摄中录音剩余的时间
    private TextView recordingRestTime = null;
    // 添加备注的功能的布局
    private RelativeLayout remarkFunctionLayout = null;
    // 添加备注的添加语音的按钮
    private ImageButton addAudioButton = null;
    // 添加备注的添加文字的按钮
    private ImageButton addTextButton = null;
    // 编辑备注文字的布局
    private RelativeLayout addTextLayout = null;
    // 编辑备注文字的编辑框
    private EditText addTextEditText = null;
    // 编辑备注文字的计数器
    private TextView addTextCounter = null;
    // 编辑备注文字的删除的图片的布局
    private LinearLayout addTextImageLayout = null;
    // 编辑备注文字的 删除图片
    private ImageView addTextImage = null;
    // 编辑语音备注的布局
    private RelativeLayout addAudioLayout = null;
    // 编辑语音的动画图片
    private ImageView addAudioAnimationImage = null;
    // 编辑语音备注的时间
    private TextView addAudioTimeText = null;
    // 编辑语音备注时候删除的图片
    private ImageView addAudioDeleteImage = null;
    // 文字显示备注的布局
    private RelativeLayout pictureTextLayout = null;
    // 显示图片添加的备注文字
    private TextView pictureTextView = null;
    // 显示图片添加的备注文字的删除图片
    private ImageView pictureTextImage = null;
    // 发送和取消的选择
    private RelativeLayout sendCancelLayout = null;
    // 发送意见反馈的按钮
    private Button sendButton = null;
    // 取消发送的按钮
    private Button cancelButton = null;
    // 确定备注和返回按钮的布局
    private RelativeLayout sureBackLayout = null;
    // 确定备注的文字
    private Button sureButton = null;
    // 返回拍摄的按钮
    private Button backButton = null;
    // 输入法管理类
    private InputMethodManager inputMethodManager = null;
    
    /**
     * Set by startAudioAnimation and started later by that method's pre-draw listener, so the
     * drawable outlives the call that created it.
     */
    private AnimationDrawable audioAnimationDrawable = null;
    /**
     * 拍照备注的帮助类
     */
    private FeedbackRemarkPictureHelper remarkPictureHelper = null;

    /**
     * Filled at the start of onCreate and passed to loadPhotoBitmap when the photo is shown.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The metrics are read before the layout is inflated, so they are ready when the photo is
        // loaded at the end of onCreate.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setContentView(R.layout.feedback_take_photo_layout);
        // The helper is built before any view is looked up, so any view access from its
        // constructor would see null fields; initData and initDisplay run only after every field
        // below is assigned.
        remarkPictureHelper = new FeedbackRemarkPictureHelper(this);
        // 拍摄照片显示的图片
        photoImage = (ImageView)findViewById(R.id.feedback_take_photo_image);
        // 正在拍摄中录音的布局
        recordingLayout = (RelativeLayout)findViewById(R.id.feedback_take_photo_recoding_layout);
        // 正在拍摄中录音剩余的时间
        recordingRestTime = (TextView)findViewById(R.id.feedback_take_photo_recoding_resttime);
        // 添加备注的功能的布局
        remarkFunctionLayout = (RelativeLayout)findViewById(R.id.feedback_picture_add_remark_function_layout);
        // 添加备注的添加语音的按钮
        addAudioButton = (ImageButton)findViewById(R.id.feedback_picture_add_audio);
        // 添加备注的添加文字的按钮
        addTextButton = (ImageButton)findViewById(R.id.feedback_picture_add_text);
        // 编辑备注文字的布局
        addTextLayout = (RelativeLayout)findViewById(R.id.feedback_add_text_layout);
        // 编辑备注文字的编辑框
        addTextEditText = (EditText)findViewById(R.id.feedback_add_text_edittext);
        // 编辑备注文字的计数器
        addTextCounter = (TextView) findViewById(R.id.feedback_add_text_textview);
        // 编辑备注文字的删除的图片的布局
        addTextImageLayout = (LinearLayout)findViewById(R.id.feedback_add_text_imageview_layout);
        // 编辑备注文字的 删除图片
        addTextImage = (ImageView)findViewById(R.id.feedback_add_text_imageview);
        // 编辑语音备注的布局
        addAudioLayout = (RelativeLayout)findViewById(R.id.feedback_picture_add_audio_layout);
        // 编辑语音的动画图片
        addAudioAnimationImage = (ImageView)findViewById(R.id.feedback_picture_add_audio_animation_imageview);
        // 编辑语音备注的时间
        addAudioTimeText = (TextView)findViewById(R.id.feedback_picture_add_audio_textview);
        // 编辑语音备注时候删除的图片
        addAudioDeleteImage = (ImageView)findViewById(R.id.feedback_picture_add_audio_imageview);
        // 文字显示备注的布局
        pictureTextLayout = (RelativeLayout)findViewById(R.id.feedback_picture_add_text_layout);
        // 显示图片添加的备注文字
        pictureTextView = (TextView)findViewById(R.id.feedback_picture_add_text_textview);
        // 显示图片添加的备注文字的删除图片
        pictureTextImage = (ImageView)findViewById(R.id.feedback_picture_add_text_imageview);
        // 发送和取消的选择
        sendCancelLayout = (RelativeLayout)findViewById(R.id.feedback_send_cancel_layout);
        // 发送意见反馈的按钮
        sendButton = (Button)findViewById(R.id.feedback_take_photo_send);
        // 取消发送的按钮
        cancelButton = (Button)findViewById(R.id.feedback_take_photo_cancel);
        // 确定备注和返回按钮的布局
        sureBackLayout = (RelativeLayout)findViewById(R.id.feedback_sure_back_layout);
        // 确定备注的文字
        sureButton = (Button)findViewById(R.id.feedback_take_photo_sure);
        // 返回拍摄的按钮
        backButton = (Button)findViewById(R.id.feedback_take_photo_back);
        // inputMethodManager is still null at this point, so hideSoftInput, initAppIfNeeded,
        // showTextRemark and showPictureTextRemark cannot run until the next line has run.
        remarkPictureHelper.initData();
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
        // Every click listener below forwards to the helper except the confirm button's, which
        // also updates the preview text and resets the editor here.
        recordingLayout.setOnClickListener(recordingLayoutClickListener);
        addAudioButton.setOnClickListener(addAudioClickListener);
        addTextButton.setOnClickListener(addTextClickListener);
        addTextEditText.addTextChangedListener(textWatcher);
        addTextEditText.setOnClickListener(editTextClickListener);
        addTextImage.setOnClickListener(addTextImageClickListener);
        addAudioLayout.setOnClickListener(addAudioLayoutClickListener);
        addAudioDeleteImage.setOnClickListener(audioImageClickListener);
        pictureTextLayout.setOnClickListener(pictureTextLayoutClickListener);
        pictureTextImage.setOnClickListener(pictureTextImageClickListener);
        sendButton.setOnClickListener(sendClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        sureButton.setOnClickListener(sureClickListener);
        backButton.setOnClickListener(backClickListener);
        // initDisplay runs after all listeners are attached.
        remarkPictureHelper.initDisplay();
        // The loaded bitmap is wrapped in a drawable so that onDestroy can check getDrawable and
        // clear it.
        photoImage.setImageDrawable(new BitmapDrawable(remarkPictureHelper.loadPhotoBitmap(displayMetrics)));
    }

    
    
    /**
     * 初始化控件状态
     */
    public final void initAppIfNeeded(){
        // Default state: the add-voice/add-text buttons and send/cancel are shown and every remark
        // panel is hidden. The three delete icons return to their normal (not confirm) image, the
        // preview returns to two lines with an end ellipsis, and the keyboard is dismissed.
        recordingLayout.setVisibility(View.GONE);
        remarkFunctionLayout.setVisibility(View.VISIBLE);
        addTextLayout.setVisibility(View.GONE);
        addAudioLayout.setVisibility(View.GONE);
        pictureTextLayout.setVisibility(View.GONE);
        sendCancelLayout.setVisibility(View.VISIBLE);
        sureBackLayout.setVisibility(View.GONE);
        sureButton.setEnabled(true);
        sureButton.setTextColor(getResources().getColor(R.color.BlackColor));
        addAudioDeleteImage.setImageResource(R.drawable.feedback_picture_add_remark_delete);
        pictureTextImage.setImageResource(R.drawable.feedback_picture_add_remark_delete);
        addTextImage.setImageResource(R.drawable.feedback_picture_add_remark_delete);
        pictureTextView.setMaxLines(2);
        pictureTextView.setEllipsize(TextUtils.TruncateAt.END);
        addTextEditText.clearFocus();
        hideSoftInput();
    }
    
    /**
     * 展示拍照界面
     */
    public final void showCapture(){
        // Recording state: only the remaining-time view and the confirm/back bar are visible.
        recordingLayout.setVisibility(View.VISIBLE);
        remarkFunctionLayout.setVisibility(View.GONE);
        addTextLayout.setVisibility(View.GONE);
        addAudioLayout.setVisibility(View.GONE);
        pictureTextLayout.setVisibility(View.GONE);
        sendCancelLayout.setVisibility(View.GONE);
        sureBackLayout.setVisibility(View.VISIBLE);
        // The confirm button is hidden inside the confirm/back bar here. Only showTextRemark makes
        // it visible again; the other show* methods only re-enable it.
        sureButton.setVisibility(View.GONE);
    }
    
    /**
     * 显示语音备注界面
     */
    public final void showAudioRemark(){
        recordingLayout.setVisibility(View.GONE);
        remarkFunctionLayout.setVisibility(View.GONE);
        addTextLayout.setVisibility(View.GONE);
        // Send/cancel stays visible beside the audio panel, so a voice remark can be sent straight
        // away.
        addAudioLayout.setVisibility(View.VISIBLE);
        pictureTextLayout.setVisibility(View.GONE);
        sendCancelLayout.setVisibility(View.VISIBLE);
        sureBackLayout.setVisibility(View.GONE);
        sureButton.setEnabled(true);
        sureButton.setTextColor(getResources().getColor(R.color.BlackColor));
    }
    
    /**
     * 显示文本备注界面
     */
    public final void showTextRemark(){
        recordingLayout.setVisibility(View.GONE);
        remarkFunctionLayout.setVisibility(View.GONE);
        addTextLayout.setVisibility(View.VISIBLE);
        addAudioLayout.setVisibility(View.GONE);
        pictureTextLayout.setVisibility(View.GONE);
        sendCancelLayout.setVisibility(View.GONE);
        sureBackLayout.setVisibility(View.VISIBLE);
        sureButton.setVisibility(View.VISIBLE);
        // 检查文字字数是否为0
        if(addTextEditText.getText().toString().trim().length() == 0){
            sureButton.setEnabled(false);
            sureButton.setTextColor(getResources().getColor(R.color.button_disabled_color));
        } else {
            sureButton.setEnabled(true);
            sureButton.setTextColor(getResources().getColor(R.color.BlackColor));
        }
        addTextEditText.requestFocus();
        // toggleSoftInput flips the keyboard instead of forcing it open, so it is hidden again if
        // it was already showing.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * 展示图片文字备注界面
     */
    public final void showPictureTextRemark(){
        recordingLayout.setVisibility(View.GONE);
        remarkFunctionLayout.setVisibility(View.GONE);
        addTextLayout.setVisibility(View.GONE);
        addAudioLayout.setVisibility(View.GONE);
        pictureTextLayout.setVisibility(View.VISIBLE);
        sendCancelLayout.setVisibility(View.VISIBLE);
        sureBackLayout.setVisibility(View.GONE);
        sureButton.setEnabled(true);
        sureButton.setTextColor(getResources().getColor(R.color.BlackColor));
        // Focus is cleared before hiding so the edit box does not keep the keyboard's target once
        // its panel is gone.
        addTextEditText.clearFocus();
        hideSoftInput();
    }
    
    private void hideSoftInput(){
        // Uses the edit box's window token; this needs inputMethodManager, which onCreate assigns.
        inputMethodManager.hideSoftInputFromWindow(addTextEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
    }

    /**
     * 停止活动
     */
    @Override
    protected void onPause() {
        super.onPause();// 调用父方法
        // The helper is told of the pause after the platform's own pause handling.
        remarkPictureHelper.onPause();
    }

    /**
     * 活动销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        remarkPictureHelper.onDestroy();
        try {
            if (photoImage != null
                    && (photoImage.getDrawable() != null)) {
                // The photo drawable is detached from its view before the helper's release call.
                photoImage.setImageDrawable(null);
            }
            remarkPictureHelper.release();
            // 发送SD卡挂载广播
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure in release or the broadcast is only printed, so destruction always
            // completes.
            e.printStackTrace();
        }
    }

    /**
     * 返回键交给帮助类处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super is never called, so the activity's default back handling is
        // skipped and the helper's return value alone reports whether the key was consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return remarkPictureHelper.onBackKey();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no child view consumed; the helper is told
        // first, then default handling runs.
        remarkPictureHelper.onTouch();
        return super.onTouchEvent(event);
    }

    /**
     * 录音布局的点击监听
     */
    private View.OnClickListener recordingLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onRecordingLayoutClick();
        }
    };

    /**
     * 监听语音按钮的监听
     */
    private View.OnClickListener addAudioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onAddAudioClick();
        }
    };

    /**
     * 监听文字按钮的监听
     */
    private View.OnClickListener addTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onAddTextClick();
        }
    };

    /**
     * 编辑文字的监听
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence lastText ;

        // Both selection fields are read fresh at the start of each afterTextChanged and used only
        // within that call.
        private int selectionStart ;

        private int selectionEnd ;
        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = addTextEditText.getSelectionStart();
            selectionEnd = addTextEditText.getSelectionEnd();
            // lastText is the sequence passed to beforeTextChanged. Once it holds more than 100
            // characters, the character just before the cursor (the first one when the cursor is
            // at 0) is removed and the cursor is put back at its old index, or at the text end when
            // that index is past it. This keeps the remark
            // at 100 characters.
            if (lastText.length() > 100)
            {
                // Example: the cursor sits at 51 after a typed character and lastText reports 101.
                // delete(50, 51) removes that character. With the cursor at 0, the bounds become
                // delete(0, 1).
                s.delete(Math.max(selectionStart - 1, 0), Math.max(selectionEnd, 1));
                int tempSelection = selectionStart;
                // setText fires this watcher again with the shortened text, and also moves the
                // cursor, hence the explicit setSelection.
                addTextEditText.setText(s);
                addTextEditText.setSelection(Math.min(tempSelection, addTextEditText.getText().length()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Kept so that afterTextChanged can check the length against the limit.
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // With whitespace-only text the trimmed length is 0, so the counter always shows 100
            // in this branch.
            if (s.toString().trim().length() == 0) {
                addTextImageLayout.setVisibility(View.INVISIBLE);
                sureButton.setEnabled(false);
                sureButton.setTextColor(getResources().getColor(R.color.button_disabled_color));
                addTextCounter.setText("" + (100 - s.toString().trim().length()));
            } else if (s.toString().trim().length() > 0) {
                addTextImageLayout.setVisibility(View.VISIBLE);
                sureButton.setEnabled(true);
                sureButton.setTextColor(getResources().getColor(R.color.BlackColor));
                // Both the counter and this check use the untrimmed length, so spaces count: "ab "
                // shows 97. Red starts at 90 characters (10 or fewer left); at exactly 100 the
                // user is also warned.
                if (s.toString().length() > 89) {
                    addTextCounter.setTextColor(getResources().getColor(R.color.text_red_color));
                    if (s.toString().length() == 100)
                    {
                        remarkPictureHelper.showToast("输入已达到上限，不能再输入了");
                    }
                } else {
                    addTextCounter.setTextColor(getResources().getColor(R.color.textBlackColor));
                }
                addTextCounter.setText("" + (100 - s.toString().length()));
            }
        }

    };

    /**
     * 编辑文本输入框的点击监听
     */
    private View.OnClickListener editTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onEditTextClick();
        }
    };

    /**
     * 文字备注的删除按钮的监听
     */
    private View.OnClickListener addTextImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onAddTextImageClick();
        }
    };

    /**
     * 语音编辑隐藏区点击监听
     */
    private View.OnClickListener addAudioLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onAudioLayoutClick();
        }
    };

    /**
     * 语音备注删除图片的监听
     */
    private View.OnClickListener audioImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onAudioImageClick();
        }
    };

    /**
     * 图片文字备注的监听
     */
    private View.OnClickListener pictureTextLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onPictureTextLayoutClick();
        }
    };

    /**
     * 图片文字备注删除的监听
     */
    private View.OnClickListener pictureTextImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onPictureTextImageClick();
        }
    };

    /**
     * 发送意见反馈的点击事件
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onSendClick();
        }
    };

    /**
     * 取消意见反馈的监听
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onCancelClick();
        }
    };

    /**
     * 确定备注文字的结果
     */
    private View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // confirmRemarkText is called before the editor is cleared, so anything it reads from
            // getRemarkText still sees the typed text.
            pictureTextView.setText(remarkPictureHelper.confirmRemarkText());
            // Clearing the editor fires the watcher, which disables confirm. The counter text and
            // colour are then set directly, matching resetTextRemark.
            addTextEditText.setText("");
            addTextCounter.setText("100");
            addTextCounter.setTextColor(getResources().getColor(R.color.textBlackColor));
            addTextImageLayout.setVisibility(View.INVISIBLE);

        }
    };

    /**
     * 返回按钮的监听
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remarkPictureHelper.onBackClick();
        }
    };

    public final void resetRecordingTime(){
        // The escaped quote makes the text 30 followed by two apostrophes, the seconds mark also
        // used by setRecordingTime and setAudioTime.
        recordingRestTime.setText("30'\'");
        recordingRestTime.setTextColor(getResources().getColor(R.color.BlackColor));
    }

    public final boolean hasRecordingTimeView(){
        // False only before onCreate binds the view.
        return recordingRestTime != null;
    }
    
    public final void showAudioAnimationIdle(){
        addAudioAnimationImage.setImageResource(R.drawable.feedback_voice_animation_other3);
    }
    
    public final void setAudioTime(long time){
        // Milliseconds are truncated to whole seconds: 4999 shows as 4.
        addAudioTimeText.setText(time / 1000 + "'\'");
    }
    
    public final void setAudioLayoutWidth(long time){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)addAudioLayout.getLayoutParams();
        // The cast applies to time before the division: 12500 ms becomes 12 seconds, and
        // FeedbackVoiceVo turns that into the panel width.
        layoutParams.width = FeedbackVoiceVo.calculateVoiceWidth(this, (int)time / 1000);
        addAudioLayout.setLayoutParams(layoutParams);
    }
    
    public final void setRecordingTime(int recordingTime){
        // Ten seconds or fewer uses the warning colour: 10 is highlighted, 11 is black.
        if(recordingTime <= 10){
            recordingRestTime.setTextColor(getResources().getColor(R.color.feedbackrecordingtime));
        } else {
            recordingRestTime.setTextColor(getResources().getColor(R.color.BlackColor));
        }
        recordingRestTime.setText(recordingTime + "'\'");
    }
    
    public final void setAddTextImageDelete(){
        // Each delete icon has two images, normal and confirm-delete; the caller chooses which
        // state applies, and initAppIfNeeded resets all three to normal.
        addTextImage.setImageResource(R.drawable.feedback_picture_add_remark_delete);
    }

    public final void setAddTextImageConfirmDelete(){
        addTextImage.setImageResource(R.drawable.feedback_picture_add_remark_confirm_delete);
    }
    
    public final void clearRemarkText(){
        // Goes through the text watcher, which hides the delete icon, disables confirm and shows
        // 100.
        addTextEditText.setText("");
    }
    
    public final void setAudioImageDelete(){
        addAudioDeleteImage.setImageResource(R.drawable.feedback_picture_add_remark_delete);
    }

    public final void setAudioImageConfirmDelete(){
        addAudioDeleteImage.setImageResource(R.drawable.feedback_picture_add_remark_confirm_delete);
    }
    
    public final void startAudioAnimation(){
        // 开始播放动画
        addAudioAnimationImage.setImageResource(R.drawable.feedback_voice_animation_other);
        // The cast requires the animation resource set just above to inflate to an
        // AnimationDrawable.
        audioAnimationDrawable = (AnimationDrawable)addAudioAnimationImage.getDrawable();
        OnPreDrawListener preDrawListener = new OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                         // Starting the animation is deferred to the pre-draw pass so it begins
                         // once the view is about to draw; the listener then removes itself. The
                         // cast requires the animation resource set just above to inflate to an
                         // AnimationDrawable.
                         addAudioAnimationImage.getViewTreeObserver().removeOnPreDrawListener(this);
                         audioAnimationDrawable.start();
                return true;
            }
        };
        // The animation does not start until the view tree runs a draw pass.
        addAudioAnimationImage.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
    
    public final void setPictureTextImageDelete(){
        pictureTextImage.setImageResource(R.drawable.feedback_picture_add_remark_delete);
    }

    public final void setPictureTextImageConfirmDelete(){
        pictureTextImage.setImageResource(R.drawable.feedback_picture_add_remark_confirm_delete);
    }
    
    public final void setPictureTextStyle(int maxLines,TextUtils.TruncateAt ellipsize){
        // Lets the caller expand or collapse the preview; initAppIfNeeded restores two lines with
        // an end ellipsis.
        pictureTextView.setMaxLines(maxLines);
        pictureTextView.setEllipsize(ellipsize);
    }

    public final String getRemarkText(){
        // Returned untrimmed, unlike the checks that enable confirm.
        return addTextEditText.getText().toString();
    }
    
    public final void resetTextRemark(){
        // Same reset as the confirm button's handler, without changing the preview text.
        addTextEditText.setText("");
        addTextCounter.setText("100");
        addTextCounter.setTextColor(getResources().getColor(R.color.textBlackColor));
        addTextImageLayout.setVisibility(View.INVISIBLE);
    }
    
    public final void copyPictureTextToEdit(){
        // setText fires the watcher, so the counter, delete icon and confirm button follow the
        // copied text.
        addTextEditText.setText(pictureTextView.getText());
        // Puts the cursor at the end of the copied text.
        addTextEditText.setSelection(pictureTextView.getText().length());
    }
}
