package com.renratix.yiliao.commbasepro;

public final class R {
	public static final class anim {
		public static final int fade_ins = 2131034119;
		public static final int push_bottom_in_2 = 2131034129;
	}

	public static final class color {
		public static final int bg_gray = 2131492890;
		public static final int black = 2131492891;
		public static final int border_gray = 2131492893;
		public static final int btn_gray = 2131492907;
		public static final int deep_gray = 2131492940;
		public static final int glass_gall = 2131492951;
		public static final int light_blue = 2131492968;
		public static final int light_gray = 2131492969;
		public static final int white = 2131493024;
		
		public final static int top_bar_normal_bg = 2131493012;
		public final static int top_bar_normal_trans_bg = 2131493013;
		public final static int trans_color = 2131493015;
		public final static int trans_white_color = 2131493016;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165184;
		public static final int activity_vertical_margin = 2131165185;
	}

	public static final class drawable {
		public static final int btn = 2130837573;
		public static final int btn_add_pic = 2130837574;
		public static final int btn_cancel = 2130837576;
		public static final int btn_confirm = 2130837577;
		public static final int btn_del = 2130837578;
		public static final int common_tab_bg = 2130837626;
		public static final int image_selected = 2130837866;
		public static final int slidetab_bg_press = 2130837916;
		public static final int text_selector = 2130837941;
	}

	public static final class id {
		public static final int action = 2131559265;
		public static final int count = 2131559336;
		public static final int cover = 2131559334;
		public static final int finish_btn = 2131558476;
		public static final int gridview = 2131558481;
		public static final int image = 2131558444;
		public static final int image_selected_bg = 2131559354;
		public static final int info_layout = 2131559335;
		public static final int item_grid_image = 2131559360;
		public static final int listview = 2131558486;
		public static final int ll_back = 2131558474;
		public static final int ll_popup = 2131559356;
		public static final int pb = 2131558947;
		public static final int photo_bt_del = 2131558494;
		public static final int photo_relativeLayout = 2131558473;
		public static final int selected_tag = 2131559355;
		public static final int title = 2131558448;
		public static final int title_bar = 2131558482;
		public static final int tv_result = 2131558838;
		public static final int tv_title = 2131558483;
		public static final int tv_totle = 2131558475;
		public static final int viewpager = 2131558472;
		public static final int item_popupwindows_camera = 2131559357;
		public static final int item_popupwindows_Photo = 2131559358;
		public static final int item_popupwindows_cancel = 2131559359;
		
	}

	public static final class layout {
		public static final int act_image_bucket_choose = 2130968601;
		public static final int act_image_choose = 2130968602;
		public static final int act_publish = 2130968603;
		public static final int act_zoom = 2130968604;
		public static final int item_bucket_list = 2130968806;
		public static final int item_image_list = 2130968811;
		public static final int item_publish = 2130968813;
		public static final int header_titlebar = 2130968798;
		
		public static final int activity_main = 2130968649;
		public static final int item_popupwindow = 2130968812;
		public static final int loading_window = 2130968824;
	}

	public static final class mipmap {
		public static final int back_nor = 2130903067;
		public static final int bg_img = 2130903068;
		public static final int check_nor = 2130903073;
		public static final int check_sel = 2130903074;
		public static final int ic_launcher = 2130903100;
		
		public static final int icon_addpic_focused = 2130903103;
		public static final int icon_addpic_unfocused = 2130903104;
		public static final int icon_cancel_focused = 2130903105;
		public static final int icon_cancel_unfocused = 2130903106;
		public static final int icon_confirm_focused = 2130903107;
		public static final int icon_confirm_unfocused = 2130903108;
		public static final int icon_del_focused = 2130903109;
		public static final int icon_del_unfocused = 2130903110;
		public static final int tag_selected = 2130903154;
		public static final int tag_selected2 = 2130903155;
		
	}

	public static final class string {
		public static final int app_name = 2131231072;
		public static final int cancel = 2131230777;
		public static final int publish_empty_text = 2131231195;
		public static final int select_from_local = 2131231212;
		public static final int take_photo = 2131231233;
		
		public static final int checkNet = 2131231097;
	}

	public static final class style {
	    public final static int AppTheme = 2131427439;
	    public final static int classdialog = 2131427605;
	}
	
}
