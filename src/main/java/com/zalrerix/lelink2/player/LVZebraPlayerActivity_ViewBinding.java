/*
 * Connects the views of one layout to fields and click handlers of an LVZebraPlayerActivity, then
 * detaches them through the Butter Knife Unbinder contract. The constructor looks up each view by
 * resource id under the given root and casts it to the field's declared type. It then stores the
 * view on the activity. For clickable views it also keeps a private reference and installs a
 * debounced listener that forwards to an activity method. unbind reverses all of this: it nulls
 * each activity field it set, removes each listener it installed and drops the target, so it must
 * come after a completed constructor and may run once.
 */
package com.zalrerix.lelink2.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.view.CustomAudioVolumeView;
import com.zalrerix.lelink2.view.CustomScreenShotScaleView;
import com.zalrerix.lelink2.widget.DividingRuler;
import com.zalrerix.lelink2.widget.pullleft.PullLeftToRefreshLayout;

/**
 * The type parameter lets one binding serve LVZebraPlayerActivity or any subclass; the handler
 * calls below are ordinary virtual calls on T, so a subclass override of a handler receives the
 * click.
 */
public class LVZebraPlayerActivity_ViewBinding<T extends LVZebraPlayerActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared as the last step of unbind; a null here is what marks the
   * binding as already released.
   */
  protected T target;

  /**
   * Each private View field below holds a view that received a click listener. It is kept so
   * unbind can remove that listener even when the activity has no field for the view, as with the
   * yuntai, playback and close controls.
   */
  private View viewPlayEofRestart;

  private View viewTimeSelect;

  private View viewLsShareRl;

  private View viewLsDownloadRl;

  private View viewLsReturnLiveRl;

  private View viewLsClipPlayPauseRl;

  private View viewLsNextClipRl;

  private View viewLsPreClipRl;

  private View viewPortraitDownloadRl;

  private View viewPortraitDeleteRl;

  private View viewPortraitShareRl;

  private View viewBtnPreclip;

  private View viewCloseIv;

  private View viewVideoSource;

  private View viewNavRecords;

  private View viewPortraitBackLiveRl2;

  private View viewPortraitShowYuntaiRl;

  private View viewPortraitShowPlaybackRl;

  private View viewLsShowPlaybackRl;

  private View viewTimelineVideo;

  private View viewBtnNextclip;

  /**
   * Must run on the main thread, as the annotation states, because it reads and mutates views;
   * source is the root searched for every id. A missing required id throws from Utils with the
   * description string, leaving the fields assigned before it in place.
   */
  @UiThread
  public LVZebraPlayerActivity_ViewBinding(final T target, View source) {
    // Stored first. The anonymous listeners capture the final parameter rather than this field, so
    // they keep calling the activity after unbind nulls this field, until unbind removes them from
    // their views.
    this.target = target;

    // Scratch variable reused for each clickable view: it is looked up once as a plain View, then
    // both cast for the activity field and registered for clicks.
    View view;
    // The description names both the field and the handler, so a failed lookup reports which
    // binding needed this id.
    view = Utils.findRequiredView(source, R.id.portrait_back_live_rl2, "field 'portrait_back_live_rl2' and method 'onClickBackToLive'");
    // castView checks that the found view is a RelativeLayout; a layout that uses an unrelated
    // class for this id fails here instead of at first use.
    target.portrait_back_live_rl2 = Utils.castView(view, R.id.portrait_back_live_rl2, "field 'portrait_back_live_rl2'", RelativeLayout.class);
    // Kept separately because unbind nulls the activity field first and still needs this view
    // afterwards to clear its listener.
    viewPortraitBackLiveRl2 = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances: after one click
    // is handled, further clicks on any of these controls are dropped until a task posted to the
    // main thread re-enables them, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackToLive(v);
      }
    });
    // Field-only bindings: a required lookup and type cast in one call, with no listener and no
    // private copy to clean up.
    target.portrait_show_playback_tv = Utils.findRequiredViewAsType(source, R.id.portrait_show_playback_tv, "field 'portrait_show_playback_tv'", TextView.class);
    target.portrait_show_yuntai_tv = Utils.findRequiredViewAsType(source, R.id.portrait_show_yuntai_tv, "field 'portrait_show_yuntai_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.time_select, "field 'time_select' and method 'onClickTimeSelect'");
    target.time_select = Utils.castView(view, R.id.time_select, "field 'time_select'", LinearLayout.class);
    viewTimeSelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTimeSelect(v);
      }
    });
    target.progress_framelayout = Utils.findRequiredViewAsType(source, R.id.progress_framelayout, "field 'progress_framelayout'", FrameLayout.class);
    target.playback_multiple_clipsets_and_dividing_rl = Utils.findRequiredViewAsType(source, R.id.playback_multiple_clipsets_and_dividing_rl, "field 'playback_multiple_clipsets_and_dividing_rl'", RelativeLayout.class);
    // The field name differs from its resource id plrl; the layout must declare the id, not the
    // field name.
    target.pullLeftToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.plrl, "field 'pullLeftToRefreshLayout'", PullLeftToRefreshLayout.class);
    // Optional lookups: these fields stay null when the layout lacks the id, so activity code must
    // null-check playbackRelativeExpire, rightBtn, leftBtn, middleBtn, noVideoHint and
    // sourceVideoHintTv before using them.
    target.playbackRelativeExpire = Utils.findOptionalViewAsType(source, R.id.video_btn, "field 'playbackRelativeExpire'", RelativeLayout.class);
    target.rightBtn = Utils.findOptionalViewAsType(source, R.id.right_btn, "field 'rightBtn'", TextView.class);
    target.leftBtn = Utils.findOptionalViewAsType(source, R.id.left_btn, "field 'leftBtn'", TextView.class);
    target.middleBtn = Utils.findOptionalViewAsType(source, R.id.middle_btn, "field 'middleBtn'", TextView.class);
    target.noVideoHint = Utils.findOptionalViewAsType(source, R.id.no_video_hint, "field 'noVideoHint'", TextView.class);
    target.sourceVideoHintTv = Utils.findOptionalViewAsType(source, R.id.source_video_hint, "field 'sourceVideoHintTv'", TextView.class);
    // From here on the lookups are required again, and any absent id aborts the constructor.
    target.clip_show_time_tv = Utils.findRequiredViewAsType(source, R.id.clip_show_time_tv, "field 'clip_show_time_tv'", TextView.class);
    target.state_hint_logo_outer_layer = Utils.findRequiredViewAsType(source, R.id.state_hint_logo_outer_layer, "field 'state_hint_logo_outer_layer'", ImageView.class);
    target.state_hint_lly = Utils.findRequiredViewAsType(source, R.id.state_hint_lly, "field 'state_hint_lly'", LinearLayout.class);
    target.state_hint_word = Utils.findRequiredViewAsType(source, R.id.state_hint_word, "field 'state_hint_word'", TextView.class);
    target.state_hint_logo = Utils.findRequiredViewAsType(source, R.id.state_hint_logo, "field 'state_hint_logo'", ImageView.class);
    target.state_hint_time = Utils.findRequiredViewAsType(source, R.id.state_hint_time, "field 'state_hint_time'", TextView.class);
    target.offline_hint_rl = Utils.findRequiredViewAsType(source, R.id.offline_hint_rl, "field 'offline_hint_rl'", RelativeLayout.class);
    // refresh_offline_button is bound as a field only; this class installs no listener on it.
    target.refresh_offline_button = Utils.findRequiredViewAsType(source, R.id.refresh_offline_button, "field 'refresh_offline_button'", Button.class);
    target.return_layout_mock = Utils.findRequiredViewAsType(source, R.id.return_layout_mock, "field 'return_layout_mock'", RelativeLayout.class);
    target.clips_select_type_tv = Utils.findRequiredViewAsType(source, R.id.clips_select_type_tv, "field 'clips_select_type_tv'", TextView.class);
    target.clip_time_hint_tv = Utils.findRequiredViewAsType(source, R.id.clip_time_hint_tv, "field 'clip_time_hint_tv'", TextView.class);
    target.line_titile_layout = Utils.findRequiredViewAsType(source, R.id.line_titile_layout, "field 'line_titile_layout'", RelativeLayout.class);
    target.portrait_bottom_controll_lly = Utils.findRequiredViewAsType(source, R.id.portrait_bottom_controll_lly, "field 'portrait_bottom_controll_lly'", LinearLayout.class);
    target.ls_playback_seek_bar_rl = Utils.findRequiredViewAsType(source, R.id.ls_playback_seek_bar_rl, "field 'ls_playback_seek_bar_rl'", RelativeLayout.class);
    target.ls_duration = Utils.findRequiredViewAsType(source, R.id.ls_duration, "field 'ls_duration'", TextView.class);
    target.ls_current = Utils.findRequiredViewAsType(source, R.id.ls_current, "field 'ls_current'", TextView.class);
    // The clickable region is the share container; the icon bound right after it gets no listener
    // of its own, and the same container-and-icon pairing repeats for the download, return-live,
    // play/pause and clip buttons below.
    view = Utils.findRequiredView(source, R.id.ls_share_rl, "field 'ls_share_rl' and method 'onClickLsShare'");
    target.ls_share_rl = Utils.castView(view, R.id.ls_share_rl, "field 'ls_share_rl'", RelativeLayout.class);
    viewLsShareRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLsShare(v);
      }
    });
    target.ls_share_iv = Utils.findRequiredViewAsType(source, R.id.ls_share_iv, "field 'ls_share_iv'", ImageView.class);
    target.ls_playback_seek_bar = Utils.findRequiredViewAsType(source, R.id.ls_playback_seek_bar, "field 'ls_playback_seek_bar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.ls_download_rl, "field 'ls_download_rl' and method 'onClickLsDownload'");
    target.ls_download_rl = Utils.castView(view, R.id.ls_download_rl, "field 'ls_download_rl'", RelativeLayout.class);
    viewLsDownloadRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLsDownload(v);
      }
    });
    target.ls_download_iv = Utils.findRequiredViewAsType(source, R.id.ls_download_iv, "field 'ls_download_iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ls_return_live_rl, "field 'ls_return_live_rl' and method 'onClickLsBackToLive'");
    target.ls_return_live_rl = Utils.castView(view, R.id.ls_return_live_rl, "field 'ls_return_live_rl'", RelativeLayout.class);
    viewLsReturnLiveRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLsBackToLive(v);
      }
    });
    target.ls_return_live_iv = Utils.findRequiredViewAsType(source, R.id.ls_return_live_iv, "field 'ls_return_live_iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ls_clip_play_pause_rl, "field 'ls_clip_play_pause_rl' and method 'onClickLsPauseOrPlay'");
    target.ls_clip_play_pause_rl = Utils.castView(view, R.id.ls_clip_play_pause_rl, "field 'ls_clip_play_pause_rl'", RelativeLayout.class);
    viewLsClipPlayPauseRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLsPauseOrPlay(v);
      }
    });
    target.ls_clip_play_pause_iv = Utils.findRequiredViewAsType(source, R.id.ls_clip_play_pause_iv, "field 'ls_clip_play_pause_iv'", ImageView.class);
    // Unlike the handlers above, lsNextClip takes no View, so doClick discards the clicked view;
    // lsPlayPreClip, nextClip and playPreClip are called the same way.
    view = Utils.findRequiredView(source, R.id.ls_next_clip_rl, "field 'ls_next_clip_rl' and method 'lsNextClip'");
    target.ls_next_clip_rl = Utils.castView(view, R.id.ls_next_clip_rl, "field 'ls_next_clip_rl'", RelativeLayout.class);
    viewLsNextClipRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lsNextClip();
      }
    });
    target.ls_next_clip_iv = Utils.findRequiredViewAsType(source, R.id.ls_next_clip_iv, "field 'ls_next_clip_iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ls_pre_clip_rl, "field 'ls_pre_clip_rl' and method 'lsPlayPreClip'");
    target.ls_pre_clip_rl = Utils.castView(view, R.id.ls_pre_clip_rl, "field 'ls_pre_clip_rl'", RelativeLayout.class);
    viewLsPreClipRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lsPlayPreClip();
      }
    });
    target.ls_pre_clip_iv = Utils.findRequiredViewAsType(source, R.id.ls_pre_clip_iv, "field 'ls_pre_clip_iv'", ImageView.class);
    target.ls_left_controll_lly = Utils.findRequiredViewAsType(source, R.id.ls_left_controll_lly, "field 'ls_left_controll_lly'", LinearLayout.class);
    // Custom widgets from this app are cast-checked too; the view under each id must be the given
    // class or a subclass of it.
    target.dividingruler = Utils.findRequiredViewAsType(source, R.id.dividingruler, "field 'dividingruler'", DividingRuler.class);
    target.talk_time_ll = Utils.findRequiredViewAsType(source, R.id.talk_time_ll, "field 'talk_time_ll'", LinearLayout.class);
    target.talk_time_left = Utils.findRequiredViewAsType(source, R.id.talk_time_left, "field 'talk_time_left'", CustomAudioVolumeView.class);
    target.talk_time_right = Utils.findRequiredViewAsType(source, R.id.talk_time_right, "field 'talk_time_right'", CustomAudioVolumeView.class);
    // Bound without a type check because the field is a plain View; any view class under this id
    // is accepted.
    target.screenshot_flash_v = Utils.findRequiredView(source, R.id.screenshot_flash_v, "field 'screenshot_flash_v'");
    target.screenshot_anim_iv = Utils.findRequiredViewAsType(source, R.id.screenshot_anim_iv, "field 'screenshot_anim_iv'", CustomScreenShotScaleView.class);
    target.portrait_download_iv = Utils.findRequiredViewAsType(source, R.id.portrait_download_iv, "field 'portrait_download_iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.portrait_download_rl, "field 'portrait_download_rl' and method 'onClickDownload'");
    target.portrait_download_rl = Utils.castView(view, R.id.portrait_download_rl, "field 'portrait_download_rl'", RelativeLayout.class);
    viewPortraitDownloadRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDownload(v);
      }
    });
    target.portrait_delete_iv = Utils.findRequiredViewAsType(source, R.id.portrait_delete_iv, "field 'portrait_delete_iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.portrait_delete_rl, "field 'portrait_delete_rl' and method 'onClickDelete'");
    target.portrait_delete_rl = Utils.castView(view, R.id.portrait_delete_rl, "field 'portrait_delete_rl'", RelativeLayout.class);
    viewPortraitDeleteRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDelete(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.portrait_share_rl, "field 'portrait_share_rl' and method 'onClickShare'");
    target.portrait_share_rl = Utils.castView(view, R.id.portrait_share_rl, "field 'portrait_share_rl'", RelativeLayout.class);
    viewPortraitShareRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShare(v);
      }
    });
    target.portrait_share_iv = Utils.findRequiredViewAsType(source, R.id.portrait_share_iv, "field 'portrait_share_iv'", ImageView.class);
    target.portrait_playback_seekbar_and_one_clipset = Utils.findRequiredViewAsType(source, R.id.portrait_playback_seekbar_and_one_clipset, "field 'portrait_playback_seekbar_and_one_clipset'", LinearLayout.class);
    // The player surface is found by the id surfaceView and must be an LVZebraPlayerView,
    // otherwise the cast check fails.
    target.mZebraPlayerView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'mZebraPlayerView'", LVZebraPlayerView.class);
    target.zebra_player_lly = Utils.findRequiredViewAsType(source, R.id.zebra_player_lly, "field 'zebra_player_lly'", LinearLayout.class);
    // The id play_eof_restart backs the field play_state and the handler onClickPauseOrPlay.
    // Renaming either side means updating this lookup, its description string and the matching
    // clears in unbind.
    view = Utils.findRequiredView(source, R.id.play_eof_restart, "field 'play_state' and method 'onClickPauseOrPlay'");
    target.play_state = Utils.castView(view, R.id.play_eof_restart, "field 'play_state'", ImageView.class);
    viewPlayEofRestart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPauseOrPlay(v);
      }
    });
    // Two separate RecyclerViews come from the ids playback_layout and fragments; their field
    // names do not follow the ids, so match by id when editing the layout.
    target.playbackRecyclerview = Utils.findRequiredViewAsType(source, R.id.playback_layout, "field 'playbackRecyclerview'", RecyclerView.class);
    target.countVideo = Utils.findRequiredViewAsType(source, R.id.countVideoText, "field 'countVideo'", TextView.class);
    target.recordRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragments, "field 'recordRecyclerView'", RecyclerView.class);
    target.recordFragmentLayout = Utils.findRequiredViewAsType(source, R.id.record_fragment, "field 'recordFragmentLayout'", LinearLayout.class);
    target.fragmentTimeRange = Utils.findRequiredViewAsType(source, R.id.time_range, "field 'fragmentTimeRange'", TextView.class);
    target.indexCount = Utils.findRequiredViewAsType(source, R.id.index_of_count, "field 'indexCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.nav_records, "field 'nav_records' and method 'onClickNavRecord'");
    target.nav_records = Utils.castView(view, R.id.nav_records, "field 'nav_records'", RelativeLayout.class);
    viewNavRecords = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNavRecord(v);
      }
    });
    target.totalCount = Utils.findRequiredViewAsType(source, R.id.total_count, "field 'totalCount'", TextView.class);
    target.current = Utils.findRequiredViewAsType(source, R.id.current, "field 'current'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
    target.playback_seek_bar = Utils.findRequiredViewAsType(source, R.id.playback_seek_bar, "field 'playback_seek_bar'", SeekBar.class);
    target.zebraplayerLayout = Utils.findRequiredViewAsType(source, R.id.zebraplayerLayout, "field 'zebraplayerLayout'", RelativeLayout.class);
    target.timeShow = Utils.findRequiredViewAsType(source, R.id.timeShow, "field 'timeShow'", TextView.class);
    target.videoSourceImage = Utils.findRequiredViewAsType(source, R.id.videoSourceImage, "field 'videoSourceImage'", ImageView.class);
    target.videoSourceText = Utils.findRequiredViewAsType(source, R.id.videoSourceText, "field 'videoSourceText'", TextView.class);
    // Listener-only bindings: these views are never stored on the activity, so the private field
    // is the only reference unbind has for detaching them.
    view = Utils.findRequiredView(source, R.id.portrait_show_yuntai_rl, "method 'clickShowPortraitYuntai'");
    viewPortraitShowYuntaiRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickShowPortraitYuntai(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.portrait_show_playback_rl, "method 'clickShowClips'");
    viewPortraitShowPlaybackRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickShowClips(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ls_show_playback_rl, "method 'onClickShowLandScapeClipSet'");
    viewLsShowPlaybackRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShowLandScapeClipSet(v);
      }
    });
    // close_iv is looked up as a plain View, so any view class works for it; only its click is
    // forwarded.
    view = Utils.findRequiredView(source, R.id.close_iv, "method 'onClickCloseFragment'");
    viewCloseIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCloseFragment(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.timeline_video, "method 'onClickTimelineVideo'");
    viewTimelineVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTimelineVideo(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_source, "method 'onClickVideoSource'");
    viewVideoSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickVideoSource(v);
      }
    });
    // The btn_nextclip and btn_preclip controls call nextClip and playPreClip, which are separate
    // methods from the lsNextClip and lsPlayPreClip used by the ls_ controls above.
    view = Utils.findRequiredView(source, R.id.btn_nextclip, "method 'nextClip'");
    viewBtnNextclip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextClip();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_preclip, "method 'playPreClip'");
    viewBtnPreclip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playPreClip();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // A local copy lets the null check and the field clears use one reference, even though
    // this.target is nulled at the end.
    T target = this.target;
    // A second call throws instead of silently doing nothing, so callers must unbind exactly once
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls each field the constructor assigned, so the activity stops referencing these views
    // after release; activity code that reads them afterwards gets null.
    target.portrait_back_live_rl2 = null;
    target.portrait_show_playback_tv = null;
    target.portrait_show_yuntai_tv = null;
    target.time_select = null;
    target.progress_framelayout = null;
    target.playback_multiple_clipsets_and_dividing_rl = null;
    target.pullLeftToRefreshLayout = null;
    // Clearing the optional fields is harmless when their lookup already returned null.
    target.playbackRelativeExpire = null;
    target.rightBtn = null;
    target.leftBtn = null;
    target.middleBtn = null;
    target.noVideoHint = null;
    target.sourceVideoHintTv = null;
    target.clip_show_time_tv = null;
    target.state_hint_logo_outer_layer = null;
    target.state_hint_lly = null;
    target.state_hint_word = null;
    target.state_hint_logo = null;
    target.state_hint_time = null;
    target.offline_hint_rl = null;
    target.refresh_offline_button = null;
    target.return_layout_mock = null;
    target.clips_select_type_tv = null;
    target.clip_time_hint_tv = null;
    target.line_titile_layout = null;
    target.portrait_bottom_controll_lly = null;
    target.ls_playback_seek_bar_rl = null;
    target.ls_duration = null;
    target.ls_current = null;
    target.ls_share_rl = null;
    target.ls_share_iv = null;
    target.ls_playback_seek_bar = null;
    target.ls_download_rl = null;
    target.ls_download_iv = null;
    target.ls_return_live_rl = null;
    target.ls_return_live_iv = null;
    target.ls_clip_play_pause_rl = null;
    target.ls_clip_play_pause_iv = null;
    target.ls_next_clip_rl = null;
    target.ls_next_clip_iv = null;
    target.ls_pre_clip_rl = null;
    target.ls_pre_clip_iv = null;
    target.ls_left_controll_lly = null;
    target.dividingruler = null;
    target.talk_time_ll = null;
    target.talk_time_left = null;
    target.talk_time_right = null;
    target.screenshot_flash_v = null;
    target.screenshot_anim_iv = null;
    target.portrait_download_iv = null;
    target.portrait_download_rl = null;
    target.portrait_delete_iv = null;
    target.portrait_delete_rl = null;
    target.portrait_share_rl = null;
    target.portrait_share_iv = null;
    target.portrait_playback_seekbar_and_one_clipset = null;
    target.mZebraPlayerView = null;
    target.zebra_player_lly = null;
    target.play_state = null;
    target.playbackRecyclerview = null;
    target.countVideo = null;
    target.recordRecyclerView = null;
    target.recordFragmentLayout = null;
    target.fragmentTimeRange = null;
    target.indexCount = null;
    target.nav_records = null;
    target.totalCount = null;
    target.current = null;
    target.duration = null;
    target.titleBar = null;
    target.playback_seek_bar = null;
    target.zebraplayerLayout = null;
    target.timeShow = null;
    target.videoSourceImage = null;
    target.videoSourceText = null;

    // Each listener is removed before its reference is dropped; because the listeners capture the
    // activity, a listener left on a view would keep the activity reachable from that view. All
    // these fields are dereferenced, so unbind requires a constructor that ran to completion.
    viewPortraitBackLiveRl2.setOnClickListener(null);
    viewPortraitBackLiveRl2 = null;
    viewTimeSelect.setOnClickListener(null);
    viewTimeSelect = null;
    viewLsShareRl.setOnClickListener(null);
    viewLsShareRl = null;
    viewLsDownloadRl.setOnClickListener(null);
    viewLsDownloadRl = null;
    viewLsReturnLiveRl.setOnClickListener(null);
    viewLsReturnLiveRl = null;
    viewLsClipPlayPauseRl.setOnClickListener(null);
    viewLsClipPlayPauseRl = null;
    viewLsNextClipRl.setOnClickListener(null);
    viewLsNextClipRl = null;
    viewLsPreClipRl.setOnClickListener(null);
    viewLsPreClipRl = null;
    viewPortraitDownloadRl.setOnClickListener(null);
    viewPortraitDownloadRl = null;
    viewPortraitDeleteRl.setOnClickListener(null);
    viewPortraitDeleteRl = null;
    viewPortraitShareRl.setOnClickListener(null);
    viewPortraitShareRl = null;
    // The removal order differs from the binding order, which is fine because each view and
    // listener pair is independent of the others.
    viewPlayEofRestart.setOnClickListener(null);
    viewPlayEofRestart = null;
    viewNavRecords.setOnClickListener(null);
    viewNavRecords = null;
    viewPortraitShowYuntaiRl.setOnClickListener(null);
    viewPortraitShowYuntaiRl = null;
    viewPortraitShowPlaybackRl.setOnClickListener(null);
    viewPortraitShowPlaybackRl = null;
    viewLsShowPlaybackRl.setOnClickListener(null);
    viewLsShowPlaybackRl = null;
    viewCloseIv.setOnClickListener(null);
    viewCloseIv = null;
    viewTimelineVideo.setOnClickListener(null);
    viewTimelineVideo = null;
    viewVideoSource.setOnClickListener(null);
    viewVideoSource = null;
    viewBtnNextclip.setOnClickListener(null);
    viewBtnNextclip = null;
    viewBtnPreclip.setOnClickListener(null);
    viewBtnPreclip = null;

    // Done last, so any later unbind hits the check at the top; the views themselves are not
    // modified beyond losing their listeners.
    this.target = null;
  }
}
