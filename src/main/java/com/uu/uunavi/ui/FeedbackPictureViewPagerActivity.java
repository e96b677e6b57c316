/*
 * Displays the pictures of a list of feedback items in a swipeable pager, with a title bar that
 * counts the pages and saves a picture, and a panel under the pager that shows the current item's
 * text or voice message. onCreate loads the list through FeedbackBigPictureHelper, builds the
 * adapter and binds the page at currentPosition. Each later swipe goes through onPageSelected,
 * which rebinds the panel and stops any voice playback. bindFeedback reads description and
 * voiceDuration right after calling bindText or bindVoice, so those fields must be filled through
 * the public setters by then. Playback runs through one MediaPlayProvider, whose completion
 * callback resets the play icon.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.MediaPlayProvider;
import com.uu.uunavi.biz.bo.FeedBackBo;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.FeedbackBigPictureHelper;
import com.uu.uunavi.ui.preferences.FeedbakViewPagerItemLayout;
import com.uu.uunavi.ui.vo.feedback.FeedbackVoiceVo;

/**
 * 查看反馈意见大图界面
 */
public class FeedbackPictureViewPagerActivity extends BaseActivity {

    /**
     * 大图帮助类
     */
	FeedbackBigPictureHelper pictureHelper;

	/**
	 * viewPaper
	 */
	private ViewPager viewPager;

	/**
	 * 录音布局
	 */
	private RelativeLayout audioLayout;

	/**
	 * 录音播放键
	 */
	private ImageView audioImageView;

	/**
	 * 文本布局
	 */
	private RelativeLayout textLayout;

	/**
	 * 文本内容
	 */
	private TextView contentTextView;

	/**
	 * 录音失败标志
	 */
	private ImageView audioFailedImageView;

	/**
	 * 录音时长
	 */
	private TextView audioDurationView;

	/**
	 * 导航条
	 */
	private RelativeLayout titleLayout;

	/**
	 * 标题
	 */
	private TextView titleView;

    /**
     * 音频地址
     */
    private String voicePath;

    /**
     * 播放动画
     */
    private AnimationDrawable animationDrawable;

    /**
     * 初始状态
     */
    private final int initialState = 1;
    /**
     * 备用状态
     */
    private final int alternateState = 2;

    /**
     * 绑定状态
     */
    private int bindState = initialState;

    /**
     * 播放音频的唯一识别id
     */
    private int voiceId = 1;

    /**
     * 是否正在播放录音
     */
    private boolean isPlaying;
    /**
     * 音频文件时长
     */
    private int voiceDuration;
    /**
     * 停止播放的提示音ID
     */
    private int stopSoundId = 2;

    /**
     * 当前页面在viewpaper中的位置
     */
    public int currentPosition;

    /**
     * 图片首个暂停播放状态
     */
    private final int stopState = 1;
    /**
     * 图片再次播放状态
     */
    private final int resumeState = 2;

	/**
	 * 文本展开标志位(1收起，2展开)
	 */
	private int textExpandState = 1;
    /**
     * 文本内容
     */
    private String description;

	/**
	 * 总图片数
	 */
	public int totalPictures;

	/**
	 * 图片显示 装载Adapter
	 */
	private PictureViewPaperAdapter adapter;

	/**
	 * 图片加载器
	 */
    private ImageLoader imageLoader;
	/**
	 * 图片显示加载配置option
	 */
	private DisplayImageOptions displayOptions;

    /**
     * 播放帮助类
     */
    public MediaPlayProvider mediaPlayer;

	/**
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_picture_viewpager);
		Intent intent = getIntent();
		
		// The extra named id is passed to loadFeedback as is; if the intent lacks it,
		// getStringExtra gives null.
		String bigPictuerLocalPath=intent.getStringExtra("id");
		
		pictureHelper = new FeedbackBigPictureHelper(this);
		titleLayout = (RelativeLayout) findViewById(R.id.feedback_viewpaper_title);
		ImageButton save = (ImageButton) titleLayout
				.findViewById(R.id.common_title_right_btn);
		save.setVisibility(View.VISIBLE);
		save.setImageResource(R.drawable.save_btn_img);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The save button hands the whole job to the helper without passing
				// currentPosition.
				pictureHelper.savePicture();
			}
		});

		titleView = (TextView) titleLayout.findViewById(R.id.common_title_name);
		titleView.setText("反馈意见");
		ImageButton back = (ImageButton) titleLayout
				.findViewById(R.id.common_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		viewPager = (ViewPager) findViewById(R.id.feedback_viewpager);
		audioLayout = (RelativeLayout) findViewById(R.id.feedback_show_picture_audio_layout);
		audioImageView = (ImageView) findViewById(R.id.feedback_show_picture_audio_imageview);
		audioFailedImageView = (ImageView) findViewById(R.id.feedback_show_picture_audio_failed_imageview);
		audioDurationView = (TextView) findViewById(R.id.feedback_show_picture_audio_textview);
		textLayout = (RelativeLayout) findViewById(R.id.feedback_show_picture_text_layout);
		contentTextView = (TextView) findViewById(R.id.feedback_show_picture_text_textview);
		audioLayout.setOnClickListener(audioClickListener);
		textLayout.setOnClickListener(textClickListener);

		// Every page shares this loader and option set: images are cached in memory, not rescaled
		// (ImageScaleType.NONE) and decoded as ARGB_8888 at four bytes per pixel, so a 1000x1000
		// picture takes about 4 MB.
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory().imageScaleType(
				ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // 适配器不存在或没有页面时新建，否则刷新
        pictureHelper.loadFeedback(bigPictuerLocalPath);
        // loadFeedback has to run before setAdapter, because getCount reads the size of the
        // helper's feedback list.
        if (adapter == null || adapter.getCount() == 0) {
            adapter = new PictureViewPaperAdapter();
            viewPager.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

		viewPager.setOnPageChangeListener(pageChangeListener);

		viewPager.setCurrentItem(currentPosition);
		// Selecting the page that is already current does not fire onPageSelected, so the title is
		// set and the page bound directly. This replaces the "反馈意见" text set above.
		updateTitle(currentPosition);
		if (adapter.getCount() > 0) {
			// The size check keeps get from throwing on an empty list; with no pages the panel
			// keeps its layout defaults.
			bindFeedback((FeedBackBo) pictureHelper.getFeedbackList().get(currentPosition));
		}

		mediaPlayer = new MediaPlayProvider();
		mediaPlayer.setPlayCompletionCallBack(completionCallback);
	}

	/**
	 * @see Activity#dispatchTouchEvent(MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// 捕获触摸分发中的异常，防止程序崩溃

		try {
			// IllegalArgumentException and ArrayIndexOutOfBoundsException thrown while dispatching
			// are printed and the event is reported as not consumed by returning false; any other
			// exception still propagates.
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException aioob) {
			aioob.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据反馈类型显示对应内容
	 * @param feedback
	 *             FeedbackBo
	 */
	public final void bindFeedback(FeedBackBo feedback){
		// Types 4, 5 and 6 select the picture-only, text and voice layouts; 8 and 0 are View.GONE
		// and View.VISIBLE. Any other type leaves every panel as the previous page left it.
		bindState=initialState;
		switch (feedback.getType()) {
			// 图片消息
		case 4:
			audioLayout.setVisibility(8);
			textLayout.setVisibility(8);
			audioFailedImageView.setVisibility(8);
			break;
			// 文本消息
		case 5:
			audioLayout.setVisibility(8);
			textLayout.setVisibility(0);
			audioFailedImageView.setVisibility(8);
			pictureHelper.bindText(feedback);
			// The text shown is the description field, so bindText must have set it through
			// setDescription before this line, or the previous item's text is shown again.
			contentTextView.setText(description);
			// 设置默认收起状态
			textExpandState=1;
			contentTextView.setMaxLines(2);
			contentTextView.setEllipsize(TextUtils.TruncateAt.END);
			break;
			// 语音消息
		case 6:
			// The failure marker is not touched here, so for voice items it stays as
			// setAudioFailed last set it.
			audioLayout.setVisibility(0);
			textLayout.setVisibility(8);
			pictureHelper.bindVoice(feedback);
			// With a voiceDuration of 12 the label reads 12''. Like description, the value has to
			// arrive through setVoiceDuration during bindVoice.
			audioDurationView.setText(voiceDuration + "''");

			// The cast requires the audio layout's parent to be a LinearLayout. The width follows
			// the duration through calculateVoiceWidth.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) audioLayout
					.getLayoutParams();
			layoutParams.width=FeedbackVoiceVo.calculateVoiceWidth(this, voiceDuration);
			audioLayout.setLayoutParams(layoutParams);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新标题栏信息
	 *
	 */
	private void updateTitle(int position){
		// Positions are 0-based: position 0 of 5 pictures shows 查看图片(1-5). totalPictures is set by
		// the helper's loadFeedback.
		titleView.setText("查看图片(" + (position + 1) + "-" + totalPictures + ")");
	}

	/**
	 * 音频播放键
	 */
	private View.OnClickListener audioClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // A click while playing stops the player and shows the still icon; a click while idle
            // starts playback of voicePath with the animated icon.
            if (isPlaying && mediaPlayer != null) {
                isPlaying = false;
                mediaPlayer.stop();
                audioImageView.setImageResource(R.drawable.feedback_voice_animation_other3);
            } else if(!isPlaying  && mediaPlayer != null){
                isPlaying = true;
                if(voicePath != null && !"".equals(voicePath)){
                    // voiceId tags this playback so the completion callback can tell it apart from
                    // the stop sound played under stopSoundId.
                    mediaPlayer.playFile(voicePath, voiceId);
                    audioImageView.setImageResource(R.drawable.feedback_voice_animation_other);
                    // The cast requires this drawable resource to be an animation list. Start is
                    // deferred to a pre-draw listener, which removes itself once it has run.
                    animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
                    ViewTreeObserver vto = audioImageView.getViewTreeObserver();
                    ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            audioImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            animationDrawable.start();
                            return true;
                        }
                    };
                    vto.addOnPreDrawListener(listener);
                }
            }
		}
	};

	/**
	 * 文本展开键
	 */
	private View.OnClickListener textClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches between a collapsed view of two lines ending in an ellipsis and an expanded
			// view of up to 100 lines; bindFeedback resets it to collapsed for each text item.
			switch (textExpandState) {
			case 1:
				textExpandState=2;
				contentTextView.setMaxLines(100);
				contentTextView.setEllipsize(null);
				break;
			case 2:
				textExpandState=1;
				contentTextView.setMaxLines(2);
				contentTextView.setEllipsize(TextUtils.TruncateAt.END);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 翻动监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float position0ffset,
                                   int position0ffsetpixels) {

		}
		@Override
		public void onPageSelected(int position) {
			// The new page is bound before playback is stopped; any sound from the previous page
			// is cut and its icon reset whenever the player reports it is still playing.
			currentPosition=position;
			updateTitle(position);
			bindFeedback((FeedBackBo) pictureHelper.getFeedbackList().get(position));
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                isPlaying=false;
                mediaPlayer.stop();
                audioImageView.setImageResource(R.drawable.feedback_voice_animation_other3);
            }
		}
	};

	class PictureViewPaperAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count equals the feedback list size, so the list must be loaded before the
			// adapter is attached.
			return pictureHelper.getFeedbackList().size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged re-instantiate every page, which then
            // reuses the view found by its tag.
            return POSITION_NONE;
        }
		@Override
		public void destroyItem(View container, int position, Object object) {

			// 不移除已加载的子View

		}

		@Override
		public Object instantiateItem(View container, int position) {

			FeedbakViewPagerItemLayout mViewPagerItemLayout;
			// 按位置标签查找已加入viewpager的子View，找不到时新建
			mViewPagerItemLayout = (FeedbakViewPagerItemLayout) container.findViewWithTag(String.valueOf(position));
			// Tags are the position as a string, for example "3" for the fourth page; new views
			// are inserted at index 0 of the pager's children.
			if (mViewPagerItemLayout == null) {
				mViewPagerItemLayout = new FeedbakViewPagerItemLayout(FeedbackPictureViewPagerActivity.this,imageLoader, displayOptions);
				((ViewPager) container).addView(mViewPagerItemLayout, 0);
				mViewPagerItemLayout.setTag(String.valueOf(position));
			} else {
				mViewPagerItemLayout = (FeedbakViewPagerItemLayout) container.findViewWithTag(String.valueOf(position));
			}
			// With a picture path the picture shows at once and the hint is cleared; otherwise a
			// loading hint appears and loadPicture receives the position and the page view.
			if(pictureHelper.getFeedbackList()!=null && pictureHelper.getFeedbackList().size() > position){
                String pictureId = pictureHelper.getPicturePath(position);
                if(ValueUtil.isNotEmpty(pictureId)){
                    mViewPagerItemLayout.showPicture(pictureId);
                    mViewPagerItemLayout.setHintText("");
                }else{
                    mViewPagerItemLayout.setHintText("请稍后，正在加载图片");
                    pictureHelper.loadPicture(position,mViewPagerItemLayout);
                }

			}
			
			return mViewPagerItemLayout;
		}
	}

	/**
	 * 设置音频链接地址
	 */
	public final void setVoicePath(String vPath) {
		voicePath=vPath;
	}

	/**
	 * 设置是否音频加载失败
	 */
	public final void setAudioFailed(boolean audioFailed){
		// True shows the failure marker; false sets it to GONE so it takes no space in the layout.
		if(audioFailed){
			audioFailedImageView.setVisibility(View.VISIBLE);
		}else{
			audioFailedImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置音频时长
	 * @param pVoiceDuration
	 *            音频时长
	 */
	public final void setVoiceDuration(int pVoiceDuration) {
		voiceDuration=pVoiceDuration;
	}

    /**
     * 设置文本消息内容
     * @param pDescription
     *            文本消息内容
     */
	public final void setDescription(String pDescription) {
		description=pDescription;
	}


	/**
	 * 播放状态结束监听
	 */
    private MediaPlayProvider.PlayCompletionCallBack completionCallback = new MediaPlayProvider.PlayCompletionCallBack() {
        @Override
        public final void onPlayCompletion(int id) {
            // Only the end of the voice message (id 1) acts; the stop sound is played under id 2,
            // so its own completion does not trigger another stop sound.
            if(voiceId == id){
                isPlaying = false;
                if (mediaPlayer != null) {
                    isPlaying = false;
                    mediaPlayer.stop();
                    audioImageView.setImageResource(R.drawable.feedback_voice_animation_other3);
                    mediaPlayer.playResource(FeedbackPictureViewPagerActivity.this, R.raw.stopplay, stopSoundId);
                }
            }

        }
    };

    /**
     * activity暂停
     */
    @Override
    protected void onPause(){
        // Leaving the screen stops playback and resets the icon, with isPlaying false so the next
        // click starts again.
        super.onPause();
        // 暂停时停止正在播放的音频
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isPlaying=false;
            mediaPlayer.stop();
            audioImageView.setImageResource(R.drawable.feedback_voice_animation_other3);
        }
    }



	/**
	 * 视图销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both the helper and the player are released here; the adapter reference is cleared last.
		pictureHelper.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
		adapter=null;
	}

}
