package com.uu.uunavi.ui.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.FeedBackBo;
import com.uu.uunavi.ui.FeedbackActivity;
import com.uu.uunavi.ui.vo.feedback.FeedbackVoiceVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈的对话列表：用户发出的靠右，客服回复的靠左；与上一条相隔 5 分钟以上的记录上方显示时间
 */
public class FeedBackAdapter extends BaseAdapter {

    private static final long TIME_GAP = 5 * 60 * 1000L;

    private final FeedbackActivity activity;
    // The helper's list, kept as passed.
    private final List<FeedBackBo> records;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public FeedBackAdapter(FeedbackActivity activity, List<FeedBackBo> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return records.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.feedback_list_item, parent, false);
        FeedBackBo record = records.get(position);

        TextView time = (TextView) view.findViewById(R.id.feedback_item_time);
        boolean showTime = position == 0 || record.getTime() - records.get(position - 1).getTime() > TIME_GAP;
        time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        time.setText(timeFormat.format(record.getTime()));

        ((LinearLayout) view.findViewById(R.id.feedback_item_row))
                .setGravity(record.isMine() ? Gravity.RIGHT : Gravity.LEFT);
        TextView state = (TextView) view.findViewById(R.id.feedback_item_state);
        state.setVisibility(record.isMine() && record.getState() != FeedBackBo.STATE_SENT ? View.VISIBLE : View.GONE);
        state.setText(record.getState() == FeedBackBo.STATE_FAILED ? R.string.feedback_send_failed : R.string.feedback_sending);

        LinearLayout bubble = (LinearLayout) view.findViewById(R.id.feedback_item_bubble);
        bubble.setBackgroundResource(record.isMine() ? R.drawable.feedback_bubble_mine : R.drawable.feedback_bubble_reply);

        TextView text = (TextView) view.findViewById(R.id.feedback_item_text);
        boolean hasText = record.getType() == FeedBackBo.TYPE_TEXT || record.getType() == FeedBackBo.TYPE_PICTURE_TEXT;
        text.setVisibility(hasText ? View.VISIBLE : View.GONE);
        text.setText(record.getContent());

        View voice = view.findViewById(R.id.feedback_item_voice);
        voice.setVisibility(record.hasVoice() ? View.VISIBLE : View.GONE);
        ImageView voiceImage = (ImageView) view.findViewById(R.id.feedback_item_voice_image);
        if (record.isPlaying()) {
            voiceImage.setImageResource(R.drawable.feedback_voice_animation_other);
            ((AnimationDrawable) voiceImage.getDrawable()).start();
        } else {
            voiceImage.setImageResource(R.drawable.feedback_voice_animation_other3);
        }
        ((TextView) view.findViewById(R.id.feedback_item_voice_duration)).setText(record.getVoiceDuration() + "''");
        ViewGroup.LayoutParams bubbleParams = bubble.getLayoutParams();
        bubbleParams.width = record.getType() == FeedBackBo.TYPE_VOICE
                ? FeedbackVoiceVo.calculateVoiceWidth(activity, record.getVoiceDuration()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        bubble.setLayoutParams(bubbleParams);

        ImageView picture = (ImageView) view.findViewById(R.id.feedback_item_picture);
        picture.setVisibility(record.hasPicture() ? View.VISIBLE : View.GONE);
        if (record.hasPicture()) {
            String path = record.getPicturePath();
            imageLoader.displayImage(path != null && new File(path).isFile() ? Uri.fromFile(new File(path)).toString()
                    : record.getPictureUrl(), picture, displayOptions);
        } else {
            imageLoader.cancelDisplayTask(picture);
        }

        TextView location = (TextView) view.findViewById(R.id.feedback_item_location);
        location.setVisibility(record.getType() == FeedBackBo.TYPE_LOCATION ? View.VISIBLE : View.GONE);
        location.setText(activity.getString(R.string.feedback_location_text, record.getLocationName(), record.getAddress()));
        return view;
    }
}
