package com.lanlavo.autograph;

/**
 * Animation resource IDs.
 */
public final class R$anim {
	/**
	 * Each ID has the form 0xPPTTEEEE. The package byte is 0x7f, and the type byte 0x01 is shared
	 * by every animation in this class. The low 16 bits are the entry index, which starts at
	 * 0x0000 here and rises by one in name order with no gaps.
	 */
	public static final int abc_fade_in = 0x7f010000;
	public static final int abc_fade_out = 0x7f010001;
	public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
	public static final int abc_popup_enter = 0x7f010003;
	public static final int abc_popup_exit = 0x7f010004;
	public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
	public static final int abc_slide_in_bottom = 0x7f010006;
	public static final int abc_slide_in_top = 0x7f010007;
	public static final int abc_slide_out_bottom = 0x7f010008;
	public static final int abc_slide_out_top = 0x7f010009;
	public static final int abc_tooltip_enter = 0x7f01000a;
	public static final int abc_tooltip_exit = 0x7f01000b;
	public static final int anim_small = 0x7f01000c;
	public static final int back_enter = 0x7f01000d;
	public static final int back_exit = 0x7f01000e;
	public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000f;
	public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010010;
	public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010011;
	public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010012;
	public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010013;
	public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010014;
	public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010015;
	public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010016;
	public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010017;
	public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010018;
	public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010019;
	public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001a;
	public static final int decelerate_factor_interpolator = 0x7f01001b;
	public static final int decelerate_low_factor_interpolator = 0x7f01001c;
	public static final int design_bottom_sheet_slide_in = 0x7f01001d;
	public static final int design_bottom_sheet_slide_out = 0x7f01001e;
	public static final int design_snackbar_in = 0x7f01001f;
	public static final int design_snackbar_out = 0x7f010020;
	public static final int dialog_enter = 0x7f010021;
	public static final int dialog_out = 0x7f010022;
	public static final int down_in = 0x7f010023;
	public static final int down_out = 0x7f010024;
	public static final int down_silent = 0x7f010025;
	public static final int fade_in = 0x7f010026;
	public static final int fade_out = 0x7f010027;
	public static final int fragment_fast_out_extra_slow_in = 0x7f010028;
	public static final int grow_from_bottom = 0x7f010029;
	public static final int grow_from_bottomleft_to_topright = 0x7f01002a;
	public static final int grow_from_bottomright_to_topleft = 0x7f01002b;
	public static final int grow_from_top = 0x7f01002c;
	public static final int grow_from_topleft_to_bottomright = 0x7f01002d;
	public static final int grow_from_topright_to_bottomleft = 0x7f01002e;
	public static final int mtrl_bottom_sheet_slide_in = 0x7f01002f;
	public static final int mtrl_bottom_sheet_slide_out = 0x7f010030;
	public static final int mtrl_card_lowers_interpolator = 0x7f010031;
	public static final int pop_from_bottom_anim_in = 0x7f010032;
	public static final int pop_from_bottom_anim_out = 0x7f010033;
	public static final int popup_in = 0x7f010034;
	public static final int popup_out = 0x7f010035;
	public static final int push_left_in = 0x7f010036;
	public static final int push_left_out = 0x7f010037;
	public static final int scale_enter = 0x7f010038;
	public static final int scale_exit = 0x7f010039;
	public static final int scale_in_center = 0x7f01003a;
	public static final int scale_out_center = 0x7f01003b;
	public static final int shrink_from_bottom = 0x7f01003c;
	public static final int shrink_from_bottomleft_to_topright = 0x7f01003d;
	public static final int shrink_from_bottomright_to_topleft = 0x7f01003e;
	public static final int shrink_from_top = 0x7f01003f;
	public static final int shrink_from_topleft_to_bottomright = 0x7f010040;
	public static final int shrink_from_topright_to_bottomleft = 0x7f010041;
	public static final int slide_in_left = 0x7f010042;
	public static final int slide_in_right = 0x7f010043;
	public static final int slide_out_left = 0x7f010044;
	public static final int slide_out_right = 0x7f010045;
	public static final int slide_still = 0x7f010046;
	public static final int swipe_back_enter = 0x7f010047;
	public static final int swipe_back_exit = 0x7f010048;
	public static final int swipe_back_exit_still = 0x7f010049;
	public static final int translate_pop_in = 0x7f01004a;
	public static final int translate_pop_out = 0x7f01004b;
	public static final int umcsdk_anim_loading = 0x7f01004c;
	public static final int yd_dialog_fade_in = 0x7f01004d;
	public static final int yd_dialog_fade_out = 0x7f01004e;
	public static final int ykfsdk_anim_chat_cycle = 0x7f01004f;
	public static final int ykfsdk_dchlib_anim_alpha_out_long_time = 0x7f010050;
	public static final int ykfsdk_dchlib_anim_empty = 0x7f010051;
	public static final int ykfsdk_drag_fade_in_150 = 0x7f010052;
	public static final int ykfsdk_drag_fade_out_150 = 0x7f010053;
	public static final int ykfsdk_image_preview_fade_in = 0x7f010054;
	public static final int ykfsdk_image_preview_fade_out = 0x7f010055;
	public static final int ykfsdk_pickerview_dialog_scale_in = 0x7f010056;
	public static final int ykfsdk_pickerview_dialog_scale_out = 0x7f010057;
	public static final int ykfsdk_pop_dialog_in = 0x7f010058;
	public static final int ykfsdk_pop_dialog_out = 0x7f010059;
	public static final int ykfsdk_slide_in_bottom = 0x7f01005a;
	public static final int ykfsdk_slide_out_bottom = 0x7f01005b;
	public static final int ykfsdk_view_bottom_dialogin = 0x7f01005c;
	/**
	 * This is the last entry, with index 0x005d = 93, so the class holds 94 animation IDs.
	 * Inserting a resource name earlier in the alphabet moves every later entry up by one index.
	 */
	public static final int ykfsdk_view_bottom_dialogout = 0x7f01005d;

	/**
	 * Java inlines each field here into every class that reads it, because each is a compile-time
	 * constant. A changed ID therefore reaches callers only after they are recompiled. The values
	 * must also match the resource table packaged with the app, or a lookup returns some other
	 * resource or none. The private constructor blocks instantiation, since the class holds only
	 * constants.
	 */
	private R$anim() { // This class is non instantiable.
	}
}
