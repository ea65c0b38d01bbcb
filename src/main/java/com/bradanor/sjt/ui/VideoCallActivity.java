package com.bradanor.sjt.ui;

/**
 * 视频通话：本应用没有入口，与语音通话一样只显示打开时给的 username
 */
public class VideoCallActivity extends VoiceCallActivity {
}
