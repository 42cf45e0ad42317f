package com.example.zoro.umengfeedback;

public final class R {
	
	public static final class layout {
		public static final int umeng_fb_activity_conversation = 0x7f030022;
		public static final int umeng_fb_activity_help = 0x7f030023;
		public static final int umeng_fb_audio_dialog = 0x7f030024;
		public static final int umeng_fb_contact = 0x7f030025;
		public static final int umeng_fb_contact_spinner = 0x7f030026;
		public static final int umeng_fb_fragment = 0x7f030027;
		public static final int umeng_fb_fragment_question = 0x7f030028;
		public static final int umeng_fb_image_dialog = 0x7f030029;
		public static final int umeng_fb_input_contact = 0x7f03002a;
		public static final int umeng_fb_input_conversation = 0x7f03002b;
		public static final int umeng_fb_input_conversation_audio = 0x7f03002c;
		public static final int umeng_fb_reply_item_audio = 0x7f03002d;
		public static final int umeng_fb_reply_item_image = 0x7f03002e;
		public static final int umeng_fb_reply_item_text = 0x7f03002f;
		public static final int umeng_fb_welcome_item = 0x7f030030;
	}

	public static final class style {
		public static final int umeng_fb_image_dialog_anim = 0x7f070009;
		public static final int umeng_fb_speech_dialog_style = 0x7f07000a;
	}
	public static final class id {
		public static final int umeng_fb_contact_spinner = 0x7f0b007e;
		public static final int umeng_fb_container = 0x7f0b006c;
		public static final int umeng_fb_help_tabs = 0x7f0b006d;
		public static final int umeng_fb_help_pager = 0x7f0b006e;
		public static final int umeng_fb_audio_dialog_layout = 0x7f0b006f;
		public static final int umeng_fb_audio_dialog_count_down_tv = 0x7f0b0070;
		public static final int umeng_fb_audio_dialog_count_tv = 0x7f0b0071;
		public static final int umeng_fb_audio_dialog_count_down_tag_tv = 0x7f0b0072;
		public static final int umeng_fb_contact_title = 0x7f0b0073;
		public static final int umeng_fb_spinnerTarget = 0x7f0b0075;
		public static final int umeng_fb_action_collapse = 0x7f0b0074;
		public static final int umeng_fb_send_layout = 0x7f0b0076;
		public static final int umeng_fb_swipe_container = 0x7f0b0077;
		public static final int umeng_fb_reply_list = 0x7f0b0078;
		public static final int umeng_fb_question = 0x7f0b0079;
		public static final int umeng_fb_send_content = 0x7f0b0080;
		public static final int umeng_fb_send_btn = 0x7f0b007f;
		public static final int umeng_fb_image_detail_imageview = 0x7f0b007a;
		public static final int umeng_fb_input_layout = 0x7f0b007b;
		public static final int umeng_fb_reply_item_view_tag = 0x7f0b007c;
		public static final int umeng_fb_reply_item_view_line = 0x7f0b007d;
		public static final int umeng_fb_record_tag_btn = 0x7f0b0081;
		public static final int umeng_fb_plus_btn = 0x7f0b0082;
		public static final int umeng_fb_keyboard_tag_btn = 0x7f0b0085;
		public static final int umeng_fb_record_btn = 0x7f0b0086;
		public static final int umeng_fb_reply_content_layout = 0x7f0b0087;
		public static final int umeng_fb_reply_audio_layout = 0x7f0b0088;
		public static final int umeng_fb_reply_audio_play_anim = 0x7f0b0089;
		public static final int umeng_fb_reply_audio_duration = 0x7f0b008a;
		public static final int umeng_fb_reply_date = 0x7f0b008b;
		public static final int umeng_fb_resend = 0x7f0b008c;
		public static final int umeng_fb_reply_content = 0x7f0b008d;
		public static final int umeng_fb_reply_image = 0x7f0b008e;
		public static final int umeng_fb_welcome_info = 0x7f0b008f;
		public static final int fb_reply_item_view_tag = 0x7f0b0083;
		public static final int fb_reply_item_view_line = 0x7f0b0084;
	}

	public static final class drawable {
		public static final int umeng_fb_action_replay = 0x7f020060;
		public static final int umeng_fb_arrow_right = 0x7f020061;
		public static final int umeng_fb_audio_dialog_cancel = 0x7f020062;
		public static final int umeng_fb_audio_dialog_content = 0x7f020063;
		public static final int umeng_fb_audio_play_01 = 0x7f020064;
		public static final int umeng_fb_audio_play_02 = 0x7f020065;
		public static final int umeng_fb_audio_play_03 = 0x7f020066;
		public static final int umeng_fb_audio_play_bg = 0x7f020067;
		public static final int umeng_fb_help_tab_bg = 0x7f020068;
		public static final int umeng_fb_keyboard = 0x7f020069;
		public static final int umeng_fb_plus = 0x7f02006a;
		public static final int umeng_fb_record = 0x7f02006b;
		public static final int umeng_fb_round_white_bg = 0x7f02006c;
	}

	public static final class dimen {
		public static final int umeng_fb_item_content_size = 0x7f060012;
		public static final int umeng_fb_item_height = 0x7f060013;
		public static final int umeng_fb_item_line_height = 0x7f060014;
		public static final int umeng_fb_item_time_size = 0x7f060015;
		public static final int umeng_fb_normal_size = 0x7f060016;
		public static final int umeng_fb_record_btn_text_size = 0x7f060017;
		public static final int umeng_fb_spinner_padding_left = 0x7f060018;
	}

	public static final class color {
		public static final int umeng_fb_audo_dialog_bg = 0x7f0a0003;
		public static final int umeng_fb_background = 0x7f0a0004;
		public static final int umeng_fb_lightblue = 0x7f0a0006;
		public static final int umeng_fb_line = 0x7f0a0007;
		public static final int umeng_fb_secondary_text_light = 0x7f0a0008;
		public static final int umeng_fb_tab_bg_pressed = 0x7f0a0009;
		public static final int umeng_fb_gray = 0x7f0a0005;
		public static final int umeng_fb_white = 0x7f0a000a;
	}

	public static final class string {
		public static final int umeng_fb_back = 0x7f090000;
		public static final int umeng_fb_change_contact_title = 0x7f090001;
		public static final int umeng_fb_contact_email = 0x7f090002;
		public static final int umeng_fb_contact_info = 0x7f090003;
		public static final int umeng_fb_contact_info_hint = 0x7f090004;
		public static final int umeng_fb_contact_key_email = 0x7f090005;
		public static final int umeng_fb_contact_key_other = 0x7f090006;
		public static final int umeng_fb_contact_key_phone = 0x7f090007;
		public static final int umeng_fb_contact_key_qq = 0x7f090008;
		public static final int umeng_fb_contact_other = 0x7f090009;
		public static final int umeng_fb_contact_phone = 0x7f09000a;
		public static final int umeng_fb_contact_qq = 0x7f09000b;
		public static final int umeng_fb_contact_save = 0x7f09000c;
		public static final int umeng_fb_count_down = 0x7f09000d;
		public static final int umeng_fb_feedback = 0x7f09000e;
		public static final int umeng_fb_no_record_permission = 0x7f09000f;
		public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f090010;
		public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f090011;
		public static final int umeng_fb_notification_ticker_text = 0x7f090012;
		public static final int umeng_fb_please_select_picture = 0x7f090013;
		public static final int umeng_fb_press_speech = 0x7f090014;
		public static final int umeng_fb_record_fail = 0x7f090015;
		public static final int umeng_fb_record_time_short = 0x7f090016;
		public static final int umeng_fb_release_cancel = 0x7f090017;
		public static final int umeng_fb_release_send = 0x7f090018;
		public static final int umeng_fb_reply_content_default = 0x7f090019;
		public static final int umeng_fb_send = 0x7f09001a;
		public static final int umeng_fb_send_fail = 0x7f09001b;
		public static final int umeng_fb_sending = 0x7f09001c;
		public static final int umeng_fb_slide_up_cancel = 0x7f09001d;
		public static final int umeng_fb_time_minutes_ago = 0x7f09001e;
		public static final int umeng_fb_time_pre_year_format = 0x7f09001f;
		public static final int umeng_fb_time_right_now = 0x7f090020;
		public static final int umeng_fb_time_this_year_format = 0x7f090021;
		public static final int umeng_fb_title = 0x7f090022;
		public static final int umeng_fb_write_contact_title = 0x7f090023;
		public static final int umeng_fb_questions_question = 0x7f090045;
		public static final int umeng_fb_questions_anwser = 0x7f090044;
	}

	public static final class array {
		public static final int umeng_fb_contact_key_array = 0x7f080000;
		public static final int umeng_fb_contact_type_array = 0x7f080001;
		public static final int umeng_fb_tabs_title = 0x7f080002;
	}

	public static final class anim {
		public static final int umeng_fb_audio_play_anim = 0x7f040000;
		public static final int umeng_fb_dialog_enter_anim = 0x7f040001;
		public static final int umeng_fb_dialog_exit_anim = 0x7f040002;
	}
}
