package com.lanlavo.autograph;

/**
 * Boolean resource IDs.
 */
public final class R$bool {
	/**
	 * Type byte 0x04 marks boolean resources, and the four entries use indices 0x0000 to 0x0003.
	 */
	public static final int abc_action_bar_embed_tabs = 0x7f040000;
	public static final int abc_config_actionMenuItemAllCaps = 0x7f040001;
	public static final int mtrl_btn_textappearance_all_caps = 0x7f040002;
	public static final int ykfsdk_pickerview_customTextSize = 0x7f040003;

	private R$bool() { // This class is non instantiable.
	}
}
