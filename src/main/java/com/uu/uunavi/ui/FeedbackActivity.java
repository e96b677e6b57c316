/*
 * Runs the feedback screen: a chat-style list of past feedback records above a bottom bar that
 * switches between typed text and hold-to-talk voice recording, with a hidden panel of extra
 * actions (location, album). onCreate looks up and wires every view, then creates a FeedbackHelper
 * that owns the record list, sending, recording and clipboard-free business logic, and hands it a
 * FeedBackInterface callback for input clearing and recording progress. Public methods such as
 * updateList, clearList, showRecordingUi, showShortTimeHint, cancelRecording and sendVoice let
 * code outside the activity drive list refreshes and the recording overlay. The field
 * selectedPosition mirrors the helper's shown-row count and decides whether the clear button is
 * enabled. Scrolling to the top pages in older records from FeedbackDaoIF, up to 16 at a time.
 * List rebuilds and refreshes are wrapped in synchronized blocks on the string literal
 * "activity_lock".
 */
package com.uu.uunavi.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.VibratorManager;
import com.uu.uunavi.biz.mine.feedback.FeedBackManager;
import com.uu.uunavi.biz.mine.feedback.FeedbackDaoIF;
import com.uu.uunavi.domains.FeedBackType;
import com.uu.uunavi.ui.adapter.FeedBackAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.FeedbackHelper;
import com.uu.uunavi.ui.helper.FeedbackHelper.FeedBackInterface;
import com.uu.uunavi.util.UICommonUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    /*
     * 输入模块
     */
    // 文字输入框
    private EditText contentEdit = null;
    // 提交按钮
    private Button submitButton = null;
    // 反馈列表
    private ListView feedbackList = null;

    /*
     * 底部模块
     */
    // 更多功能按钮
    private ImageButton moreFunctionButton = null;
    // 切换到键盘输入的按钮
    private ImageButton switchToKeyboardButton = null;
    // 切换到语音输入的图标
    private ImageButton switchToVoiceButton = null;
    // 底部子内容布局
    private RelativeLayout bottomSubLayout = null;
    // 按住说话的按钮
    private Button pushToSpeakButton = null;
    // 底部发送功能布局
    private LinearLayout bottomSendFunctionLayout = null;

    /*
     * 录音时布局
     */
    // 录音区域布局
    private RelativeLayout recordingAreaLayout = null;
    // 录音时间太短提示
    private TextView recordShortText = null;
    // 录音剩余时间所对应的布局
    private LinearLayout restTimeLayout = null;
    // 录音剩余文字
    private TextView restTimeText = null;
    // 录音图片
    private ImageView recordingPicture = null;
    // 显示音量布局
    private LinearLayout voiceIntensionLayout = null;
    // 显示音量的图片
    private ImageView voiceIntensionImages[] = new ImageView[8];
    // 录音时提示的文字, 包括上移取消发送和松开手指取消发送
    private TextView recordingHintText = null;

    // 粘贴弹框
    private PopupWindow pastePopup = null;
    // 自动弹框消失线程
    private Thread pasteDismissThread = null;

    // 处理消息类
    private FeedbackHelper feedbackHelper;

    // 反馈列表适配器
    private FeedBackAdapter adapter;
    /**
     * Row count last shown in the list, copied from feedbackHelper.getShowCount().
     * updateClearButton enables clearing only when it is above zero, and the scroll handler uses
     * it as the count before a page load to work out how many rows were added at the top.
     */
    private int selectedPosition;

    // 清空按钮
    private TextView clearButton;

    // 列表头部View
    private View headerView = null;

    /**
     * 初始化列表
     */
    public final void initAppIfNeeded() {
        // A string literal is interned, so every block in the process that synchronizes on the
        // same literal "activity_lock" shares this one monitor; Java monitors are reentrant, so
        // nested entry from the same thread does not block.
        synchronized("activity_lock") {
            // A new adapter is built over the helper's current list on every call, so each
            // "refresh list" call site rebinds the list rather than only notifying it of changes.
            adapter = new FeedBackAdapter(this, this.feedbackHelper.getFeedbackList());
            feedbackList.setAdapter(adapter);
            // The header view occupies list position 0 and data rows occupy 1..N, so selecting
            // position N (the shown count) scrolls to the last record; with N = 0 it selects the
            // header.
            selectedPosition = feedbackHelper.getShowCount();
            feedbackList.setSelection(selectedPosition);

            // selectedPosition has just changed, so the clear button state is recomputed from it.
            this.updateClearButton();
        }
    }

    /**
     * 更新清空按钮的状态
     */
    private void updateClearButton() {
        // Example: 5 shown rows enables the button in the theme color; 0 rows, as with an empty
        // history, disables it and greys it with the station icon color.
        if (selectedPosition > 0) {
            clearButton.setEnabled(true);
            clearButton.setTextColor(this.getResources().getColor(
                    R.color.theme_color));
        } else {
            clearButton.setEnabled(false);
            clearButton.setTextColor(this.getResources().getColor(
                    R.color.station_icon_color));
        }
    }

    // 列表点击事件
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> v, View clickedView,
                                int position, long id) {
            // The position counts the header row at 0, so the first record arrives as 1; it is
            // passed to the helper unadjusted.
            feedbackHelper.onItemClick(position);
        }
    };

    // 列表长按事件
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // The header was added as non-selectable, so only data rows reach this handler.
            feedbackHelper.onItemLongClick(parent, position);

            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    // 滚动事件处理
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Left empty; only scroll state changes matter here.
        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }

        // Runs on every scroll state change, including when a fling or drag ends, so the steps
        // below run both when scrolling starts and when it stops.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // 开始滑动时隐藏列表头部
            headerView.setVisibility(View.GONE);
            // Disabling transcript mode stops data changes from yanking the list to the bottom
            // while older rows are being read; the focus listener switches back to ALWAYS_SCROLL
            // when the input box gains focus.
            view.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

            // 关闭软键盘
            contentEdit.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // 用户滑动列表，关闭粘贴弹框
            dismissPastePopup();

            // 滑动时关闭底部三个提供功能的按钮
            if (bottomSendFunctionLayout.getVisibility() == View.VISIBLE) {
                bottomSendFunctionLayout.setVisibility(View.GONE);

                // 刷新列表
                initAppIfNeeded();
            }

            // Paging only starts when the first visible position is 0, meaning the header slot at
            // the very top is in view.
            if (view.getFirstVisiblePosition() == 0) { // 是否滑动到列表顶部

                // 数据队列和列表当前显示数目进行比较
                int displayCount = feedbackHelper.getShowCount();
                // The total comes from a static helper method and is compared with the count
                // currently shown to decide whether older records remain.
                int tempCount = FeedbackHelper.getTotalCount();

                // When more records exist, the list is reloaded from FeedbackDaoIF with a larger
                // count; otherwise the header is shown as the "no more data" marker at the top.
                if (tempCount > displayCount) { // 如果还有数据可以继续加载

                    // 获取还差多少条数据
                    int cha = tempCount - displayCount;

                    // 每次最多加载16条
                    int addCount = 16;
                    // Example: total 50, shown 40 gives cha 10, so addCount is 10 and 50 records
                    // are queried; total 100, shown 40 gives cha 60, so addCount stays 16 and 56
                    // records are queried.
                    if (cha <= 16) {
                        addCount = cha;
                    }

                    // 重新生成要显示条数
                    int lengthInt = displayCount + addCount;

                    // 按新的条数加载数据
                    feedbackHelper.setFeedbackList(FeedbackDaoIF.queryRecords(lengthInt));

                    // 同步添加列表内容
                    synchronized ("activity_lock") {

                        // The first visible position is read before notifyDataSetChanged, because
                        // after the refresh the same position points at a different record.
                        int offset = feedbackList.getFirstVisiblePosition();
                        // This is the count after the reload; selectedPosition still holds the
                        // count before it, and it must only be overwritten after the offset
                        // calculation below uses it.
                        int tempSelectCount = feedbackHelper.getShowCount(); // 获取修改后总条数

                        // Worked example for the repositioning that follows: offset 0, old count
                        // 40, new count 56 gives setSelectionFromTop(16, top), so the row that was
                        // at the top stays at the same pixel position and the 16 prepended rows
                        // sit above it.
                        adapter.notifyDataSetChanged(); // 更新列表
                        // 更新选择区域，添加后选择器置于上一个位置
                        if (feedbackList.getChildCount() != 0) {
                            // 获取第一条子内容的顶部位置
                            int top = feedbackList.getChildAt(0).getTop();
                            // 添加后，现在顶部位置加上添加内容个数得到添加前顶部位置
                            feedbackList.setSelectionFromTop(offset
                                    + tempSelectCount - selectedPosition, top);
                        }

                        // 重新设置列表显示条数
                        selectedPosition = feedbackHelper.getShowCount();

                        // Called after selectedPosition is updated so the clear button reflects
                        // the new count.
                        updateClearButton();
                    }
                } else {

                    // 数据显示完成，顶部显示无更多数据
                    headerView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // 返回按钮
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard and the paste popup are closed before finish so neither stays attached
            // after the activity leaves.
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // 关闭粘贴按钮
            dismissPastePopup();

            FeedbackActivity.this.finish();
        }
    };

    // 清空按钮
    private OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing is delegated to the helper; clearList is the activity-side method that
            // resets the list view and clear button.
            feedbackHelper.clearAll();
        }
    };

    // 更多功能按钮
    private OnClickListener moreFunctionClickListener = new OnClickListener() {
        // Focus is cleared and the keyboard hidden before the panel toggles, so the keyboard and
        // the extra-actions panel are not shown together.
        @Override
        public void onClick(View arg0) {

            // 点击别的区域，关闭粘贴弹框
            dismissPastePopup();

            // 清除输入框焦点
            contentEdit.clearFocus();

            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // The helper is told about the click before the panel's visibility changes.
            feedbackHelper.onMoreFunctionClick();

            // 切换显示
            if (bottomSendFunctionLayout.getVisibility() == View.VISIBLE) {
                // Only VISIBLE and GONE are toggled; if the panel were INVISIBLE it would stay
                // unchanged.
                bottomSendFunctionLayout.setVisibility(View.GONE);
            } else if (bottomSendFunctionLayout.getVisibility() == View.GONE) {
                bottomSendFunctionLayout.setVisibility(View.VISIBLE);
            }

            // 刷新列表
            initAppIfNeeded();
        }
    };

    // 切换到键盘输入按钮
    private OnClickListener switchToKeyboardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 弹出软键盘
            InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks the input method to show the keyboard, then gives the text box focus so typed
            // input lands in it.
            imm2.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // 给编辑框获取焦点
            contentEdit.requestFocus();
            // 输入类型为键盘输入
            feedbackHelper.inputType = 1;

            // 点击别的区域，关闭粘贴弹框
            dismissPastePopup();

            // 显示键盘输入模式
            showKeyboardInputMode();

            // 切换后，隐藏底部功能栏
            if (bottomSendFunctionLayout.getVisibility() == View.VISIBLE) {
                bottomSendFunctionLayout.setVisibility(View.GONE);

                // 刷新列表
                initAppIfNeeded();
            }

            // Same rule as inputTextWatcher.afterTextChanged: text that is empty or whitespace
            // only shows the more-functions button, anything else shows the submit button, since
            // switching modes does not fire the text watcher.
            if ((contentEdit.getText().toString()).trim().length() == 0) {
                moreFunctionButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            } else {
                moreFunctionButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    };

    // 切换到语音输入按钮
    private OnClickListener switchToVoiceClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // 隐藏输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the text is wiped; setText("") triggers
            // inputTextWatcher, which disables submit and swaps the buttons back.
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // 切换输入类型的时候，文本输入的文字不保存
            contentEdit.setText("");
            // 语音输入
            feedbackHelper.inputType = 2;

            // 点击别的区域，关闭粘贴弹框
            dismissPastePopup();

            // 显示语音输入模式
            showVoiceInputMode();

            // 切换后，隐藏底部功能栏
            if (bottomSendFunctionLayout.getVisibility() == View.VISIBLE) {
                bottomSendFunctionLayout.setVisibility(View.GONE);

                // 刷新列表
                initAppIfNeeded();
            }
        }
    };

    // 点击电话图标
    private OnClickListener callClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dialing is delegated to the helper; the activity result handler has a separate case
            // (1004) that calls handleCallResult.
            feedbackHelper.makeCall();
        }
    };

    // 录音按钮触摸事件
    private OnTouchListener pushToSpeakTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing starts recording, lifting or cancelling stops it, and dragging only updates
            // whether the recording will be sent.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    feedbackHelper.startRecording();

                    break;
                // ACTION_CANCEL falls through to the same handling as ACTION_UP, so a gesture
                // taken away by the system still stops recording.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    feedbackHelper.stopRecording();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // getY is relative to the button's top edge, so a negative value means the
                    // finger has slid above the button: the recording is marked as not to be sent
                    // and the overlay switches to its delete look.
                    if (event.getY() < 0) {
                        feedbackHelper.isSendRecording = false;
                        recordingPicture
                                .setImageResource(R.drawable.feedback_delete_recoding);
                        voiceIntensionLayout.setVisibility(View.INVISIBLE);
                        recordingHintText.setText("松开手指，取消发送");
                        recordingHintText
                                .setTextColor(getResources()
                                        .getColor(R.color.theme_color));

                    } else if (event.getY() > 0) {
                        feedbackHelper.isSendRecording = true;
                        recordingPicture
                                .setImageResource(R.drawable.feedback_recoding);
                        voiceIntensionLayout.setVisibility(View.VISIBLE);
                        recordingHintText.setText("向上滑动，取消发送");
                        recordingHintText.setTextColor(getResources().getColor(
                                R.color.BlackColor));
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the button still handles its own
            // pressed state.
            return false;
        }
    };

    // 地理位置选项
    private OnClickListener locationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 跳转到位置选择页面
            Intent i = new Intent();
            i.setClass(FeedbackActivity.this, FeedbackChooseLocationActivity.class);
            // Request code 1003 is the one onActivityResult routes to handleLocationResult.
            startActivityForResult(i, 1003);
        }
    };

    // 相册选项
    private OnClickListener albumClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            feedbackHelper.openAlbum();
        }
    };

    // 提交按钮
    protected OnClickListener submitClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // 判断提交内容是否为空
            String text = contentEdit.getText().toString();
            // isSending blocks repeated taps. It is cleared here for empty text, and by sendText
            // once the message is queued.
            if (!feedbackHelper.isSending) {
                feedbackHelper.isSending = true;

                // Any text of length greater than zero passes this check.
                if (!"".equals(text) && text.length() > 0) {
                    String content = contentEdit.getText().toString();

                    // 添加到列表中
                    feedbackHelper.sendText(content);

                    // 清除输入框内容
                    contentEdit.setText("");
                } else {
                    feedbackHelper.isSending = false;
                    feedbackHelper.showToast(R.string.please_input_s);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static flag that stays true while this screen exists; onDestroy sets it back to false.
        FeedBackType.feedbackPageShown = true;

        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.feedback_layout);

        recordShortText = (TextView) findViewById(R.id.record_short_text); // 录音时间太短提示

        // 录音布局
        recordingAreaLayout = (RelativeLayout) findViewById(R.id.recordingAreaLayout);
        // 录时剩余时间布局
        restTimeLayout = (LinearLayout) recordingAreaLayout
                .findViewById(R.id.feedback_recoding_resttime_layout);
        // 录时剩余时间文字显示
        restTimeText = (TextView) restTimeLayout
                .findViewById(R.id.feedback_recoding_resttime);

        // 中间图片显示
        recordingPicture = (ImageView) recordingAreaLayout
                .findViewById(R.id.feedback_recoding_picture);
        // 录音强度布局
        voiceIntensionLayout = (LinearLayout) recordingAreaLayout
                .findViewById(R.id.feedback_voice_intension_layout);

        // 录音音量大小图片
        voiceIntensionImages[0] = (ImageView) voiceIntensionLayout
                .findViewById(R.id.feedback_voice_intension1);
        // Eight volume bars, index 0..7 for intension1..intension8; onRecordingProgress shows bars
        // up to the reported level.
        voiceIntensionImages[1] = (ImageView) voiceIntensionLayout
                .findViewById(R.id.feedback_voice_intension2);
        voiceIntensionImages[2] = (ImageView) voiceIntensionLayout
                .findViewById(R.id.feedback_voice_intension3);
        voiceIntensionImages[3] = (ImageView) voiceIntensionLayout
                .findViewById(R.id.feedback_voice_intension4);
        voiceIntensionImages[4] = (ImageView) voiceIntensionLayout
                .findViewById(R.id.feedback_voice_intension5);
        voiceIntensionImages[5] = (ImageView) voiceIntensionLayout
                .findViewById(R.id.feedback_voice_intension6);
        voiceIntensionImages[6] = (ImageView) voiceIntensionLayout
                .findViewById(R.id.feedback_voice_intension7);
        voiceIntensionImages[7] = (ImageView) voiceIntensionLayout
                .findViewById(R.id.feedback_voice_intension8);

        // 录音时提示文字
        recordingHintText = (TextView) recordingAreaLayout
                .findViewById(R.id.feedback_recoding_texthint);

        /*
         * 底部组件
         */
        // 底部更多功能按钮
        moreFunctionButton = (ImageButton) findViewById(R.id.more_function_button);
        // 切换按钮
        switchToKeyboardButton = (ImageButton) findViewById(R.id.switch_to_keyboard_button);
        switchToVoiceButton = (ImageButton) findViewById(R.id.switch_to_voice_button);
        // The call, location and album buttons are kept only as locals because nothing after setup
        // needs them except their listeners.
        ImageButton switchToCallButton = (ImageButton) findViewById(R.id.switch_to_call_button);

        pushToSpeakButton = (Button) findViewById(R.id.push_to_speek); // 按住说话按钮

        bottomSubLayout = (RelativeLayout) findViewById(R.id.feedback_bottom_sub);
        bottomSendFunctionLayout = (LinearLayout) findViewById(R.id.feedback_bottom_send_function);

        // The location and album buttons live inside the extra-actions panel, so they are looked
        // up within it.
        ImageButton sendLocationButton = (ImageButton) bottomSendFunctionLayout
                .findViewById(R.id.send_location_button);

        ImageButton sendAlbumButton = (ImageButton) bottomSendFunctionLayout
                .findViewById(R.id.send_album_button);

        // 更多功能按钮点击事件
        moreFunctionButton.setOnClickListener(moreFunctionClickListener);

        switchToKeyboardButton
                .setOnClickListener(switchToKeyboardClickListener);

        switchToVoiceButton.setOnClickListener(switchToVoiceClickListener);

        switchToCallButton.setOnClickListener(callClickListener);

        pushToSpeakButton.setOnTouchListener(pushToSpeakTouchListener);

        sendLocationButton.setOnClickListener(locationClickListener);

        sendAlbumButton.setOnClickListener(albumClickListener);

        // 输入框
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        // The listener fields wired here are declared further down, but field initializers run
        // when the activity object is constructed, so they are already set when onCreate runs.
        contentEdit.setOnClickListener(contentClickListener);
        contentEdit.setOnFocusChangeListener(focusChangeListener);
        contentEdit.setOnLongClickListener(pasteLongClickListener);
        contentEdit.addTextChangedListener(inputTextWatcher);

        // 提交按钮
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(submitClickListener);
        // Submit starts disabled with the inactive background, matching the text watcher's state
        // for empty input.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.push_sendbutton_bg);

        // 列表控制
        feedbackList = (ListView) findViewById(R.id.feedback_list);
        // Drawing and scrolling caches are both turned off for the feedback list.
        feedbackList.setDrawingCacheEnabled(false);
        feedbackList.setScrollingCacheEnabled(false);

        feedbackList.setOnItemClickListener(itemClickListener);
        feedbackList.setOnItemLongClickListener(itemLongClickListener);
        feedbackList.setOnScrollListener(scrollListener);

        // The header is inflated without a parent, starts hidden, and is added as non-selectable;
        // it is added before initAppIfNeeded sets the adapter, since older Android versions reject
        // addHeaderView after setAdapter.
        headerView = LayoutInflater.from(FeedbackActivity.this).inflate(
                R.layout.feedback_listview_header, null);
        headerView.setVisibility(View.GONE);
        feedbackList.addHeaderView(headerView, null, false);

        /*
         * 初始化上方标题布局
         */
        RelativeLayout feedbackTitleLayout = (RelativeLayout) findViewById(R.id.feedbackTitleLayout);
        ImageButton backButton = (ImageButton) feedbackTitleLayout
                .findViewById(R.id.common_title_back); // 标题返回按钮

        TextView commTitle = (TextView) feedbackTitleLayout
                .findViewById(R.id.common_title_name); // 标题
        commTitle.setText(this.getResources().getString(R.string.feedback));

        // 添加清空按钮
        clearButton = (TextView) feedbackTitleLayout
                .findViewById(R.id.common_title_right_textview);
        // The clear action reuses the common title bar's right-hand text view.
        clearButton.setText("清空");
        clearButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(backClickListener);

        // 清空
        clearButton.setOnClickListener(clearClickListener);

        // 初始化helper
        feedbackHelper = new FeedbackHelper(this);
        // The helper must exist before initAppIfNeeded reads its list; after a recreation it gets
        // back the picture path stored by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            feedbackHelper.setCapturedPicturePath(savedInstanceState.getString("capturedPicturePath"));
        }

        // 初始化反馈列表
        initAppIfNeeded();

        // 初始化反馈管理器
        FeedbackHelper fh = this.feedbackHelper;
        // 设置反馈管理器的回调
        FeedBackManager.getInstance().setCallback(fh.managerCallback);
        // The helper's callback is registered with the shared FeedBackManager before init and load
        // are called on it.
        FeedBackManager.getInstance().init();
        FeedBackManager.getInstance().load();
        // 设置语音录制工具的监听事件
        this.feedbackHelper.setFeedBackInterface(feedBackCallback);
    }

    // 反馈回调，与主界面联系的接口
    private FeedBackInterface feedBackCallback = new FeedBackInterface() {

        // Clearing the text also fires inputTextWatcher, which disables submit.
        @Override
        public final void clearInput() {
            contentEdit.setText("");
        }

        // Example: level 3 shows bars 0..3 and hides 4..7; a negative level hides all, and 7 or
        // more shows all. For seconds, 52 gives remain 8, the warning color and a one-time
        // vibration; from 60 on, remain stays 0 and a second one-time vibration fires.
        @Override
        public final void onRecordingProgress(int level, int second) {

            if (voiceIntensionImages != null) {
                for (int j = 0; j < voiceIntensionImages.length; j++) {
                    if (j <= level) {
                        voiceIntensionImages[j].setVisibility(View.VISIBLE);
                    } else {
                        voiceIntensionImages[j].setVisibility(View.GONE);
                    }
                }
            }
            if (restTimeText != null) {
                int remain = 0;
                if (second < 60) {
                    remain = 60 - second;
                    // 快到时间提示让客户知道
                    if (second >= 50 && !feedbackHelper.hasNearLimitVibrated) {
                        feedbackHelper.hasNearLimitVibrated = true;
                        // 震动
                        VibratorManager.getInstance().vibrate(80L);
                    }
                } else {
                    if (!feedbackHelper.hasLimitVibrated) {
                        feedbackHelper.hasLimitVibrated = true;

                        // 震动
                        VibratorManager.getInstance().vibrate(80L);
                    }
                }

                // The warning color applies from 10 seconds left down to 0, which is also what
                // every second at or past 60 shows.
                if (remain <= 10) {
                    restTimeText
                            .setTextColor(getResources()
                                    .getColor(R.color.feedbackrecordingtime));
                } else {
                    restTimeText.setTextColor(getResources().getColor(
                            R.color.BlackColor));
                }

                // 显示剩余秒数
                restTimeText.setText(getString(R.string.left_time) + remain
                        + "''");
            }
        }
    };

    // 输入文字变化处理
    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Whitespace-only text counts as empty, so submit is enabled only when something other
            // than spaces was typed.
            if (s.toString().trim().length() > 0) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.sendbutton_bg);

                // 输入长度达到最大值时进行提示
                if (512 == s.toString().length()) {
                    // The toast fires only when the raw length, spaces included, is exactly 512,
                    // not on every change beyond it.
                    feedbackHelper.showToastMessage(getResources().getString(
                            R.string.already_input_limit));
                }
            } else if (s.toString().trim().length() == 0) {
                submitButton.setEnabled(false);
                submitButton
                        .setBackgroundResource(R.drawable.push_sendbutton_bg);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text shows the more-functions button instead of submit.
            if ((s.toString()).trim().length() == 0) {
                moreFunctionButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);

            } else {
                moreFunctionButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    };

    // 文本区域点击事件
    private OnClickListener contentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击输入框
            if (bottomSendFunctionLayout.getVisibility() == View.VISIBLE) {
                // Tapping the text box closes the extra-actions panel and rebuilds the list.
                bottomSendFunctionLayout.setVisibility(View.GONE);

                // 刷新列表
                initAppIfNeeded();
            }
        }
    };

    // 文本获得焦点监听事件
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // With focus, the list follows new data to the bottom; the scroll listener turns
                // this off again when the user scrolls.
                feedbackList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                if (bottomSendFunctionLayout.getVisibility() == View.VISIBLE) {
                    bottomSendFunctionLayout.setVisibility(View.GONE);

                    // 刷新列表
                    initAppIfNeeded();
                }
            }
        }
    };

    // 粘贴点击事件
    private OnClickListener pasteClickListener = new OnClickListener() {
        // clipboardManager is set by the long-click listener before the popup with this button is
        // created, so it is available here.
        @Override
        public void onClick(View arg0) {
            // 关闭弹框
            dismissPastePopup();

            // 设置到输入框
            if (contentEdit.getText().toString().equals("")) {
                // 如果是空
                contentEdit
                        .setText(clipboardManager.getText().toString());

            } else {
                // Example: text "abcd" with the cursor at 2 and clipboard "XY" becomes "ab" + "XY"
                // + "cd" = "abXYcd".
                int index = contentEdit.getSelectionStart();// 获取光标所在位置
                String source = contentEdit.getText().toString();
                String start = source.substring(0, index);
                String end = source.substring(index, source.length());
                // 拼接
                source = start
                        + clipboardManager.getText()
                        .toString() + end;
                // After either branch the cursor is moved to the end of the text.
                contentEdit.setText(source);
            }
            // 设置光标在最后
            contentEdit
                    .setSelection(contentEdit.getText().length());
        }
    };

    // 长按输入框弹出粘贴框
    private OnLongClickListener pasteLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View arg0) {
            // A new popup is built only when none is showing; a long press while one is open does
            // nothing more but is still consumed.
            if (pastePopup == null || !pastePopup.isShowing()) {

                // 关闭底部三个提供功能的按钮
                if (bottomSendFunctionLayout.getVisibility() == View.VISIBLE) {
                    bottomSendFunctionLayout.setVisibility(View.GONE);

                    // 刷新列表
                    initAppIfNeeded();
                }

                // 获取系统剪贴板服务
                clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                // 有数据的时候显示
                if (clipboardManager != null && clipboardManager.hasText()) {
                    // 弹框
                    View pasteView = View.inflate(FeedbackActivity.this,
                            R.layout.feedback_paste_popup, null);
                    // The popup is 100 by 50 dp and is anchored below the text area, shifted 25 dp
                    // left and 10 dp up.
                    ImageButton tempPasteButton = (ImageButton) pasteView
                            .findViewById(R.id.feedback_paste_button);
                    tempPasteButton.setOnClickListener(pasteClickListener);

                    // 创建PopupWindow
                    pastePopup = new PopupWindow(pasteView,
                            UICommonUtil.dipToPx(FeedbackActivity.this, 100f),
                            UICommonUtil.dipToPx(FeedbackActivity.this, 50f));
                    // 设置popupWindow显示位置
                    pastePopup.showAsDropDown(bottomSubLayout,
                            UICommonUtil.dipToPx(FeedbackActivity.this, -25f),
                            UICommonUtil.dipToPx(FeedbackActivity.this, -10f));

                    // 弹框自动消失，3S左右
                    pasteDismissThread = new Thread() {
                        // The timer thread sleeps 3 seconds and then posts the dismissal to the UI
                        // thread, since the popup must be touched from the main thread.
                        public void run() {
                            try {
                                Thread.sleep(3000);

                                // 消失, 需要在主线程完成的工作
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // 关闭
                                        dismissPastePopup();
                                    }
                                });
                            } catch (InterruptedException e) {
                                // An interrupt here comes from dismissPastePopup closing the popup
                                // early, so no dismissal is posted.
                                e.printStackTrace();
                            }
                        }
                    };
                    pasteDismissThread.start();
                }
            }
            // Consuming the long press stops the EditText's own long-press text selection from
            // running.
            return true;
        }
    };

    // 剪贴板管理
    public ClipboardManager clipboardManager;

    /**
     * 展示时间过短提示
     */
    public final void showShortTimeHint() {
        // The recording overlay is hidden and the separate "too short" text shown instead.
        recordingAreaLayout.setVisibility(View.GONE);

        // 显示录音时间太短的提示
        recordShortText.setVisibility(View.VISIBLE);
        restTimeLayout.setVisibility(View.INVISIBLE);
        recordingPicture.setImageResource(R.drawable.feedback_recoding_time_short);
        voiceIntensionLayout.setVisibility(View.INVISIBLE);
        recordingHintText.setText(getString(R.string.short_time_cancel_send));
        pushToSpeakButton.setText(getString(R.string.press_to_speak));

        // Disabling the button blocks a new hold-to-talk during the one-second notice.
        pushToSpeakButton.setEnabled(false);

        recordingHintText.setTextColor(getResources().getColor(
                R.color.BlackColor));

        // 提示1S
        Thread recordShortDisapperThread = new Thread() {
            public void run() {
                try {
                    // After one second the notice is hidden and the button re-enabled on the UI
                    // thread; its pressed state is cleared because the disabled button can be left
                    // showing as pressed.
                    Thread.sleep(1000);

                    // 时间太短布局消失，需要在主线程完成的工作
                    runOnUiThread(new Runnable() {
                        public void run() {
                            recordShortText.setVisibility(View.GONE);

                            pushToSpeakButton.setEnabled(true);
                            // 取消按钮的按下状态
                            pushToSpeakButton.setPressed(false);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        recordShortDisapperThread.start();
    }

    /**
     * 关闭录音界面UI
     */
    public final void cancelRecording() {
        // 关闭录音按钮
        recordingAreaLayout.setVisibility(View.GONE);
        // 按钮文字
        pushToSpeakButton.setText(getString(R.string.press_to_speak));
        // The overlay is reset first, then the helper cancels the recording itself.
        feedbackHelper.cancelRecording();
    }

    /**
     * 显示录音界面UI
     */
    public final void showRecordingUi() {

        // 录音时间显示
        restTimeText.setText("剩余时间：" + 60 + "''");
        // The countdown starts from 60 seconds, the same limit onRecordingProgress counts toward.
        restTimeText.setTextColor(getResources().getColor(R.color.BlackColor));

        recordingAreaLayout.setVisibility(View.VISIBLE);
        // 录音时间显示布局
        restTimeLayout.setVisibility(View.VISIBLE);
        // 录音中
        recordingPicture.setImageResource(R.drawable.feedback_recoding);
        // 音量显示
        voiceIntensionLayout.setVisibility(View.VISIBLE);
        // 提示上划取消发送
        recordingHintText.setText(getString(R.string.up_cancel_send));
        recordingHintText.setTextColor(getResources().getColor(
                R.color.BlackColor));
        // 按钮显示
        pushToSpeakButton.setText(getString(R.string.slip_finish));
    }

    @Override
    public void onResume() {
        // Each lifecycle step is forwarded to the helper after the framework's own handling.
        super.onResume();

        // 通知helper界面恢复
        feedbackHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 通知helper界面暂停
        feedbackHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 通知helper界面销毁
        feedbackHelper.onDestroy();
        // Clears the flag set in onCreate.
        FeedBackType.feedbackPageShown = false;

        // 去除回调接口
        feedBackCallback = null;
    }

    /**
     * 获取列表中最后一个可见项的位置
     * @return 当前可见的最后记录位置
     */
    public final int getLastVisiblePosition() {
        // The position counts the header row at 0, so it is one more than the matching record
        // index.
        return this.feedbackList.getLastVisiblePosition();
    }

    /**
     * 展示语音输入模式
     */
    public final void showVoiceInputMode() {
        // Voice mode hides the text area and shows the hold-to-talk button, and swaps the toggle
        // to offer a switch back to the keyboard.
        bottomSubLayout.setVisibility(View.GONE);
        pushToSpeakButton.setVisibility(View.VISIBLE);
        switchToVoiceButton.setVisibility(View.GONE);
        switchToKeyboardButton.setVisibility(View.VISIBLE);
    }

    /**
     * 展示键盘输入模式
     */
    public final void showKeyboardInputMode() {
        // Sets the same view states as showTextInputMode.
        bottomSubLayout.setVisibility(View.VISIBLE);
        pushToSpeakButton.setVisibility(View.GONE);
        switchToVoiceButton.setVisibility(View.VISIBLE);
        switchToKeyboardButton.setVisibility(View.GONE);
    }

    /**
     * 展示文字输入模式
     */
    public final void showTextInputMode() {
        // Identical to showKeyboardInputMode.
        bottomSubLayout.setVisibility(View.VISIBLE);
        pushToSpeakButton.setVisibility(View.GONE);
        switchToVoiceButton.setVisibility(View.VISIBLE);
        switchToKeyboardButton.setVisibility(View.GONE);
    }

    /**
     * 关闭粘贴弹框
     */
    private void dismissPastePopup() {
        // pastePopup is reset to null so the next long press builds a fresh popup;
        // pasteDismissThread is assigned whenever a popup is shown, so it is non-null inside this
        // branch.
        if (pastePopup != null && pastePopup.isShowing()) {
            pastePopup.dismiss();
            pastePopup = null;

            // Interrupting ends the timer's sleep early; when this runs from the timer's own
            // posted task, the thread may already have ended and nothing is interrupted.
            if (pasteDismissThread.isAlive() && !pasteDismissThread.isInterrupted()) {
                pasteDismissThread.interrupt();
            }
        }
    }

    /**
     * 更新list在发现新内容的时候
     */
    public final void updateList(boolean bl) {

        synchronized ("activity_lock") {
            int offset = feedbackList.getFirstVisiblePosition();

            adapter.notifyDataSetChanged();

            // bl true jumps to the end of the list (the header holds position 0, data rows 1..N,
            // and N + 1 is passed); bl false keeps the first visible row at its current pixel
            // offset.
            if (bl) {

                // 滚动到最后一条
                feedbackList.setSelection(feedbackHelper.getShowCount() + 1); // 在列表中显示最后一条
            } else {

                // 更新选择区域，添加后选择器置于上一个位置
                if (feedbackList.getChildCount() != 0) {
                    // 获取第一条子内容的顶部位置
                    int top = feedbackList.getChildAt(0).getTop();
                    // Unlike scroll paging, no added-row count is applied here, so rows added at
                    // the end leave the view where it was.
                    feedbackList.setSelectionFromTop(offset, top);
                }
            }

            // 更新条数
            selectedPosition = feedbackHelper.getShowCount();

            updateClearButton();
        }
    }

    /**
     * 列表层面删除
     */
    public final void clearList() {
        // The "no more data" header is hidden, since after clearing there is nothing left to page.
        headerView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged(); // 更新列表
        // 重新设置适配器
        feedbackList.setAdapter(adapter);

        // selectedPosition is left unchanged here; the next updateList or initAppIfNeeded
        // recomputes it and the clear button.
        clearButton.setEnabled(false);
        clearButton.setTextColor(this.getResources().getColor(
                R.color.station_icon_color));
    }

    /**
     * 录音结束
     */
    public final void sendVoice(long recordingLength) {
        // 按钮文字
        recordingAreaLayout.setVisibility(View.GONE);
        // The overlay is reset before the helper sends the recording of the given length.
        pushToSpeakButton.setText(getString(R.string.press_to_speak));
        feedbackHelper.sendVoice(recordingLength);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open extra-actions panel and consumes the key; otherwise it falls
        // through to default with no break.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (bottomSendFunctionLayout.getVisibility() == View.VISIBLE) {
                    bottomSendFunctionLayout.setVisibility(View.GONE);

                    // 刷新列表
                    initAppIfNeeded();
                    return true;
                }
            default:

                // Any key that reaches default closes the paste popup before the normal key
                // handling, which for back leaves the screen.
                dismissPastePopup();
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the helper's picture path so onCreate can hand it back after the activity is
        // recreated.
        outState.putString("capturedPicturePath", feedbackHelper.getCapturedPicturePath());
    }

    /**
     * 处理其他页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK results are handled; cancelled or failed returns are ignored for every
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            // 对带回来的数据进行处理
            switch (requestCode) {

                // Request codes: 1001 camera, 1002 album (with the returned intent), 1003 the
                // location screen started by locationClickListener, 1004 call.
                case 1001:

                    feedbackHelper.handleCameraResult();

                    break;

                case 1002:

                    feedbackHelper.handleAlbumResult(data);

                    break;

                case 1003: // 位置

                    feedbackHelper.handleLocationResult(data);

                    break;

                case 1004:

                    feedbackHelper.handleCallResult();

                    break;

                default:

                    break;
            }
        }
    }
}
